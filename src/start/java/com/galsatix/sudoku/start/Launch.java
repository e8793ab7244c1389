package com.galsatix.sudoku.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app under Robolectric (its Android host here) through LaunchRun and exits
 * with its outcome. Run with `mvn -q test-compile exec:java`.
 */
public class Launch {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("Start failed: " + failure.getTrace());
        }
        // Robolectric leaves a non-daemon thread running, so the JVM is ended here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
