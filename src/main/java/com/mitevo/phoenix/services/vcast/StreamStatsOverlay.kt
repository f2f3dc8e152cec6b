package com.mitevo.phoenix.services.vcast

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Handler
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.mitevo.phoenix.services.vcast.streaming.Streamer

/**
 * A small window over all apps with the cast's statistics, refreshed every 500 ms until the
 * streamer closes. Needs the overlay permission the settings screen asks for.
 */
class StreamStatsOverlay(context: Context, private val streamer: Streamer, private val handler: Handler) {
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val text = TextView(context).apply {
        setTextColor(Color.WHITE)
        setBackgroundColor(0x99000000.toInt())
        textSize = 10f
    }

    init {
        windowManager.addView(text, WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            PixelFormat.TRANSLUCENT).apply { gravity = Gravity.TOP or Gravity.START })
        handler.post(::update)
    }

    private fun update() {
        if (streamer.isClosed) {
            windowManager.removeView(text)
            return
        }
        text.text = String.format("%.1f fps%n%s", streamer.currentFps, streamer.buildStatistics())
        handler.postDelayed(::update, 500)
    }
}
