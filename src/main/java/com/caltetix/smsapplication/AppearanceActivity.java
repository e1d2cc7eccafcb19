/*
 * Shows the appearance settings screen. It paints the saved app-wide background, applies the saved
 * app-wide font to its five labels, and sends each row to one of four places: the background
 * picker or bubble picker in BBSetActivity, the font dialog, or PromoActivity. The settings live
 * in SharedPreferences files (BG_POSITION, FONT_APP). A background chosen in BBSetActivity is
 * picked up in onResume by comparing the cached position field with the stored one. Leaving by the
 * back key or the back arrow first offers an interstitial; the activity finishes either at once or
 * when interstitialClosed reports the same Back id.
 */
package com.caltetix.smsapplication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caltetix.smsapplication.dialogs.SetFontDialog;
import com.caltetix.smsapplication.helper.AppState;
import com.caltetix.smsapplication.helper.ThaliaAdManager;

public class AppearanceActivity extends Activity implements View.OnClickListener, ThaliaAdManager.OnInterstitialClosed {
    Typeface typeface;

    TextView txtTittle, txtSetBackground, txtSetBubbles, txtSetFont, txtOurKeyboards;
    RelativeLayout btnSetBackground, btnSetBubbles, btnSetFont, btnOurKeyboards;
    RelativeLayout relativeBG;

    ImageLoader imageLoader;
    /**
     * Background index last painted; onResume compares it with the stored BG_POSITION value so the
     * drawable is reloaded only when it has changed.
     */
    int position = 0;

    RelativeLayout NativeHolder;             //native ad holder

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appearance);
        // Gives the process-wide ImageLoader its configuration before any view work is done.
        initImageLoader();


        // Keeps the status bar visible and lets the window shrink for the soft keyboard instead of
        // being covered by it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // default status bar colour.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(AppearanceActivity.this, R.color.status_bar_color));
        }


        NativeHolder = findViewById(R.id.main_native_ad_holder);

        // Mode 0 is Context.MODE_PRIVATE; a missing POSITION gives background 0.
        position = getSharedPreferences("BG_POSITION", 0).getInt("POSITION", 0);
        relativeBG = findViewById(R.id.relativeBG);
        // The drawable is looked up by name, so position 3 resolves to bg_3; an unknown name gives
        // id 0, which setBackgroundResource treats as no background.
        relativeBG.setBackgroundResource(getResources()
                .getIdentifier("bg_" + position, "drawable", getPackageName()));

        // setting font to all views in the activity
        typeface = Typeface.createFromAsset(getAssets(), getString(
                getResources().getIdentifier("font" + getSharedPreferences("FONT_APP", 0).getInt("FONT", 1),
                "string", getPackageName())));

        // initializing all views and setting views properties
        txtTittle = findViewById(R.id.txtTittle);

        txtSetBackground = findViewById(R.id.txtSetBackground);

        txtSetBubbles = findViewById(R.id.txtSetBubbles);

        txtSetFont = findViewById(R.id.txtSetFont);

        txtOurKeyboards = findViewById(R.id.txtKeyboards);


        // The on-screen back arrow goes through onBackPressed so it gets the same interstitial
        // handling as the hardware back key.
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onBackPressed();
            }
        });

        btnSetBackground = findViewById(R.id.btnSetBackground);
        // All four rows share this activity's onClick, which dispatches on the clicked view's id.
        btnSetBackground.setOnClickListener(this);

        btnSetBubbles = findViewById(R.id.btnSetBubbles);
        btnSetBubbles.setOnClickListener(this);

        btnSetFont = findViewById(R.id.btnSetFont);
        btnSetFont.setOnClickListener(this);

        btnOurKeyboards = findViewById(R.id.btnKeyboards);
        btnOurKeyboards.setOnClickListener(this);


        // Must run after the five TextViews are found, because SetTypeface dereferences each of
        // them.
        SetTypeface();
        // A failure while loading interstitials is only logged, so the settings screen still
        // opens.
        try{
            ThaliaAdManager.getInstance().LoadAllInterstititials();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed(){
        // When showInterstitial returns false nothing is shown and the screen closes now;
        // otherwise closing waits for interstitialClosed.
        if(!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)){
            finish();
        }
    }
    @Override
    public void interstitialClosed(int id){
        // Only the interstitial started for Back closes the screen; any other id is ignored.
        if(id == getResources().getInteger(R.integer.Back)){
            finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Marks the app as not visible when the user navigates away, for example with Home;
        // onResume sets it back to visible.
        AppState.getInstance().SetVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.getInstance().SetVisible(true);

        // Picks up a background saved in BBSetActivity while this screen was paused.
        if (position != getSharedPreferences("BG_POSITION", 0).getInt("POSITION", 0)) {
            position = getSharedPreferences("BG_POSITION", 0).getInt("POSITION", 0);
            relativeBG.setBackgroundResource(getResources()
                    .getIdentifier("bg_" + position, "drawable", getPackageName()));
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSetBackground:
                Intent intent = new Intent(AppearanceActivity.this, BBSetActivity.class);
                intent.putExtra("threadID", -1);    // -1 means setting the background of total app
                // Type 1 makes BBSetActivity edit backgrounds; any other value, such as 2 below,
                // makes it edit chat bubbles.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;

            case R.id.btnSetBubbles:
                Intent intent1 = new Intent(AppearanceActivity.this, BBSetActivity.class);
                intent1.putExtra("threadID", -1);
                intent1.putExtra("type", 2);
                startActivity(intent1);
                break;

            case R.id.btnSetFont:
                final SetFontDialog setFont = new SetFontDialog(this, -1);
                setFont.show();
                // The listener runs on every dismissal, so the font is re-read and reapplied even
                // when the user made no new choice.
                setFont.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // FONT defaults to 1, so with nothing saved the string resource font1 is
                        // read and its text is used as the asset path; this is the same lookup
                        // onCreate does.
                        typeface = Typeface.createFromAsset(getAssets(), getString(getResources()
                                .getIdentifier("font" + getSharedPreferences("FONT_APP", 0)
                                                .getInt("FONT", 1),
                                        "string", getPackageName())));
                        SetTypeface();
                        // Sets the same REFRESH_DATABASE flag that BlockListActivity sets after
                        // unblocking a thread.
                        getSharedPreferences("REFRESH_DATABASE", 0).edit()
                                .putBoolean("SHOULD", true).apply();
                    }
                });
                break;

            case R.id.btnKeyboards:
                Intent i = new Intent(this, PromoActivity.class);
                startActivity(i);
                break;
        }
    }

    /**
     * Applies the current typeface field to the five labels; call it again after the field
     * changes.
     */
    private void SetTypeface() {
        txtTittle.setTypeface(typeface);

        txtSetBackground.setTypeface(typeface);

        txtSetBubbles.setTypeface(typeface);

        txtSetFont.setTypeface(typeface);

        txtOurKeyboards.setTypeface(typeface);

    }

    /**
     * Configures the library with disc caching, images stretched exactly to their target size in
     * ARGB_8888, and a WeakMemoryCache, whose weakly referenced bitmaps the garbage collector can
     * reclaim.
     */
    private void initImageLoader() {
        // using universal image loader library to load network images && caching them
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .memoryCache(new WeakMemoryCache())
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }
}
