@file:JvmName("StartTime")

package timing

import android.os.Build
import android.os.Process

/** When this app's process started (elapsed realtime, ms), where the system tells it. */
fun readStartTime(): Long? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Process.getStartElapsedRealtime() else null
