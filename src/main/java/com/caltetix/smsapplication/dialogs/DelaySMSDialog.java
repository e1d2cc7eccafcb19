/*
 * Edits one integer setting, "VALUE" in the "DELAY_SMS" preferences, in a non-cancelable dialog.
 * The field starts with the stored value, or 0 if none is stored. OK parses and saves the entry;
 * Cancel leaves the stored value alone. Both buttons pass their own id to the
 * OnDialogClickInterface before dismissing.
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
import android.widget.EditText;
import android.widget.TextView;

import com.caltetix.smsapplication.R;
import com.caltetix.smsapplication.interfaces.OnDialogClickInterface;

public class DelaySMSDialog extends Dialog {

    private Context mContext;
    private OnDialogClickInterface mOnDialogClickInterface;
    /**
     * Kept as a field so the OK listener can read the entry after onCreate returns.
     */
    private EditText mEditText;

    public DelaySMSDialog(@NonNull Context context, OnDialogClickInterface onDialogClickInterface) {
        super(context);
        mContext = context;
        mOnDialogClickInterface = onDialogClickInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //this is how we remove the title bar from the dialog, supportRequestWindowFeature
        //belongs to AppCompatActivity
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.dialog_delay_sms);

        //getWindow() belongs to Dialog, we get the window from the Dialog
        //we set background of this Dialog, to transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //We do not want this dialog to be cancelable
        this.setCancelable(false);

        AssetManager am = mContext.getAssets();
        // The app-wide font number (default 1) selects the string resource "font"+number, whose
        // value is the asset path.
        Typeface regularTypeface = Typeface.createFromAsset(am, mContext.getString(mContext.getResources().getIdentifier("font" + mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT", 1), "string", mContext.getPackageName())));

        TextView txtTittle = findViewById(R.id.txtTittle);
        txtTittle.setTypeface(regularTypeface);

        mEditText = findViewById(R.id.etxValue);
        mEditText.setTypeface(regularTypeface);
        mEditText.setText(String.valueOf(mContext.getSharedPreferences("DELAY_SMS", Context.MODE_PRIVATE).getInt("VALUE", 0)));

        Button btnOk = findViewById(R.id.btnDialogDelaySMSOk);
        btnOk.setTypeface(regularTypeface);

        Button btnCancel = findViewById(R.id.btnDialogDelaySMSCancel);
        btnCancel.setTypeface(regularTypeface);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any text that Integer.parseInt rejects falls into the catch and stores 0;
                    // this includes "", "abc" and numbers beyond the int range. "15" stores 15.
                    // apply updates the in-memory preferences at once, so the callback below
                    // already sees the new value.
                    mContext.getSharedPreferences("DELAY_SMS", Context.MODE_PRIVATE).edit().putInt("VALUE", Integer.parseInt(mEditText.getText().toString())).apply();
                }
                catch (Exception e){
                    e.printStackTrace();
                    mContext.getSharedPreferences("DELAY_SMS", Context.MODE_PRIVATE).edit().putInt("VALUE", 0).apply();
                }
                // The listener tells OK from Cancel by this id, which here is btnDialogDelaySMSOk.
                mOnDialogClickInterface.onDialogItemClick(view.getId());
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same callback receives btnDialogDelaySMSCancel's id; nothing is written to
                // preferences.
                mOnDialogClickInterface.onDialogItemClick(view.getId());
                dismiss();
            }
        });

    }


}
