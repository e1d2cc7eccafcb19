/*
 * Binds the conversation threads of a cursor into a list, with one row per thread showing an
 * avatar, a name, a snippet, a date, an unread-count badge and an error icon. Each thread is
 * parsed into a Conversation once and cached in a SparseArray keyed by the row's first column, so
 * later binds of that row reuse the parsed object. A tap re-reads the current row and sends its
 * column 0 value, its recipients' numbers and its names to the listener. Fonts and text colours
 * come from shared preferences when each view holder is created. onCursorChanged swaps the cursor
 * and drops the cache, and CloseCursor closes the cursor held here.
 */
package com.caltetix.smsapplication.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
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

public class ConversationsAdapter extends CursorRecyclerViewAdapter<ConversationsAdapter.ViewHolder> {

    /**
     * Shared position state: binds and clicks both move this cursor, so each reads a row right
     * after moving to it.
     */
    private Cursor mCursor;
    private Context mContext;
    private OnRecyclerClickListener mOnRecyclerClickListener;
    /**
     * Cache of parsed threads, keyed by the thread id narrowed to int.
     */
    private SparseArray<Conversation> sparseArray;

    public ConversationsAdapter(Context context, Cursor cursor, OnRecyclerClickListener listener) {
        super(context, cursor);

        this.mCursor = cursor;
        this.mContext = context;
        mOnRecyclerClickListener = listener;

        sparseArray = new SparseArray<>();
    }

    @Override
    public int getItemCountAdapter() {
        return mCursor.getCount();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Cursor cursor, int i) {

        mCursor.moveToPosition(i);

        // Column 0 is the cache key; the long is cast to int, so ids that differ only above 32
        // bits share one slot.
        Conversation conversation = sparseArray.get((int) mCursor.getLong(0));

        // Cache miss: parse the row once and store it, so the next bind of this thread skips
        // parsing.
        if (conversation == null) {
            Log.e("READ", "FROM DATABASE");
            conversation = new Conversation(mContext);
            conversation.fillFromCursor(cursor, true);
            sparseArray.append((int) conversation.getThreadId(), conversation);
        }

        viewHolder.conversationImage.setImageBitmap(conversation.getAvatar());
        viewHolder.conversationName.setText(conversation.getAdapterName());
        viewHolder.conversationSnippet.setText(conversation.getAdapterSnippet());
        viewHolder.conversationDate.setText(conversation.getAdapterDate());

        // The badge needs both the unread flag and a count text other than "0", e.g. flag true
        // with "3" shows 3, while flag true with "0" hides the badge.
        if (conversation.getHasUnreadMessages()) {
            if (!conversation.getNumberOfUnreadMessages().equals("0")) {
                viewHolder.conversationMessageCount.setText(conversation.getNumberOfUnreadMessages());
                viewHolder.conversationUnreadMessageHolder.setVisibility(View.VISIBLE);
            } else {
                viewHolder.conversationUnreadMessageHolder.setVisibility(View.GONE);
            }

        } else {
            viewHolder.conversationUnreadMessageHolder.setVisibility(View.GONE);
        }

        // Visibility is set in both branches because recycled holders keep the state of the row
        // they showed before.
        if (conversation.getHasError()) {
            viewHolder.conversationError.setVisibility(View.VISIBLE);
        } else {
            viewHolder.conversationError.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCursorChanged(Cursor cursor) {
        // Cached Conversations hold data from the old cursor, so a fresh cache makes each row
        // parse again from the new one.
        sparseArray = new SparseArray<>();
        mCursor = cursor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_conversations, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Any exception from closing is only logged, so callers never see it.
     */
    public void CloseCursor() {
        try {
            mCursor.close();
        } catch (Exception ex) {
            Log.e("Exception", "Ex: " + ex.toString());
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView conversationImage;
        ImageView conversationError;
        TextView conversationName;
        TextView conversationSnippet;
        TextView conversationDate;
        TextView conversationMessageCount;
        RelativeLayout conversationUnreadMessageHolder, conversationHolder;

        ViewHolder(View itemView) {
            super(itemView);

            // The FONT preference (default 1) is appended to "font" to name a string resource
            // whose value is an asset path, e.g. FONT 2 resolves the string named font2 and loads
            // that font file.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(mContext.getResources().getIdentifier("font" + mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT", 1), "string", mContext.getPackageName())));
            int position = mContext.getSharedPreferences("BG_POSITION", Context.MODE_PRIVATE).getInt("POSITION", 0);
            // The BG_POSITION preference picks a colour by name, e.g. position 0 resolves
            // conversation_color_0; name, snippet and date use it, the count text only takes the
            // font.
            int color = mContext.getResources().getIdentifier("conversation_color_" + position, "color", mContext.getPackageName());

            conversationImage = itemView.findViewById(R.id.conversation_image);
            conversationError = itemView.findViewById(R.id.conversation_error);

            conversationName = itemView.findViewById(R.id.conversation_name);
            conversationName.setTypeface(typeface);
            conversationName.setTextColor(ContextCompat.getColor(mContext, color));

            conversationSnippet = itemView.findViewById(R.id.conversation_snippet);
            conversationSnippet.setTypeface(typeface);
            conversationSnippet.setTextColor(ContextCompat.getColor(mContext, color));

            conversationDate = itemView.findViewById(R.id.conversation_date);
            conversationDate.setTypeface(typeface);
            conversationDate.setTextColor(ContextCompat.getColor(mContext, color));

            conversationMessageCount = itemView.findViewById(R.id.conversation_message_count);
            conversationMessageCount.setTypeface(typeface);

            conversationUnreadMessageHolder = itemView.findViewById(R.id.conversation_message_count_holder);
            conversationHolder = itemView.findViewById(R.id.conversation_holder);

            // Only the holder layout handles taps, and onClick reads the row at that moment.
            conversationHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Reads the row again at click time instead of using the cache, so the listener gets
            // the cursor's current data. A tap while the list is being updated has no row.
            if (!mCursor.moveToPosition(getAdapterPosition()))
                return;

            Conversation conversation = new Conversation(mContext);

            conversation.fillFromCursor(mCursor, true);

            String[] addressesRepo = conversation.getRecipients().getNumbers();
            String addresses = "";
            // Each address is followed by ", ", so {"123", "456"} becomes "123, 456, " including
            // the trailing separator.
            for (String address : addressesRepo
                    ) {
                addresses += address + ", ";
            }

            String names = conversation.getRecipients().formatNames(", ");

            // Column 0 is the same thread id column used as the cache key in onBindViewHolder.
            mOnRecyclerClickListener.onRecyclerClickListener(view, mCursor.getLong(0), addresses, names);

        }
    }
}
