/*
 * Drives UpdateManager with Play Core's FakeAppUpdateManager, handed in before each launch and
 * cleared after. An offered update that the user accepts and downloads must raise a MaterialDialog
 * with restart and cancel buttons. Cancel starts nothing and shows no install screen; the next
 * launch finds the download and asks again, and restart then brings up the fake's install splash.
 * With no update offered, no confirmation and no dialog appear.
 */
package com.galsatix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.onecmobile.sudoku.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private FakeAppUpdateManager fake;

    @Before
    public void handInFake() {
        fake = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
        // Set before launch() so the activity's startup check talks to the fake.
        UpdateManager.setAppUpdateManager(fake);
    }

    @After
    public void dropFake() {
        // Clearing the static setting keeps this fake from leaking into later tests.
        UpdateManager.setAppUpdateManager(null);
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs startup work posted to the main looper, where the update check happens.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void click(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void downloadedUpdateAsksForRestart() {
        // 2 is the available version code the fake reports.
        fake.setUpdateAvailable(2);
        MainActivity activity = launch();
        assertTrue(fake.isConfirmationDialogVisible());
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        fake.downloadCompletes();
        // The download events reach UpdateManager's listener; idling lets the restart dialog
        // appear.
        ShadowLooper.idleMainLooper();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update), dialog.getContentView().getText().toString());
        assertEquals(activity.getString(R.string.restart), dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.cancel), dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        click(dialog, DialogAction.NEGATIVE);
        assertFalse(dialog.isShowing());
        // Cancel leaves no activity started and no install in progress.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(fake.isInstallSplashScreenVisible());

        // The next launch finds the update already downloaded and asks again.
        launch();
        // The same fake keeps its downloaded state, so the second launch shows the dialog again
        // and restart completes the update.
        click((MaterialDialog) ShadowDialog.getLatestDialog(), DialogAction.POSITIVE);
        assertTrue(fake.isInstallSplashScreenVisible());
    }

    @Test
    public void noUpdateNoDialog() {
        launch();
        assertFalse(fake.isConfirmationDialogVisible());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
