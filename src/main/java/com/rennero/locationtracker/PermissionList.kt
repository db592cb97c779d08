/*
 * Model for one row in PermissionListAdapter; only status can change after construction.
 */
package com.rennero.locationtracker

data class PermissionList(
    val message: String = "",
    var status: Boolean = false,
    val action:String="",
    val supportedDevice:String=""
)
