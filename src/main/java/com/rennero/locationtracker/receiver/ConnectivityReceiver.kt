/*
 * Records device power and GPS on/off changes as events on the currently open tracking record, and
 * restarts location updates after boot. onReceive acts only while Utils.requestingLocationUpdates
 * is true. It maps each broadcast action to an event id and text and passes them to insertEvent.
 * GPS changes go through the isFirstTime flag so that repeated broadcasts for the same state are
 * stored once. That flag lives in this receiver instance.
 */
package com.rennero.locationtracker.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.util.Log
import android.widget.Toast

import com.rennero.locationtracker.LocationTrackerBox
import com.rennero.locationtracker.LocationUpdatesService
import com.rennero.locationtracker.Utils
import com.rennero.locationtracker.entity.Event
import com.rennero.locationtracker.entity.LocationDataRequest
import com.rennero.locationtracker.entity.LocationDetails
import com.rennero.locationtracker.entity.LocationMaster
import com.google.gson.Gson

class ConnectivityReceiver : BroadcastReceiver() {

    // True while GPS is considered on, so each on/off change is recorded only once
    var isFirstTime: Boolean = true

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast with no action has nothing to match, so it is ignored before any work.
        if (intent.action == null) return
        // Nothing is recorded or restarted unless Utils.requestingLocationUpdates is true for this
        // context.
        if (!Utils.requestingLocationUpdates(context)) return
        Toast.makeText(
            context, "ConnectivityReceiver - > ${Utils.requestingLocationUpdates(context)} -> ${intent.action}",
            Toast.LENGTH_LONG
        )
            .show()
        when (intent.action) {
            ACTION_BOOT -> {
                // Location updates are requested again through a new LocationUpdatesService
                // instance before the power-on event is stored.
                LocationUpdatesService().requestLocationUpdates(context, true)
                insertEvent(4, "Mobile Power On", "Device switched on at ")

            }
            // The quick-boot power-off action and the standard shutdown action both record the
            // same event id that boot uses.
            ACTION_POWEROFF, Intent.ACTION_SHUTDOWN -> insertEvent(4, "Mobile Power Off", "Device switched off at ")

            ACTION_GPS_STATUS_CHANGED -> {
                if (isFirstTime) Toast.makeText(context, "ACTION_GPS_STATUS_CHANGED", Toast.LENGTH_SHORT).show()
                val locationManager =
                    context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // Example: with the flag true, an off broadcast records "GPS turned off" and
                // clears the flag, and further off broadcasts do nothing. The next on broadcast
                // records "GPS turned on" and sets the flag again. An on broadcast while the flag
                // is already true records nothing.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    if (!isFirstTime) {
                        logger("GPS turned on")
                        insertEvent(3, "Gps Status", "GPS turned on at ")
                        isFirstTime = true

                    }
                } else {
                    if (isFirstTime) {
                        logger("GPS turned off at")
                        insertEvent(3, "Gps Status", "GPS turned off at ")
                        isFirstTime = false
                    }
                }
            }
        }
    }

    fun logger(msg: String) {
        Log.e("ConnectivityReceiver", msg)
    }

    /**
     * The current datetime is appended to the message, so "GPS turned on at " is stored as that
     * text followed by the timestamp.
     */
    private fun insertEvent(eventId: Int, eventName: String, eventMessage: String) {
        LocationTrackerBox.boxStore.boxFor(LocationMaster::class.java)?.let { locationMasterBox ->
            val locationMaster = locationMasterBox.all

            // If the store is empty, or the newest record's endDateTime is not "0", there is no
            // open record and the event is dropped silently.
            if (locationMaster.isNotEmpty() && locationMaster.last().endDateTime == "0") {
                locationMasterBox.all.last().apply {
                    var locationDetails = LocationDetails()
                    val locationData = LocationDataRequest.LocationDetails()
                    locationData.event.add(
                        Event(
                            eventId, eventName,
                            eventMessage + Utils.currentDatetime()
                        )
                    )
                    locationData.dateTime = Utils.currentDatetime()
                    // Distance and coordinates are copied from the master's stored values, so the
                    // event carries the last saved position rather than a new fix.
                    locationData.distance = this.distance
                    locationData.latitude = this.currentLatitude
                    locationData.longitude = this.currentLongitude
                    // The details entry holds its payload as a JSON string, not as separate
                    // fields.
                    locationDetails.locationData = Gson().toJson(locationData)

                    this.locationDetails.add(locationDetails)
                    // put writes the changed master back, so the appended details entry is saved
                    // with it.
                    locationMasterBox.put(this)
                }
            }
        }
    }


    companion object {
        private const val ACTION_POWEROFF = "android.intent.action.QUICKBOOT_POWEROFF"
        private const val ACTION_BOOT = "android.intent.action.BOOT_COMPLETED"
        private const val ACTION_LOWBATTERY = "android.intent.action.BATTERY_LOW"

        private const val ACTION_GPS_STATUS_CHANGED = "android.location.PROVIDERS_CHANGED"

    }
}
