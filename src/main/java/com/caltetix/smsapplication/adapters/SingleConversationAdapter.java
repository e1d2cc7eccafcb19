/*
 * Shows the messages of one SMS thread from a cursor, using a sender layout for inbox messages and
 * a receiver layout for every other type. The constructor picks one avatar bitmap for the thread:
 * a stored file path from preferences, else the contact photo of a single recipient, else a group
 * or default drawable. Fonts, bubble drawables and text colours come from per-thread preferences
 * with global fallbacks, and are applied once when each holder is created. Clicks and long clicks
 * move the shared cursor to the holder's position and pass the row's _id and body to the listener.
 * DestroyBitmap releases the avatar, and ChangeImage reloads it and rebinds every row.
 */
package com.caltetix.smsapplication.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.smsapplication.R;
import com.caltetix.smsapplication.adapterItems.SingleConversation;
import com.caltetix.smsapplication.helper.Constants;
import com.caltetix.smsapplication.interfaces.OnRecyclerClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SingleConversationAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private OnRecyclerClickListener mOnRecyclerClickListener;
    /**
     * Shared position state moved by binds, getItemViewType and clicks, so each read must follow
     * its own moveToPosition.
     */
    private Cursor mCursor;
    /**
     * Suffix for the per-thread preference keys CONTACT, FONT and POSITION, e.g. thread 7 reads
     * CONTACT7.
     */
    private long threadID;
    /**
     * One bitmap shared by every sender row of the thread.
     */
    private Bitmap userImage;

    public SingleConversationAdapter(Context context, Cursor cursor, OnRecyclerClickListener onRecyclerClickListener, long threadID, ArrayList<String> recipients) {
        super(context, cursor);

        mContext = context;
        mCursor = cursor;
        mOnRecyclerClickListener = onRecyclerClickListener;
        this.threadID = threadID;

        // A non-empty stored path wins; if decodeFile cannot decode it the result is null, and
        // holders then skip setting the avatar.
        if (!mContext.getSharedPreferences("CONTACT_PHOTO", Context.MODE_PRIVATE).getString("CONTACT" + threadID, "").equals("")) {
            userImage = BitmapFactory.decodeFile(mContext.getSharedPreferences("CONTACT_PHOTO", Context.MODE_PRIVATE).getString("CONTACT" + threadID, ""));
        } else {
            try {
                // Only a thread with exactly one recipient gets a contact lookup; if it throws
                // anywhere, e.g. parseLong on the empty id returned when no contact matches, the
                // default avatar is used.
                if (recipients.size() == 1) {
                    String contactId = fetchContactIdFromPhoneNumber(recipients.get(0));
                    userImage = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.parse(getPhotoUri(Long.parseLong(contactId))));
                } else {
                    userImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.group_contact);
                }
            } catch (Exception e) {
                userImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_contact);
            }
        }
    }

    /**
     * Looks the number up through the PhoneLookup filter URI and returns the _ID of the last
     * matching row, or "" when nothing matches.
     */
    private String fetchContactIdFromPhoneNumber(String phoneNumber) {

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
        String contactId = "";

        if (cursor.moveToFirst()) {

            do {

                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));

            } while (cursor.moveToNext());
        }

        cursor.close();
        return contactId;
    }

    /**
     * Queries the contact's data rows and returns the PHOTO_URI column of the first row, or null
     * when there are no rows, the cursor is null or the query throws.
     */
    private String getPhotoUri(long contactId) {

        ContentResolver contentResolver = mContext.getContentResolver();

        try {
            Cursor cursor = contentResolver
                    .query(ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID
                                    + "=" + contactId, null, null);

            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    Log.e("PHOTO_TEST", "no photo");
                    cursor.close();
                    return null; // no photo
                }
            } else {
                Log.e("PHOTO_TEST", "error in cursor process");
                return null; // error in cursor process
            }

            int idx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_URI);
            String photoUri = cursor.getString(idx);
            cursor.close();
            return photoUri;

        } catch (Exception e) {
            Log.e("PHOTO_TEST", e.toString());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getItemCountAdapter() {
        return mCursor.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int i) {

        // The shared cursor is moved to the row here while the fields are read from the cursor
        // passed in.
        mCursor.moveToPosition(i);

        SingleConversation singleConversation = new SingleConversation(mContext);

        singleConversation.fillFromCursor(cursor);

        // message type from the sms provider: 1 inbox, 2 sent, 4 sending, 5 failed
        switch (singleConversation.getType()) {
            case Telephony.Sms.MESSAGE_TYPE_INBOX:

                // The cast holds because getItemViewType returns this same type column, and
                // onCreateViewHolder builds a sender holder for the inbox type.
                ViewHolderSender viewHolderSender = (ViewHolderSender) holder;
                // Set on each bind too, so rows show an avatar that ChangeImage replaced.
                if (userImage != null)
                    viewHolderSender.imgSender.setImageBitmap(userImage);
                viewHolderSender.txtMessage.setText(singleConversation.getBody());
                viewHolderSender.txtDate.setText(singleConversation.getDate());
                break;
            case Telephony.Sms.MESSAGE_TYPE_SENT:

                ViewHolderReceiver viewHolderReceiver = (ViewHolderReceiver) holder;
                viewHolderReceiver.txtMessage.setText(singleConversation.getBody());
                viewHolderReceiver.txtDate.setText(singleConversation.getDate());
                try {
                    // The delivery icon needs both the completed status and the
                    // DELIVERY_REPORT_ENABLE preference (default true); INVISIBLE keeps its space,
                    // so bubble width stays the same.
                    if (singleConversation.getStatus().equals(Constants.MESSAGE_STATUS_COMPLETED)
                            && mContext.getSharedPreferences("GENERAL", Context.MODE_PRIVATE).getBoolean("DELIVERY_REPORT_ENABLE", true)) {
                        viewHolderReceiver.imgDeliverySMS.setVisibility(View.VISIBLE);
                    } else {
                        viewHolderReceiver.imgDeliverySMS.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Queued and failed messages show a status text in place of the date.
            case Telephony.Sms.MESSAGE_TYPE_OUTBOX:

                ViewHolderReceiver viewHolderReceiver_Queue = (ViewHolderReceiver) holder;
                viewHolderReceiver_Queue.txtMessage.setText(singleConversation.getBody());
                viewHolderReceiver_Queue.txtDate.setText(R.string.txt_sms_sending);
                break;
            case Telephony.Sms.MESSAGE_TYPE_FAILED:

                ViewHolderReceiver viewHolderReceiver_Fail = (ViewHolderReceiver) holder;
                viewHolderReceiver_Fail.txtMessage.setText(singleConversation.getBody());
                viewHolderReceiver_Fail.txtDate.setText(R.string.txt_sms_resend);
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        RecyclerView.ViewHolder viewHolder;

        View view;

        // The view type is the raw SMS type column: only the inbox type gets the sender layout,
        // and types 2, 4, 5 or any other get the receiver layout.
        switch (i) {
            case Telephony.Sms.MESSAGE_TYPE_INBOX:
                view = inflater.inflate(R.layout.item_sender, viewGroup, false);
                viewHolder = new ViewHolderSender(view);
                break;
            default:
                view = inflater.inflate(R.layout.item_reciver, viewGroup, false);
                viewHolder = new ViewHolderReceiver(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onCursorChanged(Cursor cursor) {

        // Only the reference is swapped, since this adapter keeps no per-row cache.
        mCursor = cursor;
    }

    @Override
    public int getItemViewType(int position) {

        // Moves the shared cursor, so this must run before any code that relies on the cursor's
        // earlier position.
        mCursor.moveToPosition(position);

        return mCursor.getInt(mCursor.getColumnIndex("type"));
    }

    private class ViewHolderSender extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        CircleImageView imgSender;
        RelativeLayout relativeMessageBackground;
        TextView txtMessage;
        TextView txtDate;

        ViewHolderSender(View itemView) {
            super(itemView);

            imgSender = itemView.findViewById(R.id.imgSender);

            if (userImage != null)
                imgSender.setImageBitmap(userImage);

            Typeface typefaceMessage;

            // A per-thread FONT<threadID> value other than -1 wins; otherwise the global FONT
            // (default 1) names the string resource that holds the font asset path.
            if (mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT" + threadID, -1) == -1) {
                typefaceMessage = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(mContext.getResources().getIdentifier("font" + mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT", 1), "string", mContext.getPackageName())));
            } else {
                typefaceMessage = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(mContext.getResources().getIdentifier("font" + mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT" + threadID, 1), "string", mContext.getPackageName())));
            }

            relativeMessageBackground = itemView.findViewById(R.id.relativeMessageBackground);

            // A per-thread bubble style wins over the global one (default 0); sender rows use the
            // _1 variants, e.g. position 3 gives drawable bubble_3_1 and colour font_bubble_3_1.
            int position = mContext.getSharedPreferences("BUBBLE_POSITION", Context.MODE_PRIVATE).getInt("POSITION" + threadID, -1);

            if (position == -1)
                position = mContext.getSharedPreferences("BUBBLE_POSITION", Context.MODE_PRIVATE).getInt("POSITION", 0);


            int textColor = mContext.getResources().getIdentifier("font_bubble_" + position + "_1", "color", mContext.getPackageName());
            relativeMessageBackground.setBackgroundResource(mContext.getResources().getIdentifier("bubble_" + position + "_1", "drawable", mContext.getPackageName()));

            txtMessage = itemView.findViewById(R.id.txtConversationMessage);
            txtMessage.setTypeface(typefaceMessage);
            txtMessage.setTextColor(ContextCompat.getColor(mContext, textColor));

            txtDate = itemView.findViewById(R.id.txtDate);
            txtDate.setTypeface(typefaceMessage);
            txtDate.setTextColor(ContextCompat.getColor(mContext, textColor));

            relativeMessageBackground.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {

            try {

                // While the list is being updated the position can be NO_POSITION (-1); reading
                // that row throws CursorIndexOutOfBoundsException, which is caught here and the
                // cursor moved to the first row.
                mCursor.moveToPosition(getAdapterPosition());

                mOnRecyclerClickListener.onRecyclerLongClickListener(mCursor.getInt(mCursor.getColumnIndex("_id")), mCursor.getString(mCursor.getColumnIndex("body")));

            } catch (CursorIndexOutOfBoundsException e) {
                mCursor.moveToFirst();
                e.printStackTrace();
            }

            // Returning true consumes the long press.
            return true;
        }
    }

    private class ViewHolderReceiver extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

        RelativeLayout relativeMessageBackground;
        TextView txtMessage;
        TextView txtDate;
        ImageView imgDeliverySMS;

        ViewHolderReceiver(View itemView) {
            super(itemView);

            Typeface typefaceMessage;

            if (mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT" + threadID, -1) == -1) {
                typefaceMessage = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(mContext.getResources().getIdentifier("font" + mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT", 1), "string", mContext.getPackageName())));
            } else {
                typefaceMessage = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(mContext.getResources().getIdentifier("font" + mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT" + threadID, 1), "string", mContext.getPackageName())));
            }

            int position = mContext.getSharedPreferences("BUBBLE_POSITION", Context.MODE_PRIVATE).getInt("POSITION" + threadID, -1);

            if (position == -1)
                position = mContext.getSharedPreferences("BUBBLE_POSITION", Context.MODE_PRIVATE).getInt("POSITION", 0);

            // Receiver rows use the _2 variants of the same style position, e.g. position 3 gives
            // font_bubble_3_2.
            int textColor = mContext.getResources().getIdentifier("font_bubble_" + position + "_2", "color", mContext.getPackageName());

            relativeMessageBackground = itemView.findViewById(R.id.relativeMessageBackground);
            relativeMessageBackground.setBackgroundResource(mContext.getResources().getIdentifier("bubble_" + position + "_2", "drawable", mContext.getPackageName()));

            txtMessage = itemView.findViewById(R.id.txtConversationMessage);
            txtMessage.setTypeface(typefaceMessage);
            txtMessage.setTextColor(ContextCompat.getColor(mContext, textColor));

            txtDate = itemView.findViewById(R.id.txtDate);
            txtDate.setTypeface(typefaceMessage);
            txtDate.setTextColor(ContextCompat.getColor(mContext, textColor));

            relativeMessageBackground.setOnLongClickListener(this);
            relativeMessageBackground.setOnClickListener(this);

            imgDeliverySMS = itemView.findViewById(R.id.imgDeliverySMS);
        }

        @Override
        public boolean onLongClick(View v) {

            try {
                mCursor.moveToPosition(getAdapterPosition());

                mOnRecyclerClickListener.onRecyclerLongClickListener(mCursor.getInt(mCursor.getColumnIndex("_id")), mCursor.getString(mCursor.getColumnIndex("body")));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Consuming the long press keeps onClick from also firing, so a long press on a failed
            // message never starts a resend.
            return true;
        }

        @Override
        public void onClick(View v) {

            try {
                mCursor.moveToPosition(getAdapterPosition());
                // failed or still sending messages can be resent
                if (mCursor.getInt(mCursor.getColumnIndex("type")) == Telephony.Sms.MESSAGE_TYPE_FAILED ||
                        mCursor.getInt(mCursor.getColumnIndex("type")) == Telephony.Sms.MESSAGE_TYPE_OUTBOX) {
                    // The row's _id and body go to the listener, which handles the resend itself.
                    mOnRecyclerClickListener.onResendItemClickListener(mCursor.getInt(mCursor.getColumnIndex("_id")), mCursor.getString(mCursor.getColumnIndex("body")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After this, userImage is null, and the null checks in bind and the sender holder skip
     * setting the avatar.
     */
    public void DestroyBitmap() {
        if (userImage != null) {
            userImage.recycle();
            userImage = null;
        }
    }

    /**
     * The bitmap is replaced only when a path is stored for the given thread; otherwise the
     * current one stays. notifyDataSetChanged then rebinds every row so sender rows pick up the
     * new bitmap.
     */
    public void ChangeImage(long threadID) {
        if (!mContext.getSharedPreferences("CONTACT_PHOTO", Context.MODE_PRIVATE).getString("CONTACT" + threadID, "").equals("")) {
            userImage = BitmapFactory.decodeFile(mContext.getSharedPreferences("CONTACT_PHOTO", Context.MODE_PRIVATE).getString("CONTACT" + threadID, ""));
        }

        notifyDataSetChanged();
    }
}
