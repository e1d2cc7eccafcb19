package com.caltetix.smsapplication;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

import java.time.Duration;

import telephony.TelephonyProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a phone does it: default SMS app, granted permissions, the SMS provider.
 */
public class Host {
    public static void setUp(boolean defaultApp) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(defaultApp ? app.getPackageName() : "com.android.messaging");
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ProviderInfo providerInfo = new ProviderInfo();
        providerInfo.authority = "sms;mms-sms";
        Robolectric.buildContentProvider(TelephonyProvider.class).create(providerInfo);
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * The texts of the views shown, one a line.
     */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
