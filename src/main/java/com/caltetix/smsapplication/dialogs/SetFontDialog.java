/*
 * Lets the user pick one of six fonts, either app-wide (threadID -1) or for one thread. Each row
 * shows its label in the font it stands for. onCreate checks the row of the font now in effect and
 * sets the title in that font. Tapping a row checks only that row and stores its number, 1 to 6,
 * in the "FONT_APP" preferences. The key is "FONT" app-wide or "FONT"+threadID for a thread, the
 * entries PickImageDialog and ResendSMSDialog read. The dialog closes 250 ms later. Font number n
 * maps to string resource font n, the asset path of that typeface.
 */
package com.caltetix.smsapplication.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.smsapplication.R;

public class SetFontDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    /**
     * One checkbox per row; exactly one is left checked after onCreate finds a stored number from
     * 1 to 6, and after every row tap.
     */
    private CheckBox cbxFont1, cbxFont2, cbxFont3, cbxFont4, cbxFont5, cbxFont6;
    /**
     * -1 selects the app-wide "FONT" key; any other value selects the per-thread key
     * "FONT"+threadID.
     */
    private int threadID = -1;
    public SetFontDialog(Context context, int threadID) {
        super(context);
        this.mContext = context;
        this.threadID = threadID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_set_font);
        // A transparent window background leaves only the layout's own drawing visible, with no
        // default dialog frame behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // All six typefaces are loaded from assets each time the dialog is created, so every row
        // can preview its own font.
        Typeface typeface1 = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font1));
        Typeface typeface2 = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font2));
        Typeface typeface3 = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font3));
        Typeface typeface4 = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font4));
        Typeface typeface5 = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font5));
        Typeface typeface6 = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font6));

        // Its typeface is set in the switch below, to whichever font is currently in effect.
        TextView txtTittle = findViewById(R.id.txtDialogSetFontTittle);

        // The row layout, not its checkbox, gets this dialog as click listener; onClick tells the
        // six rows apart by these ids.
        RelativeLayout rLayout1 = findViewById(R.id.btnFont1);
        rLayout1.setOnClickListener(this);
        TextView txt1 = findViewById(R.id.txtFont1); txt1.setTypeface(typeface1);
        cbxFont1 = findViewById(R.id.cbxFont1);

        RelativeLayout rLayout2 = findViewById(R.id.btnFont2);
        rLayout2.setOnClickListener(this);
        TextView txt2 = findViewById(R.id.txtFont2); txt2.setTypeface(typeface2);
        cbxFont2 = findViewById(R.id.cbxFont2);

        RelativeLayout rLayout3 = findViewById(R.id.btnFont3);
        rLayout3.setOnClickListener(this);
        TextView txt3 = findViewById(R.id.txtFont3); txt3.setTypeface(typeface3);
        cbxFont3 = findViewById(R.id.cbxFont3);

        RelativeLayout rLayout4 = findViewById(R.id.btnFont4);
        rLayout4.setOnClickListener(this);
        TextView txt4 = findViewById(R.id.txtFont4); txt4.setTypeface(typeface4);
        cbxFont4 = findViewById(R.id.cbxFont4);

        RelativeLayout rLayout5 = findViewById(R.id.btnFont5);
        rLayout5.setOnClickListener(this);
        TextView txt5 = findViewById(R.id.txtFont5); txt5.setTypeface(typeface5);
        cbxFont5 = findViewById(R.id.cbxFont5);

        RelativeLayout rLayout6 = findViewById(R.id.btnFont6);
        rLayout6.setOnClickListener(this);
        TextView txt6 = findViewById(R.id.txtFont6); txt6.setTypeface(typeface6);
        cbxFont6 = findViewById(R.id.cbxFont6);

        // App-wide font, or the thread's own font when one is stored for it
        int fontID = threadID == -1 ?
                mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT", 1) :
                (mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT" + threadID, -1) == -1 ?
                        mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT", 1) :
                        mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT" + threadID, 1));
        // Examples of fontID: threadID -1 reads "FONT", defaulting to 1. For threadID 7 with
        // "FONT7" = 5, it is 5. For threadID 7 with no "FONT7" and "FONT" = 2, it is 2. The
        // matching case checks one box, clears the other five and sets the title in that font. A
        // value outside 1 to 6 matches no case, leaving the boxes and title as the layout defines
        // them.
        switch (fontID){
            case 1:
                cbxFont1.setChecked(true);
                cbxFont2.setChecked(false);
                cbxFont3.setChecked(false);
                cbxFont4.setChecked(false);
                cbxFont5.setChecked(false);
                cbxFont6.setChecked(false);
                txtTittle.setTypeface(typeface1);
                break;
            case 2:
                cbxFont1.setChecked(false);
                cbxFont2.setChecked(true);
                cbxFont3.setChecked(false);
                cbxFont4.setChecked(false);
                cbxFont5.setChecked(false);
                cbxFont6.setChecked(false);
                txtTittle.setTypeface(typeface2);
                break;
            case 3:
                cbxFont1.setChecked(false);
                cbxFont2.setChecked(false);
                cbxFont3.setChecked(true);
                cbxFont4.setChecked(false);
                cbxFont5.setChecked(false);
                cbxFont6.setChecked(false);
                txtTittle.setTypeface(typeface3);
                break;
            case 4:
                cbxFont1.setChecked(false);
                cbxFont2.setChecked(false);
                cbxFont3.setChecked(false);
                cbxFont4.setChecked(true);
                cbxFont5.setChecked(false);
                cbxFont6.setChecked(false);
                txtTittle.setTypeface(typeface4);
                break;
            case 5:
                cbxFont1.setChecked(false);
                cbxFont2.setChecked(false);
                cbxFont3.setChecked(false);
                cbxFont4.setChecked(false);
                cbxFont5.setChecked(true);
                cbxFont6.setChecked(false);
                txtTittle.setTypeface(typeface5);
                break;
            case 6:
                cbxFont1.setChecked(false);
                cbxFont2.setChecked(false);
                cbxFont3.setChecked(false);
                cbxFont4.setChecked(false);
                cbxFont5.setChecked(false);
                cbxFont6.setChecked(true);
                txtTittle.setTypeface(typeface6);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each case checks the tapped row's box, clears the other five, then saves the number
        // equal to the row; for example, tapping btnFont4 stores 4.
        switch (v.getId()){
            case R.id.btnFont1:
                cbxFont1.setChecked(true);
                cbxFont2.setChecked(false);
                cbxFont3.setChecked(false);
                cbxFont4.setChecked(false);
                cbxFont5.setChecked(false);
                cbxFont6.setChecked(false);
                // With threadID -1 the app-wide font is overwritten; otherwise only this thread's
                // entry changes and the app-wide value stays as it was.
                if (threadID == -1) {
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so dialogs created afterwards already read the new number.
                    mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).edit().putInt("FONT", 1).apply();
                }
                else {
                    mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).edit().putInt("FONT" + threadID, 1).apply();
                }
                break;
            case R.id.btnFont2:
                cbxFont1.setChecked(false);
                cbxFont2.setChecked(true);
                cbxFont3.setChecked(false);
                cbxFont4.setChecked(false);
                cbxFont5.setChecked(false);
                cbxFont6.setChecked(false);
                if (threadID == -1) {
                    mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).edit().putInt("FONT", 2).apply();
                }
                else {
                    mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).edit().putInt("FONT" + threadID, 2).apply();
                }
                break;
            case R.id.btnFont3:
                cbxFont1.setChecked(false);
                cbxFont2.setChecked(false);
                cbxFont3.setChecked(true);
                cbxFont4.setChecked(false);
                cbxFont5.setChecked(false);
                cbxFont6.setChecked(false);
                if (threadID == -1) {
                    mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).edit().putInt("FONT", 3).apply();
                }
                else {
                    mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).edit().putInt("FONT" + threadID, 3).apply();
                }
                break;
            case R.id.btnFont4:
                cbxFont1.setChecked(false);
                cbxFont2.setChecked(false);
                cbxFont3.setChecked(false);
                cbxFont4.setChecked(true);
                cbxFont5.setChecked(false);
                cbxFont6.setChecked(false);
                if (threadID == -1) {
                    mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).edit().putInt("FONT", 4).apply();
                }
                else {
                    mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).edit().putInt("FONT" + threadID, 4).apply();
                }
                break;
            case R.id.btnFont5:
                cbxFont1.setChecked(false);
                cbxFont2.setChecked(false);
                cbxFont3.setChecked(false);
                cbxFont4.setChecked(false);
                cbxFont5.setChecked(true);
                cbxFont6.setChecked(false);
                if (threadID == -1) {
                    mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).edit().putInt("FONT", 5).apply();
                }
                else {
                    mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).edit().putInt("FONT" + threadID, 5).apply();
                }
                break;
            case R.id.btnFont6:
                cbxFont1.setChecked(false);
                cbxFont2.setChecked(false);
                cbxFont3.setChecked(false);
                cbxFont4.setChecked(false);
                cbxFont5.setChecked(false);
                cbxFont6.setChecked(true);
                if (threadID == -1) {
                    mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).edit().putInt("FONT", 6).apply();
                }
                else {
                    mContext.getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).edit().putInt("FONT" + threadID, 6).apply();
                }
                break;
        }
        // Runs after every row tap. The Handler is bound to the calling thread's looper, here the
        // main thread that delivers clicks. It dismisses 250 ms later, leaving the new check mark
        // on screen briefly. The preference is already written by then, so the delay does not
        // change what is saved.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 250);
    }
}
