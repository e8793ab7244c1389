package com.galsatix.sudoku;

import android.app.Application;

public class AppOpenManager {

    private final Application application;

    public AppOpenManager(Application application) {
        this.application = application;
    }

    public void stop() {
    }
}
