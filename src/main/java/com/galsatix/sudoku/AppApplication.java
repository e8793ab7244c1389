package com.galsatix.sudoku;

import android.app.Application;

public class AppApplication extends Application {

    // The app-open ad manager; null for a buyer (MainActivity.saveBuy stops and drops it).
    public static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        if (!MainActivity.isBuy(this)) {
            appOpenManager = new AppOpenManager(this);
        }
    }
}
