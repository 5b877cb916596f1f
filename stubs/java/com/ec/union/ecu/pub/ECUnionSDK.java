/*
 * Stand-in for the ECUnion SDK's entry point (no sign-in service here). It logs each call, signs
 * in as a guest user that it keeps in the app's SharedPreferences, and asks with an AlertDialog
 * before the app quits.
 */
package com.ec.union.ecu.pub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import com.ec.union.ecu.spg.intface.IECELoginResultListener;
import com.ec.union.ecu.spg.intface.IECQuitResultListener;
import com.ec.union.ecu.spg.model.UserInfo;

import java.util.Arrays;
import java.util.UUID;

public final class ECUnionSDK {
    private static final String TAG = "ECUnionSDK";
    private static final String PREFS = "ecunion_sdk";
    private static final String USER_ID = "userId";

    private static boolean initialised;

    private ECUnionSDK() {
    }

    public static void onMainActivityCreate(Activity activity) {
        log("onMainActivityCreate", activity);
        initialised = true;
    }

    public static void login(Activity activity, IECELoginResultListener listener) {
        log("login", activity);
        if (!initialised) {
            activity.runOnUiThread(() -> listener.onFailure("not initialised: call onMainActivityCreate first"));
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString(USER_ID, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString(USER_ID, userId).apply();
        }
        UserInfo user = new UserInfo(userId, "guest-" + userId.substring(0, 8));
        activity.runOnUiThread(() -> listener.onSuccess(user));
    }

    public static void quit(Activity activity, IECQuitResultListener listener) {
        log("quit", activity);
        new AlertDialog.Builder(activity)
                .setMessage("Quit the game?")
                .setPositiveButton("Quit", (dialog, which) -> listener.onQuit())
                .setNegativeButton("Cancel", (dialog, which) -> listener.onCancel())
                .setOnCancelListener(dialog -> listener.onCancel())
                .show();
    }

    public static void onResume(Activity activity) {
        log("onResume", activity);
    }

    public static void onPause(Activity activity) {
        log("onPause", activity);
    }

    public static void onStop(Activity activity) {
        log("onStop", activity);
    }

    public static void onDestroy(Activity activity) {
        log("onDestroy", activity);
    }

    public static void onStart(Activity activity) {
        log("onStart", activity);
    }

    public static void onRestart(Activity activity) {
        log("onRestart", activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        log("onNewIntent", activity, intent);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        log("onConfigurationChanged", activity, newConfig);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult", activity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult", activity, requestCode, permissions, grantResults);
    }

    private static void log(String call, Object... args) {
        Log.i(TAG, call + " " + Arrays.deepToString(args));
    }
}
