/*
 * Shows three buttons (btnResendSMS, btnEditSMS, btnDeleteSMS) styled in the font chosen for one
 * message thread. onCreate resolves that font from the "FONT_APP" preferences, then registers the
 * dialog itself as the click listener of all three buttons. onClick forwards the tapped button's
 * view id to the OnDialogClickInterface and then dismisses, so any of the three choices closes the
 * dialog.
 */
package com.caltetix.smsapplication.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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

public class ResendSMSDialog extends Dialog implements View.OnClickListener{

    private OnDialogClickInterface mOnDialogClickInterface;
    private Context mContext;
    /**
     * Suffix of the per-thread font key "FONT"+threadID.
     */
    private int threadID;
    public ResendSMSDialog(@NonNull Context context, OnDialogClickInterface onDialogClickInterface, int threadID) {
        super(context);
        this.mOnDialogClickInterface = onDialogClickInterface;
        this.mContext = context;
        this.threadID = threadID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_resend_sms);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A -1 result means no per-thread entry, so the app-wide "FONT" entry is used, defaulting
        // to 1. The number n then selects string resource "font"+n, whose value is the asset file
        // loaded as the typeface.
        Typeface typeface;
        // Use the thread's own font if one is stored, otherwise the app-wide font
        if ((mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT" + threadID, -1) == -1)){
            typeface = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(
                    mContext.getResources().getIdentifier("font"
                            + mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT", 1)
                            , "string", mContext.getPackageName())));
        }
        else{
            typeface = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(
                    mContext.getResources().getIdentifier("font"
                            + mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT" + threadID, 1)
                            , "string", mContext.getPackageName())));
        }
        TextView txtRTittle = findViewById(R.id.txtDialogResendSMSTittle);
        txtRTittle.setTypeface(typeface);
        Button btnResend = findViewById(R.id.btnResendSMS);
        btnResend.setOnClickListener(this);
        btnResend.setTypeface(typeface);
        Button btnEdit = findViewById(R.id.btnEditSMS);
        btnEdit.setOnClickListener(this);
        btnEdit.setTypeface(typeface);
        Button btnDelete = findViewById(R.id.btnDeleteSMS);
        btnDelete.setOnClickListener(this);
        btnDelete.setTypeface(typeface);
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss(), and the receiver tells the three buttons apart only
        // by view id.
        mOnDialogClickInterface.onDialogItemClick(v.getId());
        dismiss();
    }
}
