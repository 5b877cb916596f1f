/*
 * Stand-in for the ECUnion ad SDK (no ad service here). It logs each call, answers on the main
 * thread as the SDK does, and plays a full-screen ad for a while on the main looper before it is
 * dismissed. Only one full-screen ad of an activity is on screen at a time.
 */
package com.ec.union.ad.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAdListener;

public class ECAd {
    private static final String TAG = "ECAd";
    private static final long INTERSTITIAL_PLAY_MS = 6000;
    private static final long VIDEO_PLAY_MS = 15000;

    private static ECAd onScreen;

    private final Activity activity;
    private final IECAdListener listener;
    private final ECAdType type;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean destroyed;

    public ECAd(Activity activity, IECAdListener listener, ECAdType type) {
        this.activity = activity;
        this.listener = listener;
        this.type = type;
    }

    public void loadAd(String posId) {
        log("loadAd " + posId);
        ready = true;
        main.post(listener::onAdReady);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(String posId) {
        log("showAd " + posId);
        if (destroyed) {
            fail(1, "the ad is destroyed");
        } else if (type == ECAdType.BANNER || type == ECAdType.FEED) {
            if (!ready) {
                ready = true;
                main.post(listener::onAdReady);
            }
            main.post(listener::onAdShow);
        } else if (onScreen != null && onScreen.activity == activity) {
            fail(2, onScreen.type + " is on screen");
        } else {
            onScreen = this;
            ready = false;
            main.post(listener::onAdShow);
            main.postDelayed(this::dismiss, type == ECAdType.INTERSTITIAL ? INTERSTITIAL_PLAY_MS : VIDEO_PLAY_MS);
        }
    }

    private void dismiss() {
        if (onScreen == this) {
            onScreen = null;
        }
        if (type == ECAdType.REWARDVIDEO) {
            listener.onAdReward();
        }
        listener.onAdDismissed();
    }

    private void fail(int code, String message) {
        main.post(() -> listener.onAdFailed(new ECAdError(code, message)));
    }

    public void setVisibility(boolean visible) {
        log("setVisibility " + visible);
    }

    public void onStart() {
        log("onStart");
    }

    public void onResume() {
        log("onResume");
    }

    public void onPause() {
        log("onPause");
    }

    public void onStop() {
        log("onStop");
    }

    public void onRestart() {
        log("onRestart");
    }

    public void onDestroy() {
        log("onDestroy");
        destroyed = true;
        if (onScreen == this) {
            onScreen = null;
        }
    }

    public void onNewIntent(Intent intent) {
        log("onNewIntent " + intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged " + newConfig);
    }

    private void log(String call) {
        Log.i(TAG, type + " " + call);
    }
}
