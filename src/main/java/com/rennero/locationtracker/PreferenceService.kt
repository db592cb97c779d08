/*
 * Wraps a private SharedPreferences file with string properties for the tracker's settings, such
 * as salesman, outlet, auth token and two URLs. Each property maps to one fixed key and goes
 * through putString/getString, so every PreferenceService instance reads and writes the same
 * values. The Android ID is read once, when the service is built.
 */
package com.rennero.locationtracker

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import androidx.core.content.edit

class PreferenceService(context: Context) {

    var sharedPreferences: SharedPreferences? = null
    var preference: PreferenceService? = null
    var deviceId: String

    init {
        if (sharedPreferences == null) {
            // The application context keeps the preferences independent of whichever activity or
            // service created this wrapper.
            sharedPreferences =
                context.applicationContext.getSharedPreferences("GFTTrackerPref", Context.MODE_PRIVATE)
        }
        deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    var salesManId: String
        get() = getString("KEY_SALESMANID")
        set(value) = putString(
            "KEY_SALESMANID",
            value
        )
    var skewCode: String
        get() = getString("KEY_SKEWCODE")
        set(value) = putString(
            "KEY_SKEWCODE",
            value
        )
    var outletId: String
        get() = getString("KEY_OUTLETID")
        set(value) = putString(
            "KEY_OUTLETID",
            value
        )
    var packageName: String
        get() = getString("KEY_PACKAGENAME")
        set(value) = putString(
            "KEY_PACKAGENAME",
            value
        )
    var authToken: String
        get() = getString("KEY_AUTH_TOKEN")
        set(value) = putString(
            "KEY_AUTH_TOKEN",
            value
        )
    var url: String
        get() = getString("KEY_URL")
        set(value) = putString(
            "KEY_URL",
            value
        )

    private fun putBoolean(key: String, value: Boolean) {
        // core-ktx edit applies by default: the new value is visible in memory at once, and the
        // disk write happens asynchronously.
        sharedPreferences!!.edit {
            putBoolean(key, value)
        }
    }

    fun putInt(key: String, value: Int) {
        sharedPreferences!!.edit {
            putInt(key, value)
        }
    }

    fun putString(key: String, value: String) {
        sharedPreferences!!.edit {
            putString(key, value)
        }
    }

    private fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        return sharedPreferences!!.getBoolean(key, defValue)
    }

    fun getInt(key: String, defValue: Int = 0): Int {
        return sharedPreferences!!.getInt(key, defValue)
    }

    /**
     * A missing key yields defValue. These setters take non-null strings, so they never store a
     * null that the !! would reject.
     */
    fun getString(key: String, defValue: String = ""): String {
        return sharedPreferences!!.getString(key, defValue)!!
    }

    /**
     * This uses URL_FOR_LOCATION, a different key from url's KEY_URL, so the two URLs are stored
     * separately.
     */
    var locationTrackerUrl: String
        set(value) = putString(
            KEY_LOCATION_TRACKING_URL, value
        )
        get() {
            return getString(KEY_LOCATION_TRACKING_URL)
        }

    companion object {
        const val KEY_LOCATION_TRACKING_URL = "URL_FOR_LOCATION"
    }
}
