/*
 * Process-wide mutable state for the location tracker lives in one singleton object, so every
 * caller reads and writes the same token, URL, flags and distance totals. It also offers two
 * device queries: battery charge as text, and whether the active network is connected.
 */
package com.rennero.locationtracker.common

import android.content.Context
import android.net.ConnectivityManager
import android.os.BatteryManager

object Common {
    // An auth token holding this segment is sent as X-GODELIVER-Token
    const val GO_DELIVER = "GODELIVER"

    // Base64 of the default tracking server
    const val URL = "aHR0cHM6Ly90cmFja2VyLmV4YW1wbGUv"

    var x_auth_token = ""
    var x_auth_token_from_intent = ""
    var location_tracking_url = ""
    var isDebug = false
    var isFirstTime = true
    var locationTrackingStarted = false
    var billInserted = false
    var STOP_THE_RECURSION_FOR_TEXTVIEW = false
    var isStillInSamePlace = false
    var previous_latitude = ""
    var previous_longitude = ""
    var textStartTime = ""
    var textDistanceTimeTravled = ""
    var textDistanceTravled = 0f
    var totalDistance = 0.0

    fun getBatteryPercentage(context: Context): String {
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // Returns the capacity property as plain digits, for example "87", with no percent sign.
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).toString()
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network info gives null, which compares as false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
