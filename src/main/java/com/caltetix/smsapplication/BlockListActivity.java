/*
 * Lists blocked conversations and lets the user unblock them. Blocked thread ids are kept as one
 * '#'-joined string under IDs in the BLOCKED THREADS preferences. BlockListQuery turns that string
 * into a selection on the mms-sms conversations provider, and the resulting cursor feeds
 * BlockListAdapter. Tapping a row stores its thread id in threadId and opens a confirmation
 * dialog. On yes, onDialogItemClick removes that id from the stored string, sets REFRESH_DATABASE
 * and re-queries through ReadDatabase so the row disappears. The adapter's cursor is released in
 * onDestroy.
 */
package com.caltetix.smsapplication;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetix.smsapplication.adapters.BlockListAdapter;
import com.caltetix.smsapplication.dialogs.UniversalDialog;
import com.caltetix.smsapplication.helper.AppState;
import com.caltetix.smsapplication.helper.Contact;
import com.caltetix.smsapplication.helper.ThaliaAdManager;
import com.caltetix.smsapplication.interfaces.OnDialogClickInterface;
import com.caltetix.smsapplication.interfaces.OnRecyclerClickListener;

import java.util.ArrayList;

public class BlockListActivity extends Activity implements OnRecyclerClickListener,
        OnDialogClickInterface, ThaliaAdManager.OnInterstitialClosed {
    BlockListAdapter mBlockListAdapter;

    RelativeLayout relativeBG;

    /**
     * Thread chosen for unblocking; it is set in onRecyclerClickListener before the dialog opens
     * and read when the user confirms.
     */
    long threadId = -1;

    /**
     * Last background index painted, compared with the stored value in onResume.
     */
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(BlockListActivity.this, R.color.status_bar_color));
        }
        Contact.init(this);

        position = getSharedPreferences("BG_POSITION", 0).getInt("POSITION", 0);
        relativeBG = findViewById(R.id.relativeBG);
        relativeBG.setBackgroundResource(getResources()
                .getIdentifier("bg_" + position, "drawable", getPackageName()));
        // setting typeface to the page tittle
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(
                getResources().getIdentifier("font" + getSharedPreferences("FONT_APP", 0).getInt("FONT", 1),
                "string", getPackageName())));
        TextView txtTittle = findViewById(R.id.txtTittle);
        txtTittle.setTypeface(typeface);

        RecyclerView recyclerViewBlockList = findViewById(R.id.recyclerBlockList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewBlockList.setLayoutManager(linearLayoutManager);

        Cursor cursor = null;
        // reading the blocked conversations from the database
        try {
            // Columns of the simple conversations view; ReadDatabase uses the same projection so
            // the adapter always sees the same columns.
            String[] projection = new String[]{"_id", "date",
                    "message_count", "recipient_ids",
                    "snippet", "snippet_cs", "read", "error",
                    "has_attachment"};
            // The selection is BlockListQuery followed by message_count > 0, for example '(_id =
            // 12) AND  message_count > 0', so only blocked threads that still hold messages are
            // listed, newest first.
            cursor = this.getContentResolver().query(
                    Uri.parse("content://mms-sms/conversations?simple=true"), projection,
                    BlockListQuery() + " message_count > 0", null, "date desc");
        }catch (Exception e){
            // A failed query shows a toast and calls finish, which only schedules closing, so the
            // rest of onCreate still runs with no adapter set.
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            finish();
        }
        // The adapter is created only for a non-null cursor; a null result leaves the list empty.
        if(cursor != null){
            mBlockListAdapter = new BlockListAdapter(this, cursor, this);

            recyclerViewBlockList.setAdapter(mBlockListAdapter);
        }


        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onBackPressed();
            }
        });

    }
    /**
     * Builds a WHERE fragment that always ends in ' AND ' so the caller can append its own
     * condition.
     */
    private String BlockListQuery() {
        SharedPreferences blocked_preferences = getSharedPreferences("BLOCKED THREADS", 0);
        String IDs = blocked_preferences.getString("IDs", "");
        // String.split drops trailing empty strings, so "12#15#" gives ["12","15"] and the query
        // becomes "(_id = 12 OR _id = 15) AND ".
        String[] Array = IDs.split("#");
        String query = "";
       // With no stored ids the fragment becomes '_id = -1 AND ', which keeps the combined SQL
       // well formed.
       if(IDs.length() > 0){
           query += "(";
           // Every id except the last is followed by OR; for '7#' the loop is skipped and the
           // result is '(_id = 7) AND '.
           if(Array.length > 1){
               for(int k=0; k<Array.length-1; k++){
                   query += "_id = " + Array[k] + " OR ";
               }
           }
           query += "_id = " + Array[Array.length-1] + ") AND ";
       }
        else
           query += "_id = -1 AND ";



        return query;// selection matching the blocked thread IDs
    }
    /**
     * Re-runs the onCreate query against the current block list and hands the new cursor to the
     * adapter; it relies on onCreate having created mBlockListAdapter.
     */
    private void ReadDatabase(){
        String[] projection = new String[]{"_id", "date",
                "message_count", "recipient_ids",
                "snippet", "snippet_cs", "read", "error",
                "has_attachment"};
        Cursor cursor = this.getContentResolver().query(
                Uri.parse("content://mms-sms/conversations?simple=true"), projection,
                BlockListQuery() + " message_count > 0", null, "date desc");
        mBlockListAdapter.changeCursor(cursor);
    }

    // method to set the views to be refreshed when the page is resumed
    @Override
    protected void onResume() {
        super.onResume();
        AppState.getInstance().SetVisible(true);
        // Repaints when a new global background was saved in BBSetActivity while this screen was
        // paused.
        if (position != getSharedPreferences("BG_POSITION", 0).getInt("POSITION", 0)) {
            position = getSharedPreferences("BG_POSITION", 0).getInt("POSITION", 0);
            relativeBG.setBackgroundResource(getResources()
                    .getIdentifier("bg_" + position, "drawable", getPackageName()));
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        AppState.getInstance().SetVisible(false);
    }

    @Override
    public void onRecyclerClickListener(View v, long threadID, String numbers, String name) {
        Log.e("BLOCK", "THREAD ID: " + threadID);
        // Stored here because the dialog callback receives only the button id, not the thread.
        threadId = threadID;
        UniversalDialog universalDialog = new UniversalDialog(BlockListActivity.this,
                BlockListActivity.this, getString(R.string.do_you_really_want_to_unblock_this_contact)
                , -1);
        universalDialog.show();
    }

    @Override
    public void onRecyclerLongClickListener(int smsId, String body) {

    }

    @Override
    public void onResendItemClickListener(int smsId, String body) {

    }

    @Override
    public void onDialogItemClick(int buttonID) {
        // Only the yes button acts; any other button leaves the block list unchanged.
        if(buttonID == R.id.btnDialogUniversalYes){
            SharedPreferences blocked_threads_preferences = getSharedPreferences("BLOCKED THREADS", 0);
            String IDs = blocked_threads_preferences.getString("IDs", "");
            // Rebuilds the list without any entry equal to threadId, so duplicates are dropped as
            // well: '12#15#' with threadId 15 becomes '12#'. Removing the only id stores an empty
            // string.
            String[] IDs_array = IDs.split("#");
            ArrayList<String> stringArrayList = new ArrayList<>();
            for(String str : IDs_array){
                if(!str.equals(String.valueOf(threadId))){
                    stringArrayList.add(str);
                }
            }
            IDs = "";
            for(String str : stringArrayList){
                IDs += str + "#";
            }
            getSharedPreferences("BLOCKED THREADS", 0).edit()
                    .putString("IDs", IDs).apply();
            // Sets the same REFRESH_DATABASE flag that AppearanceActivity sets after a font
            // change.
            getSharedPreferences("REFRESH_DATABASE", 0).edit()
                    .putBoolean("SHOULD", true).apply();

            // Re-queries so the unblocked conversation leaves the list at once.
            ReadDatabase();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the adapter's cursor.
        if (mBlockListAdapter != null)
            mBlockListAdapter.changeCursor(null);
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
