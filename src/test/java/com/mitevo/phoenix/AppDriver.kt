package com.mitevo.phoenix

import android.app.Activity
import android.app.Instrumentation
import android.app.Service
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowInstrumentation
import java.time.Duration

/**
 * Idles the main looper until [done] holds or [ms] of its time have passed, leaving what the app
 * starts where it is (unlike [AppDriver.runUntil], which opens it).
 */
fun idleUntil(ms: Long = 8000, done: () -> Boolean): Boolean {
    var t = 0L
    while (!done() && t < ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
        t += 20
    }
    return done()
}

/**
 * Runs the app under Robolectric as a user starts it: the manifest's launcher activity, then each
 * activity the app starts ([started] keeps every intent, also those for other apps), and each
 * service it starts, which screens then bind; [run] turns the main looper (its clock with real
 * time, so device I/O on other threads keeps pace); [screen] gives the texts the current screen shows.
 */
class AppDriver : java.io.Closeable {
    val app = RuntimeEnvironment.getApplication()!!
    val controllers = mutableListOf<ActivityController<out Activity>>()
    val activity: Activity get() = controllers.last().get()
    val started = mutableListOf<Intent>()
    val services = mutableMapOf<String, ServiceController<out Service>>()

    init {
        Shadow.extract<Binds>(ShadowInstrumentation.getInstrumentation()).driver = this
    }

    fun launch(): Activity {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        return open(main.setClassName(app, app.packageManager.resolveActivity(main, 0)!!.activityInfo.name))
    }

    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        controllers += Robolectric.buildActivity(cls, intent).setup()
        return activity
    }

    fun run(ms: Long, step: Long = 10) {
        val looper = shadowOf(Looper.getMainLooper())
        var t = 0L
        while (t < ms) {
            while (startServices()) continue
            looper.idleFor(Duration.ofMillis(step))
            // a little longer than the looper's step, so the app's clock never runs ahead of the wall clock
            Thread.sleep(step + step / 4)
            t += step
            // the system's own screens (the screen-capture consent) are not the app's to open
            shadowOf(app).nextStartedActivity?.let { started += it; if (it.component?.packageName == app.packageName) open(it) }
        }
    }

    /** The app's service [cls], created on first use; its binder answers binds. */
    @Suppress("UNCHECKED_CAST")
    fun service(cls: Class<out Service>, intent: Intent = Intent(app, cls)): ServiceController<out Service> = services.getOrPut(cls.name) {
        Robolectric.buildService(cls, intent).create().also {
            shadowOf(app).setComponentNameAndServiceForBindService(intent.component, it.get().onBind(intent))
        }
    }

    /** Commands the service each start since the last call is for. */
    @Suppress("UNCHECKED_CAST")
    internal fun startServices(): Boolean {
        val intent = shadowOf(app).nextStartedService ?: return false
        service(Class.forName(intent.component!!.className) as Class<Service>, intent).withIntent(intent).startCommand(0, services.size)
        return true
    }

    /** Runs until [done] holds or [ms] have passed; returns [done]'s last answer. */
    fun runUntil(ms: Long, done: () -> Boolean): Boolean {
        var t = 0L
        while (!done() && t < ms) { run(50); t += 50 }
        return done()
    }

    /** Destroys every screen still open, so no loop of this test talks to the next test's devices. */
    override fun close() {
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // what the screens' threads posted before they stopped runs now, not in the next test
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        services.values.forEach { it.destroy() }
    }

    /**
     * The system's part of a bind (robolectric.properties names it): the starts made before it are
     * handed over first, as a device runs them first, so the bound service answers as they left it.
     */
    @Implements(Instrumentation::class)
    class Binds : ShadowInstrumentation() {
        internal var driver: AppDriver? = null

        override fun getServiceConnectionDataWrapper(intent: Intent): ServiceConnectionDataWrapper {
            while (driver?.startServices() == true) continue
            return super.getServiceConnectionDataWrapper(intent)
        }
    }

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
