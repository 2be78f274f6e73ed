package org.cocos2dx.util;

import android.util.Log;

/**
 * Stand-in for the native side of the game's prompt dialog (stubs/, see README): logs what the
 * Java side hands to the game.
 */
public class GameUtilJni {
    public static final String TAG = "GameUtilJni";

    public static void onPlatPromptEvent(int eventId, int eventParam, int button) {
        Log.i(TAG, "onPlatPromptEvent " + eventId + " " + eventParam + " " + button);
    }
}
