/*
 * Shared fixture that plays the phone's part for every test class. setUp chooses which package is
 * the default SMS app, grants every permission the manifest requests, and creates a fresh Store
 * provider for the sms and mms-sms authorities. It also removes the app's observers, clears the
 * SmsManager send record and installs a stub isms service. Store logs each cursor it returns, so
 * lastCursor can later check whether the app closed it. The other helpers insert and count
 * messages through the content resolver, drive dialogs and popup menus, and run the main looper so
 * that posted work finishes before a test asserts.
 */
package com.caltetix.smsapplication;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.caltetix.smsapplication.helper.ObservableObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import telephony.TelephonyProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a phone does it: default SMS app, granted permissions, the SMS provider.
 */
public class Host {
    public static void setUp(boolean defaultApp) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A package other than this app's, so that false makes the app see itself as not the
        // default.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(defaultApp ? app.getPackageName() : "com.android.messaging");
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // requestedPermissions is the manifest's list, so every permission the app asks for is
        // granted.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ProviderInfo providerInfo = new ProviderInfo();
        // One authority string separated by ';' registers the provider under both names.
        providerInfo.authority = "sms;mms-sms";
        // Cleared before the new provider starts taking queries, so lastCursor only sees this
        // test's cursors.
        CURSORS.clear();
        Robolectric.buildContentProvider(Store.class).create(providerInfo);
        ObservableObject.getInstance().deleteObservers();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // The phone's SMS service, which SmsManager asks for the subscription to split long texts.
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDelegatingProxy(ISms.class, new Object() {
            public IBinder asBinder() {
                return new Binder();
            }
        }));
    }

    /**
     * Pairs of Uri string and cursor in query order. A list rather than a map keeps every query of
     * the same Uri.
     */
    private static final List<Map.Entry<String, Cursor>> CURSORS = new ArrayList<>();

    /**
     * The SMS store, keeping each cursor it hands out with the Uri it was asked for.
     */
    public static class Store extends TelephonyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor is logged and returned unchanged, so callers behave exactly as with the
            // plain provider.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            CURSORS.add(new AbstractMap.SimpleEntry<>(uri.toString(), cursor));
            return cursor;
        }
    }

    /**
     * The newest cursor handed out for this Uri.
     */
    public static Cursor lastCursor(String uri) {
        // Scans from the end, so the newest wins. After queries A, B, A it returns the cursor of
        // the third.
        for (int i = CURSORS.size() - 1; i >= 0; i--) {
            if (CURSORS.get(i).getKey().equals(uri)) {
                return CURSORS.get(i).getValue();
            }
        }
        throw new AssertionError("no query of " + uri);
    }

    /**
     * Stores a message as the phone's SMS store would, and returns its id.
     */
    public static long sms(String box, String address, String body, long date, int read) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("read", read);
        // box is a path segment such as "inbox", "sent" or "outbox". The id is the last segment of
        // the Uri returned by the insert.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/" + box), values);
        return ContentUris.parseId(uri);
    }

    public static int count(String selection) {
        // selection is a raw SQL where clause, and null counts every message. try-with-resources
        // closes the cursor after counting.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms"), null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Waits for work the app does on its own threads.
     */
    public static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Checks up to 100 times with 50 ms sleeps, about 5 s in all. It returns quietly if the
        // condition never holds, so the caller's assertions must catch a timeout. The looper idles
        // on each round so results posted back from background threads can run.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Taps the item with this title in the popup menu that is showing.
     */
    public static void menu(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Depth-first search of the popup's views for its first ListView.
        ListView list = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                // Clicks by adapter position with no row view; the position is also passed as the
                // item id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first in child order: it returns the first view of the type, the view itself included,
     * or null when there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The text of a view of the dialog on top.
     */
    public static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Clicks a view of the dialog on top.
     */
    public static void click(int id) {
        // After the click it runs 300 ms of main-looper time, so handlers and dismissals posted by
        // the click finish before the caller checks.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(300);
    }

    public static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due in that
        // span, delayed posts included.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * The texts of the views shown, one a line.
     */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden view adds nothing, and neither does any of its subtree.
        if (!view.isShown()) {
            return "";
        }
        // Empty TextViews are skipped. For a visible layout holding a TextView "A" and a hidden
        // TextView "B", the result is "A\n".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
