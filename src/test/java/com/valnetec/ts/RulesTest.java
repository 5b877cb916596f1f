/*
 * Pins down the timing and counting rules that the activity's jobs depend on: the repeat guard on
 * game events, the reward video throttle, how often banner and feed are shown again, when the
 * timed interstitial may fire, login before SDK creation, and how keys and the quit dialog are
 * handled. Timestamps are moved back by reflection instead of waiting. sendAgain clears the repeat
 * guard, so only the rule under test can hold an event back.
 */
package com.valnetec.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ec.union.ecu.pub.ECUnionSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The rules the jobs rest on. */
public class RulesTest extends GameHarness {
    /**
     * The position id that the timed interstitial logs; event-driven interstitials log a different
     * id, so counting this line counts only timed shows.
     */
    private static final String TIMED = "INTERSTITIAL showAd 1000001149";

    @Test
    public void aRepeatWithin1500msIsDroppedAnotherEventOrALaterRepeatIsNot() {
        ShadowLog.clear();
        send("ks");
        send("ks");
        send("syqh");
        assertEquals(List.of("开始游戏---->", "声音切换---->"), messages("Logger"));
        // 1501 ms back is just past 1500 ms, so the next ks passes the guard and is logged a
        // second time.
        callTimes().put("ks", System.currentTimeMillis() - 1501);
        send("ks");
        assertEquals(2, count("Logger", "开始游戏---->"));
    }

    @Test
    public void rewardVideoIsThrottledFor3000msAndLoadedWhenNotReady() {
        setStatic("mRewardVideoTime", 0L);
        ShadowLog.clear();
        send("fh");
        // sendAgain gets past the repeat guard, so only the 3000 ms throttle drops this second fh.
        sendAgain("fh");
        assertEquals(List.of("REWARDVIDEO showAd 1000001139"), adCalls());
        // Past the throttle, the third fh finds the video not ready, because the stub's showAd
        // cleared ready and its 15000 ms play has not ended, so the activity loads the ad instead
        // of showing it.
        setStatic("mRewardVideoTime", System.currentTimeMillis() - 3001);
        sendAgain("fh");
        assertTrue(messages("MainActivity").contains("reward video ad is not ready"));
        assertEquals(List.of("REWARDVIDEO showAd 1000001139", "REWARDVIDEO loadAd 1000001139"), adCalls());
    }

    @Test
    public void bannerAndFeedAreShownAgainOnEveryFifthRequest() {
        ShadowLog.clear();
        // Six gkxz requests must give exactly two banner shows.
        for (int i = 0; i < 6; i++) {
            sendAgain("gkxz");
        }
        assertEquals(2, count("ECAd", "BANNER showAd 1000001136"));
        // Four fhks requests give no feed show; the fifth gives one.
        for (int i = 0; i < 4; i++) {
            sendAgain("fhks");
        }
        assertEquals(0, count("ECAd", "FEED showAd 1000001135"));
        sendAgain("fhks");
        assertEquals(1, count("ECAd", "FEED showAd 1000001135"));
    }

    @Test
    public void timedInterstitialWaitsForDismissalOrFailureAndNotWhilePaused() {
        // One timestamp, 31 s back, is reused so that each reset makes the timer due again.
        long ago = System.currentTimeMillis() - 31_000;
        setStatic("isShow30Ints", false);
        setStatic("lastTime", ago);
        idleFor(5000);
        // The timer is due again while the first interstitial is still in its 6000 ms play, and it
        // must not show a second one.
        setStatic("lastTime", ago);
        idleFor(5000);
        assertEquals("not again while on screen", 1, count("ECAd", TIMED));
        // By ten seconds the ad has been dismissed, and its dismissal starts a fresh 30 s wait.
        idleFor(5000);
        assertEquals("not again within 30 s of its dismissal", 1, count("ECAd", TIMED));

        // ks puts an event interstitial on screen, so the stub fails the next timed show, though
        // that show's showAd line is still counted.
        send("ks");
        setStatic("lastTime", ago);
        idleFor(5000);
        assertTrue(messages("MainActivity").stream().anyMatch(msg -> msg.startsWith("interstitial onAdFailed")));
        // Two more seconds end the 6000 ms play from ks; with the timer due again, the retry
        // shows, for three timed lines in all.
        idleFor(2000);
        setStatic("lastTime", ago);
        idleFor(3000);
        assertEquals("retried after the failure", 3, count("ECAd", TIMED));

        // Once paused, the timer must not show an ad even with both fields reset.
        controller.pause();
        setStatic("isShow30Ints", false);
        setStatic("lastTime", ago);
        idleFor(5000);
        assertEquals("nothing while paused", 3, count("ECAd", TIMED));
    }

    @Test
    public void loginBeforeTheSdkIsInitialisedFails() {
        ShadowLog.clear();
        // Clearing the stub's flag makes its login fail; the stub answers through runOnUiThread,
        // which runs at once on the main thread, so no idle is needed before reading the log.
        ReflectionHelpers.setStaticField(ECUnionSDK.class, "initialised", false);
        ReflectionHelpers.callStaticMethod(MainActivity.class, "login");
        assertTrue(messages("MainActivity").get(0).startsWith("login onFailure errMsg="));
    }

    @Test
    public void cancelKeepsTheGameOtherKeysGoToThePlayerAndBackKeyUpToTheActivity() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel dismisses the dialog and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Only the key-down reaches the player, whose stub takes every key; the key-ups of A and
        // of back return false, and back's key-up opens no new dialog.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of("injectEvent keyCode " + KeyEvent.KEYCODE_A), messages("Unity"));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
