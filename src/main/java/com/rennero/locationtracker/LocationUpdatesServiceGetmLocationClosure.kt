package com.rennero.locationtracker

import android.location.Location
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class LocationUpdatesServiceGetmLocationClosure(private val service: LocationUpdatesService) :
    OnCompleteListener<Location> {
    override fun onComplete(task: Task<Location>) {
        if (task.isSuccessful && task.result != null) {
            service.mLocation = task.result
        } else {
            Log.w(LocationUpdatesService.TAG, "Failed to get location.")
        }
    }
}
