/*
 * Stand-in for the Unity engine's player view (no renderer here). Creating it loads the engine's
 * native side, the C stand-in in stubs/c, and sendGameEvent is that side's way in: it hands a game
 * event to the object that rcb registered, as the game's native code does.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class UnityPlayer extends View {
    private static final String TAG = "Unity";

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        System.loadLibrary("unityplayer");
    }

    /** The engine takes every key it is given. */
    public boolean injectEvent(KeyEvent event) {
        Log.i(TAG, "injectEvent keyCode " + event.getKeyCode());
        return true;
    }

    /** Delivers a game event to the registered object's onJniCall. */
    public static native void sendGameEvent(String event);
}
