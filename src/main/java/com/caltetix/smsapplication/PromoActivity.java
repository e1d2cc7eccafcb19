/*
 * Lists promo items in a vertical RecyclerView fed by PromoAdapter, styled like the app from
 * shared preferences. The background drawable is "bg_" plus the stored position (default 0). The
 * title font comes from the string resource "font" plus the stored index (default 1), whose text
 * is an asset path. When the promo_items_count string is 0, an empty-state message appears in the
 * same font.
 */
package com.caltetix.smsapplication;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.smsapplication.adapters.PromoAdapter;

public class PromoActivity extends Activity {

    PromoAdapter mPromoAdapter;
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);

        // Keeps the status bar shown and resizes the layout when the soft keyboard opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        }

        RelativeLayout relativeBG = findViewById(R.id.relativeBG);
        SharedPreferences sharedPreferencesBackground = getSharedPreferences("BG_POSITION", 0);

        int position = sharedPreferencesBackground.getInt("POSITION", 0);

        // Example: stored position 3 resolves the drawable bg_3 by name at run time.
        relativeBG.setBackgroundResource(getResources().getIdentifier("bg_" + position, "drawable", getPackageName()));

        SharedPreferences fontPrefs = getSharedPreferences("FONT_APP", 0);
        int selectedFont = fontPrefs.getInt("FONT", 1);

        // Example: index 1 reads string font1 and loads the asset file that string names.
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(getResources().getIdentifier("font" + selectedFont, "string", getPackageName())));

        ((TextView)findViewById(R.id.txtTittle)).setTypeface(typeface);

        mRecyclerView = findViewById(R.id.recyclerPromo);
        mPromoAdapter = new PromoAdapter(this);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setAdapter(mPromoAdapter);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The item count comes from a string resource parsed as an integer; zero reveals the
        // empty-state text.
        if(Integer.parseInt(getString(R.string.promo_items_count)) == 0) {
            TextView txt = findViewById(R.id.txtNoKeyboards);
            txt.setVisibility(View.VISIBLE);
            txt.setTypeface(typeface);
        }

    }
}
