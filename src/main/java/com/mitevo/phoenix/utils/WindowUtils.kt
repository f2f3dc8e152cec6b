package com.mitevo.phoenix.utils

import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Full-screen pages: system bars hidden until swiped in.
 */
object WindowUtils {
    @JvmStatic
    fun applyWindowSettings(window: Window) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, window.decorView).run {
            hide(WindowInsetsCompat.Type.systemBars())
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /** Tells [callback] when [view] gets smaller (bars or keyboard shown) and when it is whole again. */
    @JvmStatic
    fun setLayoutCallback(view: View, callback: LayoutCallback) {
        var fullHeight = 0
        var shrunk = false
        view.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            if (view.height < fullHeight) {
                if (!shrunk) callback.onLayoutChanged()
                shrunk = true
            } else {
                fullHeight = view.height
                if (shrunk) callback.onLayoutRestored()
                shrunk = false
            }
        })
    }

    interface LayoutCallback {
        fun onLayoutChanged()
        fun onLayoutRestored()
    }
}
