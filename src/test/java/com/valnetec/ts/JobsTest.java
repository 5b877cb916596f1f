/*
 * Drives the launched MainActivity through each job it does for the game and checks the effects
 * through log lines and reflected fields. Game events enter through the player's native entry
 * point, and ad and SDK behaviour comes from the stubbed SDK, whose log lines the assertions
 * compare. GameHarness's start has already created the activity and idled the main looper once, so
 * every test begins after creation, login and the first ad callbacks. Tests move MainActivity's
 * static timestamps back instead of waiting, then let the looper clock run with idleFor.
 */
package com.valnetec.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.ec.union.ad.sdk.api.ECAd;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;

/** One test for each thing the activity does for the game, from its start. */
public class JobsTest extends GameHarness {

    @Test
    public void startShowsThePlayerAndStartsTheAdsAndWatchdogs() {
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // The creation call must be the SDK's first logged call, because the stubbed login fails
        // until onMainActivityCreate has run.
        assertTrue(messages("ECUnionSDK").get(0).startsWith("onMainActivityCreate"));
        // Only the first five ad calls are made during creation; the calls after them come from ad
        // callbacks that run in the harness's idle.
        assertEquals(List.of("BANNER showAd 1000001136", "REWARDVIDEO loadAd 1000001139",
                "FULLVIDEO loadAd 1000001134", "FEED setVisibility true", "FEED showAd 1000001135"),
                adCalls().subList(0, 5));
        // Both handler messages must be queued once creation ends; the lifecycle test checks that
        // destroy removes them.
        assertTrue(activity.handler.hasMessages(1001));
        assertTrue(activity.handler.hasMessages(1002));
    }

    @Test
    public void loginIsAnsweredWithTheUser() {
        List<String> log = messages("MainActivity");
        int success = log.indexOf("login onSuccess ");
        assertTrue(log.get(success + 1).startsWith("UserInfo{userId="));
    }

    /**
     * Each case is an event name followed by its expected Logger lines and then its ad calls, in
     * that order, because the two lists are joined rather than interleaved; "nothing" expects no
     * output at all.
     */
    @Test
    public void eachGameEventActsThroughTheEngine() {
        setStatic("isRunning", true);
        // A zero reward timestamp keeps the 3000 ms reward throttle, which RulesTest checks, from
        // holding back "fh".
        setStatic("mRewardVideoTime", 0L);
        String[][] cases = {
                {"gkxz", "进入关卡选择---->", "FEED setVisibility false", "BANNER setVisibility true",
                        "BANNER showAd 1000001136", "INTERSTITIAL showAd 1000001138"},
                {"zt", "点击暂停---->", "是否显示信息流---->true", "FEED setVisibility true",
                        "INTERSTITIAL showAd 1000001138"},
                {"syqh", "声音切换---->"},
                {"jryx", "进入游戏---->", "BANNER setVisibility false"},
                {"jxyx", "继续游戏---->", "FEED setVisibility false"},
                {"ndqh", "难度切换---->"},
                {"fh", "REWARDVIDEO showAd 1000001139"},
                {"ks", "开始游戏---->", "INTERSTITIAL showAd 1000001138"},
                {"fhcd", "返回菜单---->", "FEED setVisibility true", "BANNER setVisibility false",
                        "INTERSTITIAL showAd 1000001138"},
                {"fhks", "返回开始界面---->", "FEED setVisibility true", "BANNER setVisibility false"},
                {"nothing"}};
        // Every event name differs, so the 1500 ms repeat guard never drops one, and clearing the
        // log for each case leaves only that event's output.
        for (String[] event : cases) {
            ShadowLog.clear();
            send(event[0]);
            List<String> done = messages("Logger");
            done.addAll(adCalls());
            assertEquals(event[0], Arrays.asList(event).subList(1, event.length), done);
        }
        // No event in the table may clear isRunning.
        assertTrue(GameHarness.<Boolean>getStatic("isRunning"));
    }

    @Test
    public void timedInterstitialShowsAfterThirtySeconds() {
        // Setting lastTime 31 s back puts the last show past 30 s, and five seconds of looper time
        // let the delayed handler work due in that span run; the timed show logs its own position
        // id, not the one that events use.
        setStatic("isShow30Ints", false);
        setStatic("lastTime", System.currentTimeMillis() - 31_000);
        idleFor(5000);
        assertEquals(1, count("ECAd", "INTERSTITIAL showAd 1000001149"));
    }

    @Test
    public void timedFullVideoPlaysAfterThreeMinutesAndIsReloaded() {
        setStatic("mFullVideoTime", 0L);
        // 181 s back is past three minutes, so the five-second idle plays one full video and
        // resets lastTime2Full to now.
        setStatic("lastTime2Full", System.currentTimeMillis() - 181_000);
        ShadowLog.clear();
        idleFor(5000);
        assertEquals(List.of("FULLVIDEO showAd 1000001134"), adCalls());
        assertTrue(recent("lastTime2Full"));
        // At 10 s back, the timer stays far below 180 s during the next 15 s, so no second show
        // comes, while the stub's 15000 ms play ends and its dismissal brings the reload.
        setStatic("lastTime2Full", System.currentTimeMillis() - 10_000);
        idleFor(15_000);
        assertEquals(List.of("FULLVIDEO showAd 1000001134", "FULLVIDEO loadAd 1000001134"), adCalls());
        // isReady is true because the stub's loadAd marks the ad ready; the timestamp is refreshed
        // again on dismissal.
        assertTrue(this.<ECAd>ad("fullVideoAd").isReady());
        assertTrue(recent("lastTime2Full"));
    }

    @Test
    public void adCallbacksApplyVisibilityReloadAndPushTheTimerBack() {
        // The two calls right after the five creation calls come from the startup ads' callbacks.
        assertEquals(List.of("BANNER setVisibility false", "FEED setVisibility true"), adCalls().subList(5, 7));
        setStatic("isShow30Ints", true);
        // A zero lastTime makes any refresh visible; an interstitial shown by an event must push
        // it to now.
        setStatic("lastTime", 0L);
        send("ks");
        assertTrue(recent("lastTime"));
        setStatic("lastTime", 0L);
        // gkxz asks for an interstitial while the one from ks is still in its 6000 ms play, so the
        // stub fails it, allowing one full-screen ad per activity on screen; the failure also
        // pushes lastTime.
        send("gkxz");
        assertTrue(messages("MainActivity").stream().anyMatch(msg -> msg.startsWith("interstitial onAdFailed")));
        assertTrue(recent("lastTime"));
        setStatic("lastTime", 0L);
        // Six seconds end the interstitial from ks, and its dismissal pushes lastTime once more.
        idleFor(6000);
        assertTrue(messages("MainActivity").contains("interstitial onAdDismissed"));
        assertTrue(recent("lastTime"));

        setStatic("mRewardVideoTime", 0L);
        ShadowLog.clear();
        send("fh");
        // After the 15000 ms play the reward video is dismissed and reloaded, which leaves it
        // ready.
        idleFor(15_000);
        assertEquals(List.of("REWARDVIDEO showAd 1000001139", "REWARDVIDEO loadAd 1000001139"), adCalls());
        assertTrue(this.<ECAd>ad("rewardVideoAd").isReady());
    }

    @Test
    public void backAsksTheSdkAndConfirmEndsTheProcess() {
        // A true result means the activity consumed the back press and asked the SDK, whose stub
        // shows the quit dialog.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        SecurityManager old = System.getSecurityManager();
        // The security manager turns System.exit into an exception carrying its status, so the
        // test JVM survives; the empty checkPermission allows everything else, including putting
        // the old manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Reached only if confirming did not call System.exit.
            fail("the process was not ended");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        // The activity must also be finishing, even though the exit was stopped.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheSdkAndEachAd() {
        ShadowLog.clear();
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Drives each forwarded lifecycle call at least once; onActivityResult and
        // onRequestPermissionsResult have no controller step, so they are called directly.
        controller.pause().stop().restart().resume().newIntent(new Intent()).configurationChange(turned);
        activity.onActivityResult(1, 2, null);
        activity.onRequestPermissionsResult(3, new String[] {"p"}, new int[] {0});
        controller.pause().stop().destroy();
        // After destroy, neither handler message may stay queued.
        assertFalse(activity.handler.hasMessages(1001) || activity.handler.hasMessages(1002));
        List<String> sdkOnly = List.of("onActivityResult", "onRequestPermissionsResult");
        for (String call : List.of("onStart", "onResume", "onPause", "onStop", "onRestart", "onDestroy",
                "onNewIntent", "onConfigurationChanged", sdkOnly.get(0), sdkOnly.get(1))) {
            long sdk = messages("ECUnionSDK").stream().filter(msg -> msg.startsWith(call + " ")).count();
            // Every stub ad line is the ad type followed by the call name, so the second word
            // names the call; showAd and loadAd lines never match.
            long ads = messages("ECAd").stream().filter(msg -> msg.split(" ")[1].equals(call)).count();
            assertTrue(call, sdk > 0);
            // Each SDK call is expected to reach six ad objects, so for example two SDK onPause
            // lines need twelve ad onPause lines; the two SDK-only calls have no ad counterpart
            // and must give none.
            assertEquals(call, sdkOnly.contains(call) ? 0 : 6 * sdk, ads);
        }
    }
}
