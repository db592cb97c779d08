/*
 * Groups salesman, outlet, tracker endpoint and token, and package name into one Serializable
 * value.
 */
package com.rennero.locationtracker.entity

import java.io.Serializable

/**
 * Every argument has a default (strings null, buildConfigModel false), so RequestParam() can be
 * built empty.
 */
data class RequestParam(
    var salesManId: String? = null, var skewCode: String? = null,
    var outletCustomerID: String? = null, var salesManName: String? = null,
    var locationTrackerUrl: String? = null, var locationTrackerAuthToken: String? = null,
    var packageName: String? = null,
    var buildConfigModel: Boolean = false


) : Serializable {


}
