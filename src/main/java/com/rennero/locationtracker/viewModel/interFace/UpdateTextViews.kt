/*
 * Single-method callback that hands a LocationMaster record to the implementer.
 */
package com.rennero.locationtracker.viewModel.interFace

import com.rennero.locationtracker.entity.LocationMaster

interface UpdateTextViews {
    fun updateTextView(locationMaster: LocationMaster)
}
