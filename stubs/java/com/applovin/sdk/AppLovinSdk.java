// Plain stand-in for AppLovin's AppLovinSdk: no ad service here, so initialising only logs.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {
    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        Log.i("AppLovinStandIn", "initializeSdk");
    }
}
