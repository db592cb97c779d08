/*
 * Forwards connectivity-change broadcasts to a handler as an online flag read from
 * Common.isNetworkAvailable. start registers the receiver and stop unregisters it. The started
 * flag makes repeated calls to either one do nothing, so the receiver is never unregistered when
 * it was not registered.
 */
package com.rennero.locationtracker.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.rennero.locationtracker.common.Common

class NetworkManager(private val context: Context, private val handler: NetworkHandler) {

    interface NetworkHandler {
        fun onNetworkUpdate(isOnline: Boolean)
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            handler.onNetworkUpdate(isOnline())
        }
    }
    private var started = false

    fun isOnline(): Boolean = Common.isNetworkAvailable(context)

    fun start() {
        if (started) return
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        started = true
    }

    fun stop() {
        if (!started) return
        context.unregisterReceiver(receiver)
        started = false
    }
}
