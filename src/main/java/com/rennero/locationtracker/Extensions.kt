/*
 * Helper functions for location tracking. They check whether a service class is among the running
 * services, whether a permission is granted, whether GPS or network location is on, and whether
 * request parameters are all filled in. They also show short toasts and format distances.
 * closeExistingSessionData marks a LocationMaster session as ended: it copies the current position
 * to the end position and appends a session-stop detail record serialized as JSON.
 */
package com.rennero.locationtracker

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.rennero.locationtracker.entity.Event
import com.rennero.locationtracker.entity.LocationDataRequest
import com.rennero.locationtracker.entity.LocationDetails
import com.rennero.locationtracker.entity.LocationMaster
import com.rennero.locationtracker.entity.RequestParam
import java.util.Locale

fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Compares fully qualified class names; asking for Int.MAX_VALUE entries means every entry the
    // system returns is checked.
    return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
}

fun checkPermission(context: Context, permission: String): Boolean =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

fun checkIfLocationIsEnabled(context: Context): Boolean {
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // True if either provider is enabled, so network-only location counts as on.
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
}

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun validateParam(requestParam: RequestParam): Boolean = with(requestParam) {
    // Fails if any of the five fields is null, empty or whitespace only; for example, an auth
    // token of " " gives false.
    listOf(salesManId, skewCode, outletCustomerID, locationTrackerUrl, locationTrackerAuthToken).none { it.isNullOrBlank() }
}

// Ends a session that is still open, as removeLocationUpdates does; null when it is already closed.
fun closeExistingSessionData(locationMaster: LocationMaster): LocationMaster? {
    // "0" is the end time of a session that has not ended; any other value leaves the master
    // untouched.
    if (locationMaster.endDateTime != "0") return null
    // The same timestamp goes into the end time, the detail record and the event text, so all
    // three match.
    val now = Utils.currentDatetime()
    locationMaster.endDateTime = now
    locationMaster.endLatitude = locationMaster.currentLatitude
    locationMaster.endLongitude = locationMaster.currentLongitude
    val details = LocationDataRequest.LocationDetails(dateTime = now, distance = locationMaster.distance,
        latitude = locationMaster.currentLatitude, longitude = locationMaster.currentLongitude)
    details.event.add(Event(2, "SessionStop", "Session ended at $now"))
    // The detail is stored as a JSON string in a new LocationDetails row; the master is changed in
    // place and also returned.
    locationMaster.locationDetails.add(LocationDetails(locationData = Gson().toJson(details)))
    return locationMaster
}

/**
 * Locale.ENGLISH keeps a dot as the decimal separator; 1.23456 gives "1.235" and 2.0 gives
 * "2.000".
 */
fun formatDistance(distance: Double): String = String.format(Locale.ENGLISH, "%.3f", distance)
