/*
 * Offers four actions on a message (delete, copy text, forward and view details) and hands the
 * choice back to the caller. The dialog itself is the click listener for all four buttons. onClick
 * passes the clicked view's id to the OnDialogClickInterface and dismisses, so the caller decides
 * what each id means. The typeface follows the per-thread font preference when one is set, and the
 * app-wide one otherwise.
 */
package com.caltetix.smsapplication.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.caltetix.smsapplication.R;
import com.caltetix.smsapplication.interfaces.OnDialogClickInterface;

public class MessageOptionDialog extends Dialog implements View.OnClickListener{

    /**
     * Used only to choose the per-thread font.
     */
    private int threadID;
    private OnDialogClickInterface mOnDialogClickInterface;
    private Context mContext;

    public MessageOptionDialog(@NonNull Context context, OnDialogClickInterface onDialogClickInterface, int threadID) {
        super(context);
        mOnDialogClickInterface = onDialogClickInterface;
        mContext = context;
        this.threadID = threadID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //this is how we remove the title bar from the dialog, supportRequestWindowFeature
        //belongs to AppCompatActivity
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // setCancelable is never called, so the Dialog default applies and Back closes the dialog
        // without any callback.
        this.setContentView(R.layout.dialog_message_option);

        //getWindow() belongs to Dialog, we get the window from the Dialog
        //we set background of this Dialog, to transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        AssetManager am = mContext.getAssets();
        Typeface regularTypeface;
        // "FONT"+threadID with -1 means unset. For thread 5 with no "FONT5", the global "FONT"
        // number (default 1) selects the "font"+number string resource that holds the asset path.
        if(mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT"+threadID,-1)==-1) {
            regularTypeface = Typeface.createFromAsset(am, mContext.getString(mContext.getResources().getIdentifier("font" + mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT", 1), "string", mContext.getPackageName())));
        }
        else{
            regularTypeface = Typeface.createFromAsset(am, mContext.getString(mContext.getResources().getIdentifier("font" + mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT"+threadID, 1), "string", mContext.getPackageName())));
        }

        ((TextView) findViewById(R.id.txtDialogMessageOptionTittle)).setTypeface(regularTypeface);

        Button btnDelete = findViewById(R.id.btnDialogDelete);
        btnDelete.setOnClickListener(this);
        btnDelete.setTypeface(regularTypeface);

        Button btnCopy = findViewById(R.id.btnDialogCopyText);
        btnCopy.setOnClickListener(this);
        btnCopy.setTypeface(regularTypeface);

        Button btnForward = findViewById(R.id.btnDialogForward);
        btnForward.setOnClickListener(this);
        btnForward.setTypeface(regularTypeface);

        Button btnViewDetails = findViewById(R.id.btnDialogViewDetails);
        btnViewDetails.setOnClickListener(this);
        btnViewDetails.setTypeface(regularTypeface);
    }

    /**
     * Handles all four buttons. The id is forwarded before dismiss, so the listener runs while the
     * dialog is still showing and must act on the id alone.
     */
    @Override
    public void onClick(View view) {
        mOnDialogClickInterface.onDialogItemClick(view.getId());
        this.dismiss();
    }
}
