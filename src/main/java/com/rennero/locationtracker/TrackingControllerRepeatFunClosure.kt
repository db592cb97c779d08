/*
 * Until its scope is cancelled, launches controller.generateLocationData in a new child coroutine
 * every five seconds, without waiting for earlier runs to finish.
 */
package com.rennero.locationtracker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class TrackingControllerRepeatFunClosure(private val controller: TrackingController) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            scope.launch {
                controller.generateLocationData()
            }
            delay(5000L)
        }
    }
}
