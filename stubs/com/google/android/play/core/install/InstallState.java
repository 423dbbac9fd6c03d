package com.google.android.play.core.install;

/** Stand-in for Play's install state, part of the in-app update service's stand-in. */
public class InstallState {

    private final int installStatus;

    public InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    public int installStatus() {
        return installStatus;
    }
}
