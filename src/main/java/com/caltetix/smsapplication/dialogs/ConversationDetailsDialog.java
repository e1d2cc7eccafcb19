/*
 * Shows a cancelable summary of one conversation thread: the time of the last message, the message
 * count and the recipients. It first picks a typeface from the per-thread or app-wide font
 * preference. It then queries the combined SMS/MMS conversations provider for the thread id and
 * fills a Conversation from the first row. Any exception while reading is logged and the dialog is
 * dismissed; the cursor is closed in either case.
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
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.caltetix.smsapplication.R;
import com.caltetix.smsapplication.adapterItems.Conversation;
import com.caltetix.smsapplication.helper.Contact;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ConversationDetailsDialog extends Dialog {

    private Context mContext;
    private int threadID;

    public ConversationDetailsDialog(@NonNull Context context, int id) {
        super(context);
        mContext = context;
        threadID = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before any Conversation is built from the cursor below.
        Contact.init(mContext);
        //this is how we remove the title bar from the dialog, supportRequestWindowFeature
        //belongs to AppCompatActivity
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.dialog_conversation_details);

        //getWindow() belongs to Dialog, we get the window from the Dialog
        //we set background of this Dialog, to transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.setCancelable(true);

        AssetManager am = mContext.getAssets();
        Typeface regularTypeface;
        // A per-thread key "FONT"+threadID overrides the app-wide "FONT", and -1 marks it as
        // unset. For thread 7 with no "FONT7" and a global FONT of 2, the code looks up the string
        // resource "font2", whose value is the asset path passed to createFromAsset. If "FONT7" is
        // 3, it uses "font3".
        if(mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT"+threadID,-1)==-1) {
            regularTypeface = Typeface.createFromAsset(am, mContext.getString(mContext.getResources().getIdentifier("font" + mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT", 1), "string", mContext.getPackageName())));
        }
        else{
            regularTypeface = Typeface.createFromAsset(am, mContext.getString(mContext.getResources().getIdentifier("font" + mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT"+threadID, 1), "string", mContext.getPackageName())));
        }

        ((TextView) findViewById(R.id.txtTittle)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.txtLastMessageDateTittle)).setTypeface(regularTypeface);
        TextView txtLastMessageDate = findViewById(R.id.txtLastMessageDate);
        txtLastMessageDate.setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.txtMessageCountTittle)).setTypeface(regularTypeface);
        TextView txtMessageCount = findViewById(R.id.txtMessageCount);
        txtMessageCount.setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.txtRecipientsTittle)).setTypeface(regularTypeface);
        TextView txtRecipients = findViewById(R.id.txtRecipients);
        txtRecipients.setTypeface(regularTypeface);

        String[] projection = new String[] { "_id", "date", "message_count", "recipient_ids", "snippet", "snippet_cs", "read", "error", "has_attachment" } ;

        // Matches only this thread, and only when the thread holds messages. An empty thread
        // returns no row, so the value fields keep their layout text. Only the first row of the
        // date-descending result is read.
        Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://mms-sms/conversations?simple=true"), projection, "_id" + "=\'" + String.valueOf(threadID) + "\'" + " AND message_count > 0", null, "date desc");
        Conversation conversation = new Conversation(mContext);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    conversation.fillFromCursor(cursor, false);
                    // The pattern is abbreviated weekday, day, abbreviated month, year and 24-hour
                    // time with seconds, in the default locale.
                    SimpleDateFormat smsDate = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.getDefault());
                    txtLastMessageDate.setText(smsDate.format(Long.valueOf(conversation.getDate())));
                    txtMessageCount.setText(String.valueOf(conversation.getMessageCount()));
                    // Recipient names are joined with a comma and a space.
                    txtRecipients.setText(conversation.getRecipients().formatNames(", "));
                }
            } catch (Exception ex) {
                Log.e("Mark Read", "Error in Read: " + ex.toString());
                this.dismiss();
            }
            // Also reached after the catch, which does not rethrow, so the cursor is released even
            // when the dialog has been dismissed.
            cursor.close();
        }

    }
}
