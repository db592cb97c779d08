/*
 * Binds to LocationUpdatesService as soon as the activity is created and, once connected, asks it
 * to start location updates. The connection callback keeps the service reference and a bound flag
 * in the companion object, so every instance of the activity shares them, and onStop reads the
 * flag to decide whether to unbind. The start button's label follows the service state through
 * onStart and startTheService.
 */
package com.rennero.locationtracker

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.os.Bundle
import android.os.IBinder
import android.widget.Button

import androidx.preference.PreferenceManager

import com.rennero.locationtracker.entity.LocationMaster
import com.rennero.locationtracker.receiver.NetworkManager
import com.rennero.locationtracker.viewModel.interFace.UpdateTextViewInActivity

class CheckingActivity : Activity(), UpdateTextViewInActivity, SharedPreferences.OnSharedPreferenceChangeListener, NetworkManager.NetworkHandler {
    private var networkManager: NetworkManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.start_activity)
        startLocationTracking()
    }

    override fun onStart() {
        // The label depends on isMyServiceRunning; when it returns false, the button keeps
        // whatever text it already has.
        if (isMyServiceRunning(this, LocationUpdatesService::class.java)) {
            findViewById<Button>(R.id.startbtn).text = "Service is Started"
        }
        super.onStart()
    }

    override fun startTheService(isAbletoStart: Boolean) {
        val startButton = findViewById<Button>(R.id.startbtn)
        // Both branches write the label, so a later call always replaces the text that onStart
        // set.
        if (isAbletoStart) startButton.text = "Service started" else startButton.text = "Start"
    }

    // Monitors the state of the connection to the service.
    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast works only for the LocalBinder that LocalUpdatesService hands back in the
            // same process; any other IBinder throws ClassCastException.
            val binder = service as LocationUpdatesService.LocalBinder
            mService = binder.getService()
            mBound = true
            // Updates are requested on each connection, so every new bind asks the service again.
            mService?.requestLocationUpdates()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // The system calls this only when the connection is lost unexpectedly, not after
            // unbindService, so onStop clears mBound itself.
            mService = null
            mBound = false
        }
    }

    override fun onStop() {
        // The flag guards against calling unbindService without an active binding, which would
        // throw IllegalArgumentException.
        if (mBound) {
            // Unbind from the service.
            unbindService(mServiceConnection)
            mBound = false
        }
        PreferenceManager.getDefaultSharedPreferences(this)
            .unregisterOnSharedPreferenceChangeListener(this)
        super.onStop()
    }

    private fun startLocationTracking() {
        // BIND_AUTO_CREATE creates the service if it is not already running, and the result
        // arrives later in mServiceConnection.
        bindService(Intent(this, LocationUpdatesService::class.java), mServiceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onNetworkUpdate(isOnline: Boolean) {}

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {}
    override fun updateTextView(locationMaster: LocationMaster) {}

    /**
     * These fields exist once per process rather than once per activity instance.
     */
    companion object {
        var count = 0

        // A reference to the service used to get location updates.
        private var mService: LocationUpdatesService? = null

        // Tracks the bound state of the service.
        private var mBound = false

        var LOCATION_REQ_CODE = 10100
    }
}
