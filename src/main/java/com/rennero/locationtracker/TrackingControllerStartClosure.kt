package com.rennero.locationtracker

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class TrackingControllerStartClosure(private val controller: TrackingController) :
    Function<Long, ObservableSource<out Boolean>> {
    override fun apply(it: Long): ObservableSource<out Boolean> {
        return controller.generateLocationData() as ObservableSource<out Boolean>
    }
}
