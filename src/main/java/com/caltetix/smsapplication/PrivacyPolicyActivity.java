/*
 * Shows the privacy policy with clickable links and a back arrow, preloads interstitial ads, and
 * sends every back action through the Back interstitial. The screen finishes at once when no ad is
 * shown, or later when the ad manager reports that interstitial closed.
 */
package com.caltetix.smsapplication;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.caltetix.smsapplication.helper.ThaliaAdManager;

public class PrivacyPolicyActivity extends Activity implements ThaliaAdManager.OnInterstitialClosed{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        }

        ((TextView) findViewById(R.id.txtPrivacyPolicyBody)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(R.id.txtPrivacyPolicyLink)).setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A preload failure is only logged, so the screen still opens.
        try{
            ThaliaAdManager.getInstance().LoadAllInterstititials();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // A false result means no ad is shown, so finish now; otherwise interstitialClosed does
        // the finishing.
        if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)) {
            finish();
        }
    }

    @Override
    public void interstitialClosed(int id) {
        if (id == getResources().getInteger(R.integer.Back)) {
            finish();
        }
    }
}
