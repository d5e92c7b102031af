package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Stand-in for the IronSource ad service, which is not served here. init completes at once; then a
 * rewarded video is available, and showing it plays a stand-in video at once, telling the
 * listener each step. loadInterstitial makes one interstitial ready, which showInterstitial uses
 * up.
 */
public class IronSource {

    private static RewardedVideoListener sRewardedVideoListener;
    private static boolean sInitialized;
    private static boolean sInterstitialReady;
    private static boolean sConsent;

    public static synchronized void setRewardedVideoListener(final RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    public static void init(final Activity activity, final String appKey, final InitializationListener listener) {
        synchronized (IronSource.class) {
            sInitialized = true;
        }
        listener.onInitializationComplete();
    }

    public static synchronized void setConsent(final boolean consent) {
        sConsent = consent;
    }

    public static synchronized boolean isRewardedVideoAvailable() {
        return sInitialized;
    }

    public static void showRewardedVideo() {
        RewardedVideoListener listener;
        synchronized (IronSource.class) {
            listener = sRewardedVideoListener;
        }
        if (listener == null) {
            return;
        }
        Placement placement = new Placement();
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        listener.onRewardedVideoAdEnded();
        listener.onRewardedVideoAdRewarded(placement);
        listener.onRewardedVideoAdClosed();
    }

    public static synchronized void loadInterstitial() {
        sInterstitialReady = sInitialized;
    }

    public static synchronized boolean isInterstitialReady() {
        return sInterstitialReady;
    }

    public static synchronized void showInterstitial() {
        sInterstitialReady = false;
    }
}
