/*
 * Holds one bill line item as mutable data: identifiers, price and net amount, batch and expiry
 * text, and separate ordered, returned, delivered and to-deliver quantities.
 */
package com.rennero.locationtracker.model

/**
 * Only modifiedQty has no default, so every constructor call must supply it; returnItemQty alone
 * may be null.
 */
data class Items(
    var id: Long = 0,
    var billId: Int =0,
    var customerId: Int =0,
    var itemId: Int = 0,
    var serialNo: Int = 0,
    var itemPrice: Float = 0.0F,
    var itemNetAmount: Float = 0.0F,
    var itemName: String = "",
    var itemQty: Float=0.0f,
    var itemEANCode: String = "",
    var returnItemQty: Float? = null,
    var deliveredItemQty: Float = 0.0f,
    var delivered: Int=0,
    var batchNo: String = "",
    var expiry: String = "",
    var expiryDate: String = "",
    var customerOffer: String = "",
    var remainPass: String = "N",
    var qtyToDeliver: Float = 0.0f,
    var deliveredQty: Float = 0.0f,
    var checked: Boolean = false,
    var notDeliveredTag: String = "",
    var position:Int = 0,
    var modifiedQty: Double

    )
