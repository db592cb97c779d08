package com.rennero.locationtracker.entity

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

@Entity
data class LocationDetails(
    @Id()
    var id: Long = 0,

    var locationData: String = ""

) {
    // Set up here: no ObjectBox build plugin adds it to the constructors.
    lateinit var locationMaster: ToOne<LocationMaster>

    @JvmField
    var __boxStore: BoxStore? = null

    init {
        locationMaster = ToOne(this, LocationDetails_.locationMaster)
    }
}
