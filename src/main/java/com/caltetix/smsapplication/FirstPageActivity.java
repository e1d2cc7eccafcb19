/*
 * Splash screen that shows a loading spinner while a start interstitial and a native ad load, then
 * reveals either a prompt to become the default SMS app or a Start button that opens
 * ConversationsActivity. A ten-second timer ticking each second works with the ad manager's
 * interstitialLoaded callback to decide when to try the interstitial. The interstitial is never
 * shown in the first three seconds, and a load result arriving then is only recorded in
 * startIsLoaded. After that a loaded ad is shown, and if the timer is still running at ten seconds
 * the ad is tried once more. Paths that give up reveal the same UI and cancel the timer, and
 * interstitialClosed does the same after a shown ad; the timer pauses and resumes with the
 * activity.
 */
package com.caltetix.smsapplication;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.caltetix.smsapplication.helper.CountDownTimer;
import com.caltetix.smsapplication.helper.ThaliaAdManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ConcurrentModificationException;
import java.util.List;

public class FirstPageActivity extends Activity implements ThaliaAdManager.OnInterstitialClosed, ThaliaAdManager.NativeListenerInterface, ThaliaAdManager.OnInterstitialLoaded {
    Button btnStartApp;
    RelativeLayout relativeDefaultAppHolder;
    RelativeLayout relativeHolder, NativeHolder;
    RelativeLayout relativeBtnStartHolder;
    AVLoadingIndicatorView avi;
    /**
     * Created by initLoading and set to null once the splash UI is revealed, so later callbacks
     * skip cancelling it.
     */
    CountDownTimer mCountDownTimer = null;
    /**
     * minTimePassed turns true once three seconds have elapsed. showAppStart turns false once the
     * splash has shown or given up on the interstitial, so a late load no longer shows it.
     * resumeCounter records that onPause paused the timer.
     */
    boolean resumeCounter = false, minTimePassed = false, showAppStart = true;
    /**
     * Interstitial load result seen before three seconds: 0 means none yet, 1 loaded, 2 failed.
     * Timer ticks act on it.
     */
    int startIsLoaded = 0;
    /**
     * Held so it can be destroyed when a newer native ad replaces it.
     */
    UnifiedNativeAd unifiedNativeAd = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fisrt_page);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color_first));
        }
        btnStartApp = findViewById(R.id.btnStartApp);
        btnStartApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity();
            }
        });
        relativeDefaultAppHolder = findViewById(R.id.relativeDefaultAppHolder);
        relativeHolder = findViewById(R.id.relativeHolder);
        relativeBtnStartHolder = findViewById(R.id.relativeBtnStartHolder);
        NativeHolder = findViewById(R.id.relativeNativeHolder);
        avi = findViewById(R.id.avi);
        // Declining the default SMS role behaves like back, leaving the splash.
        findViewById(R.id.btnDefaultSMSNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnDefaultSMSOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system dialog asking to make this package the default SMS app.
                // onActivityResult then checks the actual default state rather than the result
                // code. Below KitKat the button does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
                    startActivityForResult(intent, 123456);
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 notifications need a channel; this one uses the package name as its
            // id and low importance, which posts without sound.
            NotificationChannel mMessagesChannelSMS = new NotificationChannel(getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mMessagesChannelSMS);
            }
        }
        ThaliaAdManager.getInstance().setTestDevice("YOUR_TEST_DEVICE_ID");
        ThaliaAdManager.getInstance().setContext(this, this, this);
        ThaliaAdManager.getInstance().setLogOnOf(true);
        ThaliaAdManager.getInstance().loadNativeAd(this);
        initLoading();
    }

    private void initLoading() {
        showAppStart = true;
        avi = findViewById(R.id.avi);
        // Runs ten seconds, ticking each second. Elapsed time is 10000 minus the remaining
        // milliseconds, so a tick with 7000 ms or less remaining is the first that counts as three
        // seconds passed.
        mCountDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.v("TIMER_TEST", "onTick: " + millisUntilFinished);
                if ((10000 - millisUntilFinished) >= 3000) {
                    minTimePassed = true;
                    // While startIsLoaded is still 0, ticks past three seconds do nothing, and the
                    // wait goes on until interstitialLoaded or onFinish. With a loaded ad,
                    // showStartInterstitial returning false means nothing was shown, so the UI is
                    // revealed now; returning true leaves the reveal to interstitialClosed.
                    if (startIsLoaded == 1) {
                        avi.hide();
                        showAppStart = false;
                        if (!ThaliaAdManager.getInstance().showStartInterstitial(FirstPageActivity.this)) {
                            avi.hide();
                            relativeHolder.setVisibility(View.VISIBLE);
                            // A non-default app sees the default-SMS prompt instead of the Start
                            // button; a default one sees only the Start button. Every reveal path
                            // repeats this choice.
                            if (!isDefaultApp()) {
                                relativeDefaultAppHolder.setVisibility(View.VISIBLE);
                                relativeBtnStartHolder.setVisibility(View.GONE);
                            } else {
                                relativeDefaultAppHolder.setVisibility(View.GONE);
                                relativeBtnStartHolder.setVisibility(View.VISIBLE);
                            }
                            // Cancelling and nulling stops further ticks and makes later reveal
                            // paths skip the timer.
                            if (mCountDownTimer != null) {
                                mCountDownTimer.cancel();
                                mCountDownTimer = null;
                            }
                        }
                    } else if (startIsLoaded == 2) {
                        Log.v("TIMER_TEST", "onTick: not loaded > 3 sec");
                        avi.hide();
                        relativeHolder.setVisibility(View.VISIBLE);
                        if (!isDefaultApp()) {
                            relativeDefaultAppHolder.setVisibility(View.VISIBLE);
                            relativeBtnStartHolder.setVisibility(View.GONE);
                        } else {
                            relativeDefaultAppHolder.setVisibility(View.GONE);
                            relativeBtnStartHolder.setVisibility(View.VISIBLE);
                        }
                        if (mCountDownTimer != null) {
                            mCountDownTimer.cancel();
                            mCountDownTimer = null;
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                Log.v("TIMER_TEST", "counter finished");
                avi.hide();
                showAppStart = false;
                if (!ThaliaAdManager.getInstance().showStartInterstitial(FirstPageActivity.this)) {
                    avi.hide();
                    relativeHolder.setVisibility(View.VISIBLE);
                    if (!isDefaultApp()) {
                        relativeDefaultAppHolder.setVisibility(View.VISIBLE);
                        relativeBtnStartHolder.setVisibility(View.GONE);
                    } else {
                        relativeDefaultAppHolder.setVisibility(View.GONE);
                        relativeBtnStartHolder.setVisibility(View.VISIBLE);
                    }
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                        mCountDownTimer = null;
                    }
                }
            }
        };
        mCountDownTimer.start();
    }

    /**
     * True only when, on KitKat and later, the system's default SMS package equals this package;
     * older versions and any exception during the lookup give false.
     */
    private boolean isDefaultApp() {
        boolean isDefault = false;
        try {
            String defaultPackage = getPackageName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                isDefault = Telephony.Sms.getDefaultSmsPackage(this).equals(defaultPackage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDefault;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses instead of cancelling, so the splash wait continues from where it stopped when
        // the activity returns.
        if (mCountDownTimer != null) {
            mCountDownTimer.pause();
            resumeCounter = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The native ad is released with the splash.
        if (unifiedNativeAd != null) {
            unifiedNativeAd.destroy();
        }
    }

    @Override
    protected void onResume() {
        // resumeCounter is never reset, so every resume after the first pause resumes the timer.
        // If resuming throws ConcurrentModificationException, the splash closes.
        try {
            super.onResume();
            if (mCountDownTimer != null) {
                if (resumeCounter) {
                    mCountDownTimer.resume();
                }
            }
        } catch (ConcurrentModificationException e) {
            finish();
        }
    }

    /**
     * Called after a shown start interstitial is dismissed; reveals the same UI as the timer
     * paths, whatever the requestCode.
     */
    @Override
    public void interstitialClosed(int requestCode) {
        avi.hide();
        relativeHolder.setVisibility(View.VISIBLE);
        if (!isDefaultApp()) {
            relativeDefaultAppHolder.setVisibility(View.VISIBLE);
            relativeBtnStartHolder.setVisibility(View.GONE);
        } else {
            relativeDefaultAppHolder.setVisibility(View.GONE);
            relativeBtnStartHolder.setVisibility(View.VISIBLE);
        }

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * finish removes the splash, so back from the conversations list does not return here.
     */
    private void StartActivity() {
        startActivity(new Intent(FirstPageActivity.this, ConversationsActivity.class));
        finish();
    }

    @Override
    public void nativeLoaded(UnifiedNativeAd unifiedNativeAd) {
        // The previous ad is destroyed before its reference is replaced.
        if (this.unifiedNativeAd != null) {
            this.unifiedNativeAd.destroy();
        }
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_app_install, null);
        this.unifiedNativeAd = unifiedNativeAd;
        // If populating throws, the exception is only printed and the holder keeps its earlier
        // content.
        try {
            populateNativeAppInstallAdView(this.unifiedNativeAd, adView);
            if (NativeHolder != null) {
                NativeHolder.removeAllViews();
                NativeHolder.addView(adView);
                NativeHolder.setVisibility(View.VISIBLE);
                Log.e("NATIVE", "ADDED!");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the media view for video ads and the first listed image otherwise, hiding the unused
     * view, then fills in the headline, body and call-to-action text.
     */
    private void populateNativeAppInstallAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView tempMediaView = adView.findViewById(R.id.mediaView);
        ImageView imageView = adView.findViewById(R.id.imgMainImage);

        if (vc.hasVideoContent()) {
            adView.setMediaView(tempMediaView);
            imageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(imageView);
            tempMediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAd.getImages();
            imageView.setImageDrawable(images.get(0).getDrawable());
        }
        adView.setHeadlineView(adView.findViewById(R.id.txtTittle));
        adView.setBodyView(adView.findViewById(R.id.txtBody));
        adView.setCallToActionView(adView.findViewById(R.id.btnCTA));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // setNativeAd comes last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isDefaultApp()) {
            StartActivity();
        }
    }

    @Override
    public void interstitialLoaded(boolean isLoaded) {
        Log.v("TIMER_TEST", "interstitialLoaded " + isLoaded);
        if (minTimePassed) {
            if (isLoaded && showAppStart) {
                Log.v("TIMER_TEST", "interstitialLoaded 3sec show ad");
                ThaliaAdManager.getInstance().showStartInterstitial(this);
            } else {
                Log.v("TIMER_TEST", "interstitialLoaded 3sec don't show ad");
                showAppStart = false;
                avi.hide();
                relativeHolder.setVisibility(View.VISIBLE);
                if (!isDefaultApp()) {
                    relativeDefaultAppHolder.setVisibility(View.VISIBLE);
                    relativeBtnStartHolder.setVisibility(View.GONE);
                } else {
                    relativeDefaultAppHolder.setVisibility(View.GONE);
                    relativeBtnStartHolder.setVisibility(View.VISIBLE);
                }
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
            }
        } else {
            Log.v("TIMER_TEST", "interstitialLoaded < 3sec");
            if (isLoaded) {
                startIsLoaded = 1;
            } else {
                startIsLoaded = 2;
            }
        }
    }

}
