/*
 * Shows a title and a message in the progress_dialog layout; each becomes visible only once its
 * setter is called.
 */
package com.caltetix.smsapplication.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caltetix.smsapplication.R;

public class ProgressDialog extends Dialog {

    private TextView txtTittle;
    private TextView txtMessage;

    /**
     * The layout is set and its text views looked up here rather than in onCreate, so setTitle and
     * setMessage work before the dialog is shown.
     */
    public ProgressDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);
        txtTittle = findViewById(R.id.txtTittle);
        txtMessage = findViewById(R.id.txtDialogPopupMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTitle(String title){
        // Titles longer than 73 characters are cut to 69 plus "...", so an 80-character title
        // becomes 72 characters. A null title throws here.
        if (title.length() > 73){
            title = title.substring(0, 69) + "...";
        }
        txtTittle.setText(title);
        txtTittle.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message){
        txtMessage.setText(message);
        txtMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }


}
