/*
 * Describes a tracking session as Gson-mapped JSON: session-level fields such as ids, start and
 * end times and coordinates, and a total distance, plus a list of sampled points. Coordinates,
 * times and most point readings are held as strings, while distance is a Double. All properties
 * are mutable, so an instance can be built empty and filled in step by step.
 */
package com.rennero.locationtracker.entity

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin also emits a no-argument constructor. The list property
 * is written and read as "locations", not under its Kotlin name.
 */
data class LocationDataRequest(

    @SerializedName("customerId")
    var customerId: String = "",

    @SerializedName("date")
    var date: String = "",

    @SerializedName("distance")
    var distance: Double = 0.0,

    @SerializedName("endDateTime")
    var endDateTime: String = "",

    @SerializedName("endLatitude")
    var endLatitude: String = "",

    @SerializedName("endLongitude")
    var endLongitude: String = "",

    @SerializedName("outletId")
    var outletId: String = "",

    @SerializedName("salesManId")
    var salesManId: String = "",

    @SerializedName("sessionId")
    var sessionId: String = "",

    @SerializedName("skewCode")
    var skewCode: String = "",

    @SerializedName("startDateTime")
    var startDateTime: String = "",

    @SerializedName("startLatitude")
    var startLatitude: String = "",

    @SerializedName("startLongitude")
    var startLongitude: String = "",

    @SerializedName("locations")
    var locationDetails: MutableList<LocationDetails> = mutableListOf()
) {

    /**
     * Nested, so it is a separate type from the ObjectBox entity of the same name in this package.
     * Code outside must write LocationDataRequest.LocationDetails to get this one.
     */
    data class LocationDetails(
        @SerializedName("dateTime")
        var dateTime: String = "",

        @SerializedName("distance")
        var distance: Double = 0.0,

        @SerializedName("event")
        var event: MutableList<Event> = mutableListOf(),

        @SerializedName("latitude")
        var latitude: String = "",

        @SerializedName("longitude")
        var longitude: String = "",

        @SerializedName("direction")
        var direction: String = "",

        @SerializedName("chargePercentage")
        var chargePercentage: String = "",

        @SerializedName("speed")
        var speed: String = "",

        @SerializedName("isInSamePlace")
        var isInSamePlace: Boolean = false
    )
}
