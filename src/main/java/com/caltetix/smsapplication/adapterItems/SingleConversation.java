package com.caltetix.smsapplication.adapterItems;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Telephony;
import android.text.format.DateUtils;
import android.util.Log;

import com.caltetix.smsapplication.helper.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One SMS row from the Telephony.Sms provider, with its display date strings worked out in
 * advance.
 */
public class SingleConversation {

    private long threadID;
    private int smsID;
    private int type;
    private String body = "";
    private long dateLong;
    private String date = "";
    private String address = "";
    private String status = Constants.MESSAGE_STATUS_NONE;
    private String dateSent = "";
    private Bitmap contactImage = null;
    private Context mContext;

    public SingleConversation(Context context) {
        this.mContext = context;
    }

    public long getThreadID() {
        return threadID;
    }

    public void setThreadID(long threadID) {
        this.threadID = threadID;
    }

    public int getSmsID() {
        return smsID;
    }

    public void setSmsID(int smsID) {
        this.smsID = smsID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    /**
     * A null body is stored as "", so getBody never returns null.
     */
    public void setBody(String mess) {
        if (mess != null)
            body = mess;
        else
            body = "";
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Bitmap getContactImage() {
        return contactImage;
    }

    public void setContactImage(Bitmap contactImage) {
        this.contactImage = contactImage;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDateSent() {
        return dateSent;
    }

    public void setDateSent(String dateSent) {
        this.dateSent = dateSent;
    }

    public long getDateLong() {
        return dateLong;
    }

    /**
     * Columns are looked up by name, so any projection works as long as it contains them.
     */
    public void fillFromCursor(Cursor cur) {
        int colId = cur.getColumnIndex(Telephony.Sms._ID);
        int colAddress = cur.getColumnIndex(Telephony.Sms.ADDRESS);
        int colBody = cur.getColumnIndex(Telephony.Sms.BODY);
        int colDate = cur.getColumnIndex(Telephony.Sms.DATE);
        int colType = cur.getColumnIndex(Telephony.Sms.TYPE);
        int colStatus = cur.getColumnIndex(Telephony.Sms.STATUS);
        int colSentDate = cur.getColumnIndex(Telephony.Sms.DATE_SENT);
        setThreadID(threadID);
        setSmsID(cur.getInt(colId));
        setAddress(cur.getString(colAddress));
        setBody(cur.getString(colBody));
        setType(cur.getInt(colType));
        dateLong = cur.getLong(colDate);
        // Today's messages show HH:mm and older ones show "d MMM". The sent date is always shown
        // in full with the year.
        if (DateUtils.isToday(dateLong)) {
            setDate(new SimpleDateFormat("HH:mm").format(new Date(cur.getLong(colDate))));
        } else {
            setDate(new SimpleDateFormat("d MMM").format(new Date(dateLong)));
        }
        setStatus(cur.getString(colStatus));
        setDateSent(new SimpleDateFormat("dd MMM yyyy").format(new Date(cur.getLong(colSentDate))));
        Log.e("SMS VALUES", getBody() + "  " + getStatus());
        // CheckStatus may write to the provider. Any Throwable is caught so one bad row does not
        // stop the bind.
        try {
            CheckStatus(getStatus(), cur);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    // Marks a message still pending after five minutes as failed.
    private void CheckStatus(String status, Cursor cursor) {
        // A null status throws here, and the caller's catch absorbs it.
        if (status.equals(String.valueOf(Telephony.Sms.STATUS_PENDING))) {
            long current_time = Calendar.getInstance().getTime().getTime();
            // Integer division truncates, so 299999 ms gives 4 minutes and the message is still
            // left pending.
            long differenceInMinutes = (current_time - cursor.getLong(cursor.getColumnIndex("date"))) / DateUtils.MINUTE_IN_MILLIS;
            if (differenceInMinutes >= 5) {
                Log.e("SMS STATUS", "MINUTES " + differenceInMinutes);
                Log.e("SMS STATUS", getBody());
                ContentValues values = new ContentValues();
                values.put(Telephony.Sms.TYPE, Constants.MESSAGE_TYPE_FAILED);
                values.put(Telephony.Sms.READ, Constants.MESSAGE_READ_TRUE);
                values.put(Telephony.Sms.STATUS, String.valueOf(Telephony.Sms.STATUS_FAILED));
                // Only the row with this _id is updated.
                mContext.getContentResolver().update(Uri.parse("content://sms"), values, "_id=" + getSmsID(), null);
                // The local fields are set to match what was written, so the item shows the new
                // state without a requery.
                setStatus(String.valueOf(Telephony.Sms.STATUS_FAILED));
                setType(Telephony.Sms.MESSAGE_TYPE_FAILED);
            }
        }
    }
}
