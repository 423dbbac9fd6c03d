package com.google.android.play.core.install.model;

/** Stand-in for Play's update types, part of the in-app update service's stand-in. */
public class AppUpdateType {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;
}
