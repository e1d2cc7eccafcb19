package com.caltetix.smsapplication.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.smsapplication.R;
import com.caltetix.smsapplication.adapterItems.Conversation;
import com.caltetix.smsapplication.interfaces.OnRecyclerClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;

/**
 * Lists blocked conversations and can insert one ad row among them.
 */
public class BlockListAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {

    private OnRecyclerClickListener mOnRecyclerClickListener;
    private Context mContext;

    private static int VIEW_TYPE_AD = 2;
    private static int VIEW_TYPE_CONVERSATION = 1;
    private boolean nativeAD = false;
    /**
     * Position of the ad row when ads are on.
     */
    private int nativePosition = 2;

    private Cursor mCursor;

    public BlockListAdapter(Context context, Cursor cursor, OnRecyclerClickListener onRecyclerClickListener) {
        super(context, cursor);
        this.mCursor = cursor;
        mContext = context;
        mOnRecyclerClickListener = onRecyclerClickListener;
    }

    @Override
    public int getItemCountAdapter() {

        if (nativeAD) {
            // With fewer than 3 rows the ad moves to the end. With 2 rows it sits at 2 and the
            // total is 3. With 10 rows it sits at 2 and the total is 11.
            if (mCursor.getCount() < 3)
                nativePosition = mCursor.getCount();
            else
                nativePosition = 2;
            return mCursor.getCount() + 1;
        } else {
            return mCursor.getCount();
        }
    }

    /**
     * As a side effect this moves mCursor to the row for the position. Rows after the ad are
     * shifted by one, so with the ad at 2, position 5 reads row 4.
     */
    @Override
    public int getItemViewType(int position) {

        if (nativeAD) {

            if (position == nativePosition) {
                return VIEW_TYPE_AD;
            } else if (position < nativePosition) {
                mCursor.moveToPosition(position);
                return VIEW_TYPE_CONVERSATION;
            } else {
                mCursor.moveToPosition(position - 1);
                return VIEW_TYPE_CONVERSATION;
            }
        } else {
            mCursor.moveToPosition(position);
            return VIEW_TYPE_CONVERSATION;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ad and conversation rows use the same layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blocked_list, parent, false);
        RecyclerView.ViewHolder vh;

        if (viewType == VIEW_TYPE_AD)
            vh = new ViewHolderAD(v);
        else
            vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {


        // The getItemViewType call positions mCursor on this row before fillFromCursor reads it.
        if (getItemViewType(position) == VIEW_TYPE_CONVERSATION) {

            Conversation conv = new Conversation(mContext);
            conv.fillFromCursor(cursor, true);

            ViewHolder vh = (ViewHolder) holder;

            vh.contactImage.setImageBitmap(conv.getAvatar());
            vh.contactName.setText(conv.getAdapterName());
            // Arrays.toString shows the numbers in the form "[a, b]".
            vh.contactNumber.setText(Arrays.toString(conv.getRecipients().getNumbers()));

        }

    }

    @Override
    public void onCursorChanged(Cursor cursor) {
        // Keeps mCursor on the swapped cursor so counts and positioning use the new data.
        mCursor = cursor;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView contactImage;
        TextView contactName, contactNumber;
        RelativeLayout contactHolder;

        ViewHolder(View view) {
            super(view);
            contactImage = view.findViewById(R.id.contact_image);
            //type face
            int fontPosition = mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT", 1);
            int fontID = mContext.getResources().getIdentifier("font" + fontPosition, "string", mContext.getPackageName());
            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(fontID));

            //text color matching the selected background
            int colPosition = mContext.getSharedPreferences("BG_POSITION", Context.MODE_PRIVATE).getInt("POSITION", 0);
            int colID = mContext.getResources().getIdentifier("conversation_color_" + colPosition, "color", mContext.getPackageName());

            contactName = view.findViewById(R.id.contact_name);
            contactName.setTypeface(tf);
            contactName.setTextColor(ContextCompat.getColor(mContext, colID));

            contactNumber = view.findViewById(R.id.contact_number);
            contactNumber.setTypeface(tf);
            contactNumber.setTextColor(ContextCompat.getColor(mContext, colID));

            contactHolder = view.findViewById(R.id.contact_holder);

            contactHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // A tap while the list is being updated has no row.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            // Maps the adapter position back to a cursor row, skipping the ad slot. Only
            // conversation rows have this listener.
            if (!nativeAD) {
                mCursor.moveToPosition(getAdapterPosition());
            } else {
                if (getAdapterPosition() < nativePosition) {

                    mCursor.moveToPosition(getAdapterPosition());

                } else if (getAdapterPosition() > nativePosition) {

                    mCursor.moveToPosition(getAdapterPosition() - 1);
                }
            }

            // Column 0 is the thread id, the same column Conversation reads as ID.
            mOnRecyclerClickListener.onRecyclerClickListener(v, mCursor.getLong(0), null, null);
        }
    }


    private class ViewHolderAD extends RecyclerView.ViewHolder {

        RelativeLayout contactHolder;
        ImageView contactImage;
        TextView contactNumber;
        TextView contactName;

        /**
         * The ad row shows fixed text and has no click listener.
         */
        ViewHolderAD(View view) {
            super(view);
            contactImage = view.findViewById(R.id.contact_image);

            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(mContext.getResources().
                    getIdentifier("font" + mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT", 1), "string", mContext.getPackageName())));

            contactName = view.findViewById(R.id.contact_name);
            contactName.setTypeface(tf);
            contactName.setText("NATIVE ADDDDDD");

            contactNumber = view.findViewById(R.id.contact_number);
            contactNumber.setTypeface(tf);
            contactNumber.setText("NUMBERRRRRR");

            contactHolder = view.findViewById(R.id.contact_holder);
        }
    }
}
