/*
 * Builds MainActivity with Robolectric and lets posted main-thread work finish. It records every
 * lifecycle callback except save-instance-state in a list, then prints the application class, that
 * list, the last state reached, whether MainActivity.getActivity() returns the built activity, and
 * the calls NativeSide recorded.
 */
package com.galsatix.sudoku.start;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;

import com.galsatix.sudoku.MainActivity;
import com.galsatix.sudoku.host.NativeSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Android creates AppApplication, then MainActivity (onCreate, onStart, onResume); this prints the
 * activity's state and the calls the engine's native side received.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRun {

    @Test
    public void start() {
        List<String> states = new ArrayList<>();
        // The callbacks are registered before the activity is built, so the created, started and
        // resumed calls made during setup() are captured; registering afterwards would record
        // nothing.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { states.add("created"); }
            public void onActivityStarted(Activity a) { states.add("started"); }
            public void onActivityResumed(Activity a) { states.add("resumed"); }
            public void onActivityPaused(Activity a) { states.add("paused"); }
            public void onActivityStopped(Activity a) { states.add("stopped"); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { states.add("destroyed"); }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that launch posted to the main looper, so the printed states and native
        // calls include it.
        ShadowLooper.idleMainLooper();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("MainActivity lifecycle: " + states);
        // The last entry is the latest state reached. If no callback fired, get(-1) throws, the
        // test fails, and Launch prints the trace and exits with 1.
        System.out.println("MainActivity is " + states.get(states.size() - 1)
                + (MainActivity.getActivity() == activity ? " (MainActivity.getActivity() is this activity)" : ""));
        System.out.println("Native calls received: " + NativeSide.calls());
    }
}
