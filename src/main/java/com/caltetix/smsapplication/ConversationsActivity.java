/*
 * Shows the list of SMS/MMS conversation threads and works as the app's main screen while it is
 * the default SMS app. onCreate applies the saved background and font, then either builds the list
 * at once or asks for SMS and contacts permissions, and the permission result callback builds it
 * later. The list comes from a query on the mms-sms conversations provider that leaves out blocked
 * thread IDs. RefreshDatabase repeats that query when ObservableObject notifies this observer, or
 * at resume when the shared REFRESH_DATABASE "SHOULD" flag is set. Tapping a row stops observing,
 * marks the thread read on a worker thread and opens the single-conversation screen; onResume
 * starts observing again.
 */
package com.caltetix.smsapplication;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.smsapplication.adapters.ConversationsAdapter;
import com.caltetix.smsapplication.dialogs.CheckPasswordDialog;
import com.caltetix.smsapplication.helper.AppState;
import com.caltetix.smsapplication.helper.Constants;
import com.caltetix.smsapplication.helper.Contact;
import com.caltetix.smsapplication.helper.CustomTypeFaceSpan;
import com.caltetix.smsapplication.helper.ObservableObject;
import com.caltetix.smsapplication.helper.ThaliaAdManager;
import com.caltetix.smsapplication.interfaces.OnDialogClickInterface;
import com.caltetix.smsapplication.interfaces.OnRecyclerClickListener;

import java.util.Observable;
import java.util.Observer;

public class ConversationsActivity extends Activity implements OnRecyclerClickListener,
        Observer, PopupMenu.OnMenuItemClickListener, OnDialogClickInterface, ThaliaAdManager.OnInterstitialClosed {

    /**
     * Stays null until initRecyclerAndAdapter runs, so RefreshDatabase does nothing before
     * permissions allow the first query.
     */
    private RecyclerView recyclerView;
    /**
     * Owns the current conversations cursor; it is closed when the adapter is replaced and in
     * onDestroy.
     */
    private ConversationsAdapter mConversationsAdapter;
    /**
     * Index of the background drawable in use, kept so onResume can tell whether the saved choice
     * changed.
     */
    private int position = 0;
    /**
     * Shared by the title, the popup menu items and the password dialog, and reloaded on every
     * resume.
     */
    private Typeface typeface;
    private RelativeLayout relativeBG;
    private TextView txtTittle;


    //region PERMISSIONS

    private static final int REQUEST_CODE_READ_DATABASE = 123456;
    /**
     * Order matters: onRequestPermissionsResult reads grantResults and permissions by index 0 to 3
     * in this same order.
     */
    private static String[] PERMISSION_LIST = {
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_CONTACTS};
    /**
     * Never assigned, so it keeps Java's default of 0; requesting and matching the result both use
     * that value.
     */
    private static int PERMISSION_REQUEST;

    /**
     * Any permission that still needs a rationale makes the request wait behind an explanation
     * dialog whose OK button starts it; otherwise the system prompt opens straight away.
     */
    private void requestPermissions() {
        boolean show_rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS);
        boolean show_rationale2 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS);
        boolean show_rationale3 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS);
        boolean show_rationale4 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS);

        if (show_rationale || show_rationale2 || show_rationale3 || show_rationale4) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.permission_have_to));

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(ConversationsActivity.this,
                            PERMISSION_LIST, PERMISSION_REQUEST);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_LIST, PERMISSION_REQUEST);
        }

    }

    @Override
    public void onRequestPermissionsResult(int request_code, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(request_code, permissions, grantResults);
        // Only results for exactly four permissions are handled; a result with any other length
        // does nothing here.
        if (request_code == PERMISSION_REQUEST) {
            if (grantResults.length == 4 &&
                    (grantResults[0] == PackageManager.PERMISSION_DENIED ||
                            grantResults[1] == PackageManager.PERMISSION_DENIED ||
                            grantResults[2] == PackageManager.PERMISSION_DENIED ||
                            grantResults[3] == PackageManager.PERMISSION_DENIED)) {

                Log.e("TEST", "ELSE GRANA");
                // On the platform, a false rationale right after a denial means the user asked not
                // to be prompted again, so the system dialog can no longer be shown.
                boolean show_rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                boolean show_rationale2 = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1]);
                boolean show_rationale3 = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[2]);
                boolean show_rationale4 = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[3]);

                // At least one permission can still be asked for, and the activity simply closes.
                if (show_rationale || show_rationale2 || show_rationale3 || show_rationale4) {
                    Log.e("TEST", "ELSE GRANA IF");
                    finish();
                } else {
                    Log.e("TEST", "ELSE GRANA ELSE");
                    // Every denied permission is blocked from further prompts, so the dialog
                    // offers the app's system settings page where they can be granted by hand.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_have_to));
                    builder.setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent();
                            i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            i.addCategory("android.intent.category.DEFAULT");
                            // The "package:" URI points the details screen at this app.
                            i.setData(Uri.parse("package:" + ConversationsActivity.this.getPackageName()));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(i);
                        }
                    });
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } else if (grantResults.length == 4 &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED ||
                            grantResults[1] == PackageManager.PERMISSION_GRANTED ||
                            grantResults[2] == PackageManager.PERMISSION_GRANTED ||
                            grantResults[3] == PackageManager.PERMISSION_GRANTED)) {
                Log.v("PERMISSION_TEST", "wams instantiate 1");
                initRecyclerAndAdapter();
            }
        }
    }

    /**
     * Below API 19 the flag stays false. A null default package makes equals throw, and the catch
     * turns that into false as well.
     */
    private boolean isDefaultApp() {
        boolean flag = false;

        try {
            String my_package_name = getPackageName();
            if (Build.VERSION.SDK_INT >= 19) {
                String default_sms_package = Telephony.Sms.getDefaultSmsPackage(this);
                if (default_sms_package.equals(my_package_name)) {
                    flag = true;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return flag;
    }

    //endregion




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversations);


        // Setting the flag true makes the first onResume run RefreshDatabase.
        SharedPreferences preferences = getSharedPreferences("REFRESH_DATABASE", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("SHOULD", true).apply();

        position = getSharedPreferences("BG_POSITION", Context.MODE_PRIVATE).getInt("POSITION", 0);

        relativeBG = findViewById(R.id.relativeBG);
        // Resource names are built from the index; position 3, for example, loads drawable "bg_3",
        // and a missing name gives resource id 0.
        relativeBG.setBackgroundResource(getResources().getIdentifier("bg_" + position, "drawable", getPackageName()));

        // With the default FONT value of 1 this looks up string "font1", and the value of that
        // string is the asset path of the font file.
        int id = getResources().getIdentifier("font" + getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT", 1), "string", getPackageName());
        typeface = Typeface.createFromAsset(getAssets(), getString(id));

        txtTittle = findViewById(R.id.txtTittle);
        txtTittle.setTypeface(typeface);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Opens the screen for writing a new message.
        findViewById(R.id.imgNewSms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConversationsActivity.this, NewSMSActivity.class));
                }
            }
        );

        // Builds a fresh popup on each tap, restyling every item with the app font before showing
        // it.
        findViewById(R.id.imgSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(ConversationsActivity.this, view);
                popupMenu.setOnMenuItemClickListener(ConversationsActivity.this);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.conversations_menu, popupMenu.getMenu());
                Menu menu = popupMenu.getMenu();
                for(int i = 0; i < menu.size(); i++){
                    final MenuItem item = menu.getItem(i);
                    applyFontToMenuItem(item);
                }
                popupMenu.show();
            }
        });


        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        }

        // On API 23 and later all four SMS and contacts permissions must be granted at runtime
        // before the provider is queried. Older versions grant them at install time, so the list
        // is built at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                initRecyclerAndAdapter();

            } else {
                requestPermissions();
            }
        } else {
                    initRecyclerAndAdapter();
        }

        // When the lock is enabled, the password dialog is shown over the screen that has just
        // been built.
        if(getSharedPreferences("GENERAL", Context.MODE_PRIVATE).getBoolean("LOCK_ENABLE", false)) showCheckPasswordDialog();
    }



    private void initRecyclerAndAdapter(){
        Contact.init(ConversationsActivity.this);
        recyclerView = findViewById(R.id.recyclerConversations);

        LinearLayoutManager llm = new LinearLayoutManager(ConversationsActivity.this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // Reused by RefreshDatabase; the adapter reads its columns from this cursor.
        String[] projection = {"_id", "date" , "message_count" , "recipient_ids" , "snippet", "snippet_cs", "read", "error", "has_attachment"};
        // The selection joins the blocked-thread exclusions with the message count check, for
        // example "_id != 12 AND  message_count > 0". Threads come newest first.
        Cursor c = getContentResolver().query(Uri.parse("content://mms-sms/conversations?simple=true"),
                projection, BlockListQuery() + " message_count > 0", null, "date desc");

        // With a null cursor no adapter is set, and RefreshDatabase stays a no-op until one
        // exists.
        if(c != null){
            mConversationsAdapter = new ConversationsAdapter(ConversationsActivity.this, c, ConversationsActivity.this);
            recyclerView.setAdapter(mConversationsAdapter);
        }

    }

    private void CheckPermissions(){
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions();

            }
        }
    }

    /**
     * Spans the whole title, inclusive at both ends, with the current typeface and the menu colour
     * from resources.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypeFaceSpan("" , typeface, ContextCompat.getColor(this, R.color.conversation_menu_color)), 0 , mNewTitle.length(),  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    @Override
    public boolean onMenuItemClick(MenuItem itemSettings) {
        // Each settings screen is opened with SHOULD set to false, so coming back does not
        // re-query unless onResume sees a background change.
        switch(itemSettings.getItemId()){
            case R.id.itemAppearance:
                getSharedPreferences("REFRESH_DATABASE", Context.MODE_PRIVATE).edit().putBoolean("SHOULD", false).apply();
                startActivity(new Intent(ConversationsActivity.this, AppearanceActivity.class));
                return true;
            case R.id.itemBlockList:
                getSharedPreferences("REFRESH_DATABASE", Context.MODE_PRIVATE).edit().putBoolean("SHOULD", false).apply();
                startActivity(new Intent(ConversationsActivity.this, BlockListActivity.class));
                return true;
            case R.id.itemGeneral:
                getSharedPreferences("REFRESH_DATABASE", Context.MODE_PRIVATE).edit().putBoolean("SHOULD", false).apply();
                startActivity(new Intent(ConversationsActivity.this, GeneralActivity.class));

                return true;
            case R.id.itemPrivacyPolicy:
                getSharedPreferences("REFRESH_DATABASE", Context.MODE_PRIVATE).edit().putBoolean("SHOULD", false).apply();
                startActivity(new Intent(ConversationsActivity.this, PrivacyPolicyActivity.class));
                return true;
            default:
                // Unknown ids fall back to the options-menu handling of the superclass.
                return super.onOptionsItemSelected(itemSettings);
        }
    }

    void showCheckPasswordDialog(){
        final CheckPasswordDialog dialog = new CheckPasswordDialog(this, typeface);
        dialog.setCancelable(true);
        // Dismissing without a confirmed password, judged by the dialog's static OK_CLICKED flag,
        // goes through onBackPressed and so leaves the screen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                 if(!CheckPasswordDialog.OK_CLICKED) onBackPressed();
            }
        });
        // Exceptions from show() are only printed, so a failed show leaves the screen open with no
        // lock.
        try{
           dialog.show();
         }catch (Exception exception){
              exception.printStackTrace();
        }
    }

    @Override
    public void onRecyclerClickListener(View view, final long threadID, String numbers, String name) {
        // Stops refresh notifications while the conversation is open; onResume adds this observer
        // back.
        ObservableObject.getInstance().deleteObserver(this);

         // The provider reads and updates run off the UI thread. The activity does not wait for
         // them before starting the next screen.
         new Thread(new Runnable() {
             @Override
             public void run() {
                 markSmsAsRead(threadID);
             }
         }).start();

        // Forces a re-query when the user comes back, so the read state and snippet are current.
        SharedPreferences preferences = getSharedPreferences("REFRESH_DATABASE", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("SHOULD", true).apply();

        Intent i = new Intent(ConversationsActivity.this, SingleConversationActivity.class);
        i.putExtra("threadID", threadID);
        i.putExtra("numbers", numbers);
        i.putExtra("name", name);
        startActivity(i);
    }

    /**
     * Finds every unread SMS in the thread and updates each row by its _id, setting both read and
     * seen.
     */
    private void markSmsAsRead(long thread_id){
        Cursor cursor;

        Uri uri = Uri.parse("content://sms");
        // A null cursor makes moveToFirst throw; the catch logs it and the finally block skips
        // closing.
        cursor = getContentResolver().query(uri, null, "thread_id='" + thread_id + "' AND read = 0", null, null);
        try {
            if(cursor.moveToFirst()){
                do{
                    String smsId = cursor.getString(cursor.getColumnIndex("_id"));
                    Log.e("TAG MARK", "SMS ID: " + smsId);
                    ContentValues values = new ContentValues();
                    values.put("read", Constants.MESSAGE_READ_TRUE);
                    values.put("seen", Constants.MESSAGE_SEEN_TRUE);
                    getContentResolver().update(Uri.parse("content://sms"),values, "_id=" + smsId, null);
                }while(cursor.moveToNext());
            }
        }catch (Exception e){
            Log.e("Mark Read", "Error in Read: "+ e.toString());
        }finally {
            if(cursor != null) cursor.close();
        }
    }

        @Override
    public void onRecyclerLongClickListener(int smsId, String body) {
    }

    @Override
    public void onResendItemClickListener(int smsId, String body) {
    }

    /**
     * Called when the user leaves through Home or a similar action, so the shared AppState records
     * the app as not visible.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        AppState.getInstance().SetVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // finish() does not return, so the rest of onResume still runs before the activity closes.
        if(!isDefaultApp())finish();

        try{
            // Opening the list clears every notification this app has posted.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null) notificationManager.cancelAll();
        }catch (Exception exception){
            exception.printStackTrace();
        }

        AppState.getInstance().SetVisible(true);

        // A background chosen on the appearance screen is applied here and also forces a list
        // refresh.
        if(position != getSharedPreferences("BG_POSITION", MODE_PRIVATE).getInt("POSITION", 0)){
            position = getSharedPreferences("BG_POSITION", MODE_PRIVATE).getInt("POSITION", 0);
            relativeBG.setBackgroundResource(getResources().getIdentifier("bg_" + position, "drawable", getPackageName()));
            SharedPreferences preferences = getSharedPreferences("REFRESH_DATABASE", Context.MODE_PRIVATE);
            preferences.edit().putBoolean("SHOULD", true).apply();
        }

        // Reloaded on every resume so a font change made elsewhere reaches the title without
        // recreating the activity.
        int id = getResources().getIdentifier("font" + getSharedPreferences("FONT_APP", Context.MODE_PRIVATE).getInt("FONT", 1), "string", getPackageName());
        typeface = Typeface.createFromAsset(getAssets(), getString(id));
        txtTittle.setTypeface(typeface);

        // java.util.Observable ignores an observer it already holds, so repeated resumes do not
        // register twice.
        ObservableObject.getInstance().addObserver(this);

        // Defaults to true, so the list refreshes when the flag has never been written.
        boolean shouldRefresh = getSharedPreferences("REFRESH_DATABASE", Context.MODE_PRIVATE).getBoolean("SHOULD", true);

        if(shouldRefresh){
            RefreshDatabase();
            SharedPreferences preferences = getSharedPreferences("REFRESH_DATABASE", Context.MODE_PRIVATE);
            // Cleared after the refresh so a plain resume does not re-query.
            preferences.edit().putBoolean("SHOULD", false).apply();

        }
    }


    @Override
    public void onBackPressed() {
        AppState.getInstance().SetVisible(false);

        // If no exit ad is shown the activity finishes at once; otherwise finishing is left to
        // interstitialClosed.
        if(!ThaliaAdManager.getInstance().showExitInterstitial(getResources().getInteger(R.integer.Exit), this)) finish();
    }

    @Override
    public void interstitialClosed(int id) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the singleton no longer holds this finished activity, then releases the
        // adapter's cursor.
        ObservableObject.getInstance().deleteObserver(this);
        if (mConversationsAdapter != null) mConversationsAdapter.CloseCursor();
   try{
    ThaliaAdManager.getInstance().destroyInstance();
     }catch (Exception exception){
       exception.printStackTrace();
      }
    }

    @Override
    public void update(Observable o, Object arg) {
        RefreshDatabase();
    }

    /**
     * Runs only after the first adapter exists. The old cursor is closed just before the new
     * adapter replaces it, so a null query result keeps the current list on screen.
     */
    private void RefreshDatabase(){

        if(mConversationsAdapter != null && recyclerView != null){

            String [] projection ={"_id", "date" , "message_count" , "recipient_ids" , "snippet", "snippet_cs", "read", "error", "has_attachment"};
            Cursor c = getContentResolver().query(Uri.parse("content://mms-sms/conversations?simple=true"),
                    projection, BlockListQuery() + " message_count > 0", null, "date desc");

            if(c != null){
                mConversationsAdapter.CloseCursor();
                mConversationsAdapter = new ConversationsAdapter(ConversationsActivity.this, c, ConversationsActivity.this);
                recyclerView.setAdapter(mConversationsAdapter);
            }
        }
    }

    /**
     * Turns the "#"-separated blocked IDs into a selection prefix. For "12#34" the loop adds "_id
     * != 12 AND " and the last step adds "_id != 34 AND ". An empty preference gives "", and split
     * drops trailing empty parts, so "12#" acts as just "12".
     */
    private String BlockListQuery() {
        String result = "";
        SharedPreferences preferences = getSharedPreferences("BLOCKED THREADS", MODE_PRIVATE);
        String preferenceIDs = preferences.getString("IDs", "");
        String[] IDs = preferenceIDs.split("#");
        if (preferenceIDs.length() > 0) {
            if (IDs.length > 1) {
                for (int i = 0; i < IDs.length - 1; i++) {
                    result += "_id != " + IDs[i] + " AND ";
                }
            }
            result += "_id != " + IDs[IDs.length - 1] + " AND ";
        }

        return result;
    }

    @Override
    public void onDialogItemClick(int id) {
        // Only the default-SMS dialog's OK button is handled. It asks the system to make this app
        // the default SMS app, which is available from API 19; onResume then checks the outcome
        // again.
        if(id == R.id.btnDialogDefaultSMSOK){
            if (Build.VERSION.SDK_INT >= 19) {
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
                startActivityForResult(intent, REQUEST_CODE_READ_DATABASE);
            }
        }
    }
}
