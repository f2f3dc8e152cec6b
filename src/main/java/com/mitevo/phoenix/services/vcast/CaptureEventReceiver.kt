package com.mitevo.phoenix.services.vcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * Hands the screen on/off broadcasts and the stop and pause requests (notification actions, and
 * the "vcastScreenCaptureStop" broadcast other screens send) to the streaming service.
 */
class CaptureEventReceiver(private val listener: Listener) : BroadcastReceiver() {

    interface Listener {
        fun onScreenOn()
        fun onScreenOff()
        fun onCaptureStop()
        fun onCapturePause()
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_SCREEN_ON -> listener.onScreenOn()
            Intent.ACTION_SCREEN_OFF -> listener.onScreenOff()
            ACTION_STOP -> listener.onCaptureStop()
            ACTION_PAUSE -> listener.onCapturePause()
        }
    }

    fun register(context: Context) {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(ACTION_STOP)
            addAction(ACTION_PAUSE)
        }
        // Not exported: only the system and this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(this, filter)
        }
    }

    fun unregister(context: Context) {
        context.unregisterReceiver(this)
    }

    companion object {
        const val ACTION_STOP = "vcastScreenCaptureStop"
        const val ACTION_PAUSE = "vcastScreenCapturePause"
    }
}
