// Stand-in for the phone's telephony provider (a device part that Robolectric lacks): the SMS
// store of the authorities "sms" and "mms-sms" over SQLite. Tests and the start register it; the
// app's manifest does not name it.
package telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TelephonyProvider extends ContentProvider {
    private static final List<String> BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox");

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "telephony.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                        + " address TEXT, body TEXT, date INTEGER, date_sent INTEGER DEFAULT 0,"
                        + " type INTEGER, status INTEGER DEFAULT -1, read INTEGER DEFAULT 0,"
                        + " seen INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER,"
                        + " recipient_ids TEXT)");
                // A thread's figures come from its messages; drafts are not counted.
                db.execSQL("CREATE VIEW conversations AS SELECT t._id AS _id,"
                        + " IFNULL((SELECT MAX(date) FROM sms WHERE thread_id = t._id AND type != 3), t.date) AS date,"
                        + " (SELECT COUNT(*) FROM sms WHERE thread_id = t._id AND type != 3) AS message_count,"
                        + " t.recipient_ids AS recipient_ids,"
                        + " (SELECT body FROM sms WHERE thread_id = t._id AND type != 3 ORDER BY date DESC, _id DESC LIMIT 1) AS snippet,"
                        + " 0 AS snippet_cs,"
                        + " (SELECT COUNT(*) = 0 FROM sms WHERE thread_id = t._id AND read = 0) AS read,"
                        + " (SELECT COUNT(*) > 0 FROM sms WHERE thread_id = t._id AND type = 5) AS error,"
                        + " 0 AS has_attachment FROM threads t");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> path = uri.getPathSegments();
        String table = "sms";
        if ("mms-sms".equals(uri.getAuthority())) {
            String first = path.isEmpty() ? "" : path.get(0);
            if (first.equals("threadID")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
                cursor.addRow(new Object[]{threadId(db, uri.getQueryParameters("recipient"))});
                return cursor;
            } else if (first.equals("canonical-address") && path.size() == 2) {
                return db.query("canonical_addresses", projection, "_id = ?", new String[]{path.get(1)}, null, null, null);
            } else if (first.equals("canonical-addresses")) {
                table = "canonical_addresses";
            } else if (first.equals("conversations")) {
                table = "conversations";
            } else {
                return null;
            }
        } else {
            selectionArgs = whereArgs(path, true, selectionArgs);
            selection = where(path, true, selection);
        }
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * The selection of content://sms/&lt;segment&gt;: a row id, or a box's type where boxes
     * restrict (a query through a box sees only that box; update and delete apply the selection
     * given).
     */
    private static String where(List<String> path, boolean boxes, String selection) {
        if (!restricts(path, boxes)) {
            return selection;
        }
        return DatabaseUtils.concatenateWhere(BOXES.contains(path.get(0)) ? "type = ?" : "_id = ?", selection);
    }

    private static String[] whereArgs(List<String> path, boolean boxes, String[] selectionArgs) {
        if (!restricts(path, boxes)) {
            return selectionArgs;
        }
        int box = BOXES.indexOf(path.get(0));
        String arg = String.valueOf(box > 0 ? box : Long.parseLong(path.get(0)));
        return selectionArgs == null ? new String[]{arg} : DatabaseUtils.appendSelectionArgs(new String[]{arg}, selectionArgs);
    }

    private static boolean restricts(List<String> path, boolean boxes) {
        return !path.isEmpty() && (boxes || !BOXES.contains(path.get(0)));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!"sms".equals(uri.getAuthority())) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        List<String> path = uri.getPathSegments();
        if (!path.isEmpty()) {
            row.put("type", BOXES.indexOf(path.get(0)));
        }
        if (row.getAsLong("thread_id") == null && row.getAsString("address") != null) {
            row.put("thread_id", threadId(db, Collections.singletonList(row.getAsString("address"))));
        }
        if (!row.containsKey("date")) {
            row.put("date", System.currentTimeMillis());
        }
        long id = db.insert("sms", null, row);
        notifyChange();
        return id == -1 ? null : ContentUris.withAppendedId(Uri.parse("content://sms"), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!"sms".equals(uri.getAuthority())) {
            return 0;
        }
        List<String> path = uri.getPathSegments();
        int count = helper.getWritableDatabase().update("sms", values, where(path, false, selection), whereArgs(path, false, selectionArgs));
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> path = uri.getPathSegments();
        int count;
        if ("mms-sms".equals(uri.getAuthority())) {
            if (path.size() != 2 || !path.get(0).equals("conversations")) {
                return 0;
            }
            count = db.delete("sms", "thread_id = ?", new String[]{path.get(1)});
            db.delete("threads", "_id = ?", new String[]{path.get(1)});
        } else {
            count = db.delete("sms", where(path, false, selection), whereArgs(path, false, selectionArgs));
        }
        notifyChange();
        return count;
    }

    /**
     * The thread of exactly these addresses, created with their canonical addresses when none
     * exists. Numbers match as the phone matches them, so "+1 555-123" finds "555123".
     */
    private synchronized long threadId(SQLiteDatabase db, List<String> recipients) {
        List<Long> ids = new ArrayList<>();
        for (String address : recipients) {
            long id = -1;
            try (Cursor cursor = db.query("canonical_addresses", new String[]{"_id", "address"}, null, null, null, null, null)) {
                while (cursor.moveToNext() && id == -1) {
                    String known = cursor.getString(1);
                    if (address.equals(known) || PhoneNumberUtils.compare(address, known)) {
                        id = cursor.getLong(0);
                    }
                }
            }
            if (id == -1) {
                ContentValues values = new ContentValues();
                values.put("address", address);
                id = db.insert("canonical_addresses", null, values);
            }
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        Collections.sort(ids);
        String recipientIds = TextUtils.join(" ", ids);
        try (Cursor cursor = db.query("threads", new String[]{"_id"}, "recipient_ids = ?", new String[]{recipientIds}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", recipientIds);
        values.put("date", System.currentTimeMillis());
        return db.insert("threads", null, values);
    }

    private void notifyChange() {
        Context context = getContext();
        context.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
        context.getContentResolver().notifyChange(Uri.parse("content://mms-sms"), null);
    }

    /**
     * Every uri gets null as its MIME type in this stub, unlike Android's SMS provider, which
     * answers with an sms directory or item type.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
