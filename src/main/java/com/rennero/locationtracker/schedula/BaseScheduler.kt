package com.rennero.locationtracker.schedula

import io.reactivex.Scheduler

interface BaseScheduler {
    fun io(): Scheduler
    fun ui(): Scheduler
}
