/*
 * Keeps only availability, allowed update types and install status; Play's class also reports
 * version code and priority.
 */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateType;

/** Stand-in for Play's update info, part of the in-app update service's stand-in. */
public class AppUpdateInfo {

    private final int updateAvailability;
    private final boolean flexibleAllowed;
    private final boolean immediateAllowed;
    private final int installStatus;

    AppUpdateInfo(int updateAvailability, boolean flexibleAllowed, boolean immediateAllowed, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.flexibleAllowed = flexibleAllowed;
        this.immediateAllowed = immediateAllowed;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        return updateType == AppUpdateType.FLEXIBLE ? flexibleAllowed : immediateAllowed;
    }

    public int installStatus() {
        return installStatus;
    }
}
