/*
 * Shows a dialog with a camera image and a gallery image, and sets its title in the font chosen
 * for one message thread. The font number comes from the "FONT_APP" preferences: the "FONT" plus
 * threadID entry if present, else the app-wide "FONT" entry. Each image tap passes that image's
 * view id to the OnDialogClickInterface. Back closes the dialog.
 */
package com.caltetix.smsapplication.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltetix.smsapplication.R;
import com.caltetix.smsapplication.interfaces.OnDialogClickInterface;

public class PickImageDialog extends Dialog {
    private Context mContext;
    private ImageView imgCam;
    private ImageView imgGal;
    private OnDialogClickInterface mOnDialogClickInterface;
    /**
     * Selects the per-thread font key; for example, threadID 12 reads "FONT12".
     */
    private int threadID = -1;

    public PickImageDialog(Context context, OnDialogClickInterface onDialogClickInterface, int threadID) {
        super(context);
        this.mContext = context;
        this.mOnDialogClickInterface = onDialogClickInterface;
        this.threadID = threadID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pick_image);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView message = findViewById(R.id.txtDialogChooseImageTittle);
        // -1 marks a thread with no entry of its own. The chosen number n names a string resource
        // "font"+n whose value is the asset path. For example, with no "FONT12" and "FONT" = 3,
        // the code resolves font3 and loads that asset. With neither entry stored, n is 1.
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
        message.setTypeface(typeface);

        imgCam = findViewById(R.id.imgCamera);
        imgCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the view id is passed on, and this listener does not dismiss the dialog.
                mOnDialogClickInterface.onDialogItemClick(imgCam.getId());
            }
        });

        imgGal = findViewById(R.id.imgGallery);
        imgGal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnDialogClickInterface.onDialogItemClick(imgGal.getId());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // dismiss() runs after the default handling, so Back closes the dialog even when it has
        // been made non-cancelable.
        super.onBackPressed();
        dismiss();
    }
}
