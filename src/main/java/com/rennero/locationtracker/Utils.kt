/*
 * Gathers shared helpers for the location tracker: fixed permission and device lists, a
 * SharedPreferences flag for whether location updates are requested, distance checks between
 * coordinates, number scaling, and date-time strings. Apart from logging, only the two preference
 * helpers touch stored state. The time helpers share the yyyy-MM-dd HH:mm:ss pattern, so
 * getTimeDiff can parse exactly what currentDatetime produces and hand both dates to
 * printDifference.
 */
package com.rennero.locationtracker

import android.content.Context
import android.location.Location
import android.util.Log
import androidx.preference.PreferenceManager
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

object Utils {

    const val LOCATION_REQUEST_PERMISSION = "android.permission.ACCESS_FINE_LOCATION"
    const val GPS_STATUS = "GPS_STATUS"
    const val BATTERY_OPTIMIZATION_STATUS = "BATTERY_OPTIMIZATION_STATUS"
    const val AUTO_START_STATUS = "AUTO_START_STATUS"

    const val KEY_REQUESTING_LOCATION_UPDATES = "requesting_location_updates"

    /**
     * This is a getter, so each read builds a new list with every flag false, and changes made to
     * a returned list are not kept.
     */
    val permissionListArray: ArrayList<PermissionList>
        get() = arrayListOf(
            PermissionList("GPS Status", false, GPS_STATUS),
            PermissionList(
                "Enable Location permission",
                false, LOCATION_REQUEST_PERMISSION
            ),
            PermissionList(
                "Battery Optimization",
                false,
                BATTERY_OPTIMIZATION_STATUS, "Xiaomi,Oppo"
            ),
            PermissionList(
                "Auto Start",
                false,
                AUTO_START_STATUS, "Xiaomi,Oppo"
            )
        );

    /**
     * Also rebuilt on each read, and every entry is lower case.
     */
    val autoStartMobileList: ArrayList<String>
        get() = arrayListOf("xiaomi", "oppo", "vivo", "letv", "honor");

    // The list is fixed; the value is ignored.
    fun setPermissionListArray(value: ArrayList<PermissionList>) {
    }

    // The list is fixed; the value is ignored.
    fun setAutoStartMobileList(value: ArrayList<String>) {
    }

    /**
     * Returns true if requesting location updates, otherwise returns false.
     *
     * @param context The [Context].
     */
    fun requestingLocationUpdates(context: Context?): Boolean {
        // context!! throws NullPointerException when called with null, and a key that was never
        // stored reads as false.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context!!)
        return prefs.getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false)
    }

    /**
     * Stores the location updates state in SharedPreferences.
     * @param requestingLocationUpdates The location updates state.
     * @param context
     */
    fun setRequestingLocationUpdates(context: Context?, requestingLocationUpdates: Boolean) {
        // apply() writes to disk in the background, but a later requestingLocationUpdates call in
        // the same process sees the new value at once.
        PreferenceManager.getDefaultSharedPreferences(context!!)
            .edit()
            .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates)
            .apply()
    }

    fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {

        // Spherical law of cosines: the central angle in degrees times 60 gives nautical miles,
        // and 1.1515 turns that into statute miles.
        val dist = 60 * 1.1515 * rad2deg(
            acos(
                sin(deg2rad(lat1)) * sin(deg2rad(lat2)) +
                        cos(deg2rad(lat1)) * cos(deg2rad(lat2)) * cos(deg2rad(lon1 - lon2))
            )
        )
        Log.e("TAG", "result distances: ||$dist")
        return dist
    }

    fun getDistance(
        latitude1: Double,
        longitude1: Double,
        latitude2: Double,
        longitude2: Double
    ): Float {
        Log.e("", "getDistance: $latitude1,$longitude1,$latitude2,$longitude2")
        val distM = FloatArray(1)
        distance(latitude1, longitude1, latitude2, longitude2)
        // distanceBetween writes the distance in meters into distM[0], and the return divides by
        // 1000 to give kilometers, e.g. 1500 m becomes 1.5.
        Location.distanceBetween(
            latitude1, longitude1,
            latitude2, longitude2, distM
        )
        Log.e("TAG", "result distance: " + distM[0])
        Log.e("TAG", "result distance: " + distM[0] / 1000)

        return distM[0] / 1000
    }

    fun checkWhetherUserInSamePlace(
        previousLat: String, previousLong: String,
        currentLat: String, currentLong: String
    ): Boolean {
        // Turns the kilometer result back into meters and treats anything under 200 m as the same
        // place, e.g. 0.15 km gives 150 m, so true. Any string that is not a number throws
        // NumberFormatException.
        return getDistance(
            java.lang.Double.valueOf(previousLat),
            previousLong.toDouble(),
            currentLat.toDouble(),
            currentLong.toDouble()
        ) * 1000 < 200
    }

    private fun deg2rad(deg: Double): Double {
        return deg * Math.PI / 180.0
    }

    private fun rad2deg(rad: Double): Double {
        return rad * 180 / Math.PI
    }

    fun Double.covertToInteger(): Int {
        // Truncates toward zero after scaling, e.g. 12.3456 becomes 12345.6 and then 12345.
        return (this * 1000).toInt()
    }

    fun covertToBigInt(locationData: String): Long {
        // Scales by a million so six decimal places survive as a whole number, e.g. "12.345678"
        // gives about 12345678. A non-numeric string throws NumberFormatException.
        return (locationData.toDouble() * 1000000).toLong()
    }

    fun getLocationText(mLocation: Location?): String {
        return if (mLocation == null) {
            "Unknown location"
        } else "(" + mLocation.latitude + ", " + mLocation.longitude + ")"
    }

    fun getLocationTitle(): String {
        return "Location  Updated" + DateFormat.getDateTimeInstance().format(Date())
    }

    fun currentDatetime(): String {
        val currentDateTime = Date()
        // Uses the same pattern that getTimeDiff parses, with an English locale so the digits and
        // layout do not change with device settings.
        return SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH
        ).format(currentDateTime)
    }

    fun getLocation(latitude: String, longitude: String): Location {
        Log.d("TAG", "getLocation: " + latitude + "\n" + longitude)
        val location = Location("")
        location.latitude = latitude.toDouble()
        location.longitude = longitude.toDouble()
        Log.d("TAG", "getLocation: $location")
        return location
    }

    fun currentDate(): String {
        val currentDateTime = Date()
        return SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.ENGLISH
        ).format(currentDateTime)

    }

    fun getTimeDiff(dateTime: String): String {
        // Both times pass through the same pattern, so the difference has one-second precision. A
        // string that does not match the pattern is logged and yields "0 secs".
        try {
            val oldDate = SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.ENGLISH
            ).parse(dateTime)
            val currentDate = SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.ENGLISH
            ).parse(currentDatetime())
            return printDifference(oldDate!!, currentDate!!)
        } catch (e: ParseException) {
            e.printStackTrace()
            return "0 secs"
        }
    }

    fun printDifference(startDate: Date, endDate: Date): String {
        //milliseconds
        var different = endDate.time - startDate.time

        val secondsInMilli: Long = 1000
        val minutesInMilli = secondsInMilli * 60
        val hoursInMilli = minutesInMilli * 60
        val daysInMilli = hoursInMilli * 24

        // Each step takes whole units and leaves the remainder for the next, e.g. 3,725,000 ms
        // gives 0 days, 1 hr, 2 mins and 5 secs.
        val elapsedDays = different / daysInMilli
        different %= daysInMilli

        val elapsedHours = different / hoursInMilli
        different %= hoursInMilli

        val elapsedMinutes = different / minutesInMilli
        different %= minutesInMilli

        val elapsedSeconds = different / secondsInMilli

        // Only the largest non-zero unit is shown, with minutes added alongside hours, so that
        // example returns "1 hrs 2 mins". A difference under one second, or an end date before the
        // start, returns an empty string.
        return if (1 <= elapsedDays) {
            "$elapsedDays days"
        } else if (1 <= elapsedHours && elapsedHours < 25L) {
            "$elapsedHours hrs $elapsedMinutes mins"
        } else if (1 <= elapsedMinutes && elapsedMinutes < 61L) {
            "$elapsedMinutes mins"
        } else if (1 <= elapsedSeconds && elapsedSeconds < 61L) {
            "$elapsedSeconds secs"
        } else ""
    }
}
