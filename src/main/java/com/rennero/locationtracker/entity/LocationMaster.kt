/*
 * An ObjectBox entity for one tracking record, holding start, end and current coordinates, times,
 * distance, speed, charge and a same-place flag, with a backlink to its LocationDetails.
 */
package com.rennero.locationtracker.entity

import io.objectbox.BoxStore
import io.objectbox.annotation.Backlink
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
@Entity
data class LocationMaster(
    @Id
    var id: Long = 0,
    var sessionId: String = "0",
    var customerId: String = "",
    var date: String = "",
    var distance: Double = 0.0,
    var endDateTime: String = "0",
    var endLatitude: String = "0",
    var endLongitude: String = "0",
    var outletId: String = "",
    var salesManId: String = "",
    var skewCode: String = "",
    var startDateTime: String = "",
    var startLatitude: String = "",
    var startLongitude: String = "",
    var currentLatitude: String = "",
    var currentLongitude: String = "",
    var trackTime:String = "",
    var direction:String = "",
    var chargePercentage:String = "",
    var speed:String = "",
    var isInSamePlace:Boolean = false,
) {
    // Set up here: no ObjectBox build plugin adds it to the constructors.
    @Backlink
    lateinit var locationDetails: ToMany<LocationDetails>

    /**
     * ObjectBox sets this field, which lets the relation load and save through the store.
     */
    @JvmField
    var __boxStore: BoxStore? = null

    init {
        // The init block runs for every constructor, so the lateinit relation is set before any
        // use.
        locationDetails = ToMany(this, LocationMaster_.locationDetails)
    }
}
