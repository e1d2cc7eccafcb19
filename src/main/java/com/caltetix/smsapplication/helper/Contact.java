package com.caltetix.smsapplication.helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * One recipient: its number and, when the phone's contacts know it, name and photo.
 */
public class Contact {
    static Context sContext;
    static final Map<String, Contact> sCache = new HashMap<>();

    private final String mNumber;
    private String mName;
    private long mContactId = -1;

    /**
     * Keeps the application context used to look numbers up in the contacts, and forgets the
     * recipients looked up before.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sCache.clear();
    }

    Contact(String number) {
        mNumber = number == null ? "" : number;
        mName = mNumber;
        if (sContext == null || mNumber.length() == 0) {
            return;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mNumber));
        try (Cursor cursor = sContext.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                mContactId = cursor.getLong(0);
                String name = cursor.getString(1);
                if (name != null && name.length() > 0) {
                    mName = name;
                }
            }
        } catch (Exception e) {
            Log.e("Contact", "lookup failed: " + e);
        }
    }

    public String getNumber() {
        return mNumber;
    }

    /**
     * The contact's name, or the number when no contact matches.
     */
    public String getName() {
        return mName;
    }

    /**
     * The contact's photo, or the fallback when it has none.
     */
    public Drawable getAvatar(Context context, Drawable fallback) {
        if (mContactId == -1) {
            return fallback;
        }
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(mContactId));
        try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri)) {
            if (in != null) {
                return new BitmapDrawable(context.getResources(), in);
            }
        } catch (Exception e) {
            Log.e("Contact", "no photo: " + e);
        }
        return fallback;
    }
}
