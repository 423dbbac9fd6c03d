package com.google.android.play.core.install.model;

/** Stand-in for Play's update availabilities, part of the in-app update service's stand-in. */
public class UpdateAvailability {
    public static final int UPDATE_AVAILABLE = 2;
    public static final int DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3;
}
