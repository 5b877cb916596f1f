package com.valnetec.ts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Starts MainActivity as the program does and talks to it as the engine and the user do. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    protected ActivityController<? extends Activity> controller;
    protected MainActivity activity;

    /** Launches the manifest's launcher activity, as the device does. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void start() throws ClassNotFoundException {
        controller = launch();
        activity = (MainActivity) controller.get();
        idle();
    }

    /** Lets the main looper's clock run; MainActivity's own timestamps are moved by the tests. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A game event, through the engine's native side. */
    static void send(String event) {
        UnityPlayer.sendGameEvent(event);
        idle();
    }

    /** The same event again, past the repeat guard. */
    void sendAgain(String event) {
        callTimes().clear();
        send(event);
    }

    Map<String, Long> callTimes() {
        return ReflectionHelpers.getField(activity, "callTimes");
    }

    static void setStatic(String field, Object value) {
        ReflectionHelpers.setStaticField(MainActivity.class, field, value);
    }

    static <T> T getStatic(String field) {
        return ReflectionHelpers.getStaticField(MainActivity.class, field);
    }

    /** Whether a timestamp of MainActivity was taken within the last second. */
    static boolean recent(String field) {
        return System.currentTimeMillis() - GameHarness.<Long>getStatic(field) < 1000;
    }

    static List<String> messages(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The ad calls MainActivity made, lifecycle calls left out. */
    static List<String> adCalls() {
        return messages("ECAd").stream().filter(msg -> !msg.contains(" on")).collect(Collectors.toList());
    }

    static long count(String tag, String msg) {
        return messages(tag).stream().filter(msg::equals).count();
    }

    <T> T ad(String field) {
        return ReflectionHelpers.getField(activity, field);
    }
}
