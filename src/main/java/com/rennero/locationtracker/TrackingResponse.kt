/*
 * Holds a server reply that Gson fills from the JSON keys status, message and sessionId.
 */
package com.rennero.locationtracker

import com.google.gson.annotations.SerializedName

class TrackingResponse {
    @SerializedName("status")
    var status = false
        private set

    @SerializedName("message")
    val message: String = ""

    @SerializedName("sessionId")
    val sessionId: String = ""
}
