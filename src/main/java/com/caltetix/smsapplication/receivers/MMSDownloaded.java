/*
 * Posts a fixed-id notification titled "MMS received!" with default sound and vibration each time
 * this receiver runs; nothing is read from the intent.
 */
package com.caltetix.smsapplication.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.caltetix.smsapplication.ConversationsActivity;
import com.caltetix.smsapplication.R;

public class MMSDownloaded extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("AA","AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(ConversationsActivity.class);

        // A bare Notification is built only to OR DEFAULT_SOUND and DEFAULT_VIBRATE into its
        // defaults field, which is then copied into the builder with setDefaults.
        Notification notification = new Notification();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // The package name serves as the notification channel id.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getPackageName())
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.notification_bg_color))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle("MMS received!")
                .setAutoCancel(true);

        mBuilder.setDefaults(notification.defaults);

        // Fixed id, so each new MMS notification replaces any earlier one still showing instead of
        // stacking.
        int notificationId = 1001;

        Log.e("NOTIFICATION", "ID: " + notificationId);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
