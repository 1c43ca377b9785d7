/*
 * Stand-in for the crash reporting library, which is not served here: it only logs what it is
 * given. Not the library's code.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }
}
