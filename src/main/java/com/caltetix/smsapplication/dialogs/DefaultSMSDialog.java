/*
 * Asks a yes/no question in a non-cancelable dialog and reports only the affirmative answer. OK
 * passes its own view id to the OnDialogClickInterface and then dismisses; No dismisses without
 * any callback. Every text uses the app-wide font.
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

public class DefaultSMSDialog extends Dialog {

    private Context mContext;
    private OnDialogClickInterface mOnDialogClickInterface;

    public DefaultSMSDialog(@NonNull Context context, OnDialogClickInterface onDialogClickInterface) {
        super(context);
        mOnDialogClickInterface = onDialogClickInterface;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //this is how we remove the title bar from the dialog, supportRequestWindowFeature
        //belongs to AppCompatActivity
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.dialog_default_sms);

        //getWindow() belongs to Dialog, we get the window from the Dialog
        //we set background of this Dialog, to transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //We do not want this dialog to be cancelable
        this.setCancelable(false);

        AssetManager am = mContext.getAssets();
        // The app-wide font number (default 1) is appended to "font" to name a string resource,
        // such as "font1", whose value is the font asset path.
        Typeface regularTypeface = Typeface.createFromAsset(am, mContext.getString(mContext.getResources().getIdentifier("font" + mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT", 1), "string", mContext.getPackageName())));

        TextView txtDialogDefaultSMSTittle = findViewById(R.id.txtDialogDefaultSMSTittle);
        txtDialogDefaultSMSTittle.setTypeface(regularTypeface);

        Button btnDialogDefaultSMSOK = findViewById(R.id.btnDialogDefaultSMSOK);
        btnDialogDefaultSMSOK.setTypeface(regularTypeface);
        btnDialogDefaultSMSOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss and receives R.id.btnDialogDefaultSMSOK, so the
                // listener can tell which button was pressed.
                mOnDialogClickInterface.onDialogItemClick(R.id.btnDialogDefaultSMSOK);
                dismiss();
            }
        });

        Button btnDialogDefaultSMSNo = findViewById(R.id.btnDialogDefaultSMSNo);
        btnDialogDefaultSMSNo.setTypeface(regularTypeface);
        btnDialogDefaultSMSNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No callback is made here, so a caller learns of a refusal only because the OK
                // call never arrives.
                dismiss();
            }
        });

    }
}
