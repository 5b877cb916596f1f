package com.valnetec.ts;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (see README): launches MainActivity from the manifest, prints the log, then works
 * through the inputs in -Dplay in order: a game event goes through the engine's native side,
 * wait:N lets N seconds pass while the main looper runs, back presses the back key, ok and
 * cancel answer the quit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = GameHarness.launch().get();
        GameHarness.idle();
        for (String input : System.getProperty("play", "").trim().split("\\s+")) {
            if (input.isEmpty()) {
                continue;
            }
            System.out.println("> " + input);
            if (input.startsWith("wait:")) {
                long end = System.currentTimeMillis() + 1000L * Integer.parseInt(input.substring(5));
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(100);
                    GameHarness.idleFor(100);
                }
            } else if (input.equals("back")) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (input.equals("ok") || input.equals("cancel")) {
                int button = input.equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
                ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            } else {
                UnityPlayer.sendGameEvent(input);
            }
            GameHarness.idle();
        }
    }
}
