package com.google.android.play.core.appupdate;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/** Stand-in for Play's update manager factory: one manager, and so one store state, per app. */
public class AppUpdateManagerFactory {

    private static final Map<Context, AppUpdateManager> managers = new WeakHashMap<>();

    public static synchronized AppUpdateManager create(Context context) {
        return managers.computeIfAbsent(context.getApplicationContext(), app -> new AppUpdateManager());
    }
}
