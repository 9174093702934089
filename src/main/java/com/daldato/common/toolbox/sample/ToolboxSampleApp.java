/*
 * At process start, calls ToolboxInitializer.initialize twice: first with a false flag, then with
 * only the application.
 */
package com.daldato.common.toolbox.sample;

import android.app.Application;

import unnamed.ToolboxInitializer;

public class ToolboxSampleApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        ToolboxInitializer.initialize(this, false);
        ToolboxInitializer.initialize(this);
    }
}
