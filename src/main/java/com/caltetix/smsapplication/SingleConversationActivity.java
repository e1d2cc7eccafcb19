/*
 * Shows one SMS thread from the Telephony provider as a scrolling list and lets the user send to
 * that thread's recipients, either at once or after a cancellable countdown. The thread id, title
 * and recipients arrive as intent extras, and InitAll builds the list from a query of the thread's
 * non-draft rows in date order. RefreshDatabase, update and ResetAdapter re-run the same query
 * after sends, deletes, incoming notifications or settings changes. Per-thread background, font,
 * mute flag and draft are kept in SharedPreferences and in the provider's draft rows. Message
 * dialogs report the user's choice back through onDialogItemClick, which acts on the message id
 * and body stored when the dialog was opened. Most writes go ahead only while this app is the
 * default SMS app; otherwise DefaultSMSDialog is shown.
 */
package com.caltetix.smsapplication;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetix.smsapplication.adapters.SingleConversationAdapter;
import com.caltetix.smsapplication.dialogs.ConversationDetailsDialog;
import com.caltetix.smsapplication.dialogs.DefaultSMSDialog;
import com.caltetix.smsapplication.dialogs.MessageDetailsDialog;
import com.caltetix.smsapplication.dialogs.MessageOptionDialog;
import com.caltetix.smsapplication.dialogs.ProgressDialog;
import com.caltetix.smsapplication.dialogs.ResendSMSDialog;
import com.caltetix.smsapplication.dialogs.UniversalDialog;
import com.caltetix.smsapplication.helper.AppState;
import com.caltetix.smsapplication.helper.Constants;
import com.caltetix.smsapplication.helper.CustomTypeFaceSpan;
import com.caltetix.smsapplication.helper.DraftSms;
import com.caltetix.smsapplication.helper.ObservableObject;
import com.caltetix.smsapplication.helper.ThreadHelper;
import com.caltetix.smsapplication.interfaces.OnDialogClickInterface;
import com.caltetix.smsapplication.interfaces.OnRecyclerClickListener;
import com.caltetix.smsapplication.services.ServiceReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;

/**
 * The activity is its own click, popup-menu, list and dialog listener, so every callback reads and
 * writes the fields of this one instance.
 */
public class SingleConversationActivity extends Activity implements Observer, PopupMenu.OnMenuItemClickListener, OnRecyclerClickListener, OnDialogClickInterface, View.OnClickListener {

    /**
     * Request code for the conversation settings screen. onActivityResult blocks the thread only
     * when this request comes back with BLOCK_LIST_RESULT_CODE.
     */
    private static final int BLOCK_LIST_REQUEST_CODE=888888;
    private static final int BLOCK_LIST_RESULT_CODE=777777;
    /**
     * Request code for the system screen that changes the default SMS app, started from the
     * DefaultSMSDialog OK button.
     */
    private static final int REQUEST_CODE_READ_DATABASE=123456;

    /**
     * Screen size in pixels, filled in InitAll. It is used to scale the background to the full
     * screen and to measure the keyboard height in mGlobalLayoutListener.
     */
    DisplayMetrics displayMetrics;

    RecyclerView recyclerView;
    EditText etxMessage;
    TextView txtCounter;
    TextView txtTittle;
    ImageView imgSend;
    ImageView imgBack;
    RelativeLayout relativeBG;
    ProgressDialog mProgressDialog;
    ImageView imgCancelSMS;
    /**
     * The one toast on screen. Each new message cancels it first, so toasts replace each other
     * instead of queueing.
     */
    Toast mToast;
    /**
     * Worker thread of the delayed send. It is set in sendDelayedSMS and is interrupted and joined
     * by the cancel button.
     */
    Thread mThread;
    /**
     * Set by the delayed-send worker once its countdown is over and the send can no longer be
     * cancelled.
     */
    volatile boolean delayedSMSSent;
    /**
     * Countdown bar for delayed sends. It starts at 1 and grows by a fixed step each second.
     */
    ProgressBar progressBarSeconds;
    SingleConversationAdapter singleConversationAdapter;
    ImageView imgNotificationMute;
    ImageView imgSettings;

    /**
     * Stays -1 when the intent has no "threadID" extra; in that case InitAll builds no list and
     * sets no list listeners.
     */
    long threadID=-1;

    Typeface typeface;

    /**
     * Recipients parsed from the "numbers" extra. Every send and every draft uses this list.
     */
    private ArrayList<String> addresses=new ArrayList<>();

    /**
     * Id of the message whose option or resend dialog was opened last; -1 means no message has
     * been picked.
     */
    private int smsIdDialog=-1;
    private String smsBodyDialog="";

    /**
     * bitmapFull is the chosen background scaled to the screen. bitmapCut is its lower part, shown
     * while the keyboard is open, and it is built once and then reused.
     */
    Bitmap bitmapFull=null;
    Bitmap bitmapCut=null;

    /**
     * Index N of the background drawable "bg_N" now shown. onResume compares it with the stored
     * preference to decide whether to reload.
     */
    int position=0;

    /**
     * Set just before a single-message delete refreshes the list, so that refresh keeps the scroll
     * position instead of jumping to the newest message.
     */
    private boolean deleteSMS=false;

    /**
     * Shows how many characters are left, assuming 160 per SMS part; it does not consult
     * SmsManager.divideMessage, which sendSMS uses.
     */
    TextWatcher mTextWatcher =new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            Log.e("MESSAGE LENGTH","C: "+editable.toString().length());

            if(txtCounter!=null&&editable!=null){

                int length=editable.toString().length();
                // Below 150 characters no counter is shown. From 150 to 160 it shows the
                // characters left in the single part, for example 155 gives "5".
                if(length<150){

                    txtCounter.setVisibility(View.GONE);
                }else if(length>=150&&length<=160){

                    txtCounter.setVisibility(View.VISIBLE);
                    txtCounter.setText(String.valueOf(160-length));
                }else if(length>160){

                    // pages counts the full 160-character parts before the last one. For 170
                    // characters, pages = 169/160 = 1 and the text is "150/2". For 320 it is
                    // "0/2", and 321 gives pages 2 and "159/3".
                    int pages=(length-1)/160;
                    txtCounter.setVisibility(View.VISIBLE);
                    txtCounter.setText(String.valueOf(160-(length-pages*160)+"/"+(pages+1)));
                }
            }
        }
    };

    /**
     * Touch state for the list. A finger that travels more than 20 px vertically between down and
     * up counts as a scroll, and the keyboard is left open.
     */
    private boolean moved=false;
    private int currentY=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_conversation);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,Manifest.permission.RECEIVE_SMS)!=PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,Manifest.permission.SEND_SMS)!=PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_CONTACTS)!=PackageManager.PERMISSION_GRANTED){

                finish();
            }else {
                try{

                    InitAll();
                }catch(Exception | OutOfMemoryError e){

                    e.printStackTrace();
                    Toast.makeText(this,getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }else {
            try{

                InitAll();
            }catch(Exception | OutOfMemoryError e){

                e.printStackTrace();
                Toast.makeText(this,getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void InitAll(){

        threadID=getIntent().getLongExtra("threadID",-1);

        mProgressDialog=new ProgressDialog(this);
        mProgressDialog.setCancelable(false);

        progressBarSeconds=findViewById(R.id.progressBarSeconds);

        displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The per-thread key "POSITION"+threadID (for example "POSITION42") takes precedence;
        // otherwise the global "POSITION" key is used, defaulting to 0.
        position=getSharedPreferences("BG_POSITION",Context.MODE_PRIVATE).getInt("POSITION"+threadID,-1);
        if(position==-1){
            position=getSharedPreferences("BG_POSITION",Context.MODE_PRIVATE).getInt("POSITION",0);
        }

        // The drawable is looked up by name, for example position 3 gives "bg_3". It is scaled to
        // the exact screen pixels so the keyboard cut lines up with the screen bottom.
        bitmapFull= BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg_" + position, "drawable", getPackageName()));
        bitmapFull=Bitmap.createScaledBitmap(bitmapFull,displayMetrics.widthPixels,displayMetrics.heightPixels,true);

        relativeBG=findViewById(R.id.relativeBG);
        // This listener swaps between the full and the cut background as the keyboard opens and
        // closes; onDestroy removes it.
        relativeBG.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // ADJUST_RESIZE makes the window shrink when the keyboard opens. That shrink is what the
        // visible-frame check and the list's layout-change listener detect.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){

            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.status_bar_color));
        }

        etxMessage=findViewById(R.id.etxSingleConversationMessageText);
        etxMessage.addTextChangedListener(mTextWatcher);

        imgSend=findViewById(R.id.imgSend);
        imgSend.setOnClickListener(this);

        imgCancelSMS=findViewById(R.id.imgCancelSMS);
        imgCancelSMS.setOnClickListener(this);

        imgBack=findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);

        imgNotificationMute=findViewById(R.id.imgNotificationMute);
        imgNotificationMute.setOnClickListener(this);

        imgSettings=findViewById(R.id.imgSettings);
        imgSettings.setOnClickListener(this);

        String name=getIntent().getStringExtra("name");

        // The font number comes from "FONT"+threadID when that key is set, otherwise from the
        // global "FONT" key (default 1). Number N picks the string resource "fontN", whose value
        // is the asset path handed to createFromAsset.
        if(getSharedPreferences("FONT_APP",Context.MODE_PRIVATE).getInt("FONT"+threadID,-1)==-1){

            typeface= Typeface.createFromAsset(getAssets(),getString(getResources().getIdentifier("font"+getSharedPreferences("FONT_APP",Context.MODE_PRIVATE).getInt("FONT",1),"string",getPackageName())));
        }else{

            typeface= Typeface.createFromAsset(getAssets(),getString(getResources().getIdentifier("font"+getSharedPreferences("FONT_APP",Context.MODE_PRIVATE).getInt("FONT"+threadID,1),"string",getPackageName())));
        }

        txtCounter=findViewById(R.id.txtCounter);
        txtCounter.setTypeface(typeface);
        txtTittle=findViewById(R.id.txtTittle);
        txtTittle.setTypeface(typeface);
        txtTittle.setText(name);

        etxMessage.setTypeface(typeface);
        String intentAddresses=getIntent().getStringExtra("numbers");
        // Recipients are separated by a comma and a space, and a single number gives a one-element
        // list. If the extra is absent, the NullPointerException reaches the catch in onCreate,
        // which closes the activity.
        String []splitAddresses=intentAddresses.split(", ");
        Collections.addAll(addresses, splitAddresses);

        // getDraft returns an empty body when there is no draft or the app is not the default, so
        // the editor then starts empty.
        etxMessage.setText(getDraft(threadID).getBody());

        if(threadID!=-1){

            Uri uri = Uri.parse("content://sms");
            String[] projections = new String[]{Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE,Telephony.Sms.TYPE, Telephony.Sms.STATUS, Telephony.Sms.DATE_SENT};

            // Type 3 is the draft box in Telephony.Sms, so the draft stays out of the bubbles and
            // lives only in the editor. RefreshDatabase, update and ResetAdapter build the same
            // selection.
            String selection = Telephony.Sms.THREAD_ID + "='" + threadID + "' AND " + Telephony.Sms.TYPE + " != 3" ;

            // Ascending date puts the newest message last, which is why every load scrolls to
            // count-1.
            Cursor cursor = getContentResolver().query(uri, projections, selection, null,Telephony.Sms.DATE + " asc");

            recyclerView=findViewById(R.id.recyclerSingleConversation);
            singleConversationAdapter=new SingleConversationAdapter(this,cursor,this,threadID,addresses);
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(singleConversationAdapter);

            if(cursor!=null){

                recyclerView.scrollToPosition(cursor.getCount()-1);
            }

            if(getSharedPreferences("NOTIFICATION_MUTE_PREF",Context.MODE_PRIVATE).getBoolean(String.valueOf(threadID),false)){

                imgNotificationMute.setImageResource(R.drawable.btn_notification_mute);
            }else {

                imgNotificationMute.setImageResource(R.drawable.btn_notification);
            }

            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // A smaller bottom means the list got shorter, usually because the keyboard
                    // opened. The scroll is posted so it runs after the new size is laid out,
                    // keeping the newest message in view.
                    if (bottom < oldBottom) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                            }
                        });
                    }
                }
            });

            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // A tap, meaning an up event without a move, that lands outside the focused
                    // EditText clears its focus and hides the keyboard.
                    if(event.getAction()==MotionEvent.ACTION_UP){

                        if(!moved){

                            View view=getCurrentFocus();
                            if(view instanceof EditText){

                                Rect outRect = new Rect();
                                view.getGlobalVisibleRect(outRect);
                                if(!outRect.contains((int)event.getRawX(),(int)event.getRawY())){

                                    view.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                                    Log.e("RECYCLER","DISPATCH EVENT!");
                                }
                            }
                        }
                    }else if(event.getAction()==MotionEvent.ACTION_DOWN){

                        // Each gesture starts unmoved, with its start height recorded for the 20
                        // px test on move.
                        currentY=(int)event.getRawY();
                        moved=false;
                    }else if(event.getAction()==MotionEvent.ACTION_MOVE){

                        if(Math.abs(currentY-(int)event.getRawY())>20){

                            moved=true;
                        }
                    }
                    // Returning false leaves the event to the RecyclerView, so scrolling and item
                    // clicks still work.
                    return false;
                }
            });
        }

        // This replaces the listener set on imgBack earlier in this method. The result is the
        // same, since onClick's imgBack case also calls onBackPressed.
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
    }

    /**
     * Applies the conversation typeface and the menu colour to the whole title through one span,
     * so popup items match the chosen font.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypeFaceSpan("", typeface,ContextCompat.getColor(this,R.color.single_conversation_menu_color)), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Dispatches the popup-menu items; the thread id is narrowed to int for the dialogs and
        // the settings screen.
        switch (item.getItemId()){

            case R.id.itemConversationSettings:{

                // The three CHANGED flags are cleared before settings opens, so onActivityResult
                // reacts only to changes made during this visit.
                getSharedPreferences("AVATAR_IMAGE",Context.MODE_PRIVATE).edit().putBoolean("CHANGED",false).apply();
                getSharedPreferences("TYPEFACE",Context.MODE_PRIVATE).edit().putBoolean("CHANGED",false).apply();
                getSharedPreferences("BUBBLE",Context.MODE_PRIVATE).edit().putBoolean("CHANGED",false).apply();

                Intent intent=new Intent(this,SingleConversationSettingsActivity.class);
                intent.putExtra("threadID",(int)threadID);
                startActivityForResult(intent,SingleConversationActivity.BLOCK_LIST_REQUEST_CODE);

                return true;
            }
            case R.id.itemViewDetails:{

                new ConversationDetailsDialog(this,(int)threadID).show();

                return true;
            }
            case R.id.itemDeleteConversation:{

                new UniversalDialog(this,this,getString(R.string.do_you_really_want_to_delete_this_conversation),(int)threadID).show();

                return true;
            }
            // Other items fall through to the default options handling.
            default: return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Also read by the delayed-send worker at the end of its countdown, to pick up text edited
     * while waiting.
     */
    private String getSMSMessage(){

        if(etxMessage!=null){

            return etxMessage.getText().toString();
        }else {

            return "";
        }
    }

    /**
     * Counts down for DELAY_SMS/VALUE seconds on a worker thread, then sends unless cancelled. It
     * is called only from onClick, and only when that value is above 0.
     */
    private void sendDelayedSMS(final ArrayList<String> addresses, final String message){

        progressBarSeconds.setProgress(1);
        progressBarSeconds.setVisibility(View.VISIBLE);

        if(mToast!=null){

            mToast.cancel();
        }
        mToast=Toast.makeText(this,getString(R.string.sending_delayed_sms),Toast.LENGTH_SHORT);
        mToast.show();

        final int delay=getSharedPreferences("DELAY_SMS",Context.MODE_PRIVATE).getInt("VALUE",0);
        // Integer step per second. For a delay of 3 the step is 33 and the bar goes 1, 34, 67,
        // 100. For a delay of 7 the step is 14 and the bar ends at 99.
        final int progress=100/delay;

        // Cleared on each start. The cancel handler reads it after joining, to tell whether the
        // countdown had already ended.
        delayedSMSSent=false;
        mThread=new Thread(new Runnable() {
            @Override
            public void run() {

                Log.e("THREAD","DELAY: "+delay);

                try {
                    for(int i=0;i<delay;i++){

                        // An interrupt during the sleep throws InterruptedException, which skips
                        // both the send and the UI reset below; the cancel handler resets the UI
                        // itself.
                        Thread.sleep(1000);

                        // Views may only be changed on the UI thread, so each tick is posted to
                        // the bar.
                        progressBarSeconds.post(new Runnable() {
                            @Override
                            public void run() {

                                progressBarSeconds.setProgress(progressBarSeconds.getProgress()+progress);
                            }
                        });
                    }

                    delayedSMSSent=true;
                    if(addresses!=null&&addresses.size()>0&&message!=null&&message.length()>0){

                        Log.e("THREAD","SEND SMS");

                        // The editor's text at the end of the countdown wins over the text
                        // captured at the tap. For example, a tap on "Hi" followed by editing to
                        // "Hi all" sends "Hi all". An empty editor sends nothing and shows a
                        // toast.
                        String currentText=getSMSMessage();
                        if(currentText.length()==0){

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if(mToast!=null){

                                        mToast.cancel();
                                    }
                                    mToast=Toast.makeText(SingleConversationActivity.this,getString(R.string.cant_send_empty_message),Toast.LENGTH_SHORT);
                                    mToast.show();
                                }
                            });
                        }else {

                            if(currentText.length()==0||message.equals(currentText)){

                                sendSMS(addresses,message);
                            }else {

                                sendSMS(addresses,currentText);
                            }
                        }
                    }

                    Log.e("THREAD","FINISH");

                    // Back on the UI thread, this restores the send button, clears the editor and
                    // reloads the list so the new outbox row shows.
                    imgSend.post(new Runnable() {
                        @Override
                        public void run() {

                            imgSend.setVisibility(View.VISIBLE);
                            imgCancelSMS.setVisibility(View.GONE);

                            imgSend.setImageResource(R.drawable.btn_send);
                            etxMessage.setText("");

                            RefreshDatabase();
                        }
                    });

                    // The bar is hidden and rewound to 1, ready for the next countdown.
                    progressBarSeconds.post(new Runnable() {
                        @Override
                        public void run() {

                            progressBarSeconds.setVisibility(View.GONE);
                            progressBarSeconds.setProgress(1);
                        }
                    });

                    mThread.interrupt();
                    mThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    /**
     * Resolves the thread for the recipients through ThreadHelper, writes one outbox row per valid
     * phone number and hands each one to SmsManager. It runs on the UI thread or on the
     * delayed-send worker. Any exception ends in a failure toast; that toast is itself guarded,
     * because Toast.makeText throws a RuntimeException on a thread without a Looper.
     */
    private void sendSMS(ArrayList<String>addresses,String message){
        try{

            // This local thread id hides the field; the draft cleared below belongs to the
            // resolved thread.
            long threadID;

            if(addresses.size()>1){

                // A group is resolved from a set, so duplicate numbers count once when finding or
                // creating the thread.
                HashSet<String> hashSet=new HashSet<>(addresses);
                threadID=ThreadHelper.getOrCreateThreadId(this,hashSet);
            }else{

                threadID=ThreadHelper.getOrCreateThreadId(this,addresses.get(0));
            }

            // A result of -1 means no thread could be found or created; then nothing is written or
            // sent, and a toast is shown.
            if(threadID!=-1){
                // id keeps its value from the previous recipient; it is overwritten only when the
                // lookup cursor has a row.
                int id = 0;
                for(int i=0;i<addresses.size();i++){

                    // An address that is not a phone number is skipped with a toast, posted to the UI
                    // thread as this may run on the delayed-send worker. The other recipients are
                    // still sent to.
                    if(!Patterns.PHONE.matcher(addresses.get(i)).matches()){

                        final String address=addresses.get(i);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if(mToast!=null){

                                    mToast.cancel();
                                }

                                mToast=Toast.makeText(SingleConversationActivity.this,getString(R.string.cant_send_sms_to)+" "+address,Toast.LENGTH_SHORT);
                                mToast.show();
                            }
                        });
                        continue;
                    }

                    ContentValues contentValues=new ContentValues();
                    contentValues.put(Telephony.Sms.ADDRESS, addresses.get(i));
                    contentValues.put(Telephony.Sms.BODY, message);
                    contentValues.put(Telephony.Sms.DATE, String.valueOf(System.currentTimeMillis()));
                    contentValues.put(Telephony.Sms.THREAD_ID, threadID);
                    contentValues.put(Telephony.Sms.STATUS, "32");
                    contentValues.put(Telephony.Sms.READ, Constants.MESSAGE_READ_TRUE);
                    contentValues.put(Telephony.Sms.SEEN, Constants.MESSAGE_SEEN_TRUE);
                    // Type 4 is the outbox and status 32 is pending in Telephony.Sms. The row is
                    // written before sending so that its _id can travel in the sent and delivered
                    // broadcasts.
                    contentValues.put(Telephony.Sms.TYPE, Constants.MESSAGE_TYPE_OUTBOX);
                    Uri inserted = getContentResolver().insert(Uri.parse("content://sms"), contentValues);

                    Cursor cursor;
                    if(inserted!=null){

                        // The inserted row's own uri is queried to read back its _id.
                        cursor = getContentResolver().query(inserted,new String[]{Telephony.Sms._ID},null, null, null);
                    }else {

                        cursor = this.getContentResolver().query(Uri.parse("content://sms/outbox"), new String[]{Telephony.Sms._ID}, null, null, null);
                    }

                    if (cursor != null && cursor.moveToFirst()) {

                        id = cursor.getInt(0);
                    }
                    if (cursor != null) {

                        cursor.close();
                    }

                    Log.e("TEST ID",getPackageName()+".SMS_SENT");
                    Log.e("TEST ID",getPackageName()+".SMS_DELIVERED");

                    Intent intentSent = new Intent("com.receiver.tsua.SMS_SENT");
                    intentSent.putExtra("smsID", id);
                    // Request code id+i gives each recipient its own PendingIntent, for example
                    // 500 and then 501. With FLAG_UPDATE_CURRENT a repeated code would overwrite
                    // the earlier smsID extra. The sent and delivered intents share the code but
                    // differ in action, so they stay separate.
                    final PendingIntent sentPI = PendingIntent.getBroadcast(this, id+i, intentSent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Intent intentDelivered = new Intent("com.receiver.tsua.SMS_DELIVERED");
                    intentDelivered.putExtra("smsID",id);
                    final PendingIntent deliveredPI = PendingIntent.getBroadcast(this, id+i, intentDelivered, PendingIntent.FLAG_UPDATE_CURRENT);

                    SmsManager smsManager=SmsManager.getDefault();

                    // Messages that do not fit one SMS are split by SmsManager. Only one sent intent
                    // and one delivered intent are supplied, for the whole list of parts.
                    ArrayList<String> parts = smsManager.divideMessage(message);
                    if(parts.size()>1){

                        ArrayList<PendingIntent> pendingIntentsSent = new ArrayList<>();
                        pendingIntentsSent.add(sentPI);

                        ArrayList<PendingIntent> pendingIntentsDelivered = new ArrayList<>();
                        pendingIntentsDelivered.add(deliveredPI);

                        smsManager.sendMultipartTextMessage(addresses.get(i), null, parts, pendingIntentsSent,pendingIntentsDelivered);
                    }else {

                        smsManager.sendTextMessage(addresses.get(i), null, message, sentPI, deliveredPI);
                    }

                    // From Android O on, ServiceReceiver is started as a foreground service after
                    // each recipient's send.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                        startForegroundService(new Intent(this, ServiceReceiver.class));
                    }
                }

                Log.e("RECEIVER","MESSAGE SENT");

                // Only written in this class: other screens can read REFRESH_DATABASE/SHOULD to
                // know the message store changed.
                getSharedPreferences("REFRESH_DATABASE",Context.MODE_PRIVATE).edit().putBoolean("SHOULD",true).apply();

                //clear draft
                try {

                    getContentResolver().delete(Uri.parse("content://sms/"+getDraft(threadID).getId()),null,null);
                }catch (Exception e){

                    Log.e("EXCEPTION","CAN'T DELETE DRAFT");
                }

                // Reloads now unless delayed sending is on with a positive delay. In that case the
                // worker's UI post reloads after the send.
                if(!getSharedPreferences("GENERAL", Context.MODE_PRIVATE).getBoolean("DELAYED_ENABLE", false)){

                    RefreshDatabase();
                }else if(getSharedPreferences("DELAY_SMS",Context.MODE_PRIVATE).getInt("VALUE",0)<=0){

                    RefreshDatabase();
                }
            }else{

                Toast.makeText(this,getString(R.string.invalid_contact_id),Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){

            try {
                Toast.makeText(this,getString(R.string.failed_to_send_sms),Toast.LENGTH_SHORT).show();
            }catch (RuntimeException exception){

                exception.printStackTrace();
            }
        }
    }

    /**
     * Re-runs the thread query. A non-empty result replaces the adapter cursor. An empty result
     * removes the thread's drafts and closes the screen, unless an edit or resend emptied it. A
     * null cursor changes nothing.
     */
    private void RefreshDatabase(){

        Uri uri = Uri.parse("content://sms");
        String[] projections = new String[]{Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE,Telephony.Sms.TYPE, Telephony.Sms.STATUS, Telephony.Sms.DATE_SENT};

        String selection = Telephony.Sms.THREAD_ID + "='" + threadID +"' AND "+Telephony.Sms.TYPE+" != 3";

        Cursor cursor = getContentResolver().query(uri, projections, selection, null, Telephony.Sms.DATE + " asc");

        if(cursor!=null&&cursor.getCount()>0){

            singleConversationAdapter.changeCursor(cursor);
            dialogClicked=false;
            // deleteSMS holds the scroll position for one reload only, then is cleared.
            if(deleteSMS){

                deleteSMS=false;
            }else {

                recyclerView.scrollToPosition(cursor.getCount()-1);
            }
        }else if(cursor!=null&&cursor.getCount()==0){

            // The adapter takes the empty cursor, so rows deleted by edit or resend leave the list.
            if(singleConversationAdapter!=null){

                singleConversationAdapter.changeCursor(cursor);
            }else{

                cursor.close();
            }
            //clear draft for empty conversation
            getContentResolver().delete(Uri.parse("content://sms"), Telephony.Sms.THREAD_ID + "='" + threadID + "' AND " + Telephony.Sms.TYPE + " = 3", null);

            // Edit and resend set dialogClicked so the screen stays open even when the message
            // they removed was the last one. Edit then shows its text in the editor, and resend's
            // new row arrives with a later reload.
            if(!dialogClicked){

                finish();
            }
            dialogClicked=false;
        }
    }

    /**
     * Returns id -1 and an empty body unless the app is the default SMS app and the thread has a
     * type-3 row. When there are several draft rows, the first one returned is used.
     */
    public DraftSms getDraft(long threadID){

        String body="";
        int _id=-1;

        if(isDefaultApp()){

            Cursor cursor=getContentResolver().query(Uri.parse("content://sms/draft"), new String[]{"_id, body"}, Telephony.Sms.THREAD_ID + "='" + threadID + "' AND " + Telephony.Sms.TYPE + " = 3", null, null);
            if(cursor!=null&&cursor.moveToFirst()){

                _id=cursor.getInt(cursor.getColumnIndex("_id"));
                body=cursor.getString(cursor.getColumnIndex("body"));
            }
            if(cursor!=null){

                cursor.close();
            }
        }

        return new DraftSms(_id,body);
    }

    @Override
    public void onBackPressed() {

        if(isDefaultApp()){

            DraftSms draftSms=getDraft(threadID);

            if(etxMessage.getText().toString().trim().length()!=0) {

                Log.e("DRAFT", "TRYING TO SAVE NEW DRAFT");

                if (draftSms.getBody().length() == 0) {

                    Log.e("DRAFT", "NO DRAFT SAVED BEFORE");

                    String allAddresses = "";

                    // A group draft joins the numbers with a space after each one, for example
                    // ["111","222"] gives "111 222 ".
                    if (addresses.size() > 1) {

                        for (String s : addresses) {
                            allAddresses += (s + " ");
                        }
                    } else {

                        allAddresses = addresses.get(0);
                    }

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(Telephony.Sms.ADDRESS, allAddresses);
                    contentValues.put(Telephony.Sms.BODY, etxMessage.getText().toString());
                    contentValues.put(Telephony.Sms.DATE, String.valueOf(System.currentTimeMillis()));
                    contentValues.put(Telephony.Sms.TYPE, Constants.MESSAGE_TYPE_DRAFT);
                    contentValues.put(Telephony.Sms.READ, Constants.MESSAGE_READ_TRUE);
                    contentValues.put(Telephony.Sms.THREAD_ID, threadID);

                    getContentResolver().insert(Uri.parse("content://sms/draft"), contentValues);
                } else if (!draftSms.getBody().equals(etxMessage.getText().toString())) {

                    Log.e("DRAFT", "UPDATE EXISTING DRAFT");

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(Telephony.Sms.BODY, etxMessage.getText().toString());
                    // The update is limited to both this thread and the draft's id, so other rows
                    // of the draft box are not touched.
                    getContentResolver().update(Uri.parse("content://sms/draft"),contentValues,Telephony.Sms.THREAD_ID+" = '"+threadID+"' AND "+Telephony.Sms._ID+" = '"+draftSms.getId()+"'",null);
                } else {

                    Log.e("DRAFT", "NO NEED TO UPDATE EXISTING DRAFT");
                }
            }else {

                try {
                    if(draftSms.getId()!=-1){

                        Log.e("DRAFT", "NO DRAFT TO SAVE: "+getContentResolver().delete(Uri.parse("content://sms/" + draftSms.getId()),null,null));
                    }
                }catch (Exception e){

                    Log.e("EXCEPTION","CAN'T DELETE DRAFT ON BACK PRESSED");
                }
            }
        }

        // Marks the app as not visible before closing; onResume sets it visible again.
        AppState.getInstance().SetVisible(false);
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        AppState.getInstance().SetVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(!isDefaultApp()){

            finish();
        }

        ObservableObject.getInstance().addObserver(this);
        AppState.getInstance().SetVisible(true);

        if(getSharedPreferences("BG_POSITION",Context.MODE_PRIVATE).getInt("POSITION"+threadID,-1)!=-1){

            // The per-thread position is compared again with the value in use, so the bitmap is
            // decoded only when the choice really changed.
            if(position!=getSharedPreferences("BG_POSITION",Context.MODE_PRIVATE).getInt("POSITION"+threadID,0)){

                position=getSharedPreferences("BG_POSITION",Context.MODE_PRIVATE).getInt("POSITION"+threadID,0);
                PrepareBitmaps(position);
                relativeBG.setBackground(new BitmapDrawable(getResources(),bitmapFull));
            }
        }else {

            if(position!=getSharedPreferences("BG_POSITION",Context.MODE_PRIVATE).getInt("POSITION",0)){

                position=getSharedPreferences("BG_POSITION",Context.MODE_PRIVATE).getInt("POSITION",0);
                PrepareBitmaps(position);
                relativeBG.setBackground(new BitmapDrawable(getResources(),bitmapFull));
            }
        }
    }

    /**
     * Rebuilds bitmapFull for the new background. If a cut already exists, it is recut at the same
     * size from the bottom of the new bitmap, so the keyboard-open background stays aligned. For
     * example, with a full height of 1920 and a cut height of 1100, the cut starts at y 820.
     */
    private void PrepareBitmaps(int position){

        bitmapFull= BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg_" + position, "drawable", getPackageName()));
        bitmapFull=Bitmap.createScaledBitmap(bitmapFull,displayMetrics.widthPixels,displayMetrics.heightPixels,true);
        if(bitmapCut!=null){
            bitmapCut=Bitmap.createBitmap(bitmapFull,0,bitmapFull.getHeight()-bitmapCut.getHeight(),bitmapCut.getWidth(),bitmapCut.getHeight());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ObservableObject.getInstance().deleteObserver(this);
        if(relativeBG!=null){

            relativeBG.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
        if(singleConversationAdapter!=null){

            singleConversationAdapter.DestroyBitmap();
        }
        if(mProgressDialog!=null){

            mProgressDialog.dismiss();
            mProgressDialog=null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Store updates are taken only while the screen is in the foreground; onResume registers
        // again.
        ObservableObject.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {

        Uri uri = Uri.parse("content://sms");
        String[] projections = new String[]{Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE,Telephony.Sms.TYPE, Telephony.Sms.STATUS, Telephony.Sms.DATE_SENT};

        String selection = Telephony.Sms.THREAD_ID + "='" + threadID +"' AND "+Telephony.Sms.TYPE+" != 3";

        Cursor cursor = getContentResolver().query(uri, projections, selection, null, Telephony.Sms.DATE + " asc");

        if(cursor!=null&&cursor.getCount()>0){

            singleConversationAdapter.changeCursor(cursor);
            recyclerView.scrollToPosition(cursor.getCount()-1);

            cursor.moveToLast();
            final int smsID=cursor.getInt(cursor.getColumnIndex("_id"));

            final ContentValues values = new ContentValues();
            values.put(Telephony.Sms.READ, Constants.MESSAGE_READ_TRUE);
            values.put(Telephony.Sms.SEEN, Constants.MESSAGE_SEEN_TRUE);

            // The read and seen update runs off the UI thread; its values and id are final copies
            // taken from the cursor before the thread starts.
            Thread thread=new Thread(new Runnable() {
                @Override
                public void run() {

                    getContentResolver().update(Uri.parse("content://sms"), values, "_id=" + smsID, null);
                }
            });
            thread.start();
        }else {

            if(cursor!=null){

                cursor.close();
            }
            RefreshDatabase();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==BLOCK_LIST_REQUEST_CODE&&resultCode==BLOCK_LIST_RESULT_CODE){

            String current=getSharedPreferences("BLOCKED THREADS",Context.MODE_PRIVATE).getString("IDs","");
            String updated=current+threadID+"#";
            getSharedPreferences("BLOCKED THREADS",Context.MODE_PRIVATE).edit().putString("IDs",updated).apply();

            onBackPressed();
        }

        // An avatar or bubble change gives one adapter rebuild; a typeface change reloads the font
        // and rebuilds again with it.
        if(getSharedPreferences("AVATAR_IMAGE",Context.MODE_PRIVATE).getBoolean("CHANGED",false)){

            Log.e("AVATAR IMAGE","CHANGED");
            ResetAdapter();
        }else if(getSharedPreferences("BUBBLE",Context.MODE_PRIVATE).getBoolean("CHANGED",false)){

            Log.e("BUBBLE","CHANGED");
            ResetAdapter();
        }

        if(getSharedPreferences("TYPEFACE",Context.MODE_PRIVATE).getBoolean("CHANGED",false)){

            Log.e("TYPEFACE","CHANGED");

            // Same fallback as in InitAll: the per-thread font number is used when set, otherwise
            // the global one.
            if(getSharedPreferences("FONT_APP",Context.MODE_PRIVATE).getInt("FONT"+threadID,-1)==-1){

                typeface= Typeface.createFromAsset(getAssets(),getString(getResources().getIdentifier("font"+getSharedPreferences("FONT_APP",Context.MODE_PRIVATE).getInt("FONT",1),"string",getPackageName())));
            }else{

                typeface= Typeface.createFromAsset(getAssets(),getString(getResources().getIdentifier("font"+getSharedPreferences("FONT_APP",Context.MODE_PRIVATE).getInt("FONT"+threadID,1),"string",getPackageName())));
            }

            txtTittle.setTypeface(typeface);
            etxMessage.setTypeface(typeface);
            ResetAdapter();
        }
    }

    /**
     * Re-runs the thread query and puts a fresh adapter on the list, scrolled to the newest
     * message.
     */
    private void ResetAdapter(){

        Uri uri = Uri.parse("content://sms");
        String[] projections = new String[]{Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE,Telephony.Sms.TYPE, Telephony.Sms.STATUS, Telephony.Sms.DATE_SENT};

        String selection = Telephony.Sms.THREAD_ID + "='" + threadID +"' AND "+Telephony.Sms.TYPE+" != 3";

        Cursor cursor = getContentResolver().query(uri, projections, selection, null, Telephony.Sms.DATE + " asc");

        // A new adapter is built rather than swapping the cursor, so that a changed avatar, bubble
        // or typeface is picked up. The old adapter's cursor is closed.
        if(singleConversationAdapter!=null){

            singleConversationAdapter.changeCursor(null);
        }
        singleConversationAdapter=new SingleConversationAdapter(this,cursor,this,threadID,addresses);
        recyclerView.setAdapter(singleConversationAdapter);

        if(cursor!=null){

            recyclerView.scrollToPosition(cursor.getCount()-1);
        }
    }

    ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {
        // Treats the keyboard as open when the hidden height below the visible frame is over 15%
        // of the root view. For example, with a 2000 px root and a visible frame ending at 1200,
        // 800 exceeds 300 and the cut background is shown.
        public void onGlobalLayout(){
            Rect r = new Rect();

            relativeBG.getWindowVisibleDisplayFrame(r);

            int screenHeight = relativeBG.getRootView().getHeight();

            // The keyboard height is the screen height minus the bottom of the visible frame, both
            // in pixels.
            int keypadHeight = displayMetrics.heightPixels-r.bottom;

            Log.e("keyboard","height: "+keypadHeight);

            if(keypadHeight > screenHeight * 0.15){

                if(bitmapCut!=null){

                    relativeBG.setBackground(new BitmapDrawable(getResources(), bitmapCut));
                }else {

                    try {
                        // The cut drops the top keypadHeight rows and keeps the bottom, so the
                        // picture stays anchored to the screen bottom above the keyboard. Its
                        // height is fixed by the first keyboard seen and reused afterwards.
                        bitmapCut = Bitmap.createBitmap(bitmapFull, 0, keypadHeight, bitmapFull.getWidth(), bitmapFull.getHeight()-keypadHeight);
                        relativeBG.setBackground(new BitmapDrawable(getResources(), bitmapCut));
                    } catch (Exception | OutOfMemoryError e){

                        e.printStackTrace();
                    }
                }
            }else {

                // With the keyboard closed, the full screen-sized background is restored.
                if(bitmapFull!=null){

                    relativeBG.setBackground(new BitmapDrawable(getResources(), bitmapFull));
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.imgSend:{

                if(isDefaultApp()){

                    String message=etxMessage.getText().toString();
                    if(!message.equals("")){

                        // An immediate send, either with delayed sending off or with a delay of 0
                        // or less, clears the editor at once. A delayed send leaves the text so it
                        // can be edited during the countdown, and swaps the send button for the
                        // cancel button.
                        if(!getSharedPreferences("GENERAL", Context.MODE_PRIVATE).getBoolean("DELAYED_ENABLE", false)){

                            sendSMS(addresses,message);
                            etxMessage.setText("");
                        }else if(getSharedPreferences("DELAY_SMS",Context.MODE_PRIVATE).getInt("VALUE",0)<=0){

                            sendSMS(addresses,message);
                            etxMessage.setText("");
                        }else {

                            imgSend.setVisibility(View.GONE);
                            imgCancelSMS.setVisibility(View.VISIBLE);

                            sendDelayedSMS(addresses,message);
                        }
                    }else {

                        if(mToast!=null){

                            mToast.cancel();
                        }
                        mToast=Toast.makeText(this,getString(R.string.cant_send_empty_message),Toast.LENGTH_SHORT);
                        mToast.show();
                    }
                }else {

                    // Sending needs the default SMS role; the dialog's OK button asks the system
                    // for it.
                    new DefaultSMSDialog(this,this).show();
                }
                break;
            }
            case R.id.imgCancelSMS:{

                try {
                    // join waits for the worker to end, so no send can start after the cancel
                    // toast; a worker already past its countdown has sent, and no toast is shown.
                    mThread.interrupt();
                    mThread.join();
                    mThread = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A countdown that already finished has sent its message, so the cancel toast is
                // shown only when it had not.
                if(!delayedSMSSent){

                    if(mToast!=null){

                        mToast.cancel();
                    }
                    mToast=Toast.makeText(this,getString(R.string.sending_canceled),Toast.LENGTH_SHORT);
                    mToast.show();
                }

                // The send bar and countdown bar are reset here because an interrupted worker
                // skips its own reset.
                imgSend.setVisibility(View.VISIBLE);
                imgCancelSMS.setVisibility(View.GONE);

                progressBarSeconds.setProgress(1);
                progressBarSeconds.setVisibility(View.GONE);
                break;
            }
            case R.id.imgSettings:{

                final PopupMenu popupMenu=new PopupMenu(this,v);
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.getMenuInflater().inflate(R.menu.single_conversation_menu,popupMenu.getMenu());

                Menu menu=popupMenu.getMenu();
                for(int i=0;i<menu.size();i++){

                    applyFontToMenuItem(menu.getItem(i));
                }

                popupMenu.show();
                break;
            }
            case R.id.imgNotificationMute:{

                // Toggles the per-thread mute flag, keyed by the thread id as text. apply()
                // updates the in-memory preferences at once, so the read that follows already sees
                // the new value for the icon.
                boolean muted=getSharedPreferences("NOTIFICATION_MUTE_PREF",Context.MODE_PRIVATE).getBoolean(String.valueOf(threadID),false);
                getSharedPreferences("NOTIFICATION_MUTE_PREF",Context.MODE_PRIVATE).edit().putBoolean(String.valueOf(threadID),!muted).apply();

                if(getSharedPreferences("NOTIFICATION_MUTE_PREF",Context.MODE_PRIVATE).getBoolean(String.valueOf(threadID),false)){

                    imgNotificationMute.setImageResource(R.drawable.btn_notification_mute);
                }else {

                    imgNotificationMute.setImageResource(R.drawable.btn_notification);
                }
                break;
            }
            case R.id.imgBack:{

                onBackPressed();
                break;
            }
        }
    }

    private boolean isDefaultApp(){

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                String packageName = getPackageName();
                String currentDef = Telephony.Sms.getDefaultSmsPackage(this);
                return currentDef.equals(packageName);
            }catch (Exception e){

                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public void onRecyclerClickListener(View view, long threadId, String numbers, String name) {}

    /**
     * Set by edit and resend so that an empty reload does not close the screen; each reload that
     * gets a cursor clears it.
     */
    boolean dialogClicked=false;

    @Override
    public void onRecyclerLongClickListener(int id, String body) {

        new MessageOptionDialog(this,this,(int)threadID).show();
        this.smsIdDialog=id;
        this.smsBodyDialog=body;
    }

    @Override
    public void onResendItemClickListener(int id, String body) {

        new ResendSMSDialog(this,this,(int)threadID).show();
        this.smsIdDialog=id;
        this.smsBodyDialog=body;
    }

    @Override
    public void onDialogItemClick(int id) {
        switch (id){

            case R.id.btnDialogViewDetails:{

                if(isDefaultApp()){

                    new MessageDetailsDialog(this,(int)threadID,smsIdDialog).show();
                }else {

                    new DefaultSMSDialog(this,this).show();
                }
                break;
            }
            // Confirmation from the delete-conversation dialog. The whole thread is removed on a
            // background task.
            case R.id.btnDialogUniversalYes:{

                if(isDefaultApp()){

                    new AsyncDeleteHelper().execute();
                }else {

                    new DefaultSMSDialog(this,this).show();
                }
                break;
            }
            case R.id.btnDialogDelete:
            case R.id.btnDeleteSMS:{

                if(isDefaultApp()){

                    if(smsIdDialog!=-1){

                        // The delete matches both thread id and message id, so a stale id from
                        // another thread removes nothing.
                        getContentResolver().delete(Uri.parse("content://sms"),Telephony.Sms.THREAD_ID+" = '"+threadID+"' AND "+Telephony.Sms._ID+"='"+smsIdDialog+"'",null);
                    }
                    deleteSMS=true;
                    RefreshDatabase();
                }else {

                    new DefaultSMSDialog(this,this).show();
                }
                break;
            }
            case R.id.btnDialogCopyText:{

                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("text label",smsBodyDialog));
                break;
            }
            case R.id.btnDialogForward:{

                Intent intent=new Intent(this,NewSMSActivity.class);
                intent.putExtra("smsBody",smsBodyDialog);
                startActivity(intent);
                break;
            }
            case R.id.btnEditSMS:{

                if(isDefaultApp()){

                    dialogClicked=true;

                    if(smsIdDialog!=-1){

                        getContentResolver().delete(Uri.parse("content://sms"),Telephony.Sms.THREAD_ID+" = '"+threadID+"' AND "+Telephony.Sms._ID+"='"+smsIdDialog+"'",null);
                    }
                    RefreshDatabase();
                    if(smsBodyDialog.length()>0){

                        etxMessage.setText(smsBodyDialog);
                    }
                }else {

                    new DefaultSMSDialog(this,this).show();
                }
                break;
            }
            case R.id.btnResendSMS:{

                if(isDefaultApp()){

                    dialogClicked=true;

                    if(smsIdDialog!=-1){

                        getContentResolver().delete(Uri.parse("content://sms"),Telephony.Sms.THREAD_ID+" = '"+threadID+"' AND "+Telephony.Sms._ID+"='"+smsIdDialog+"'",null);

                        if(smsBodyDialog.length()>0){

                            sendSMS(addresses,smsBodyDialog);
                        }
                    }
                    RefreshDatabase();
                }else {

                    new DefaultSMSDialog(this,this).show();
                }
                break;
            }
            case R.id.btnDialogDefaultSMSOK:{

                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){

                    Intent intent=new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,getPackageName());
                    startActivityForResult(intent, REQUEST_CODE_READ_DATABASE);
                }
                break;
            }
        }
    }

    /**
     * Deletes the whole thread off the UI thread while the progress dialog blocks input, then
     * leaves through onBackPressed, which still runs its draft handling.
     */
    private class AsyncDeleteHelper extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(mProgressDialog!=null){

                mProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // The mms-sms conversations uri with the thread id removes every message of that
                // thread in one call; a failure toast is posted to the UI thread.
                getContentResolver().delete(Uri.parse("content://mms-sms/conversations/"+threadID),null,null);
            }catch (Exception e){

                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(SingleConversationActivity.this,getString(R.string.failed_to_delete_conversation),Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The dialog is dismissed before leaving; onDestroy also dismisses it and clears the
            // field.
            if(mProgressDialog!=null){

                mProgressDialog.dismiss();
            }

            onBackPressed();
        }
    }
}
