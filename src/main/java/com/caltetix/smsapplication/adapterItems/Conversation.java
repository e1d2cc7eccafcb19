package com.caltetix.smsapplication.adapterItems;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.format.DateUtils;

import com.caltetix.smsapplication.R;
import com.caltetix.smsapplication.helper.Constants;
import com.caltetix.smsapplication.helper.ContactList;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class represents a conversation thread.
 */
public class Conversation {
    /**
     * Columns are read by fixed position, so the cursor's projection must keep this order. Index 5
     * is never read.
     */
    private ContactList mRecipients; // The current recipients of the message.

    private static final int ID = 0;
    private static final int DATE = 1;
    private static final int MESSAGE_COUNT = 2;
    private static final int RECIPIENT_IDS = 3;
    private static final int SNIPPET = 4;
    private static final int READ = 6;
    private static final int ERROR = 7;
    private static final int HAS_ATTACHMENT = 8;


    private long mThreadId;
    private long mDate; // The date of the most recent message in this thread.
    private int mMessageCount; // Number of messages.
    private String mSnippet; // Text of the most recent message.
    private boolean mHasUnreadMessages; // True if there is an unread message.
    private boolean mHasError; // True if any message has a permanent error.
    private boolean mHasAttachment; // True if any message has an attachment.
    private String adapterName, adapterDate, adapterSnippet;
    private Bitmap avatar;
    private Context mContext = null;

    public Conversation(Context context) {
        mContext = context;
    }

    /**
     * Fills every field, avatar and display string from the current cursor row. It also runs a
     * provider query through hasDraft, so each call does content I/O.
     */
    public void fillFromCursor(Cursor cur, boolean useCache) {
        mThreadId = cur.getLong(ID);
        mDate = cur.getLong(DATE);
        mMessageCount = cur.getInt(MESSAGE_COUNT);
        mSnippet = cur.getString(SNIPPET);
        // A null or empty snippet becomes a placeholder, so the trimming below never sees null.
        if (mSnippet == null || mSnippet.equals("")) mSnippet = "(No Subject)";
        // A read flag of 0 means the thread has unread messages.
        mHasUnreadMessages = (cur.getInt(READ) == Constants.MESSAGE_READ_FALSE);

        mHasError = (cur.getInt(ERROR) != 0);
        mHasAttachment = (cur.getInt(HAS_ATTACHMENT) != 0);
        mRecipients = ContactList.getByIds(cur.getString(RECIPIENT_IDS), useCache);

        // Any exception in this block, including a failed BitmapDrawable cast, falls back to the
        // default contact image.
        try {

            // With more than one recipient the group image is shown, whatever photo is stored.
            if (mRecipients.size() > 1) {
                avatar = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.group_contact);
            } else {
                // A per-thread photo path saved under "CONTACT" plus the thread id overrides the
                // contact's own avatar. An empty string means none is saved.
                if (!mContext.getSharedPreferences("CONTACT_PHOTO", Context.MODE_PRIVATE).getString("CONTACT" + mThreadId, "").equals("")) {
                    avatar = BitmapFactory.decodeFile(mContext.getSharedPreferences("CONTACT_PHOTO", Context.MODE_PRIVATE).getString("CONTACT" + mThreadId, ""));
                } else {

                    if (mRecipients.get(0).getAvatar(mContext, null) != null) {
                        avatar = ((BitmapDrawable) mRecipients.get(0).getAvatar(mContext, null)).getBitmap();
                    } else
                        avatar = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_contact);
                }
            }

        } catch (Exception e) {
            avatar = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_contact);
        }catch (OutOfMemoryError e){
            avatar=null;
        }

        adapterName = checkNames(this);
        // Line breaks are removed so the snippet fits one row. getSnippet returns this stripped
        // text too.
        mSnippet=mSnippet.replace("\n", "");
        mSnippet=mSnippet.replace("\r", "");
        // A snippet over 40 characters keeps 37 plus "...", so a 50-character snippet shows as 40.
        if (this.mSnippet.length() > 40) {
            adapterSnippet = this.mSnippet.substring(0, 37) + "...";
        } else {
            adapterSnippet = this.mSnippet;
        }


        SimpleDateFormat formatter;
        // A date from today shows the time, one from the same calendar week shows the weekday, and
        // anything older shows day and month.
        if (DateUtils.isToday(mDate))
            formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        else if (isTheSameWeek(mDate))
            formatter = new SimpleDateFormat("EEE", Locale.getDefault());
        else
            formatter = new SimpleDateFormat("d MMM", Locale.getDefault());

        adapterDate = formatter.format(new Date(mDate));
    }

    public long getThreadId() {
        return mThreadId;
    }

    public ContactList getRecipients() {
        return mRecipients;
    }

    public long getDate() {
        return mDate;
    }

    public int getMessageCount() {
        return mMessageCount;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public boolean getHasAttachment() {
        return mHasAttachment;
    }

    public boolean getHasError() {
        return mHasError;
    }

    private void setHasUnreadMessages(boolean unread) {
        mHasUnreadMessages = unread;
    }
    public boolean getHasUnreadMessages() {
        return mHasUnreadMessages;
    }

    /**
     * Counts unread SMS rows in this thread. The count is returned as text, and it is "0" when the
     * query returns null.
     */
    public String getNumberOfUnreadMessages() {

        Uri uri = Uri.parse("content://sms");
        String wCol = "thread_id=" + mThreadId + " AND read = 0";

        Cursor c = mContext.getContentResolver().query(uri, null, wCol, null, null);

        int unreadCount = 0;
        if (c != null) {
            unreadCount = c.getCount();
            c.close();
        }
        return String.valueOf(unreadCount);
    }


    /**
     * True when the draft provider holds any row for this thread.
     */
    private boolean hasDraft() {
        Uri uri = Uri.parse("content://sms/draft");
        String selection = "thread_id=" + mThreadId;
        Cursor c = mContext.getContentResolver().query(uri, null, selection, null, null);
        int messageCount = 0;
        if (c != null) {
            messageCount = c.getCount();
            c.close();
        }

        return messageCount > 0;
    }

    /**
     * Compares YEAR and WEEK_OF_YEAR in the default calendar, so week boundaries follow the device
     * locale. Dates a week or more apart are never the same week, as WEEK_OF_YEAR 1 can start in
     * late December.
     */
    private boolean isTheSameWeek(long date) {
        Calendar rightNow = Calendar.getInstance();
        int yearNow = rightNow.get(Calendar.YEAR);
        int weekOfYearNow = rightNow.get(Calendar.WEEK_OF_YEAR);

        Calendar dateCal = Calendar.getInstance();
        dateCal.setTimeInMillis(date);
        int yearDate = dateCal.get(Calendar.YEAR);
        int weekOfYearDate = dateCal.get(Calendar.WEEK_OF_YEAR);

        return (yearNow == yearDate && weekOfYearNow == weekOfYearDate
                && Math.abs(rightNow.getTimeInMillis() - date) < DateUtils.WEEK_IN_MILLIS);
    }

    private String checkNames(Conversation con) {
        String names = "";
        // A draft leaves room for the draft suffix: names over 28 keep 25 plus "...". Otherwise
        // names over 30 keep 27 plus "...", giving at most 30.
        if (con.hasDraft()) {
            names = con.getRecipients().formatNames(", ");
            if (names.length() > 28)
                names = names.substring(0, 25) + "...";

            names += mContext.getString(R.string.draft);
        } else {
            names = con.getRecipients().formatNames(", ");
            if (names.length() > 30)
                names = names.substring(0, 27) + "...";
        }

        // An empty name list shows the unknown-sender text instead of a blank.
        return names.equals("") ? mContext.getString(R.string.unknown_sender) : names;
    }

    public Bitmap getAvatar(){
        return avatar;
    }
    public String getAdapterDate(){
        return adapterDate;
    }
    public String getAdapterName(){
        return adapterName;
    }
    public String getAdapterSnippet(){
        return adapterSnippet;
    }

}
