package com.mitevo.phoenix

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Runs the app under Robolectric as a user starts it: the manifest's launcher activity, then each
 * activity the app starts; [run] turns the main looper (its clock with real time, so device I/O on
 * other threads keeps pace); [screen] gives the texts the current screen shows.
 */
class AppDriver : java.io.Closeable {
    val app = RuntimeEnvironment.getApplication()!!
    val controllers = mutableListOf<ActivityController<out Activity>>()
    val activity: Activity get() = controllers.last().get()

    fun launch(): Activity {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        return open(main.setClassName(app, app.packageManager.resolveActivity(main, 0)!!.activityInfo.name))
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        controllers += Robolectric.buildActivity(cls, intent).setup()
        return activity
    }

    fun run(ms: Long, step: Long = 10) {
        var t = 0L
        while (t < ms) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            Thread.sleep(step)
            t += step
            // the system's own screens (the screen-capture consent) are not the app's to open
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.packageName == app.packageName }?.let { open(it) }
        }
    }

    /** Runs until [done] holds or [ms] have passed; returns [done]'s last answer. */
    fun runUntil(ms: Long, done: () -> Boolean): Boolean {
        var t = 0L
        while (!done() && t < ms) { run(50); t += 50 }
        return done()
    }

    /** Destroys every screen still open, so no loop of this test talks to the next test's devices. */
    override fun close() = controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }

    fun screen(): String = StringBuilder().also { dump(activity.window.decorView, it) }.toString()

    private fun dump(v: View, out: StringBuilder) {
        if (v.visibility != View.VISIBLE) return
        val text = when (v) {
            is Spinner -> v.selectedItem?.toString()
            is EditText -> "[${v.text}]" + (v.error?.let { " ! $it" } ?: "")
            is CompoundButton -> (if (v.isChecked) "[x] " else "[ ] ") + v.text
            is TextView -> v.text.toString() + if (v.isActivated) " (on)" else ""
            is ImageView -> v.drawable?.let { d -> (d as? BitmapDrawable)?.bitmap?.let { "<picture ${it.width}x${it.height}>" } ?: "<${d.javaClass.simpleName}>" }
            else -> null
        }
        if (!text.isNullOrBlank()) out.append(text.replace('\n', ' ')).append('\n')
        if (v is ViewGroup && v !is Spinner) for (i in 0 until v.childCount) dump(v.getChildAt(i), out)
    }
}
