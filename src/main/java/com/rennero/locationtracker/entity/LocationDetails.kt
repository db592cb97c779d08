package com.rennero.locationtracker.entity

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

@Entity
data class LocationDetails(
    @Id()
    var id: Long = 0,

    var locationData: String = ""

) {
    // Initialized by ObjectBox when the entity is created or loaded
    lateinit var locationMaster: ToOne<LocationMaster>
}
