/*
 * Sends every SDK debug message to Logcat under one shared tag.
 */
package com.fenvevan.flowsdk.commom;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "flowsdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
