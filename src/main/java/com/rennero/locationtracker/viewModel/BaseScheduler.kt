/*
 * Supplies two RxJava schedulers, io and ui, so callers can choose where work runs.
 */
package com.rennero.locationtracker.viewModel

import io.reactivex.Scheduler

interface BaseScheduler {
    fun io(): Scheduler
    fun ui(): Scheduler
}
