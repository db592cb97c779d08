/*
 * Describes one tracking event as a Gson-serializable record. SerializedName fixes the JSON keys,
 * and the order, bill and delivery details stay null unless the event carries them.
 */
package com.rennero.locationtracker.entity

import com.rennero.locationtracker.model.DeliveryBilldetails
import com.google.gson.annotations.SerializedName

data class Event(
    @SerializedName("eventId") var eventId: Int = 0,
    @SerializedName("eventType") var eventType: String = "",
    @SerializedName("eventDescription") var eventDescription: String = "",
    @SerializedName("salesOrderDetails") var salesOrderDetails: SalesOrderEventDatas? = null,
    @SerializedName("salesBillDetails") var salesBillDetails: SalesBillEventData? = null,
    @SerializedName("eventDateTime") var eventDateTime: String = "",
    @SerializedName("deliveryBillDetails") var deliveryBillDetails: DeliveryBilldetails? = null
)
