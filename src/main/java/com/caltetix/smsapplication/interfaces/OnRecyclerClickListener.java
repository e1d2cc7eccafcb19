package com.caltetix.smsapplication.interfaces;

import android.view.View;

/**
 * Row clicks of the conversation, message and block lists.
 */
public interface OnRecyclerClickListener {
    void onRecyclerClickListener(View view, long threadId, String numbers, String name);

    void onRecyclerLongClickListener(int smsId, String body);

    void onResendItemClickListener(int smsId, String body);
}
