// Plain stand-in for ironSource's IronSource: no ad service here, so the lifecycle calls only log.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

public final class IronSource {
    private IronSource() {
    }

    public static void onPause(Activity activity) {
        Log.i("IronSourceStandIn", "onPause");
    }

    public static void onResume(Activity activity) {
        Log.i("IronSourceStandIn", "onResume");
    }
}
