package com.rennero.locationtracker

import android.util.Log
import com.rennero.locationtracker.common.Common
import io.reactivex.functions.Consumer

internal class TrackingControllerStartClosure2(private val controller: TrackingController) : Consumer<Boolean> {
    override fun accept(isStarted: Boolean?) {
        Log.d(TrackingController.TAG, "in tracking controller: " + Common.isStillInSamePlace())
        if (isStarted!! && controller.isOnline && !Common.isStillInSamePlace()) {
            controller.read()
        }
    }
}
