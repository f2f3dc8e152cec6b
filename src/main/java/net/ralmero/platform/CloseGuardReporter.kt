/*
 * Reaches the platform's dalvik.system.CloseGuard through reflection, so code can mark an object
 * as open and later ask for a leak warning. Where that class or its methods are absent, every call
 * does nothing. create resolves the three methods once; open hands back a guard object that the
 * caller keeps and later passes to warnIfOpen.
 */
package net.ralmero.platform

import java.lang.reflect.Method

internal class CloseGuardReporter(
    private val getMethod: Method?,
    private val openMethod: Method?,
    private val warnIfOpenMethod: Method?
) {

    /** Returns a CloseGuard instance for use until [warnIfOpen] is called. */
    fun open(closer: String): Any? {
        // A null getMethod means create found no usable CloseGuard, so no guard is handed out; a
        // failing reflective call also yields null.
        return if (getMethod != null) {
            try {
                // get is static, hence the null receiver.
                val closeGuardInstance = getMethod.invoke(null)
                openMethod!!.invoke(closeGuardInstance, closer)
                closeGuardInstance
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
    }

    // Returns true only if CloseGuard.warnIfOpen could be invoked on the instance.
    fun warnIfOpen(closeGuard: Any?): Boolean {
        if (closeGuard != null) {
            try {
                warnIfOpenMethod!!.invoke(closeGuard)
                return true
            } catch (ignored: Exception) {
            }
        }

        return false
    }

    companion object Factory {
        fun create(): CloseGuardReporter {
            var getMethod: Method? = null
            var openMethod: Method? = null
            var warnIfOpenMethod: Method?

            try {
                val closeGuardClass = Class.forName("dalvik.system.CloseGuard")
                getMethod = closeGuardClass.getMethod("get")
                openMethod = closeGuardClass.getMethod("open", String::class.java)
                warnIfOpenMethod = closeGuardClass.getMethod("warnIfOpen")
            } catch (e: Exception) {
                getMethod = null
                openMethod = null
                warnIfOpenMethod = null
            }

            return CloseGuardReporter(getMethod, openMethod, warnIfOpenMethod)
        }
    }
}
