package com.google.android.play.core.install.model;

/** Stand-in for Play's install statuses, part of the in-app update service's stand-in. */
public class InstallStatus {
    public static final int DOWNLOADED = 11;
}
