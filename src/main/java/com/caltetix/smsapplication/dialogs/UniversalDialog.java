/*
 * Shows a yes/no confirmation dialog whose title and buttons use a font picked from the "FONT_APP"
 * shared preferences. The caller passes a click listener, the title text and a thread id, and the
 * id chooses a per-thread font key. The views and the font are set up in onCreate, so they exist
 * only once the dialog is shown. Yes reports the yes button's id to the listener and then closes
 * the dialog, while no only closes it.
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

public class UniversalDialog extends Dialog {
    private OnDialogClickInterface mOnDialogClickInterface;
    private String tittle;
    private Context mContext;
    /**
     * Only used to build the per-thread preference key "FONT"+threadID, so an id of 7 reads
     * "FONT7".
     */
    private int threadID = -1;

    /**
     * Only stores the arguments; no views exist until onCreate runs.
     */
    public UniversalDialog(@NonNull Context context, OnDialogClickInterface onDialogClickInterface,String tittle,int id_thread) {
        super(context);
        mOnDialogClickInterface = onDialogClickInterface;
        this.tittle = tittle;
        mContext = context;
        threadID = id_thread;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_universal);
        // Replaces the window's default background so that only what the layout draws is visible
        // around the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Typeface mFont;
        // Use the thread-specific font if one is stored, otherwise the app-wide font
        if (mContext.getSharedPreferences("FONT_APP",Context.MODE_PRIVATE).getInt("FONT"+threadID, -1) == -1) {
            // The stored number n becomes the string resource name "font"+n, whose value is passed
            // to the assets as the font file path; with no global value the default 1 gives
            // "font1".
            mFont = Typeface.createFromAsset(mContext.getAssets(),
                    mContext.getString(mContext.getResources().getIdentifier(
                            "font" + mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).
                                    getInt("FONT", 1),
                            "string", mContext.getPackageName())));
        } else {
            // This branch runs only when the per-thread key holds a value other than -1, so the
            // default 1 is normally not used.
            mFont = Typeface.createFromAsset(mContext.getAssets(),
                    mContext.getString(mContext.getResources().getIdentifier(
                            "font" + mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE)
                                    .getInt("FONT"+threadID, 1),
                            "string", mContext.getPackageName())));
        }
        TextView txtTittle = findViewById(R.id.txtDialogUniversalTittle);
        // The same typeface is applied to the title and to both buttons.
        txtTittle.setTypeface(mFont);
        txtTittle.setText(tittle);

        Button yes = findViewById(R.id.btnDialogUniversalYes);
        yes.setTypeface(mFont);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the button id lets one listener serve several dialogs; the listener runs
                // before the dialog is dismissed.
                mOnDialogClickInterface.onDialogItemClick(R.id.btnDialogUniversalYes);
                dismiss();
            }
        });

        Button no = findViewById(R.id.btnDialogUniversalNo);
        no.setTypeface(mFont);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog without telling the listener.
                dismiss();
            }
        });
    }
}
