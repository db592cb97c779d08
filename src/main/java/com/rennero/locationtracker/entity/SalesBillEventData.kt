/*
 * Describes one sales bill event, whose JSON keys Gson reads from the SerializedName annotations.
 */
package com.rennero.locationtracker.entity

import com.google.gson.annotations.SerializedName

/**
 * No property has a default or a nullable type, so every field must be passed when the event is
 * built in code; the total is a String under the key toatalAmount.
 */
data class SalesBillEventData(

    @SerializedName("customerId")
    var customerId: Int,
    @SerializedName("customerName")
    var customerName: String,
    @SerializedName("customerMobileNumber")
    var customerMobileNumber: String,
    @SerializedName("orderReferenceNumber")
    var orderReferenceNumber: String,
    @SerializedName("orderDate")
    var orderDate: String,
    @SerializedName("toatalAmount")
    var toatalAmount: String,
)
