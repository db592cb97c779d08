/*
 * Request body for session creation. Gson writes each property under its SerializedName key, with
 * the package version and productId as integers and the rest as strings.
 */
package com.rennero.locationtracker.viewModel.modelForLocationTracking

import com.google.gson.annotations.SerializedName

data class AuthTokenSendValues(
    @SerializedName("androidPackageVersion")
    var androidPackageVersion: Int,
    @SerializedName("salesmanId")
    var salesmanId: String,
    @SerializedName("outletId")
     var outletId: String,
    @SerializedName("skewCode")
     var skewCode: String,
    @SerializedName("productId")
     var productId: Int
)
