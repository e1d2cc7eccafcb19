/*
 * Composes and sends a new SMS, acting as the device's default SMS app. onCreate checks
 * permissions and calls InitAll, which sets up the views, the screen-sized background bitmap, the
 * recipient chips field and the text watchers. The send click collects the chip addresses, removes
 * duplicates and resolves a thread id and a display name into fields. It then calls sendSMS either
 * at once or from a countdown worker thread started by sendDelayedSMS, which the cancel button can
 * interrupt. sendSMS stores and sends each message, then opens the conversation screen and closes
 * this one; meanwhile a layout listener swaps the background between a full and a cropped bitmap
 * as the keyboard opens and closes.
 */
package com.caltetix.smsapplication;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ex.chips.BaseRecipientAdapter;
import com.android.ex.chips.RecipientEditTextView;
import com.android.ex.chips.recipientchip.DrawableRecipientChip;
import com.caltetix.smsapplication.dialogs.DefaultSMSDialog;
import com.caltetix.smsapplication.helper.AppState;
import com.caltetix.smsapplication.helper.Constants;
import com.caltetix.smsapplication.helper.Contact;
import com.caltetix.smsapplication.helper.ContactList;
import com.caltetix.smsapplication.helper.PhoneNumberUtils;
import com.caltetix.smsapplication.helper.ThreadHelper;
import com.caltetix.smsapplication.interfaces.OnDialogClickInterface;
import com.caltetix.smsapplication.services.ServiceReceiver;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Also handles the OK button of the default-SMS dialog through OnDialogClickInterface.
 */
public class NewSMSActivity extends Activity implements OnDialogClickInterface {

    /**
     * Request code passed with the change-default-SMS-app intent in onDialogItemClick.
     */
    private static final int REQUEST_CODE_READ_DATABASE = 123456;
    DisplayMetrics displayMetrics;
    RelativeLayout relativeBG;

    /**
     * Background scaled to the exact screen size in pixels; bitmapCut is its lower part, built the
     * first time the keyboard opens and reused after that.
     */
    Bitmap bitmapFull = null;
    Bitmap bitmapCut = null;

    /**
     * Index of the background drawable "bg_<position>" read from the BG_POSITION preferences;
     * onResume compares it with the stored value to detect a change.
     */
    int position = 0;

    EditText etxMessage;
    ImageView imgSend, imgCancel;

    ProgressBar progressBarSeconds;

    RecipientEditTextView phoneRetv;

    TextView txtCounter;

    /**
     * -1 means no thread was resolved. Each send click sets it, and sendSMS writes it into every
     * stored row and passes it to the conversation screen.
     */
    long threadId = -1;

    /**
     * Display name handed to the conversation screen, set by the send click before any sending
     * starts.
     */
    String fullName = "";

    /**
     * Set by the recipient watcher: true when the last edit made the recipient text shorter than
     * before.
     */
    private boolean mBackSpace;
    private int mPreviousLength;

    /**
     * Runs on every layout pass and treats a gap between the screen bottom and the visible frame
     * larger than 15% of the root height as an open keyboard. Example: heightPixels 1920 and
     * r.bottom 1100 give height 820, which is above 288. The crop then keeps rows 820 to 1919 of
     * the 1920-row bitmap, a 1100-row image matching the visible area.
     */
    ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = () -> {
        Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        relativeBG.getWindowVisibleDisplayFrame(r);

        final int screenHeight = relativeBG.getRootView().getHeight();

        int height = displayMetrics.heightPixels - r.bottom;
        Log.e("keyboard", "height: " + height);
        if (height > screenHeight * 0.15) {
            // The crop is computed only once, so a later keyboard of a different height reuses the
            // first crop.
            if (bitmapCut != null) {
                relativeBG.setBackground(new BitmapDrawable(getResources(), bitmapCut));
            } else {
                try {
                    bitmapCut = Bitmap.createBitmap(bitmapFull, 0, height, bitmapFull.getWidth(), bitmapFull.getHeight() - height);
                    relativeBG.setBackground(new BitmapDrawable(getResources(), bitmapCut));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Keyboard closed or small: show the uncropped bitmap again.
            if (bitmapFull != null) {
                relativeBG.setBackground(new BitmapDrawable(getResources(), bitmapFull));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sms);

        Contact.init(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                InitAll();
            } else {
                finish();
            }
        } else {
            InitAll();
        }
    }

    /**
     * Initialize all elements
     */
    private void InitAll() {
        try {
            displayMetrics = new DisplayMetrics();
            // The metrics must be read before the bitmap is scaled; the layout listener also reads
            // them.
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            progressBarSeconds = findViewById(R.id.progressBarSeconds);

            // The font asset path comes from a string resource named "font<N>", where N is FONT in
            // the FONT_APP preferences, 1 by default. For example, FONT 3 reads the resource
            // font3.
            Typeface typeface = Typeface.createFromAsset(getAssets(), getString(getResources().getIdentifier("font" + getSharedPreferences("FONT_APP", 0).getInt("FONT", 1), "string", getPackageName())));
            ((TextView) findViewById(R.id.txtTittle)).setTypeface(typeface);

            txtCounter = findViewById(R.id.txtCounter);
            txtCounter.setTypeface(typeface);

            position = getSharedPreferences("BG_POSITION", 0).getInt("POSITION", 0);
            // Scaling to the exact screen pixels keeps the listener's row offsets in line with
            // screen coordinates.
            bitmapFull = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg_" + position, "drawable", getPackageName()));
            bitmapFull = Bitmap.createScaledBitmap(bitmapFull, displayMetrics.widthPixels, displayMetrics.heightPixels, true);

            relativeBG = findViewById(R.id.relativeBG);
            // Registered here and removed in onDestroy.
            relativeBG.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

            // ADJUST_RESIZE shrinks the window above the keyboard, which is what moves the visible
            // frame the listener measures. Resizing does not take effect in fullscreen, so
            // fullscreen is turned off.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
            }

            phoneRetv = findViewById(R.id.phone_retv);
            // Recipients are separated by commas. The adapter looks up phone contacts and also
            // offers numbers that are not mobile.
            phoneRetv.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

            BaseRecipientAdapter adapter = new BaseRecipientAdapter(BaseRecipientAdapter.QUERY_TYPE_PHONE, this);
            adapter.setShowMobileOnly(false);

            phoneRetv.setAdapter(adapter);
            phoneRetv.dismissDropDownOnItemSelected(true);

            try {
                // When started with an sms: URI, the text after "sms:" prefills the recipients.
                // With no data, uri is null and the exception is caught, leaving the field empty.
                Uri uri = getIntent().getData();
                phoneRetv.setText(uri.toString().replace("sms:", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            findViewById(R.id.imgBack).setOnClickListener((View v) -> onBackPressed());

            // Stores the length before each edit so afterTextChanged can tell whether the text
            // became shorter.
            final TextWatcher recipientWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                    mPreviousLength = s.length();
                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mBackSpace = mPreviousLength > s.length();
                }
            };

            phoneRetv.addTextChangedListener(recipientWatcher);

            imgSend = findViewById(R.id.imgSend);
            // Send flow: check default app, gather addresses, resolve the thread and name,
            // validate the message, then send now or after the delay.
            imgSend.setOnClickListener((View v) -> {
                if (isDefaultApp()) {
                    // Kept in fields so that sendSMS builds the conversation intent from the same
                    // list.
                    addresses = getRecipientAddresses();

                    addressesArray = new ArrayList<>();

                    // Empty destinations are dropped.
                    for (String address : addresses) {
                        if (address.length() > 0)
                            addressesArray.add(address);
                    }

                    // Removes duplicates through a HashSet, which does not keep the order. For
                    // example, ["555", "555", "777"] becomes two entries in no set order.
                    HashSet<String> hs = new HashSet<>();
                    hs.addAll(addressesArray);

                    addressesArray.clear();
                    addressesArray.addAll(hs);

                    Log.e("NEW SMS", "ADR: " + addressesArray.toString());

                    if (addressesArray.size() > 0) {
                        // Several recipients use the set-based overload; a single one uses the
                        // address overload.
                        if (addressesArray.size() > 1) {
                            HashSet<String> recipients = new HashSet<>(addressesArray);
                            threadId = ThreadHelper.getOrCreateThreadId(NewSMSActivity.this, recipients);
                        } else {
                            threadId = ThreadHelper.getOrCreateThreadId(NewSMSActivity.this, addressesArray.get(0));
                        }

                        // A thread id of -1 is reported as an invalid contact and nothing is sent.
                        if (threadId != -1) {
                            String[] conversation_projection = {"_id", "date", "message_count", "recipient_ids", "snippet", "snippet_cs", "read", "error", "has_attachment"};
                            // Reads the conversation row for this thread, if one exists, to get
                            // its recipient ids.
                            Cursor checkExistCursor = getContentResolver().query(
                                    Uri.parse("content://mms-sms/conversations?simple=true"), conversation_projection,
                                    "_id = '" + threadId + "'", null, "date desc");

                            // For an existing conversation the name is built from the contacts'
                            // names joined by ", ". Otherwise it is the list's own text, such as
                            // "[555, 777]".
                            if (checkExistCursor != null && checkExistCursor.moveToFirst()) {
                                ContactList recipients = ContactList.getByIds(
                                        checkExistCursor.getString(checkExistCursor.getColumnIndex("recipient_ids")), false);
                                fullName = recipients.formatNames(", ");
                                checkExistCursor.close();
                            } else {
                                fullName = addressesArray.toString();
                                if (checkExistCursor != null)
                                    checkExistCursor.close();
                            }

                            String smsMessage = etxMessage.getText().toString();

                            // Only an exactly empty message is rejected; text made only of spaces
                            // is sent.
                            if (!smsMessage.equals("")) {
                                // Delay off: send now. Delay on with a value above 0: swap the
                                // send button for cancel and count down. Delay on with 0: send
                                // now. The field is cleared here only for immediate sends; the
                                // worker clears it when it finishes.
                                if (!getSharedPreferences("GENERAL", 0).getBoolean("DELAYED_ENABLE", false)) {
                                    sendSMS(addressesArray, smsMessage);

                                    etxMessage.setText("");
                                } else if (getSharedPreferences("DELAY_SMS", 0).getInt("VALUE", 0) > 0) {
                                    imgSend.setVisibility(View.GONE);
                                    imgCancel.setVisibility(View.VISIBLE);

                                    sendDelayedSMS(addressesArray, smsMessage);
                                } else {
                                    sendSMS(addressesArray, smsMessage);

                                    etxMessage.setText("");
                                }
                            } else {
                                Toast.makeText(NewSMSActivity.this, getString(R.string.cant_send_empty_message), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(NewSMSActivity.this, getString(R.string.invalid_contact_id), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NewSMSActivity.this, getString(R.string.please_enter_valid_contact), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Not the default app: the dialog's OK button comes back through
                    // onDialogItemClick.
                    new DefaultSMSDialog(NewSMSActivity.this, NewSMSActivity.this).show();
                }
            });

            imgCancel = findViewById(R.id.imgCancelSMS);
            imgCancel.setOnClickListener((View v) -> {
                try {
                    // Interrupting wakes the worker out of Thread.sleep, so it leaves through its
                    // InterruptedException handler before anything is sent. join waits until it
                    // has ended, and only then is the UI reset. A worker already past its
                    // countdown has sent, and no cancel toast is shown.
                    mThread.interrupt();

                    mThread.join();

                    mThread = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!delayedSMSSent)
                    Toast.makeText(this, getString(R.string.sending_canceled), Toast.LENGTH_SHORT).show();

                imgSend.setVisibility(View.VISIBLE);
                imgCancel.setVisibility(View.GONE);

                // Reset to 1, the same starting value sendDelayedSMS uses.
                progressBarSeconds.setProgress(1);
                progressBarSeconds.setVisibility(View.GONE);
            });

            // The counter watcher is attached before the smsBody extra is applied, so a prefilled
            // message also updates the counter.
            etxMessage = findViewById(R.id.etxNewSMSMessageText);
            etxMessage.addTextChangedListener(mTextWatcher);
            etxMessage.setTypeface(typeface);

            if (getIntent().getStringExtra("smsBody") != null) {
                etxMessage.setText(getIntent().getStringExtra("smsBody"));
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();

            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

            finish();
        }
    }

    /**
     * addressesArray holds the non-empty, deduplicated recipients from the last send click;
     * addresses holds the raw chip values.
     */
    ArrayList<String> addressesArray;
    String[] addresses;

    /**
     * Joins the addresses, each one followed by ", "
     *
     * @param sendTo ArrayList<String>
     * @return String
     */
    private String formatAddresses(ArrayList<String> sendTo) {
        String addresses = "";

        for (String address : sendTo) {
            addresses += address + ", ";
        }

        return addresses;
    }

    /**
     * @return the recipients' numbers without separators
     */
    private String[] getRecipientAddresses() {
        DrawableRecipientChip[] chips = phoneRetv.getRecipients();
        String[] addresses = new String[chips.length];
        for (int i = 0; i < chips.length; i++) {
            addresses[i] = PhoneNumberUtils.stripSeparators(chips[i].getEntry().getDestination());
        }
        return addresses;
    }

    /**
     * @return the current message text, or "" when there is no message field
     */
    private String getSMSMessage() {
        if (etxMessage != null)
            return etxMessage.getText().toString();
        else
            return "";
    }

    /**
     * Countdown worker started by sendDelayedSMS. The cancel button interrupts and joins it, then
     * sets this to null.
     */
    Thread mThread;
    /**
     * Set by the delayed-send worker once its countdown is over and the send can no longer be
     * cancelled.
     */
    volatile boolean delayedSMSSent;

    /**
     * Sends the message after the configured delay, showing the progress meanwhile
     *
     * @param sendTo         ArrayList<String>
     * @param smsMessageBody String
     */
    private void sendDelayedSMS(ArrayList<String> sendTo, String smsMessageBody) {
        progressBarSeconds.setProgress(1);
        progressBarSeconds.setVisibility(View.VISIBLE);

        Toast.makeText(this, getString(R.string.sending_delayed_sms), Toast.LENGTH_SHORT).show();

        int delaySeconds = getSharedPreferences("DELAY_SMS", 0).getInt("VALUE", 0);
        int progress = 100 / delaySeconds;

        delayedSMSSent = false;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("THREAD", "DELAY: " + delaySeconds);
                try {
                    // One one-second sleep per configured second. Progress updates are posted
                    // because views may only be changed on the UI thread.
                    for (int i = 0; i < delaySeconds; i++) {
                        Thread.sleep(1000);

                        progressBarSeconds.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBarSeconds.setProgress(progressBarSeconds.getProgress() + progress);
                            }
                        });
                    }

                    // Set before sending, so a cancel that comes after this point sees true.
                    delayedSMSSent = true;
                    // Rechecks the message text when the countdown ends: if it is now empty, a
                    // toast is shown and nothing is sent; if it was edited, the new text is sent;
                    // otherwise the original body is sent. sendSMS then runs on this worker
                    // thread.
                    if (sendTo != null && sendTo.size() > 0 && smsMessageBody != null && smsMessageBody.length() > 0) {
                        Log.e("THREAD", "SEND SMS");

                        String messageText = getSMSMessage();

                        if (messageText.length() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(NewSMSActivity.this, getString(R.string.cant_send_empty_message), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else if (messageText.length() != 0 && !smsMessageBody.equals(messageText)) {
                            sendSMS(sendTo, messageText);
                        } else {
                            sendSMS(sendTo, smsMessageBody);
                        }
                    }

                    Log.e("THREAD", "FINISH");

                    // Restores the send button and clears the message on the UI thread.
                    imgSend.post(new Runnable() {
                        @Override
                        public void run() {
                            imgSend.setVisibility(View.VISIBLE);
                            imgCancel.setVisibility(View.GONE);

                            imgSend.setImageResource(R.drawable.btn_send);

                            etxMessage.setText("");
                        }
                    });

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
     * @param sendTo         ArrayList<String>
     * @param smsMessageBody String
     */
    private void sendSMS(ArrayList<String> sendTo, String smsMessageBody) {
        // For each recipient, stores an outbox row carrying threadId and reads back its id. It
        // builds sent and delivered broadcasts that carry that id, then sends through SmsManager.
        // After the loop it opens the conversation and closes this screen. An exception stops the
        // remaining recipients. Creating the failure toast can itself throw a RuntimeException
        // when this runs on the worker thread, so that is caught too.
        try {
            int smsID = 0;
            for (int i = 0; i < sendTo.size(); i++) {
                ContentValues mSMSValues = new ContentValues();

                mSMSValues.put(Telephony.Sms.ADDRESS, sendTo.get(i));
                mSMSValues.put(Telephony.Sms.BODY, smsMessageBody);
                mSMSValues.put(Telephony.Sms.DATE, String.valueOf(System.currentTimeMillis()));
                mSMSValues.put(Telephony.Sms.THREAD_ID, threadId);
                mSMSValues.put(Telephony.Sms.READ, Constants.MESSAGE_READ_TRUE);
                mSMSValues.put(Telephony.Sms.SEEN, Constants.MESSAGE_SEEN_TRUE);
                mSMSValues.put("type", Constants.MESSAGE_TYPE_OUTBOX);

                Uri newMessageUri = getContentResolver().insert(Uri.parse("content://sms"), mSMSValues);

                Cursor cursor = null;

                // If the insert returns no URI, the id falls back to the first row of the whole
                // outbox query.
                if (newMessageUri != null)
                    cursor = getContentResolver().query(newMessageUri, new String[]{"_id"}, null, null, null);
                else
                    cursor = getContentResolver().query(Uri.parse("content://sms/outbox"), new String[]{"_id"}, null, null, null);

                // If no id could be read, the id from the previous recipient, or 0 for the first,
                // is used.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        smsID = cursor.getInt(0);
                    }
                    cursor.close();
                }

                Log.e("TEST", getPackageName() + ".SMS_SENT");
                Log.e("TEST", getPackageName() + ".SMS_DELIVERED");

                // The request code smsID + i keeps each recipient's PendingIntent separate, so
                // FLAG_UPDATE_CURRENT does not overwrite another recipient's extras. For example,
                // id 40 at i 0 gives 40, and id 41 at i 1 gives 42. Sent and delivered share the
                // code but differ in action.
                @SuppressLint("UnspecifiedImmutableFlag") PendingIntent sentPI = PendingIntent.getBroadcast(this, smsID + i,
                        new Intent("com.receiver.tsua.SMS_SENT").putExtra("smsID", smsID), PendingIntent.FLAG_UPDATE_CURRENT);

                @SuppressLint("UnspecifiedImmutableFlag") PendingIntent deliveredPI = PendingIntent.getBroadcast(this, smsID + i,
                        new Intent("com.receiver.tsua.SMS_DELIVERED").putExtra("smsID", smsID), PendingIntent.FLAG_UPDATE_CURRENT);

                SmsManager smsman = SmsManager.getDefault();

                // Bodies that do not fit one SMS are split by SmsManager and sent as a
                // multipart message.
                ArrayList<String> parts = smsman.divideMessage(smsMessageBody);
                if (parts.size() > 1) {
                    ArrayList<PendingIntent> sentPIl = new ArrayList<>();
                    sentPIl.add(sentPI);

                    ArrayList<PendingIntent> deliveredPIl = new ArrayList<>();
                    deliveredPIl.add(deliveredPI);

                    smsman.sendMultipartTextMessage(sendTo.get(i), null, parts, sentPIl, deliveredPIl);
                } else {
                    smsman.sendTextMessage(sendTo.get(i), null, smsMessageBody, sentPI, deliveredPI);
                }

                // On Android O and later, ServiceReceiver is started as a foreground service after
                // each recipient's send.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(this, ServiceReceiver.class));
                }
            }

            // Posted to the UI thread because sendSMS may run on the delayed worker. The numbers
            // come from addressesArray, not from sendTo.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(NewSMSActivity.this, SingleConversationActivity.class);
                    intent.putExtra("threadID", threadId);
                    intent.putExtra("numbers", formatAddresses(addressesArray));
                    intent.putExtra("name", fullName);

                    startActivity(intent);
                    finish();
                }
            });
        } catch (Exception e) {
            try {
                Toast.makeText(this, getString(R.string.failed_to_send_sms), Toast.LENGTH_SHORT).show();
            } catch (RuntimeException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Shows how many characters are left before the next SMS boundary of 160, counted in plain
     * characters.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int After) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int Before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            Log.e("MESSAGE LENGTH", "C: " + editable.toString().length());

            if (txtCounter != null) {
                if (editable != null) {
                    int length = editable.toString().length();

                    // Under 150 the counter is hidden. From 150 to 160 it shows what remains; for
                    // example, 155 shows "5".
                    if (length < 150) {
                        txtCounter.setVisibility(View.GONE);
                    } else if (length >= 150 && length <= 160) {
                        txtCounter.setVisibility(View.VISIBLE);
                        txtCounter.setText(String.valueOf(160 - length));
                    } else if (length > 160) {
                        // Past one message the counter shows "remaining in the last part/part
                        // count". For example, 350 characters gives smsCount 2 and rest 30, shown
                        // as "130/3".
                        int smsCount = (length - 1) / 160;

                        // At an exact multiple the last part counts as full: 320 gives smsCount 1
                        // and rest 160, shown as "0/2".
                        int rest = length - (smsCount * 160);

                        txtCounter.setVisibility(View.VISIBLE);
                        txtCounter.setText(String.valueOf((160 - rest) + "/" + (smsCount + 1)));
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            relativeBG.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        AppState.getInstance().SetVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isDefaultApp()) {
            finish();
        }

        AppState.getInstance().SetVisible(true);

        if (position != getSharedPreferences("BG_POSITION", 0).getInt("POSITION", 0)) {
            position = getSharedPreferences("BG_POSITION", 0).getInt("POSITION", 0);

            bitmapFull = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg_" + position, "drawable", getPackageName()));
            bitmapFull = Bitmap.createScaledBitmap(bitmapFull, displayMetrics.widthPixels, displayMetrics.heightPixels, true);

            if (bitmapCut != null) {
                bitmapCut = Bitmap.createBitmap(bitmapFull, 0, 0, bitmapCut.getWidth(), bitmapCut.getHeight());
            }
        }
    }

    /**
     * @return whether this app is the default SMS app
     */
    private boolean isDefaultApp() {
        try {
            final String myPackageName = getPackageName();
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                    Telephony.Sms.getDefaultSmsPackage(NewSMSActivity.this).equals(myPackageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onDialogItemClick(int view) {
        if (view == R.id.btnDialogDefaultSMSOK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final String myPackageName = getPackageName();

                final Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);

                try {
                    startActivityForResult(intent, REQUEST_CODE_READ_DATABASE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
