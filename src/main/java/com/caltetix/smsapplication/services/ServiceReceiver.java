/*
 * Runs as a foreground service that listens for the SMS sent and delivered status broadcasts while
 * it lives. onCreate posts the notification and registers both receivers. Each start command
 * restarts a two-minute countdown whose finish calls stopSelf. onDestroy cancels the countdown and
 * unregisters the receivers, so repeated starts keep the service alive until two minutes after the
 * last one.
 */
package com.caltetix.smsapplication.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.caltetix.smsapplication.R;
import com.caltetix.smsapplication.helper.CountDownTimer;
import com.caltetix.smsapplication.receivers.DeliverReceiver;
import com.caltetix.smsapplication.receivers.SentReceiver;

public class ServiceReceiver extends Service {

    DeliverReceiver mDeliverReceiver;
    SentReceiver mSentReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e("ServiceReceiver", "onStartCommand");

        // Drops any countdown from an earlier start so only one timer can call stopSelf.
        if (mCountDownTimer != null){
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        // 120000 ms in total with a tick every 1000 ms, so the service stops about two minutes
        // after this start.
        mCountDownTimer = new CountDownTimer(2*60*1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division gives the whole seconds left, e.g. 59500 ms logs 59.
                Log.e("ServiceReceiver", "CountDownTimer onTick: " +  millisUntilFinished / 1000);
            }

            public void onFinish() {
                Log.e("ServiceReceiver", "CountDownTimer onFinish");
                stopSelf();
            }
        }.start();

        // If the process is killed, the system does not recreate the service until it is started
        // again.
        return START_NOT_STICKY;
    }
    CountDownTimer mCountDownTimer;
    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("ServiceReceiver", "onCreate");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getPackageName())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.sending_sms))
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.notification_color));

        // The builder's channel id is the package name, and id 99 identifies this notification.
        startForeground(99, mBuilder.build());

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.receiver.tsua.SMS_SENT");
        mSentReceiver = new SentReceiver();

        // The status broadcasts carry row ids, so only senders holding the app's signature
        // permission are heard.
        registerReceiver(mSentReceiver, filter1, getPackageName() + ".permission.SMS_STATUS", null);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.receiver.tsua.SMS_DELIVERED");
        mDeliverReceiver = new DeliverReceiver();

        registerReceiver(mDeliverReceiver, filter2, getPackageName() + ".permission.SMS_STATUS", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("ServiceReceiver", "onDestroy");
        // Cancelled first so a pending onFinish cannot call stopSelf on a destroyed service.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        unregisterReceiver(mDeliverReceiver);
        unregisterReceiver(mSentReceiver);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }
}
