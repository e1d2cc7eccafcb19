/*
 * Handles delivery reports for outgoing SMS. It first stops ServiceReceiver. Then, only while the
 * app is the default SMS app, it finds the sent row by the smsID extra and updates it by result
 * code. On RESULT_OK the row becomes completed, read and stamped with the report time, and
 * observers get ObservableObject.updateValue(1). A vibration and a toast follow unless the GENERAL
 * preference DELIVERY_REPORT_ENABLE is false. On RESULT_CANCELED the row is marked pending, with
 * the result code as its error code.
 */
package com.caltetix.smsapplication.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Telephony;
import android.util.Log;
import android.widget.Toast;

import com.caltetix.smsapplication.R;
import com.caltetix.smsapplication.helper.Constants;
import com.caltetix.smsapplication.helper.ObservableObject;
import com.caltetix.smsapplication.services.ServiceReceiver;

import java.util.Calendar;

public class DeliverReceiver extends BroadcastReceiver {

    /**
     * Row id of the sent message, read from the intent on each report; -1 means the extra was
     * absent, and then no update is done.
     */
    int smsID;
    ContentValues values;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Runs before the default-app check, so the service is stopped for every report, whatever
        // the result code.
        context.stopService(new Intent(context, ServiceReceiver.class));

        // Since KitKat only the default SMS app can write to the SMS provider, so while the app is
        // not the default the report is ignored.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT&&
                Telephony.Sms.getDefaultSmsPackage(context).equals(context.getPackageName())) {

            Log.e("RECEIVER", "DELIVERY");

            switch (getResultCode()) {
                case Activity.RESULT_OK:

                    smsID = intent.getIntExtra("smsID", -1);

                    if (smsID != -1) {

                        Log.e("RECEIVER", "DELIVERY STATUS OK");

                        values = new ContentValues();
                        values.put(Telephony.Sms.STATUS, Constants.MESSAGE_STATUS_COMPLETED);
                        values.put(Telephony.Sms.READ, Constants.MESSAGE_READ_TRUE);
                        // DATE_SENT takes the time this report arrives, in epoch milliseconds.
                        values.put(Telephony.Sms.Outbox.DATE_SENT, Calendar.getInstance().getTimeInMillis());
                        // The _id selection limits the update to one row, and only within the sent
                        // box; an id that is not there updates nothing.
                        context.getContentResolver().update(Uri.parse("content://sms/sent"), values, "_id=" + smsID, null);

                        ObservableObject.getInstance().updateValue(1);


                        // Defaults to true, so delivery alerts show unless the setting was saved
                        // as false.
                        boolean deliveryReportEnable = context.getSharedPreferences("GENERAL", Context.MODE_PRIVATE).getBoolean("DELIVERY_REPORT_ENABLE", true);
                        if (deliveryReportEnable) {
                            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            if (v != null) {
                                v.vibrate(500);
                            }
                            String text = context.getString(R.string.sms_delivered);
                            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;

                case Activity.RESULT_CANCELED:

                    smsID = intent.getIntExtra("smsID", -1);

                    if (smsID != -1) {

                        Log.e("RECEIVER", "DELIVERY RESULT CANCELED");

                        values = new ContentValues();
                        // 32 is STATUS_PENDING, and the cancel result code is kept as ERROR_CODE.
                        values.put(Telephony.Sms.STATUS, "32");
                        values.put(Telephony.Sms.READ, Constants.MESSAGE_READ_TRUE);
                        values.put(Telephony.Sms.ERROR_CODE, getResultCode());

                        context.getContentResolver().update(Uri.parse("content://sms/sent"), values, "_id=" + smsID, null);
                        break;
                    }
            }
        }
    }
}
