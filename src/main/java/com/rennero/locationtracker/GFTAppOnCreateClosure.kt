/*
 * Adapts a GFTApp into an uncaught-exception handler that forwards every crash to
 * handleUncaughtException.
 */
package com.rennero.locationtracker

internal class GFTAppOnCreateClosure(private val app: GFTApp) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(t: Thread, e: Throwable) {
        app.handleUncaughtException(t, e)
    }
}
