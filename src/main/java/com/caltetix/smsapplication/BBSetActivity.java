/*
 * Lets the user pick a background (type 1) or a chat bubble style (any other type) from a
 * two-column grid, either for the whole app (threadID -1) or for a single conversation. Both
 * extras come from the caller, for example AppearanceActivity. The current choice is read from a
 * per-thread key such as POSITION42, falling back to the global POSITION key. It is highlighted
 * and scrolled into view in the grid, and each tap writes the new index back to BG_POSITION or
 * BUBBLE_POSITION. The back key shows a Back interstitial and finishes when it closes or when none
 * is shown.
 */
package com.caltetix.smsapplication;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.smsapplication.adapters.BBItemAdapter;
import com.caltetix.smsapplication.helper.AppState;
import com.caltetix.smsapplication.helper.ThaliaAdManager;

public class BBSetActivity extends Activity implements View.OnClickListener,
        BBItemAdapter.BgItemViewClickListener, ThaliaAdManager.OnInterstitialClosed {
    /**
     * -1 selects the app-wide keys; any other value selects keys suffixed with that thread id.
     */
    private int threadID;
    int type;
    // view declarations
    RecyclerView bgRecyclerView;
    GridLayoutManager gridLayoutManager;
    // variable to hold currently selected bg item position in the recyclerView
    int selectedItem;
    // bg image declarations
    RelativeLayout relativeBG;

    // background item adapter
    BBItemAdapter mBBItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bb_set);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(BBSetActivity.this, R.color.status_bar_color));
        }

        // initializing views and setting views properties
        relativeBG = findViewById(R.id.relativeBG);


        threadID = getIntent().getIntExtra("threadID", -1);
        type = getIntent().getIntExtra("type", 1);

        // The per-thread background is tried first, and -1 means none is saved, so the global
        // POSITION (default 0) is used. With threadID -1 this first lookup reads POSITION-1, a key
        // the app-wide save path never writes, so it always falls back.
        int position = getSharedPreferences("BG_POSITION", 0).getInt("POSITION" + threadID, -1);
        if(position == -1)
            position = getSharedPreferences("BG_POSITION", 0).getInt("POSITION", 0);

        // For backgrounds the grid selection is the background index; for bubbles it is read from
        // BUBBLE_POSITION with the same per-thread-then-global fallback.
        if(type == 1)
            selectedItem = position;
        else{
            selectedItem = getSharedPreferences("BUBBLE_POSITION", 0).getInt("POSITION"  + threadID, -1);
            if(selectedItem == -1)
                selectedItem = getSharedPreferences("BUBBLE_POSITION", 0).getInt("POSITION", 0);
        }

        // The preview shows the effective background even while bubbles are being edited.
        relativeBG.setBackgroundResource(getResources()
                .getIdentifier("bg_" + position, "drawable", getPackageName()));

        Typeface typeface;
        // The font follows the same rule: FONT plus the thread id if that key is saved, otherwise
        // the global FONT (default 1), whose string resource names the asset file.
        int local_pos = getSharedPreferences("FONT_APP", 0).getInt("FONT"  + threadID, -1);
        if(local_pos == -1){
            typeface = Typeface.createFromAsset(getAssets(), getString(
                    getResources().getIdentifier("font" + getSharedPreferences("FONT_APP", 0).getInt("FONT", 1),
                    "string", getPackageName())));
        }
        else
            typeface = Typeface.createFromAsset(getAssets(), getString(
                    getResources().getIdentifier("font" + getSharedPreferences("FONT_APP", 0).getInt("FONT" + threadID, 1),
                            "string", getPackageName())));

        TextView txtTittle = findViewById(R.id.txtTittle);
        if(type == 1)
            txtTittle.setText(getString(R.string.txt_set_background));
        else
            txtTittle.setText(getString(R.string.txt_set_bubbles));
        txtTittle.setTypeface(typeface);
        // selectedItem, threadID and type must already be set, because initialize passes them to
        // the adapter.
        initialize();
        try{
            ThaliaAdManager.getInstance().LoadAllInterstititials();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // method to initialize the recyclerView which houses the bg list
    void initialize(){
        bgRecyclerView = findViewById(R.id.recyclerBG);
        // creating the adapter for the bg items
        mBBItemAdapter = new BBItemAdapter(this, this, selectedItem, threadID, type);
        // customizing gridLayoutManager to 2 columns
        gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL,false);
        // assigning layoutManager to recyclerView
        bgRecyclerView.setLayoutManager(gridLayoutManager);
        // assigning adapter
        bgRecyclerView.setAdapter(mBBItemAdapter);
        // A fixed size lets RecyclerView skip re-measuring the grid itself when item content
        // changes.
        bgRecyclerView.setHasFixedSize(true);
        bgRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Brings the saved choice into view when the screen opens.
        bgRecyclerView.scrollToPosition(selectedItem);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onBackPressed();
            }
        });



    }

    // bg item recyclerView click listener
    @Override
    public void listViewClickListener(View v, int position) {
        // on item click changing the recycler view items background to check the currently selected item
        mBBItemAdapter.setSelectedItem(position);

        // Kept in step with the adapter so both hold the latest tap.
        selectedItem = position;
        // saving selectedItem to the shared pref.
        if(type == 1){
            // An app-wide choice overwrites the global key that AppearanceActivity and
            // BlockListActivity compare in onResume. A per-thread choice goes to a key such as
            // POSITION42 and leaves the global value alone.
            if(threadID == -1)
                getSharedPreferences("BG_POSITION", 0).edit()
                        .putInt("POSITION", selectedItem).apply();
            else
                getSharedPreferences("BG_POSITION", 0).edit()
                        .putInt("POSITION" + threadID, selectedItem).apply();

            // setting the selected bg to the global background
            relativeBG.setBackgroundResource(getResources()
                    .getIdentifier("bg_" + position, "drawable", getPackageName()));
        }
        else{
            if(threadID == -1)
                getSharedPreferences("BUBBLE_POSITION", 0).edit()
                    .putInt("POSITION", selectedItem).apply();
            else
                getSharedPreferences("BUBBLE_POSITION", 0).edit()
                        .putInt("POSITION" + threadID, selectedItem).apply();


            // Sets BUBBLE/CHANGED after every bubble pick, whether app-wide or per-thread; unlike
            // a background pick, nothing on this screen is repainted.
            getSharedPreferences("BUBBLE", 0).edit()
                .putBoolean("CHANGED", true).apply();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        AppState.getInstance().SetVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.getInstance().SetVisible(true);
    }

    @Override
    public void onBackPressed(){
        // Shows the Back interstitial if one is available; if it returns false the screen finishes
        // now, otherwise interstitialClosed finishes it.
        if(!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)){
            finish();
        }
    }
    @Override
    public void interstitialClosed(int id){
        if(id == getResources().getInteger(R.integer.Back)){
            finish();
        }
    }
}
