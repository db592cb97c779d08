/*
 * Callback that receives a LocationMaster to display and a flag saying whether the service may be
 * started.
 */
package com.rennero.locationtracker.viewModel.interFace

import com.rennero.locationtracker.entity.LocationMaster

interface UpdateTextViewInActivity {
    fun updateTextView(locationMaster: LocationMaster)
    fun startTheService(isAbletoStart: Boolean)
}
