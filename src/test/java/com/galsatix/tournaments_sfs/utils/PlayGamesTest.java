/*
 * Robolectric tests of Play Games sign-in and sign-out through MainActivity's static entry points.
 * signIn starts the activity and points the playgames.iconUrl property at a local file. It then
 * logs in and waits for the native image callback, and each test checks the avatar copy named
 * selfGoogleImg.png in the app's files dir. The @After hook clears the property so one test's icon
 * cannot carry into the next.
 */
package com.galsatix.tournaments_sfs.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsatix.sudoku.MainActivity;
import com.galsatix.sudoku.host.NativeSide;
import com.galsatix.tournaments_sfs.MultiplayerHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    @After
    public void clearIconUrl() {
        System.clearProperty("playgames.iconUrl");
    }

    private static MainActivity signIn(File icon) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A file: URI from the given file, set before gamePlayLogin so the login that follows sees
        // this value rather than none.
        System.setProperty("playgames.iconUrl", icon.toURI().toString());
        ShadowLooper.idleMainLooper();
        assertFalse(MainActivity.gamePlayIsLoggedIn(2));
        MainActivity.gamePlayLogin(0);
        // Runs the main-looper tasks queued so far, so the logged-in check below sees what the
        // login did.
        ShadowLooper.idleMainLooper();
        assertTrue(MainActivity.gamePlayIsLoggedIn(2));
        // The callback may arrive from another thread, so this waits up to five seconds for one
        // nativeSelfImageLoaded call. The second test relies on it arriving even when the icon
        // cannot be read.
        assertTrue(NativeSide.await("nativeSelfImageLoaded", 1, 5000));
        return activity;
    }

    @Test
    public void loginDownloadsAvatarAndLogoutDeletesIt() throws Exception {
        File icon = File.createTempFile("icon", ".png");
        // Compared byte for byte with the stored avatar, so any content serves.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(icon.toPath(), image);
        MainActivity activity = signIn(icon);
        File avatar = new File(activity.getFilesDir(), "selfGoogleImg.png");
        assertArrayEquals(image, Files.readAllBytes(avatar.toPath()));

        activity.multiplayerHelper = new MultiplayerHelper(activity);
        MainActivity.gamePlayLoguot(2);
        ShadowLooper.idleMainLooper();
        assertFalse(MainActivity.gamePlayIsLoggedIn(2));
        assertFalse(avatar.exists());
        // Logout hands native an empty string as the logged-in value.
        assertEquals("", NativeSide.last("cppGamePlayIsLoggedIn")[0]);
        icon.delete();
    }

    @Test
    public void unreadableIconStillTellsNativeAndKeepsNoAvatar() throws Exception {
        // A path that does not exist, so the icon cannot be read.
        MainActivity activity = signIn(new File("/nonexistent/icon.png"));
        assertFalse(new File(activity.getFilesDir(), "selfGoogleImg.png").exists());
    }
}
