package com.rennero.locationtracker.viewModel.modelForLocationTracking

import com.google.gson.annotations.SerializedName

data class AuthTokenSendValues(
    @SerializedName("userId")
    var userId: Int,
    @SerializedName("posAuthToken")
    var posAuthToken: String? = null,
    @SerializedName("salesManId")
     var salesManId: String,
    @SerializedName("outletCustomerId")
     var outletCustomerId: String,
    @SerializedName("skewCode")
     var skewCode: String
)
