/*
 * Stand-in for the analytics client, whose tracking service can't be reached from here: it only
 * logs the events it is given. Not the library's code.
 */
package com.segment.analytics;

import android.content.Context;
import android.util.Log;

public class Analytics {

    private static Analytics instance;

    public static synchronized Analytics with(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void track(String event, Properties properties) {
        Log.i("Analytics", "track " + event + " " + properties);
    }
}
