/*
 * Turns an incoming SMS broadcast into an inbox row and a notification, acting only while the app
 * is the default SMS app. The PDUs are parsed into one body and the row is inserted on a
 * background thread. Meanwhile the contact name and conversation thread id are resolved; a missing
 * thread id or a blocked thread ends processing there. Otherwise the REFRESH_DATABASE flag is set,
 * the insert is awaited, observers are signalled through ObservableObject, and a per-thread
 * notification that opens ConversationsActivity is posted. Any exception is logged and the
 * broadcast is dropped.
 */
package com.caltetix.smsapplication.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.caltetix.smsapplication.ConversationsActivity;
import com.caltetix.smsapplication.R;
import com.caltetix.smsapplication.helper.AppState;
import com.caltetix.smsapplication.helper.Constants;
import com.caltetix.smsapplication.helper.ObservableObject;
import com.caltetix.smsapplication.helper.ThreadHelper;

public class SMSListener extends BroadcastReceiver {

    /**
     * Last PDU parsed; its address, timestamp and status fill the inbox row and drive the lookups.
     */
    private SmsMessage currentSMS;
    /**
     * Bodies of all PDUs joined in order; sendNotification reads it as the notification text.
     */
    private String message = "";
    private String senderNo = "";

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("SMSListener", "ACTION: " + intent.getAction());

        String name;
        long threadId;

        try {

            mContext = context;

            Log.e("TAG", "SMS RECIEVED");

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT &&
                    Telephony.Sms.getDefaultSmsPackage(context).equals(context.getPackageName())) {

                Log.e("TAG", intent.getAction());
                if (!intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION))
                    return;

                Bundle bundle = intent.getExtras();
                if (bundle == null)
                    return;

                // The bundle holds one raw PDU per segment of a multipart message, and appending
                // the bodies in order rebuilds the text. For example, segments "Hello " and
                // "world" give "Hello world".
                Object[] messages = (Object[]) bundle.get("pdus");
                if (messages != null) {
                    for (Object pdu : messages) {
                        currentSMS = getIncomingMessage(pdu, bundle);
                        senderNo = currentSMS.getDisplayOriginatingAddress();
                        message += currentSMS.getDisplayMessageBody();
                    }
                }

                ContentValues values = new ContentValues();
                // TYPE inbox with READ and SEEN false marks the message as new and unread.
                values.put(Telephony.Sms.ADDRESS, currentSMS.getOriginatingAddress());
                values.put(Telephony.Sms.DATE, currentSMS.getTimestampMillis());
                values.put(Telephony.Sms.STATUS, currentSMS.getStatus());
                values.put(Telephony.Sms.TYPE, Constants.MESSAGE_TYPE_INBOX);
                values.put(Telephony.Sms.READ, Constants.MESSAGE_READ_FALSE);
                values.put(Telephony.Sms.SEEN, Constants.MESSAGE_SEEN_FALSE);
                values.put(Telephony.Sms.BODY, message);

                // The insert runs on its own thread; observers are signalled only after it ends.
                Thread insert = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        context.getContentResolver().insert(Uri.parse("content://sms"), values);
                    }
                });
                insert.start();

                // These lookups run while the insert thread is still writing.
                name = getNameFromAddress(context, currentSMS.getOriginatingAddress());
                threadId = ThreadHelper.getOrCreateThreadId(context, currentSMS.getOriginatingAddress());
                // -1 means no thread id was obtained. The insert already started still completes,
                // but no refresh flag, observer signal or notification follows.
                if (threadId == -1) {
                    String error = context.getString(R.string.invalid_contact_id);
                    Toast.makeText(context.getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // A blocked thread returns here, so its message is still stored but produces no
                // notification or observer signal.
                if (isBlocked(threadId, context))
                    return;

                SharedPreferences preferences = context.getSharedPreferences("REFRESH_DATABASE", Context.MODE_PRIVATE);
                // Flags that the message database should be refreshed; apply writes the flag
                // asynchronously.
                preferences.edit().putBoolean("SHOULD", true).apply();

                // join may throw InterruptedException, which the outer catch logs, and then no
                // notification is posted.
                insert.join();
                ObservableObject.getInstance().updateValue(1);


                try {
                    AppState.getInstance().GetVisible();
                } catch (Exception ignored) {
                }

                try {
                    // A notification failure is caught here, so it is not reported as a failed
                    // receive.
                    sendNotification(context, currentSMS.getOriginatingAddress(), name, threadId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "SMS NOT RECIEVED, EXCEPTION");
        }
    }

    /**
     * IDs holds thread ids joined with '#', and a match needs exact string equality. For example,
     * "12#40#7" gives true for 40 and false for 4. An empty preference splits to one empty entry,
     * which never matches.
     */
    private boolean isBlocked(long threadId, Context context) {

        boolean blocked = false;

        SharedPreferences preferences = context.getSharedPreferences("BLOCKED THREADS", Context.MODE_PRIVATE);

        String blockedThreads = preferences.getString("IDs", "");
        String[] split = blockedThreads.split("#");

        for (String s : split) {
            if (s.equals(String.valueOf(threadId))) {
                blocked = true;
                break;
            }
        }

        return blocked;
    }

    private void sendNotification(Context context, String address, String name, long threadId) {


        Intent resultIntent;
        resultIntent = new Intent(context, ConversationsActivity.class);
        resultIntent.putExtra("threadID", threadId);
        resultIntent.putExtra("addresses", address);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(ConversationsActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // The thread id doubles as notification id and PendingIntent request code. A later message
        // in the same conversation therefore replaces the earlier notification, and
        // FLAG_UPDATE_CURRENT refreshes that PendingIntent's extras.
        int notificationId = (int) threadId;

        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getPackageName())
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.notification_bg_color))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(name)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        mBuilder.setDefaults(notification.defaults);

        Log.e("NOTIFICATION", "ID: " + notificationId);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.notify(notificationId, mBuilder.build());
            Log.e("TEAS", "NOTIFICATION SEND!");
        }
    }

    /**
     * Returns the first contact display name that matches the address through PhoneLookup. It
     * falls back to the address itself when there is no cursor, no match, an empty name or any
     * exception.
     */
    private String getNameFromAddress(Context context, String address) {

        String displayName = "";

        try {

            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, address);

            Cursor cursor = context.getContentResolver().query(uri, new String[]{
                    ContactsContract.PhoneLookup.DISPLAY_NAME
            }, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                cursor.close();
            }

            return (displayName.equals("") ? address : displayName);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return address;
    }

    private SmsMessage getIncomingMessage(Object message, Bundle bundle) {

        SmsMessage currentSMS;

        // From API 23 the bundle's format extra tells createFromPdu whether the PDU is 3GPP or
        // 3GPP2; older versions use the single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            String format = bundle.getString("format");
            currentSMS = SmsMessage.createFromPdu((byte[]) message, format);
        } else {
            currentSMS = SmsMessage.createFromPdu((byte[]) message);
        }

        return currentSMS;
    }
}
