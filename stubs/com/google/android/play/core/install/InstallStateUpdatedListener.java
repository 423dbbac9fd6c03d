package com.google.android.play.core.install;

/** Stand-in for Play's install listener, part of the in-app update service's stand-in. */
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState installState);
}
