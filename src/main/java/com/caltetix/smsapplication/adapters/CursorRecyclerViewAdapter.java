package com.caltetix.smsapplication.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a cursor: each bind moves the cursor to the row first.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        mCursor = cursor;
    }

    public abstract int getItemCountAdapter();

    public abstract void onBindViewHolder(VH viewHolder, Cursor cursor, int position);

    public abstract void onCursorChanged(Cursor cursor);

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : getItemCountAdapter();
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        mCursor.moveToPosition(position);
        onBindViewHolder(viewHolder, mCursor, position);
    }

    /**
     * Swaps in a new cursor, closes the old one and redraws the list.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = mCursor;
        if (old == cursor) {
            return;
        }
        mCursor = cursor;
        onCursorChanged(cursor);
        notifyDataSetChanged();
        if (old != null) {
            old.close();
        }
    }
}
