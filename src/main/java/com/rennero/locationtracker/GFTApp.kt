/*
 * Sets up process-wide state when the app starts. It initialises LocationTrackerBox, puts its own
 * crash handler in front of the previous default one, and registers a receiver for location
 * provider changes.
 */
package com.rennero.locationtracker

import android.app.Application
import android.content.IntentFilter
import android.location.LocationManager
import com.rennero.locationtracker.receiver.ConnectivityReceiver

import java.util.Locale

class GFTApp  : Application() {
    private val gpsReceiver =
        ConnectivityReceiver()
    lateinit var locale: Locale
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    override fun onCreate() {
        super.onCreate()
        LocationTrackerBox.init(this)
        // The previous handler is saved first so that handleUncaughtException can pass each crash
        // on to it after printing the stack trace.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e -> handleUncaughtException(t, e) }
        registerReceiver(
            gpsReceiver,
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        )
    }

    override fun onTerminate() {
        super.onTerminate()
        // Android does not call onTerminate on production devices, so this unregister normally
        // runs only in emulated processes.
        unregisterReceiver(gpsReceiver)
    }

    internal fun handleUncaughtException(thread: Thread, e: Throwable) {
        e.printStackTrace()
        defaultHandler?.uncaughtException(thread, e)
    }

}
