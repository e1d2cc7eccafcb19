/*
 * A settings screen for four general options: app lock, delivery reports, the pop-up dialog and
 * delayed sending. Each option is stored as a boolean in the "GENERAL" shared preferences.
 * onCreate reads the background, font and checkbox states from preferences, and onClick flips a
 * checkbox and writes its new state back. App lock and delayed sending may first open
 * PasswordDialog or DelaySMSDialog, and their results arrive through the dismiss listener and
 * onDialogItemClick. Back navigation first tries an interstitial and finishes either at once or
 * when interstitialClosed reports the Back id.
 */
package com.caltetix.smsapplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caltetix.smsapplication.dialogs.DelaySMSDialog;
import com.caltetix.smsapplication.dialogs.PasswordDialog;
import com.caltetix.smsapplication.helper.AppState;
import com.caltetix.smsapplication.helper.ThaliaAdManager;
import com.caltetix.smsapplication.interfaces.OnDialogClickInterface;

public class GeneralActivity extends Activity implements View.OnClickListener, OnDialogClickInterface, ThaliaAdManager.OnInterstitialClosed {

    CheckBox cbxLockApp, cbxDeliveryReport, cbxPopupDialog, cbxDelayedMessage;
    TextView txtSetPassword, txtLockApp, txtDeliveryReport, txtPopupDialog, txtDelayedMessage;
    RelativeLayout btnSetPassword, btnLockApp, btnDeliveryReport, btnPopupDialog, btnDelayedMessage, NativeHolder;
    /**
     * Stored PIN, loaded from "PIN_KEY" in onCreate and checked again when the password dialog is
     * dismissed; an empty string means no PIN is set, which stops app lock from being switched on
     * directly.
     */
    public static String CURRENT_PASSWORD = "";
    ImageLoader imageLoader;
    Typeface typeface;
    RelativeLayout relativeBG;
    /**
     * Index n of the "bg_n" drawable currently shown, kept so onResume can tell whether the stored
     * choice has changed.
     */
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);
        initImageLoader();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        }

        NativeHolder = findViewById(R.id.main_native_ad_holder);

        position = getSharedPreferences("BG_POSITION", MODE_PRIVATE).getInt("POSITION", 0);
        relativeBG = findViewById(R.id.relativeBG);
        // getIdentifier returns 0 when no drawable named "bg_n" exists, and a resource id of 0
        // leaves the layout with no background.
        relativeBG.setBackgroundResource(getResources().getIdentifier("bg_" + position, "drawable", getPackageName()));

        // The stored font number, default 1, picks a string resource named "font<n>", whose value
        // is used as the asset path of the typeface.
        typeface = Typeface.createFromAsset(getAssets(), getString(getResources().getIdentifier("font" + getSharedPreferences("FONT_APP", MODE_PRIVATE).getInt("FONT", 1), "string", getPackageName())));
        TextView txtTittle = findViewById(R.id.txtTittle);
        txtTittle.setTypeface(typeface);


        findViewById(R.id.imgBack).setOnClickListener(this);
        btnSetPassword = findViewById(R.id.btnSetPassword);
        btnSetPassword.setOnClickListener(this);
        txtSetPassword = findViewById(R.id.txtSetPassword);
        txtSetPassword.setTypeface(typeface);

        btnLockApp = findViewById(R.id.btnLockApp);
        btnLockApp.setOnClickListener(this);
        txtLockApp = findViewById(R.id.txtLockApp);
        txtLockApp.setTypeface(typeface);

        btnDeliveryReport = findViewById(R.id.btnDeliveryReport);
        btnDeliveryReport.setOnClickListener(this);
        txtDeliveryReport = findViewById(R.id.txtDeliveryReport);
        txtDeliveryReport.setTypeface(typeface);

        btnPopupDialog = findViewById(R.id.btnPopUpDialog);
        btnPopupDialog.setOnClickListener(this);
        txtPopupDialog = findViewById(R.id.txtPopUpDialog);
        txtPopupDialog.setTypeface(typeface);

        btnDelayedMessage = findViewById(R.id.btnSendDelayedMessage);
        btnDelayedMessage.setOnClickListener(this);
        txtDelayedMessage = findViewById(R.id.txtSendDelayedMessage);
        txtDelayedMessage.setTypeface(typeface);

        cbxLockApp = findViewById(R.id.cbxLockApp);
        // The defaults used when a key is absent differ by option: lock and delayed sending start
        // off, while delivery reports and the pop-up dialog start on.
        cbxLockApp.setChecked(getSharedPreferences("GENERAL", MODE_PRIVATE).getBoolean("LOCK_ENABLE", false));

        cbxDeliveryReport = findViewById(R.id.cbxDeliveryReport);
        cbxDeliveryReport.setChecked(getSharedPreferences("GENERAL", MODE_PRIVATE).getBoolean("DELIVERY_REPORT_ENABLE", true));

        cbxPopupDialog = findViewById(R.id.cbxPupUpDialog);
        cbxPopupDialog.setChecked(getSharedPreferences("GENERAL", MODE_PRIVATE).getBoolean("POPUP_DIALOG_ENABLE", true));

        cbxDelayedMessage = findViewById(R.id.cbxSendDelayedMessage);
        cbxDelayedMessage.setChecked(getSharedPreferences("GENERAL", MODE_PRIVATE).getBoolean("DELAYED_ENABLE", false));

        CURRENT_PASSWORD = getSharedPreferences("PIN_KEY", MODE_PRIVATE).getString("PIN", "");

        // Replaces the listener set on imgBack above, so a tap on the arrow goes through
        // onBackPressed and its interstitial check rather than the onClick switch.
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A failure to load ads is only logged, so the settings screen still opens.
        try {
            ThaliaAdManager.getInstance().LoadAllInterstititials();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Simple options flip their checkbox and persist the new value straight away; the checkbox
        // state is the value written.
        switch (v.getId()) {
            case R.id.btnDeliveryReport:
                cbxDeliveryReport.setChecked(!cbxDeliveryReport.isChecked());
                getSharedPreferences("GENERAL", MODE_PRIVATE).edit().putBoolean("DELIVERY_REPORT_ENABLE", cbxDeliveryReport.isChecked()).apply();
                break;
            case R.id.btnLockApp:
                // With no PIN stored, the lock checkbox is not touched here; the dialog's dismiss
                // listener decides its final state.
                if (CURRENT_PASSWORD.equals("")) {
                    showPasswordDialog();
                } else {
                    cbxLockApp.setChecked(!cbxLockApp.isChecked());
                    getSharedPreferences("GENERAL", MODE_PRIVATE).edit().putBoolean("LOCK_ENABLE", cbxLockApp.isChecked()).apply();
                }
                break;
            case R.id.btnPopUpDialog:
                cbxPopupDialog.setChecked(!cbxPopupDialog.isChecked());
                getSharedPreferences("GENERAL", MODE_PRIVATE).edit().putBoolean("POPUP_DIALOG_ENABLE", cbxPopupDialog.isChecked()).apply();
                break;
            case R.id.btnSendDelayedMessage:
                // Turning delayed sending off is immediate, but turning it on waits for
                // confirmation from DelaySMSDialog, which reports back through onDialogItemClick.
                if (cbxDelayedMessage.isChecked()) {
                    cbxDelayedMessage.setChecked(false);
                    getSharedPreferences("GENERAL", MODE_PRIVATE).edit().putBoolean("DELAYED_ENABLE", false).apply();
                } else {
                    Dialog delaySMSDialog = new DelaySMSDialog(this, this);
                    delaySMSDialog.show();
                }

                break;
            case R.id.btnSetPassword:
                showPasswordDialog();
                break;
        }
    }


    @Override
    public void onDialogItemClick(int viewId) {
        switch (viewId) {
            case R.id.btnDialogDelaySMSCancel:
                cbxDelayedMessage.setChecked(false);
                getSharedPreferences("GENERAL", MODE_PRIVATE).edit().putBoolean("DELAYED_ENABLE", false).apply();
                break;
            case R.id.btnDialogDelaySMSOk:
                cbxDelayedMessage.setChecked(true);
                getSharedPreferences("GENERAL", MODE_PRIVATE).edit().putBoolean("DELAYED_ENABLE", true).apply();
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the set-password button and by the lock toggle when no PIN exists.
     */
    void showPasswordDialog() {
        PasswordDialog passwordDialog = new PasswordDialog(this, typeface);
        passwordDialog.setCancelable(true);

        passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // With no PIN after the dialog closes, lock is forced off; with a PIN and
                // OK_CLICKED set, it is forced on; with a PIN but no OK, the checkbox keeps its
                // previous state. In every case the resulting state is saved.
                if (CURRENT_PASSWORD.equals("")) {
                    cbxLockApp.setChecked(false);
                } else if (PasswordDialog.OK_CLICKED) {
                    cbxLockApp.setChecked(true);
                }
                getSharedPreferences("GENERAL", MODE_PRIVATE).edit().putBoolean("LOCK_ENABLE", cbxLockApp.isChecked()).apply();
            }
        });

        passwordDialog.show();
    }

    @Override
    public void onBackPressed() {
        // showInterstitial returning false means no ad was shown, so the activity finishes now;
        // otherwise finishing waits for interstitialClosed.
        if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)) {
            finish();
        }
    }

    @Override
    public void interstitialClosed(int id) {
        // Only the close of the ad shown for the Back id ends the activity; closes reported for
        // other ids leave it open.
        if (id == getResources().getInteger(R.integer.Back)) {
            finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // Runs when the user leaves through Home or a similar action, marking the app as not
        // visible; onResume marks it visible again.
        AppState.getInstance().SetVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.getInstance().SetVisible(true);
        // The background may have been changed on another screen while this one was hidden, so it
        // is reloaded only when the stored index differs from the one shown.
        if (position != getSharedPreferences("BG_POSITION", MODE_PRIVATE).getInt("POSITION", 0)) {
            position = getSharedPreferences("BG_POSITION", MODE_PRIVATE).getInt("POSITION", 0);
            relativeBG.setBackgroundResource(getResources().getIdentifier("bg_" + position, "drawable", getPackageName()));
        }
    }


    /**
     * Sets up the global ImageLoader singleton with disc caching, exact stretched scaling,
     * ARGB_8888 bitmaps and a weak-reference memory cache; onCreate calls it before anything else.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .memoryCache(new WeakMemoryCache())
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }
}
