/*
 * Gson-mapped reply to session creation: a status flag that defaults to false, a message, and the
 * token.
 */
package com.rennero.locationtracker.viewModel.modelForLocationTracking

import com.google.gson.annotations.SerializedName

data class AuthTokenResponseFromServer(
        @SerializedName("status")
        var status: Boolean = false,
        @SerializedName("message")
        var message: String,
        @SerializedName("x_auth_token")
        var x_auth_token: String
)
