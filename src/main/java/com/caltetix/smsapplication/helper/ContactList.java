/*
 * Turns a thread's recipient id string into a list of Contact objects. Each id is resolved to an
 * address through the canonical-address provider, and then to a Contact, which is kept in
 * Contact's shared cache under that id. formatNames and getNumbers read the names or numbers back
 * in list order.
 */
package com.caltetix.smsapplication.helper;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The recipients of a thread, resolved from the provider's canonical addresses.
 */
public class ContactList extends ArrayList<Contact> {
    /**
     * recipientIds is the thread's space-separated recipient_ids, e.g. "3 7". With useCache a
     * recipient looked up before is not looked up again.
     */
    public static ContactList getByIds(String recipientIds, boolean useCache) {
        ContactList list = new ContactList();
        if (recipientIds == null) {
            return list;
        }
        // The string is trimmed and then split on single spaces, so doubled spaces produce empty
        // tokens, which are skipped below. For example, " 3  7" gives "3", "" and "7", which makes
        // two contacts.
        for (String id : recipientIds.trim().split(" ")) {
            if (id.length() == 0) {
                continue;
            }
            Contact contact = useCache ? Contact.sCache.get(id) : null;
            if (contact == null) {
                contact = new Contact(getAddress(id));
                // The new lookup is stored even when useCache is false, so a later cached call
                // reuses it. With useCache, an id repeated in one string adds the same Contact
                // object twice.
                Contact.sCache.put(id, contact);
            }
            list.add(contact);
        }
        return list;
    }

    private static String getAddress(String recipientId) {
        // A null context, a missing row or any exception makes this return "". A Contact built
        // from "" keeps the empty string as its name and skips the contact lookup.
        try (Cursor cursor = Contact.sContext.getContentResolver().query(
                Uri.parse("content://mms-sms/canonical-address/" + recipientId), null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("address"));
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public String formatNames(String separator) {
        String[] names = new String[size()];
        for (int i = 0; i < size(); i++) {
            names[i] = get(i).getName();
        }
        // Names are joined in list order, and an empty list gives "".
        return TextUtils.join(separator, names);
    }

    public String[] getNumbers() {
        String[] numbers = new String[size()];
        for (int i = 0; i < size(); i++) {
            numbers[i] = get(i).getNumber();
        }
        return numbers;
    }
}
