package com.valnetec.ts;

/**
 * What the engine's native side calls: after rcb registers an object, each game event reaches
 * that object's onJniCall as a string.
 */
public interface JniBridge {
    void onJniCall(String jsonData);
}
