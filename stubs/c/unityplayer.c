/*
 * Stand-in for the Unity engine's native side (the game's native code is not part of this
 * project). rcb keeps the object it is given; sendGameEvent hands a game event string to that
 * object's onJniCall (JniBridge), as the game does on its events.
 */
#include <jni.h>

static jobject callback;

JNIEXPORT void JNICALL Java_com_valnetec_ts_MainActivity_rcb(JNIEnv *env, jobject self, jobject sendcb) {
    if (callback != NULL) {
        (*env)->DeleteGlobalRef(env, callback);
    }
    callback = sendcb != NULL ? (*env)->NewGlobalRef(env, sendcb) : NULL;
}

JNIEXPORT void JNICALL Java_com_unity3d_player_UnityPlayer_sendGameEvent(JNIEnv *env, jclass cls, jstring event) {
    if (callback == NULL) {
        return;
    }
    jclass type = (*env)->GetObjectClass(env, callback);
    jmethodID onJniCall = (*env)->GetMethodID(env, type, "onJniCall", "(Ljava/lang/String;)V");
    if (onJniCall != NULL) {
        (*env)->CallVoidMethod(env, callback, onJniCall, event);
    }
}
