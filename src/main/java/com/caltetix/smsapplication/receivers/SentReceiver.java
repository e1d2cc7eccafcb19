/*
 * Updates the stored row of an outgoing SMS once the radio reports the send result, acting only
 * while the app is the default SMS app. The row id comes from the smsID extra, and each update is
 * limited to that id in the sent box. Success moves the row to the sent type with pending status
 * to await the delivery report. Generic failure, radio off and no service mark the row failed and
 * stop ServiceReceiver. Observers are signalled through ObservableObject after each row update; a
 * null-PDU result is only logged, and other codes do nothing.
 */
package com.caltetix.smsapplication.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.caltetix.smsapplication.R;
import com.caltetix.smsapplication.helper.Constants;
import com.caltetix.smsapplication.helper.ObservableObject;
import com.caltetix.smsapplication.services.ServiceReceiver;

public class SentReceiver extends BroadcastReceiver {

    /**
     * Overwritten on every broadcast; shared by all cases of the switch.
     */
    ContentValues values;
    int smsID;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT &&
                Telephony.Sms.getDefaultSmsPackage(context).equals(context.getPackageName())) {

            switch (getResultCode()) {
                // ServiceReceiver is not stopped here; on success that happens when the delivery
                // report arrives.
                case Activity.RESULT_OK:

                    smsID = intent.getIntExtra("smsID", -1);
                    Log.e("RECEIVER", "SENT RECEIVER: " + smsID);
                    // -1 means the broadcast carried no smsID, so no row is touched and observers
                    // are not signalled.
                    if (smsID != -1) {

                        Log.e("RECEIVER", "SENT MOVE TO OUTBOX");

                        values = new ContentValues();
                        // TYPE 2 is the sent box, and status 32 (STATUS_PENDING) waits for the
                        // delivery report.
                        values.put(Telephony.Sms.TYPE, Constants.MESSAGE_TYPE_SENT);
                        values.put(Telephony.Sms.READ, Constants.MESSAGE_READ_TRUE);
                        values.put(Telephony.Sms.STATUS, "32");

                        context.getContentResolver().update(Uri.parse("content://sms/sent"), values, "_id=" + smsID, null);

                        // Signals observers only after the update has returned, so they read the
                        // new type and status.
                        ObservableObject.getInstance().updateValue(1);

                    }

                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    // Stopping the service comes first, so it happens even when the smsID extra is
                    // missing.
                    context.stopService(new Intent(context, ServiceReceiver.class));

                    smsID = intent.getIntExtra("smsID", -1);

                    if (smsID != -1) {

                        Log.e("RECEIVER", "SENT MOVE TO FAILED");

                        values = new ContentValues();
                        // TYPE 5 is the failed box and 64 is STATUS_FAILED; this case sets
                        // neither READ nor ERROR_CODE.
                        values.put(Telephony.Sms.TYPE, Constants.MESSAGE_TYPE_FAILED);
                        values.put(Telephony.Sms.STATUS, "64");

                        context.getContentResolver().update(Uri.parse("content://sms/sent"), values, "_id=" + smsID, null);

                        ObservableObject.getInstance().updateValue(1);
                    }
                    // The toast shows even when smsID is -1 and no row was updated.
                    Toast.makeText(context, context.getString(R.string.sending_failed), Toast.LENGTH_SHORT).show();

                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    context.stopService(new Intent(context, ServiceReceiver.class));
                    smsID = intent.getIntExtra("smsID", -1);
                    if (smsID != -1) {

                        Log.e("RECEIVER", "SENT MOVE TO FAILED");

                        values = new ContentValues();
                        values.put(Telephony.Sms.TYPE, Constants.MESSAGE_TYPE_FAILED);
                        values.put(Telephony.Sms.READ, Constants.MESSAGE_READ_TRUE);
                        values.put(Telephony.Sms.STATUS, "64");
                        // ERROR_CODE stores SmsManager.RESULT_ERROR_RADIO_OFF, the result code
                        // matched by this case.
                        values.put(Telephony.Sms.ERROR_CODE, getResultCode());

                        context.getContentResolver().update(Uri.parse("content://sms/sent"), values, "_id=" + smsID, null);

                        ObservableObject.getInstance().updateValue(1);
                    }

                    Toast.makeText(context, context.getString(R.string.sending_failed), Toast.LENGTH_SHORT).show();
                    break;
                // For a null PDU no row is updated and the service is not stopped.
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Log.e("TAG", "RESULT_ERROR_NULL_PDU");
                    break;
                // Marks the row failed like the cases above, but writes no ERROR_CODE and shows no
                // toast.
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    context.stopService(new Intent(context, ServiceReceiver.class));

                    smsID = intent.getIntExtra("smsID", -1);
                    Log.e("TAG BROADCAST", "SMS ID: " + smsID);
                    if (smsID != -1) {

                        Log.e("RECEIVER", "SENT MOVE TO SENT");

                        values = new ContentValues();
                        values.put(Telephony.Sms.TYPE, Constants.MESSAGE_TYPE_FAILED);
                        values.put(Telephony.Sms.READ, Constants.MESSAGE_READ_TRUE);
                        values.put(Telephony.Sms.STATUS, "64");

                        context.getContentResolver().update(Uri.parse("content://sms/sent"), values, "_id=" + smsID, null);

                        ObservableObject.getInstance().updateValue(1);
                    }

                    break;
            }
        }
    }
}
