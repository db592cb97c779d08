/*
 * Application subclass whose onCreate runs once per process, before any activity, and hands
 * LocationTrackerBox the application context.
 */
package com.rennero.EarnSmart;

import android.app.Application;

import com.rennero.locationtracker.LocationTrackerBox;

public class Base extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize the library at app start-up
        LocationTrackerBox.INSTANCE.init(getApplicationContext());
    }
}
