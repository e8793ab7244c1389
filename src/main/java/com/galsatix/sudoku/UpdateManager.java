/*
 * A single shared instance keeps one AppUpdateManager and one install-state listener.
 * checkForUpdate creates the manager on first use, registers the listener once, then asks Play for
 * update info; an available flexible update starts downloading. Either that info (already
 * downloaded) or the listener's DOWNLOADED state calls the attached UpdateListener. The app then
 * calls completeUpdate to install.
 */
package com.galsatix.sudoku;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * In-app (flexible) update through Google Play: checks for an update, starts its download and
 * tells the attached listener once it has downloaded; completeUpdate installs it.
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";

    public interface UpdateListener {
        void onShowSnackbar();
    }

    private static UpdateManager instance;

    /**
     * Synchronized so two threads arriving first cannot each create an instance.
     */
    public static synchronized UpdateManager getInstance() {
        if (instance == null)
            instance = new UpdateManager();
        return instance;
    }

    /**
     * Hands in the AppUpdateManager to use instead of the one from AppUpdateManagerFactory (for
     * runs and tests, e.g. the library's FakeAppUpdateManager); takes effect at the next check.
     */
    public static void setAppUpdateManager(AppUpdateManager manager) {
        UpdateManager updateManager = getInstance();
        updateManager.appUpdateManager = manager;
        // Cleared so the next checkForUpdate also registers the install-state listener on the new
        // manager.
        updateManager.listenerRegistered = false;
    }

    private AppUpdateManager appUpdateManager;
    private boolean listenerRegistered;
    private UpdateListener updateListener;

    /**
     * Registered on the manager at the first check. Reports a finished download to the
     * UpdateListener whenever it arrives, independent of the check's own answer.
     */
    private final InstallStateUpdatedListener installStateListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            Log.i(TAG, "install status: " + state.installStatus());
            if (state.installStatus() == InstallStatus.DOWNLOADED)
                onDownloaded();
        }
    };

    public void attachUpdateListener(UpdateListener listener) {
        // Replaces any earlier listener; with none attached, a finished download is only logged.
        updateListener = listener;
    }

    public void checkForUpdate(final Activity activity) {
        try {
            if (appUpdateManager == null)
                appUpdateManager = AppUpdateManagerFactory.create(activity.getApplicationContext());
            final AppUpdateManager manager = appUpdateManager;
            if (!listenerRegistered) {
                manager.registerListener(installStateListener);
                listenerRegistered = true;
            }
            manager.getAppUpdateInfo()
                    .addOnSuccessListener(info -> onUpdateInfo(manager, info, activity))
                    .addOnFailureListener(e -> Log.w(TAG, "update check failed: " + e));
        } catch (RuntimeException e) {
            // Without Google Play (e.g. no Play Store on the device) there is nothing to update from.
            Log.w(TAG, "update check failed: " + e);
        }
    }

    private void onUpdateInfo(AppUpdateManager manager, AppUpdateInfo info, Activity activity) {
        Log.i(TAG, "update availability: " + info.updateAvailability() + ", install status: " + info.installStatus());
        // A download that finished earlier, for example before a restart, is reported at once
        // instead of being started again.
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            onDownloaded();
        } else if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            // Opens Play's flexible-update prompt from this activity; the download then runs in
            // the background while the app stays usable.
            manager.startUpdateFlow(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE))
                    .addOnFailureListener(e -> Log.w(TAG, "update flow failed: " + e));
        }
    }

    private void onDownloaded() {
        if (updateListener != null)
            updateListener.onShowSnackbar();
    }

    public void completeUpdate() {
        // Does nothing until a check has run, since there is no manager to install through yet.
        if (appUpdateManager == null)
            return;
        try {
            appUpdateManager.completeUpdate()
                    .addOnFailureListener(e -> Log.w(TAG, "update install failed: " + e));
        } catch (RuntimeException e) {
            Log.w(TAG, "update install failed: " + e);
        }
    }
}
