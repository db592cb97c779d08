/*
 * Holds one sales order event as a Gson-mapped record: customer and order identity, order total,
 * optional in-transit and delivery coordinates, a status flag and optional delivery bill details.
 */
package com.rennero.locationtracker.entity

import com.rennero.locationtracker.model.DeliveryBilldetails
import com.google.gson.annotations.SerializedName

data class SalesOrderEventDatas( @SerializedName("customerId") var customerId: Int,
                                 @SerializedName("customerName") var customerName: String,
                                 @SerializedName("customerMobileNumber") var customerMobileNumber: String,
                                 @SerializedName("orderReferenceNumber") var orderReferenceNumber: String,
                                 @SerializedName("orderDate") var orderDate: String,
                                 @SerializedName("toatalAmount") var toatalAmount : String,
                                 @SerializedName("intransitLatitude") var intransitLatitude: String? = null,
                                 @SerializedName("inTransitLongitude") var inTransitLongitude: String? = null,
                                 @SerializedName("deliveryLatitiude") var deliveryLatitiude: String? = null,
                                 @SerializedName("deliveryLongitude") var deliveryLongitude: String? = null,
                                 @SerializedName("status") var status: Boolean = false,
                                 @SerializedName("deliveryBills") var deliveryBills: DeliveryBilldetails?= null)
