package com.caltetix.smsapplication.interfaces;

/**
 * Dialogs report the id of the clicked view to their owner.
 */
public interface OnDialogClickInterface {
    void onDialogItemClick(int id);
}
