/*
 * Shows a cancelable details panel for one SMS: whether it was sent or received, the other party's
 * address, and its time or sending state. The typeface comes from the per-thread font preference
 * when one is set, and from the app-wide one otherwise. The SMS provider is queried by thread id
 * and message id, and the first row fills a SingleConversation. The message type then chooses both
 * the title labels and the value shown. A read error is logged and the dialog is dismissed; the
 * cursor is closed afterwards in either case.
 */
package com.caltetix.smsapplication.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.caltetix.smsapplication.R;
import com.caltetix.smsapplication.adapterItems.SingleConversation;
import com.caltetix.smsapplication.helper.Contact;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MessageDetailsDialog extends Dialog {

    private Context mContext;
    private int threadID;
    private int smsID;
    private int type;

    public MessageDetailsDialog(@NonNull Context context, int threadID, int smsID) {
        super(context);
        mContext = context;
        this.threadID = threadID;
        this.smsID = smsID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before the SingleConversation below is filled.
        Contact.init(mContext);
        //this is how we remove the title bar from the dialog, supportRequestWindowFeature
        //belongs to AppCompatActivity
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.dialog_message_details);

        //getWindow() belongs to Dialog, we get the window from the Dialog
        //we set background of this Dialog, to transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.setCancelable(true);

        AssetManager am = mContext.getAssets();
        Typeface regularTypeface;
        // "FONT"+threadID overrides "FONT" when it is present, and -1 marks it as unset. For
        // thread 12 with "FONT12" = 4, the asset named by string resource "font4" is loaded.
        // Without that key, the app-wide number (default 1) is used.
        if(mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT"+threadID,-1)==-1) {
            regularTypeface = Typeface.createFromAsset(am, mContext.getString(mContext.getResources().getIdentifier("font" + mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT", 1), "string", mContext.getPackageName())));
        }
        else{
            regularTypeface = Typeface.createFromAsset(am, mContext.getString(mContext.getResources().getIdentifier("font" + mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT"+threadID, 1), "string", mContext.getPackageName())));
        }

        ((TextView) findViewById(R.id.txtDialogMessageDetailsTittle)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.txtMessageTypeTittle)).setTypeface(regularTypeface);
        TextView txtMessageType = findViewById(R.id.txtMessageType);
        txtMessageType.setTypeface(regularTypeface);
        // Kept as locals because their titles are replaced below according to the message type.
        TextView txtMessageFromToTittle = findViewById(R.id.txtMessageFromToTittle);
        txtMessageFromToTittle.setTypeface(regularTypeface);
        TextView txtMessageFromTo = findViewById(R.id.txtMessageFromTo);
        txtMessageFromTo.setTypeface(regularTypeface);
        TextView txtMessageReceivedSentTittle = findViewById(R.id.txtMessageReceivedSentTittle);
        txtMessageReceivedSentTittle.setTypeface(regularTypeface);
        TextView txtMessageReceivedSent = findViewById(R.id.txtMessageReceivedSent);
        txtMessageReceivedSent.setTypeface(regularTypeface);

        Uri uri = Uri.parse("content://sms");
        String[] projection = new String[] { "_id", "address", "body", "date", "type", "status", "date_sent" };

        // Both ids must match. A message id from another thread returns no row, and the fields
        // keep the layout's text.
        Cursor cursor = mContext.getContentResolver().query(uri, projection, "thread_id=\'" + String.valueOf(threadID) + "\'" + " AND " + "_id=\'" + String.valueOf(smsID) + "\'", null, null);
        SingleConversation conversation = new SingleConversation(mContext);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    conversation.fillFromCursor(cursor);
                    // 1 = inbox
                    if (conversation.getType() == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                        txtMessageFromToTittle.setText(mContext.getString(R.string.txt_dialog_message_details_message_from_tittle));
                        txtMessageReceivedSentTittle.setText(mContext.getString(R.string.txt_dialog_message_details_message_received_tittle));
                    } else {
                        txtMessageFromToTittle.setText(mContext.getString(R.string.txt_dialog_message_details_message_to_tittle));
                        txtMessageReceivedSentTittle.setText(mContext.getString(R.string.txt_dialog_message_details_message_sent_tittle));
                    }
                    txtMessageFromTo.setText(conversation.getAddress());
                    // 5 = failed, 4 = queued
                    if (conversation.getType() == Telephony.Sms.MESSAGE_TYPE_FAILED){
                        txtMessageReceivedSent.setText(mContext.getString(R.string.message_not_sent));
                    }
                    else if(conversation.getType() == Telephony.Sms.MESSAGE_TYPE_OUTBOX) {
                        txtMessageReceivedSent.setText(mContext.getString(R.string.sending));
                    }
                    else {
                        // Abbreviated weekday, day, abbreviated month, year and 24-hour time with
                        // seconds, in the default locale.
                        SimpleDateFormat smsDate = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.getDefault());
                        txtMessageReceivedSent.setText(smsDate.format(Long.valueOf(conversation.getDateLong())));
                    }
                }
            } catch (Exception ex) {
                Log.e("Mark Read", "Error in Read: " + ex.toString());
                this.dismiss();
            }
            // Also runs after the catch, which does not rethrow, so the cursor is released even
            // when the dialog has been dismissed.
            cursor.close();
        }

    }
}
