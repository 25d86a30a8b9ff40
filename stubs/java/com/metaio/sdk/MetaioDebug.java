// Stand-in for the metaio SDK debug log: writes to the Android log.
package com.metaio.sdk;

import android.util.Log;

public final class MetaioDebug {
    private static final String TAG = "MetaioDebug";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(int priority, String message) {
        Log.println(priority, TAG, message);
    }

    public static void printStackTrace(int priority, Throwable e) {
        Log.println(priority, TAG, Log.getStackTraceString(e));
    }
}
