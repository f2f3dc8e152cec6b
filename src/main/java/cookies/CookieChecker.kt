package cookies

import android.net.Uri
import android.webkit.CookieManager
import com.mitevo.phoenix.utils.cookies.Cookie

/**
 * Reads the web view's cookies during a provider login and puts stored ones back. Stored cookies
 * that still end on the login button are stale: then [shouldReset] tells to start over without
 * them.
 */
class CookieChecker {
    private val found = LinkedHashMap<String, Cookie>()
    private var restored = false

    /** The cookies the web view holds for [url], also kept for [hasCookies]. */
    fun getCookies(url: String): List<Cookie> {
        val uri = Uri.parse(url)
        CookieManager.getInstance().getCookie(url)?.split(";")?.forEach { pair ->
            val name = pair.substringBefore('=').trim()
            if (name.isNotEmpty()) found[name] = Cookie(name, pair.substringAfter('=', "").trim(), uri.host, "/")
        }
        return found.values.toList()
    }

    fun hasCookies(expected: List<String>): Boolean = expected.isNotEmpty() && found.keys.containsAll(expected)

    fun addCookies(cookies: List<Cookie>) {
        restored = true
        cookies.forEach { CookieManager.getInstance().setCookie("https://${it.domain}${it.path ?: "/"}", "${it.name}=${it.value}") }
    }

    fun shouldReset() = restored
}
