/*
 * Holds nullable start time, distance and duration text, plus an online flag.
 */
package com.rennero.locationtracker.model

data class LocationModelDataFromBroadCost(

    var startTime: String? = null,
    var totalKm: String? = null,
    var Duration: String? = null,
    var isOnline: Boolean = false

)
