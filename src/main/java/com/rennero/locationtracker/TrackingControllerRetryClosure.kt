package com.rennero.locationtracker

internal class TrackingControllerRetryClosure(private val controller: TrackingController) : Runnable {
    override fun run() {
        if (controller.isOnline) {
            controller.read();
        }
    }

}
