/*
 * Hosts the Unity player and connects a union ad and login SDK to it. onCreate hands the activity
 * to native code through rcb, starts the SDK, builds six ad objects and logs in. Command strings
 * arrive in onJniCall, are posted to a main-looper Handler and are dispatched by callJava, which
 * ignores quick repeats of the same string and then switches banner and feed visibility or shows
 * interstitial and video ads. Two self-reposting handler messages act as timers that show a second
 * interstitial after 30 s and a full-screen video after 3 minutes without one, and they skip
 * showing while the activity is paused. Ad callbacks and onResume reset the shared static
 * timestamps that these timers measure from, and each lifecycle event is forwarded to the SDK and
 * then to every non-null ad.
 */
package com.valnetec.ts;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.ec.union.ad.sdk.api.ECAd;
import com.ec.union.ad.sdk.api.ECAdType;
import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAdListener;
import com.ec.union.ecu.pub.ECUnionSDK;
import com.ec.union.ecu.spg.intface.IECELoginResultListener;
import com.ec.union.ecu.spg.intface.IECQuitResultListener;
import com.ec.union.ecu.spg.model.UserInfo;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity implements JniBridge {
    /**
     * Static reference to the live activity, assigned in onCreate. Every static show/set helper
     * and login dereferences it, so none of them may run before onCreate has assigned it.
     */
    private static MainActivity mainActivity;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Each ad object is created at most once in initAd; the lifecycle methods below null-check
     * every one before forwarding to it.
     */
    private ECAd bannerAd;
    private ECAd interstitialAd;
    private ECAd interstitialAd2;
    private ECAd rewardVideoAd;
    private ECAd fullVideoAd;
    private ECAd feedAd;

    /**
     * Requested visibility is remembered here so that the onAdReady callbacks can apply it once an
     * ad has finished loading after the request was made.
     */
    private boolean mBannerIsShow;
    private boolean mFeedIsShow;
    /**
     * Counters of visibility-on requests. showAd is issued only when the count is a multiple of 5
     * (0, 5, 10, ...); other requests only toggle visibility.
     */
    private long mBannerShowNum = 0;
    private long mFeedShowNum = 0;

    /**
     * 3 * 60 * 1000 = 180000 ms before the full-screen video timer fires; INTS_TIME is 30 * 1000 =
     * 30000 ms for the second interstitial.
     */
    private final static long FULL_TIME = 3 * 60 * 1000;
    private final static long INTS_TIME = 30 * 1000;

    /**
     * Start points of the two countdowns. lastTime is reset by interstitial and reward-video
     * callbacks and by onResume; lastTime2Full by full-video show and dismiss and by onResume.
     */
    private static long lastTime = 0;
    private static long lastTime2Full = 0;

    /**
     * isShow30Ints stays true from the moment the timer requests interstitialAd2 until that ad
     * fails or is dismissed, so the timer does not request it again meanwhile. isGameBack is set
     * in onPause and cleared in onResume; isRunning is switched by callJava commands.
     */
    private static boolean isShow30Ints = false;
    private static boolean isGameBack = false;
    private static boolean isRunning = false;

    /**
     * Message codes for the two timers, distinct from HANDLER_MSG_CALLJAVA. They poll every 5000
     * ms, so an ad fires up to 5 s after its threshold has passed.
     */
    private static final int WATCH_INTS_TAG = 1001;
    private static final int WATCH_FULL_TAG = 1002;
    private static final long WATCH_TIME = 5 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Hands this activity to the native method rcb before anything else in onCreate.
        rcb(this);
        // Must be assigned before initAd and login, because both reach the ads and the SDK through
        // the static helpers that read mainActivity.
        mainActivity = this;
        // The SDK is started before any ECAd is constructed and before login is called.
        ECUnionSDK.onMainActivityCreate(this);
        initAd();
        login();
        // Each watchdog chain is started once here and then reposts itself from handleMessage
        // until onDestroy removes it, so one chain per tag runs.
        handler.sendEmptyMessageDelayed(WATCH_INTS_TAG, WATCH_TIME);
        handler.sendEmptyMessageDelayed(WATCH_FULL_TAG, WATCH_TIME);
    }

    /**
     * Message code for commands passed from onJniCall to callJava.
     */
    final static int HANDLER_MSG_CALLJAVA = 1000;

    /**
     * Bound to the main looper, so callJava and both timers run on the UI thread whatever thread
     * posted the message.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_CALLJAVA:
                    callJava((String) msg.obj);
                    break;
                case WATCH_INTS_TAG:
                    // Example: onResume sets lastTime = T. Polls at T+5 s up to T+30 s see a
                    // difference of at most 30000 and do nothing; the poll at about T+35 s sees
                    // 35000 > 30000 and shows interstitialAd2.
                    if (!isGameBack) {
                        Logger.log("time:" + Math.abs(lastTime - System.currentTimeMillis()));
                        if (!isShow30Ints && Math.abs(lastTime - System.currentTimeMillis()) > INTS_TIME) {
                            // The flag is set before showAd, so later polls skip even if no
                            // callback arrives; only onAdFailed or onAdDismissed of
                            // interstitialAd2 clears it.
                            isShow30Ints = true;
                            showInterstitialAd2();
                        }
                    }
                    // Reposted whether or not an ad was shown or the game is in the background, so
                    // the chain keeps ticking until onDestroy removes it.
                    handler.sendEmptyMessageDelayed(WATCH_INTS_TAG, WATCH_TIME);
                    break;
                case WATCH_FULL_TAG:
                    if (!isGameBack) {
                        // No flag guards this path. showFullVideoAd limits attempts to one per 3
                        // s, and a successful show resets lastTime2Full, which stops the repeats.
                        if (Math.abs(lastTime2Full - System.currentTimeMillis()) > FULL_TIME) {
                            showFullVideoAd();
                        }
                    }
                    handler.sendEmptyMessageDelayed(WATCH_FULL_TAG, WATCH_TIME);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each ad is created only when its field is null, so a second call reuses the existing
     * objects. The banner is shown and the two video ads are loaded right away, and the feed is
     * made visible.
     */
    private void initAd() {
        if (bannerAd == null) {
            bannerAd = new ECAd(this, new IECAdListener() {

                @Override
                public void onAdShow() {
                    Log.i(TAG, "banner onAdShow");
                }

                @Override
                public void onAdFailed(ECAdError error) {
                    Log.i(TAG, "banner onAdFailed: " + error.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "banner onAdReady");
                    // Re-applies the visibility last requested through setBannerShow, in case that
                    // request came before the banner was ready.
                    setBannerShow(mBannerIsShow);
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "banner onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "banner onAdDismissed");
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "banner onAdReward");
                }
            }, ECAdType.BANNER);

        }
        // Calls showBanner directly, bypassing showBannerAdForVisibility, so mBannerShowNum is
        // still 0 afterwards.
        showBanner();

        if (interstitialAd == null) {
            interstitialAd = new ECAd(this, new IECAdListener() {

                @Override
                public void onAdShow() {
                    Log.i(TAG, "interstitial onAdShow");
                    // Resetting the shared lastTime restarts the 30 s countdown of the second
                    // interstitial whenever this interstitial shows, fails or is dismissed.
                    lastTime = System.currentTimeMillis();
                }

                @Override
                public void onAdFailed(ECAdError error) {
                    Log.i(TAG, "interstitial onAdFailed: " + error.toString());
                    lastTime = System.currentTimeMillis();
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "interstitial onAdReady");

                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "interstitial onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "interstitial onAdDismissed");
                    lastTime = System.currentTimeMillis();
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "interstitial onAdReward");
                }
            }, ECAdType.INTERSTITIAL);

        }

        if (interstitialAd2 == null) {
            interstitialAd2 = new ECAd(this, new IECAdListener() {

                @Override
                public void onAdShow() {
                    Log.i(TAG, "interstitial onAdShow");
                    // Also set by the timer before showAd; kept true while this ad is on screen.
                    isShow30Ints = true;
                }

                @Override
                public void onAdFailed(ECAdError error) {
                    Log.i(TAG, "interstitial onAdFailed: " + error.toString());
                    // Clearing the flag on failure lets the next poll try again once 30 s have
                    // passed since lastTime.
                    isShow30Ints = false;
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "interstitial onAdReady");
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "interstitial onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "interstitial onAdDismissed");
                    // Restarts the 30 s countdown from the dismiss time and reopens the timer for
                    // another show.
                    lastTime = System.currentTimeMillis();
                    isShow30Ints = false;
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "interstitial onAdReward");
                }
            }, ECAdType.INTERSTITIAL);

        }

        //激励视频广告
        if (rewardVideoAd == null) {
            rewardVideoAd = new ECAd(this, new IECAdListener() {

                @Override
                public void onAdShow() {
                    Log.i(TAG, "rewardVideo onAdShow");
                    // A reward video on screen also restarts the second-interstitial countdown.
                    lastTime = System.currentTimeMillis();
                }

                @Override
                public void onAdFailed(ECAdError error) {
                    Log.i(TAG, "rewardVideo onAdFailed: " + error.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "rewardVideo onAdReady");
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "rewardVideo onAdClick");

                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "rewardVideo onAdDismissed");
                    // Reloads right after dismissal so a later showRewardVideoAd finds the ad
                    // ready instead of only starting a load.
                    if (rewardVideoAd != null) {
                        rewardVideoAd.loadAd("1000001139");
                    }
                    lastTime = System.currentTimeMillis();
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "rewardVideo onAdReward");
                }
            }, ECAdType.REWARDVIDEO);

        }
        // Preloads so that the first reward request can show immediately if loading has finished.
        loadRewardVideoAd();

        //全屏视频广告
        if (fullVideoAd == null) {
            fullVideoAd = new ECAd(this, new IECAdListener() {

                @Override
                public void onAdShow() {
                    Log.i(TAG, "fullVideo onAdShow");
                    // Restarts the 3-minute full-video countdown from the moment a video appears.
                    lastTime2Full = System.currentTimeMillis();
                }

                @Override
                public void onAdFailed(ECAdError error) {
                    Log.i(TAG, "fullVideo onAdFailed: " + error.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "fullVideo onAdReady");
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "fullVideo onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "fullVideo onAdDismissed");
                    // Reloads after dismissal, the same way as the reward video, and restarts the
                    // countdown from the dismiss time.
                    if (fullVideoAd != null) {
                        fullVideoAd.loadAd("1000001134");
                    }
                    lastTime2Full = System.currentTimeMillis();
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "rewardVideo onAdReward");
                }
            }, ECAdType.FULLVIDEO);

        }
        // Preloads so that the timer's first attempt can show without waiting for a load.
        loadFullVideoAd();

        //feed广告
        if (feedAd == null) {
            feedAd = new ECAd(this, new IECAdListener() {

                @Override
                public void onAdShow() {
                    Log.i(TAG, "feed onAdShow");
                }

                @Override
                public void onAdFailed(ECAdError error) {
                    Log.i(TAG, "feed onAdFailed: " + error.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "feed onAdReady");
                    // Applies the visibility last stored in mFeedIsShow once the feed ad is ready.
                    setFeedShow(mFeedIsShow);
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "feed onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "feed onAdDismissed");
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "feed onAdReward");
                }
            }, ECAdType.FEED);
        }
        // The counter starts at 0, so this first call shows the feed and leaves mFeedShowNum at 1.
        showFeedAdForVisibility(true);
    }

    //信息流广告
    private static void showFeedAdForVisibility(boolean isShow) {
        // Visibility is stored and applied on every call. Example: six calls with true at counts 0
        // to 5 call showAd at counts 0 and 5 only; calls with false never advance the counter.
        setFeedShow(isShow);
        if (isShow) {
            if (mainActivity.mFeedShowNum % 5 == 0) {
                showFeedAd();
            }
            mainActivity.mFeedShowNum++;
        }
    }

    private static void showFeedAd() {
        Log.i(TAG, "展示feed广告---->");
        if (mainActivity.feedAd != null) {
            mainActivity.feedAd.showAd("1000001135");
        }
    }

    private static void setFeedShow(boolean isShow) {
        mainActivity.mFeedIsShow = isShow;
        if (mainActivity.feedAd != null) {
            Log.i(TAG, "设置feed广告Visibility：" + isShow);
            mainActivity.feedAd.setVisibility(isShow);
        }
    }
    //全屏视频广告
    private static long mFullVideoTime = 0;

    private static void loadFullVideoAd() {
        if (mainActivity.fullVideoAd != null) {
            Log.i(TAG, "加载全屏视频广告---->");
            mainActivity.fullVideoAd.loadAd("1000001134");
        }
    }

    private static void showFullVideoAd() {
        long time = System.currentTimeMillis();
        // Throttles attempts to one per 3000 ms. The timestamp is updated even when the ad is not
        // ready, so a load request also uses up the window: after a call at 10000, a call at 12000
        // is ignored and one at 13001 goes through.
        if (0 == mFullVideoTime || time - mFullVideoTime > 3000) {
            mFullVideoTime = time;
            if (mainActivity.fullVideoAd != null) {
                if (mainActivity.fullVideoAd.isReady()) {
                    Log.i(TAG, "展示全屏视频广告...");
                    mainActivity.fullVideoAd.showAd("1000001134");
                } else {
                    Log.i(TAG, "full video ad is not ready");
                    mainActivity.fullVideoAd.loadAd("1000001134");
                }
            }
        }
    }

    /**
     * Same 3000 ms throttle as the full video, tracked separately.
     */
    private static long mRewardVideoTime = 0;

    private static void loadRewardVideoAd() {
        if (mainActivity.rewardVideoAd != null) {
            Log.i(TAG, "加载激励视频广告---->");
            mainActivity.rewardVideoAd.loadAd("1000001139");
        }
    }

    private static void showRewardVideoAd() {
        long time = System.currentTimeMillis();
        // As with the full video, a call that finds the ad unready starts a load, resets the
        // window, and shows nothing.
        if (0 == mRewardVideoTime || time - mRewardVideoTime > 3000) {
            mRewardVideoTime = time;
            if (mainActivity.rewardVideoAd != null) {
                if (mainActivity.rewardVideoAd.isReady()) {
                    Log.i(TAG, "展示激励视频广告...");
                    mainActivity.rewardVideoAd.showAd("1000001139");
                } else {
                    Log.i(TAG, "reward video ad is not ready");
                    mainActivity.rewardVideoAd.loadAd("1000001139");
                }
            }
        }
    }
    //插屏广告
    private static void showInterstitialAd() {
        // Neither a readiness check nor a throttle here; callJava's 1500 ms repeat filter is the
        // only limit on how often it is requested.
        if (mainActivity.interstitialAd != null) {
            Log.i(TAG, "展示插屏---->");
            mainActivity.interstitialAd.showAd("1000001138");
        }
    }

    /**
     * Called only by the 30 s timer; it uses a different string from showInterstitialAd.
     */
    private static void showInterstitialAd2() {
        if (mainActivity.interstitialAd2 != null) {
            Log.i(TAG, "展示插屏---->");
            mainActivity.interstitialAd2.showAd("1000001149");
        }
    }

    //横幅广告
    private static void showBannerAdForVisibility(boolean isShow) {
        // Same every-fifth rule as showFeedAdForVisibility: visibility changes on each call,
        // showAd runs only at counts 0, 5, 10, ...
        setBannerShow(isShow);
        if (isShow) {
            if (mainActivity.mBannerShowNum % 5 == 0) {
                showBanner();
            }
            mainActivity.mBannerShowNum++;
        }
    }

    private static void showBanner() {
        if (mainActivity.bannerAd != null) {
            Log.i(TAG, "展示banner---->");
            mainActivity.bannerAd.showAd("1000001136");
        }
    }

    private static void setBannerShow(boolean isShow) {
        mainActivity.mBannerIsShow = isShow;
        if (mainActivity.bannerAd != null) {
            Log.i(TAG, "设置banner广告Visibility：" + isShow);
            mainActivity.bannerAd.setVisibility(isShow);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the foreground clears the pause flag and restarts both countdowns, so
        // neither timer fires straight after a resume.
        isGameBack = false;
        lastTime = System.currentTimeMillis();
        lastTime2Full = System.currentTimeMillis();
        ECUnionSDK.onResume(this);

        if (interstitialAd != null) {
            interstitialAd.onResume();
        }

        if (interstitialAd2 != null) {
            interstitialAd2.onResume();
        }

        if (bannerAd != null) {
            bannerAd.onResume();
        }

        if (fullVideoAd != null) {
            fullVideoAd.onResume();
        }

        if (rewardVideoAd != null) {
            rewardVideoAd.onResume();
        }

        if (feedAd != null) {
            feedAd.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timers keep polling while paused but skip showing until onResume clears this flag.
        isGameBack = true;
        ECUnionSDK.onPause(this);

        if (interstitialAd != null) {
            interstitialAd.onPause();
        }

        if (interstitialAd2 != null) {
            interstitialAd2.onPause();
        }

        if (bannerAd != null) {
            bannerAd.onPause();
        }

        if (fullVideoAd != null) {
            fullVideoAd.onPause();
        }

        if (rewardVideoAd != null) {
            rewardVideoAd.onPause();
        }

        if (feedAd != null) {
            feedAd.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ECUnionSDK.onStop(this);

        if (interstitialAd != null) {
            interstitialAd.onStop();
        }

        if (interstitialAd2 != null) {
            interstitialAd2.onStop();
        }

        if (bannerAd != null) {
            bannerAd.onStop();
        }

        if (fullVideoAd != null) {
            fullVideoAd.onStop();
        }

        if (rewardVideoAd != null) {
            rewardVideoAd.onStop();
        }

        if (feedAd != null) {
            feedAd.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the two timer chains started in onCreate; they would otherwise keep reposting to
        // the main looper.
        handler.removeMessages(WATCH_INTS_TAG);
        handler.removeMessages(WATCH_FULL_TAG);
        ECUnionSDK.onDestroy(this);

        if (interstitialAd != null) {
            interstitialAd.onDestroy();
        }

        if (interstitialAd2 != null) {
            interstitialAd2.onDestroy();
        }

        if (bannerAd != null) {
            bannerAd.onDestroy();
        }

        if (fullVideoAd != null) {
            fullVideoAd.onDestroy();
        }

        if (rewardVideoAd != null) {
            rewardVideoAd.onDestroy();
        }

        if (feedAd != null) {
            feedAd.onDestroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ECUnionSDK.onStart(this);

        if (interstitialAd != null) {
            interstitialAd.onStart();
        }

        if (interstitialAd2 != null) {
            interstitialAd2.onStart();
        }

        if (bannerAd != null) {
            bannerAd.onStart();
        }

        if (fullVideoAd != null) {
            fullVideoAd.onStart();
        }

        if (rewardVideoAd != null) {
            rewardVideoAd.onStart();
        }

        if (feedAd != null) {
            feedAd.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ECUnionSDK.onRestart(this);

        if (interstitialAd != null) {
            interstitialAd.onRestart();
        }

        if (interstitialAd2 != null) {
            interstitialAd2.onRestart();
        }

        if (bannerAd != null) {
            bannerAd.onRestart();
        }

        if (fullVideoAd != null) {
            fullVideoAd.onRestart();
        }

        if (rewardVideoAd != null) {
            rewardVideoAd.onRestart();
        }

        if (feedAd != null) {
            feedAd.onRestart();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ECUnionSDK.onNewIntent(this, intent);

        if (interstitialAd != null) {
            interstitialAd.onNewIntent(intent);
        }

        if (interstitialAd2 != null) {
            interstitialAd2.onNewIntent(intent);
        }

        if (bannerAd != null) {
            bannerAd.onNewIntent(intent);
        }

        if (fullVideoAd != null) {
            fullVideoAd.onNewIntent(intent);
        }

        if (rewardVideoAd != null) {
            rewardVideoAd.onNewIntent(intent);
        }

        if (feedAd != null) {
            feedAd.onNewIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ECUnionSDK.onConfigurationChanged(this, newConfig);

        if (interstitialAd != null) {
            interstitialAd.onConfigurationChanged(newConfig);
        }

        if (interstitialAd2 != null) {
            interstitialAd2.onConfigurationChanged(newConfig);
        }

        if (bannerAd != null) {
            bannerAd.onConfigurationChanged(newConfig);
        }

        if (fullVideoAd != null) {
            fullVideoAd.onConfigurationChanged(newConfig);
        }

        if (rewardVideoAd != null) {
            rewardVideoAd.onConfigurationChanged(newConfig);
        }

        if (feedAd != null) {
            feedAd.onConfigurationChanged(newConfig);
        }
    }

    /**
     * 将Activity返回结果转发给SDK
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data 返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ECUnionSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ECUnionSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key-down event is handed straight to the Unity player.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down event is intercepted. The SDK's quit flow decides whether to
        // exit, and returning true keeps the event from reaching the Unity player; the matching up
        // event still goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.i(TAG, "调用退出接口---->");

            ECUnionSDK.quit(this, new IECQuitResultListener() {
                @Override
                public void onQuit() {
                    // On confirmation the activity is finished and the process is ended outright.
                    // onCancel does nothing, so the game continues.
                    finish();
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }

                @Override
                public void onCancel() {}
            });

            return true;
        }
        return super.dispatchKeyEvent(event);

    }

    private static void login() {
            // Only logs the result; a failure or a null userInfo leaves the game running without
            // any other effect.
            ECUnionSDK.login(mainActivity, new IECELoginResultListener() {

                @Override
                public void onSuccess(UserInfo userInfo) {
                    Log.i(TAG, "login onSuccess ");
                    if (userInfo != null) {
                        Log.i(TAG, userInfo.toString());

                        String userId = null;
                        if (!TextUtils.isEmpty(userInfo.getUserId())) {
                            userId = userInfo.getUserId();
                        }

                        String userName = null;
                        if (!TextUtils.isEmpty(userInfo.getUserId())) {
                            userName = userInfo.getUserName();
                        }

                    }
                }

                @Override
                public void onFailure(String errMsg) {
                    Log.i(TAG, "login onFailure errMsg=" + errMsg);
                }
            });
    }

    public native void rcb(Object sendcb);

    @Override
    public void onJniCall(String jsonData) {
        // May be called from a thread other than the UI thread; the string travels in msg.obj to
        // the main-looper handler, which calls callJava.
        Message msg = new Message();
        msg.what = HANDLER_MSG_CALLJAVA;
        msg.obj = jsonData;
        handler.sendMessage(msg);
    }

    /**
     * Keyed by the exact command string. Entries are overwritten but never removed, so there is at
     * most one entry per distinct string.
     */
    private Map<String, Long> callTimes = new HashMap<String,Long>();//防止短时间重复点击

    private void callJava(String jsonData) {
        Long time = callTimes.get(jsonData);
        long curTime = System.currentTimeMillis();
        // Example: "ks" accepted at 1000 and sent again at 2200 gives 1200 <= 1500, so it is
        // dropped without updating the map. A retry at 2600 gives 1600 and is accepted, so
        // repeated taps do not extend the window. Different strings do not block each other.
        if (time != null && Math.abs(time - curTime) <= 1500L) {
            return;
        }
        // Recorded before the switch, so a string that matches no case is still throttled.
        callTimes.put(jsonData, curTime);



        // Strings matching no case fall through without any effect.
        switch (jsonData) {
            case "gkxz":
                Logger.log("进入关卡选择---->");
                showFeedAdForVisibility(false);
                showBannerAdForVisibility(true);
                showInterstitialAd();
                break;
            case "zt":
                Logger.log("点击暂停---->");
                // Flips on every accepted call, and the feed is shown while the game is not
                // running. After "jryx" sets isRunning to true, the first "zt" makes it false and
                // shows the feed; the next one hides it again.
                isRunning = !isRunning;
                Logger.log("是否显示信息流---->" + !isRunning);
                showFeedAdForVisibility(!isRunning);
                showInterstitialAd();
                break;
            case "syqh":
                Logger.log("声音切换---->");
                break;
            case "jryx":
                Logger.log("进入游戏---->");
                showBannerAdForVisibility(false);
                // Sets isRunning to true so that the next "zt" flips it to false and shows the
                // feed.
                isRunning = true;
                break;
            case "jxyx":
                Logger.log("继续游戏---->");
                showFeedAdForVisibility(false);
                break;
            case "ndqh":
                Logger.log("难度切换---->");
                break;
            case "fh":
                // Goes through the 3 s throttle in showRewardVideoAd, on top of the 1500 ms filter
                // above.
                showRewardVideoAd();
                break;
            case "ks":
                Logger.log("开始游戏---->");
                showInterstitialAd();
                break;
            case "fhcd":
                Logger.log("返回菜单---->");
                // Turns the feed on, which counts toward its every-fifth showAd rule, and hides
                // the banner before the interstitial is requested.
                showFeedAdForVisibility(true);
                showBannerAdForVisibility(false);
                showInterstitialAd();
                break;
            case "fhks":
                Logger.log("返回开始界面---->");
                // Same visibility changes as "fhcd", but without the interstitial.
                showFeedAdForVisibility(true);
                showBannerAdForVisibility(false);
                break;
        }
    }
}
