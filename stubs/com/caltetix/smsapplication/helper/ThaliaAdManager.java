// Stand-in for the maker's ad manager (ad services are not rebuilt here): it has no ads to give.
// Each interstitial load reports "not loaded", each show returns false, no native ad arrives.
package com.caltetix.smsapplication.helper;

import android.app.Activity;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class ThaliaAdManager {
    private static ThaliaAdManager instance;

    public interface OnInterstitialClosed {
        void interstitialClosed(int requestCode);
    }

    public interface NativeListenerInterface {
        void nativeLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public interface OnInterstitialLoaded {
        void interstitialLoaded(boolean isLoaded);
    }

    public static synchronized ThaliaAdManager getInstance() {
        if (instance == null) {
            instance = new ThaliaAdManager();
        }
        return instance;
    }

    public void setTestDevice(String deviceId) {
    }

    /**
     * Starts loading the start interstitial; its result goes to loadedListener.
     */
    public void setContext(Activity activity, NativeListenerInterface nativeListener, OnInterstitialLoaded loadedListener) {
        loadedListener.interstitialLoaded(false);
    }

    public void setLogOnOf(boolean on) {
    }

    public void loadNativeAd(Activity activity) {
    }

    public void LoadAllInterstititials() {
    }

    public boolean showInterstitial(int requestCode, OnInterstitialClosed listener) {
        return false;
    }

    public boolean showStartInterstitial(OnInterstitialClosed listener) {
        return false;
    }

    public boolean showExitInterstitial(int requestCode, OnInterstitialClosed listener) {
        return false;
    }

    public void destroyInstance() {
        instance = null;
    }
}
