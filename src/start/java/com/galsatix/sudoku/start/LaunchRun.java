package com.galsatix.sudoku.start;

import com.galsatix.sudoku.MainActivity;
import com.galsatix.sudoku.host.NativeSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Android creates AppApplication, then MainActivity (onCreate, onStart, onResume); this prints the
 * activity's state and the calls the engine's native side received.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRun {

    @Test
    public void start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        MainActivity activity = controller.get();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("MainActivity " + controller.getLifecycleState().name().toLowerCase()
                + (MainActivity.getActivity() == activity ? " (MainActivity.getActivity() is this activity)" : ""));
        System.out.println("Native calls received: " + NativeSide.calls());
    }
}
