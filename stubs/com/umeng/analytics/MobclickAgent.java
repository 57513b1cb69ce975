/*
 * Stand-in for the analytics SDK: nothing is recorded or sent anywhere; each call only leaves a
 * verbose line in the log (tag "MobclickAgent").
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.v(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.v(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onProfileSignIn(String userId) {
        Log.v(TAG, "onProfileSignIn " + userId);
    }

    public static void onProfileSignOff() {
        Log.v(TAG, "onProfileSignOff");
    }
}
