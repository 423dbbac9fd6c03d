package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play's in-app update service. No app store is reached: the manager keeps the
 * store's state for this app, and offerUpdate and finishDownload, which only tests call, act for
 * the store's side. By default no update is offered.
 */
public class AppUpdateManager {

    private static final int UPDATE_NOT_AVAILABLE = 1;
    private static final int NOT_DOWNLOADING = 0;
    private static final int DOWNLOADING = 2;

    private int updateAvailability = UPDATE_NOT_AVAILABLE;
    private boolean flexibleAllowed;
    private boolean immediateAllowed;
    private int installStatus = NOT_DOWNLOADING;
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    AppUpdateManager() {
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(updateAvailability, flexibleAllowed, immediateAllowed, installStatus));
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts the store's update screen for a result. A flexible flow starts the download; an
     * immediate one leaves the update in progress until completeUpdate.
     */
    public void startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (updateAvailability == UPDATE_NOT_AVAILABLE || !appUpdateInfo.isUpdateTypeAllowed(updateType)) {
            throw new IntentSender.SendIntentException("No update of type " + updateType + " is offered");
        }
        activity.startActivityForResult(new Intent("com.google.android.play.core.appupdate.UPDATE_FLOW")
                .putExtra("updateType", updateType), requestCode);
        if (updateType == AppUpdateType.FLEXIBLE) {
            installStatus = DOWNLOADING;
        } else {
            updateAvailability = UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
        }
    }

    /** Installs a downloaded or in-progress update; nothing is offered after it. */
    public void completeUpdate() {
        if (installStatus == InstallStatus.DOWNLOADED
                || updateAvailability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            updateAvailability = UPDATE_NOT_AVAILABLE;
            installStatus = NOT_DOWNLOADING;
        }
    }

    /** The store's side: offers an update of the allowed types. */
    public void offerUpdate(boolean flexible, boolean immediate) {
        updateAvailability = UpdateAvailability.UPDATE_AVAILABLE;
        flexibleAllowed = flexible;
        immediateAllowed = immediate;
        installStatus = NOT_DOWNLOADING;
    }

    /** The store's side: finishes a download that a flexible flow started, and tells each listener. */
    public void finishDownload() {
        if (installStatus != DOWNLOADING) {
            return;
        }
        installStatus = InstallStatus.DOWNLOADED;
        InstallState state = new InstallState(installStatus);
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(state);
        }
    }
}
