package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics. No server is reached: each accepted event is written, with its
 * parameters, to the Android log under the tag FirebaseAnalytics.
 */
public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /** Drops, as the service does, a name over 40 characters or with anything but letters, digits and underscores. */
    public void logEvent(String name, Bundle params) {
        if (name.length() > 40 || !name.matches("[A-Za-z0-9_]+")) {
            Log.w(TAG, "Event dropped, invalid name: " + name);
            return;
        }
        StringBuilder line = new StringBuilder(name);
        for (String key : params.keySet()) {
            line.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i(TAG, line.toString());
    }

    public static class Param {
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";
    }

    public static class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }
}
