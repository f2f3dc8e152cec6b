@file:JvmName("KotlinUtilsKt")

package com.mitevo.phoenix.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.method.PasswordTransformationMethod
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import app.resources.ResourceIdsGroupD
import com.mitevo.phoenix.commands.Command
import com.mitevo.phoenix.devicediscovery.Device
import logging.Logger
import java.math.BigInteger
import java.net.InetAddress
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern
import kotlin.math.pow

/**
 * Accepts a dotted IPv4 address, or an all-letter code whose decoded bytes form one. Surrounding
 * whitespace is ignored.
 */
fun String.isValidHost(): Boolean =
    trim().run {
        val addressValid = { address: String ->
            address.run {
                toDottedAddress().isValidIpv4()
            }
        }
        isValidIpv4() || (isUpperAlpha() && addressValid(this))
    }

/**
 * Convert a letter-encoded address to a dotted address.
 */
fun String.toDottedAddress(): String =
    decodeLetterCode().parseHexBytes().joinToString(".")

/**
 * Decode a base-26 letter code (A = 0) into an upper-case hex string.
 */
fun String.decodeLetterCode(): String {
    val trimmed = trim()
    // Blank input gives "", which parseHexBytes turns into an empty array, so it is never a valid
    // host.
    if (trimmed.isEmpty()) {
        return ""
    }
    val chars = trimmed.uppercase().toCharArray()
    var value = 0L
    for (i in chars.indices) {
        // Base 26 with the last letter as the lowest digit, so "BA" gives 1*26 + 0 = 26. Input of
        // up to 13 letters always fits in the Long.
        value += 26.0.pow(i).toLong() * (chars[chars.size - i - 1] - 'A')
    }
    return java.lang.Long.toHexString(value).uppercase()
}

fun <A, B> LiveData<A>.combineWith(
    liveData2: LiveData<B>,
): MediatorLiveData<Pair<A, B>> {
    var data1: A? = null
    var data2: B? = null
    val mediatorLiveData = MediatorLiveData<Pair<A, B>>()


    fun dispatch() {
        // Emits only once both sources have delivered a non-null value. After that, each update
        // re-emits the latest pair. A source going back to null pauses emission until it is
        // non-null again.
        if (data1 != null && data2 != null) {
            mediatorLiveData.value = Pair(data1!!, data2!!)
        }
    }

    mediatorLiveData.addSource(this, Observer { object1 ->
        data1 = object1
        dispatch()
    })

    mediatorLiveData.addSource(liveData2, Observer { object2 ->
        data2 = object2
        dispatch()
    })

    return mediatorLiveData
}

fun <A, B, C> LiveData<A>.combineWith(
    liveData2: LiveData<B>,
    liveData3: LiveData<C>,
): MediatorLiveData<Triple<A, B, C>> {
    var data1: A? = null
    var data2: B? = null
    var data3: C? = null
    val mediatorLiveData = MediatorLiveData<Triple<A, B, C>>()

    fun dispatch() {
        // Same rule as the two-source version: all three values must be non-null before anything
        // is emitted.
        if (data1 != null && data2 != null && data3 != null) {
            mediatorLiveData.value = Triple(data1!!, data2!!, data3!!)
        }
    }

    mediatorLiveData.addSource(this, Observer { object1 ->
        data1 = object1
        dispatch()
    })

    mediatorLiveData.addSource(liveData2, Observer { object2 ->
        data2 = object2
        dispatch()
    })

    mediatorLiveData.addSource(liveData3, Observer { object3 ->
        data3 = object3
        dispatch()
    })

    return mediatorLiveData
}

inline val Context.isTablet
    get() = resources.getBoolean(ResourceIdsGroupD.isTablet)

fun ByteArray.getBit(byteIndex: Int, bitIndex: Int): Boolean {
    // Bit 0 is the lowest bit. For example, 0x82 has bits 1 and 7 set.
    return (this[byteIndex].toInt().shr(bitIndex) and 1) == 1
}

fun ByteArray.hasBit1(): Boolean {
    return this.getBit(0, 1)
}

fun ByteArray.hasBit2(): Boolean {
    return this.getBit(0, 2)
}

fun ByteArray.hasBit7(): Boolean {
    return this.getBit(0, 7)
}

fun ByteArray.hasBit3(): Boolean {
    return this.getBit(0, 3)
}

fun ByteArray.isFourByte(): Boolean {
    // Byte 1 is read only when bit 1 of byte 0 is set, so a one-byte array is safe only when that
    // bit is clear.
    return hasBit1() && getBit(1, 0)
}

fun ConstraintSet.clearConstraints(v: View) {
    // START/END and LEFT/RIGHT are separate anchors in a ConstraintSet, so all six are cleared.
    clear(v.id, ConstraintSet.START)
    clear(v.id, ConstraintSet.END)
    clear(v.id, ConstraintSet.TOP)
    clear(v.id, ConstraintSet.BOTTOM)
    clear(v.id, ConstraintSet.RIGHT)
    clear(v.id, ConstraintSet.LEFT)
}

/**
 * Place the views of [list] one below the other, the first one below [anchorId].
 */
fun ConstraintSet.stackVertically(list: List<View>, anchorId: Int) {
    // Only TOP edges are connected, and every view needs a real id for the chain to hold.
    list.forEachIndexed { index, view ->
        if (index == 0) {
            connect(view.id, ConstraintSet.TOP, anchorId, ConstraintSet.BOTTOM)
        } else {
            connect(view.id, ConstraintSet.TOP, list[index - 1].id, ConstraintSet.BOTTOM)
        }
    }
}

fun String.parseConnectionId(): ConnectionId? {
    return trim().run {
        if (isUpperAlpha()) {
            val bytes = decodeLetterCode().parseHexBytes()
            val reason = if (bytes.size == 5) bytes[2] else 0
            val hexAddress = when (bytes.size) {
                5 -> "${bytes[0]}.${bytes[1]}.${bytes[3]}.${bytes[4]}"
                4 -> bytes.joinToString(".")
                else -> ""
            }
            // Any other byte count gives "", which fails the check and yields null.
            if (hexAddress.isValidIpv4()) {
                ConnectionId(hexAddress, reason)
            } else {
                null
            }
        } else {
            null
        }
    }
}

fun <T : ViewModel> viewModelForFragment(fragment: Fragment, modelClass: Class<T>): T {
    return getViewModelWithParentFallback(fragment, modelClass, null)
}

private fun <T : ViewModel> getViewModelWithParentFallback(
    fragment: Fragment,
    modelClass: Class<T>,
    key: String?,
): T {
    // Any failure to build the model retries with the parent fragment, up the chain. If no parent
    // succeeds, the topmost exception is rethrown.
    return try {
        ViewModelProvider(fragment).get(modelClass)
    } catch (e: Exception) {
        fragment.parentFragment?.let {
            getViewModelWithParentFallback(it, modelClass, null)
        } ?: throw e
    }
}

/**
 * create a valid byte version of an int
 */
fun Int.toBytes(): ByteArray = byteArrayOf(
    (this shr 24).toByte(),
    (this shr 16).toByte(),
    (this shr 8).toByte(),
    (this shr 0).toByte(),
)

fun ByteArray.decodeValue(): Long {
    // The header is 2 bytes, 3 if bit 3 of byte 0 is set, plus one more if bit 1 is set. The value
    // follows directly after it.
    val startIndex = (if (hasBit3()) 3 else 2) + (if (hasBit1()) 1 else 0)
    // For example, if byte 0 has only bit 2 set, the value is bytes 2..3.
    val totalLength = startIndex + getValueLength()

    // extract value as byte array
    val valueBytes = copyOfRange(startIndex, totalLength)

    // decode value
    return BigInteger(valueBytes.withLeadingZero()).toLong()
}

/**
 * The four-byte flag is checked before bit 2, so it wins when both are set.
 */
fun ByteArray.getValueLength(): Int = when {
    isFourByte() -> 4
    hasBit2() -> 2
    else -> 1
}

/**
 * Calculates the encoded length of a byte array from its header bits
 */
fun ByteArray.getEncodedLength(): Int {
    val startIndex = if (hasBit3()) 3 else 2
    // Matches the end index used by decodeValue. For example, bits 3 and 1 set plus the four-byte
    // flag give 3 + 1 + 4 = 8.
    val totalLength =
        startIndex + (if (hasBit1()) 1 else 0) + getValueLength()

    return totalLength
}

fun BigInteger.toEightBytes(): ByteArray {
    val bytes = this.toByteArray()

    // Create a new byte array of length 8
    val eightByteArray = ByteArray(8)

    // Copy the bytes from BigInteger to the right-most positions; a leading sign byte is dropped
    val n = minOf(8, bytes.size)
    System.arraycopy(bytes, bytes.size - n, eightByteArray, 8 - n, n)

    return eightByteArray
}

fun String.parseHexBytes(): IntArray {
    val bytes = mutableListOf<String>()
    // An odd first character stands alone, so "ABC" becomes ["A","BC"] = [10, 188]. Non-hex
    // characters throw NumberFormatException.
    val src = if (this.length % 2 == 1) {
        bytes.add(this.substring(0, 1))
        this.substring(1)
    } else {
        this
    }
    bytes.addAll(src.chunked(2))
    return bytes.map { it.toInt(16) }.toIntArray()
}

/**
 * Append a leading zero to a [ByteArray].
 */
fun ByteArray.withLeadingZero(): ByteArray {
    // The extra zero byte makes BigInteger read the bytes as unsigned, so [0xFF] gives 255 rather
    // than -1.
    val leadingZeroByteArray = ByteArray(size + 1) { 0 }
    System.arraycopy(this, 0, leadingZeroByteArray, 1, size)
    return leadingZeroByteArray
}

fun String.isConnectionId(): Boolean {
    return parseConnectionId() != null
}

/**
 * Check if a [String] is potentially a valid IPv4 address
 */
fun String.isValidIpv4(): Boolean {
    val regex =
        "(([0-9]{0,2}[1-9])|([1-9][0-9]{0,2})|([0-9]?[1-9][0-9]?))" +
                "\\.[0-9]{1,3}\\.[0-9]{1,3}\\." +
                "(([0-9]{0,2}[1-9])|([1-9][0-9]{0,2})|([0-9]?[1-9][0-9]?))"
    return if (regex.toRegex().matches(this)) {
        var validIp = true
        // Check for invalid octet values eg 256.0.0.0
        if (this.run { split(".").map { it.toInt() }.any { it > 255 } })
            validIp = false
        validIp
    } else false
}

/**
 * Check if a [String] is upper-case alphabet.
 */
fun String.isUpperAlpha(): Boolean {
    // Upper-casing first means lower-case letters also pass. Only ASCII A-Z is accepted, and an
    // empty string fails.
    val upperCaseString = this.uppercase()
    return "[A-Z]+".toRegex().matches(upperCaseString)
}

/**
 * Remove all spaces from a [String].
 */
fun String.removeSpaces(): String = replace(" ", "")

/**
 * Parse a [CharSequence] as legacy-mode HTML.
 */
fun CharSequence.parseHtml(): CharSequence =
    HtmlCompat.fromHtml(this.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * Resolve a [String] to an [InetAddress].
 */
fun String.toInetAddress(): InetAddress = InetAddress.getByName(this)

/**
 * Observe a [LiveData] only once.
 */
fun <T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
    // An existing value is delivered as soon as the owner is active, so that value may be the one
    // observed.
    observe(lifecycleOwner, object : Observer<T> {
        override fun onChanged(value: T) {
            observer.onChanged(value)
            removeObserver(this)
        }
    })
}

/**
 * Set a listener for when the right drawable of an [EditText] is clicked.
 */
fun EditText.onRightDrawableClicked(onClicked: (EditText) -> Unit) {
    this.setOnTouchListener { v, event ->
        var hasConsumed = false
        if (v is EditText) {
            // The hit area is the whole right padding, which includes the drawable.
            if (event.x >= v.width - v.totalPaddingRight) {
                if (event.action == MotionEvent.ACTION_UP) {
                    onClicked(this)
                }
                // The gesture in that area is consumed, so the EditText does not move its cursor.
                // The callback runs only on ACTION_UP. Touches elsewhere return false and get
                // normal handling.
                hasConsumed = true
            }
        }
        hasConsumed
    }
}

fun Activity.setImmersiveMode() {
    val windowInsetsController =
        WindowCompat.getInsetsController(window, window.decorView)!!
    // Hidden bars can be brought back briefly by a swipe without leaving immersive mode.
    windowInsetsController.systemBarsBehavior =
        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    windowInsetsController.hide(
        WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars()
    )
}

fun Activity.setStatusBarMode() {
    val windowInsetsController =
        WindowCompat.getInsetsController(window, window.decorView)!!
    windowInsetsController.systemBarsBehavior =
        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    windowInsetsController.show(
        WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars()
    )
}

/**
 * Dim the content behind this activity's window.
 */
fun Activity.dimBehind(dimAmount: Float = 0.75f) {
    val attributes = window.attributes
    attributes.dimAmount = dimAmount
    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    // The attributes are assigned back so the window applies the new dimAmount.
    window.attributes = attributes
}

fun Context.hasPermission(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(
        this,
        permission
    ) == PackageManager.PERMISSION_GRANTED
}

/**
 * Check if the firmware of a [Device] is 1.52a or later
 */
fun Device.isFirmwareSupported(): Boolean {
    return isFirmwareLaterOrEqual(1, 52, "a")
}

/**
 * Set new text on an [EditText] and move cursor to last position in text field
 */
fun EditText.setTextAndMoveCursorToEnd(s: String?) {
    this.setText(s)
    // Null text leaves the field empty, so the selection becomes 0.
    this.setSelection(this.text.length)
}

/**
 * Reveal the text of [editText] while this [View] is pressed
 * and hide it again when it is released.
 *
 * @param editText whose TransformationMethod will be changed temporarily.
 */
fun View.setRevealPasswordOnTouchListener(editText: EditText) {
    this.setOnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            isPressed = true
            // The raw text is shown only while pressed; releasing puts the password mask back.
            editText.transformationMethod = RevealTransformation()
            // Move cursor to the end of the text
            editText.setSelection(editText.text.length)
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            isPressed = false
            editText.transformationMethod = PasswordTransformationMethod()
            // Move cursor to the end of the text
            editText.setSelection(editText.text.length)
        }

        // The event is always consumed
        true
    }

}

fun Context.isLandscape(): Boolean {
    // check orientation mode and return result boolean
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val currentWindowMetrics = windowManager.currentWindowMetrics
        // Square bounds count as not landscape.
        if ((currentWindowMetrics.bounds.height() < currentWindowMetrics.bounds.width())) {
            return true
        }
    } else {
        val displayMetrics = DisplayMetrics()
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels
        if (height < width) return true
    }
    return false
}

fun Context.isPortrait(): Boolean {
    val rotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        display?.rotation
            ?: (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
    else {
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.rotation
    }
    // Judged by rotation alone: ROTATION_0 and ROTATION_180 count as portrait, whatever the
    // screen's shape.
    return rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270
}

/**
 * Show keyboard on a specific WebView
 */
fun WebView.showKeyboard() {
    this.requestFocus()
    // Show the keyboard after a short delay
    this.postDelayed({
        val imm =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }, 100)
}

/**
 * Show keyboard on a specific EditText
 */
fun EditText.showKeyboard() {
    this.requestFocus()
    // Show the keyboard after a short delay
    this.postDelayed({
        val imm =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }, 100)
}

/**
 * Hide keyboard on a specific WebView
 */
fun WebView.hideSoftKeyboardWebView() {
    val imm =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Hide keyboard on a specific EditText
 */
fun EditText.hideSoftKeyboardEditText() {
    val imm =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

fun <T : ViewModel> View.getActivityViewModel(cls: Class<T>): T {
    // Throws unless the view belongs to a fragment attached to an activity. The model is shared
    // with every fragment of that activity.
    val activity = FragmentManager.findFragment<Fragment>(this).requireActivity()
    return ViewModelProvider(activity).get(cls)
}

fun Context.unwrapContext(): Context {
    return this
}

// Extension function to check if a Date is today
fun Date.isToday(): Boolean {
    val today = Calendar.getInstance()
    val date = Calendar.getInstance().apply { timeInMillis = this@isToday.time }
    // Compares calendar days in the default time zone, not 24-hour spans.
    return today.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
            today.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)
}

// Extension function to check if a Date is tomorrow
fun Date.isTomorrow(): Boolean {
    val tomorrow = Calendar.getInstance().apply {
        // Calendar.add rolls over the year, so on December 31 tomorrow is January 1 of the next
        // year.
        add(Calendar.DAY_OF_YEAR, 1) // Add one day to get tomorrow's date
    }
    val date = Calendar.getInstance().apply { timeInMillis = this@isTomorrow.time }
    return tomorrow.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
            tomorrow.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)
}

// Helper function to check if string is web url.
fun String.isWebUrl(): Boolean {
    val matcher = Patterns.WEB_URL.matcher(this)
    // find() accepts a URL anywhere in the string, so "see example.com now" is true.
    return matcher.find()
}

// Helper function to run a command, returning null if it fails.
fun <T> Communication.runCommandSafely(command: Command<T>): T? {
    // A null result can mean either a failure or a command that returned null.
    return try {
        command.runCommand(this)
    } catch (e: Exception) {
        Logger.error(e, "Failed\u2026")
        null
    }
}

fun <T> MutableLiveData<T>.setIfChanged(newValue: T) {
    // Compared with equals. The value setter must run on the main thread.
    if (value != newValue) {
        value = newValue
    }
}

/**
 * Extension function to wake all threads waiting on an object.
 */
fun Any.notifyAllSync() {
    synchronized(this) {
        (this as Object).notifyAll()
    }
}

/**
 * Extension function to wait on an object for up to [timeout] milliseconds.
 */
fun Any.waitSync(timeout: Long) {
    synchronized(this) {
        // Returns on notify, on timeout or spuriously. A timeout of 0 waits without limit.
        try {
            (this as Object).wait(timeout)
        } catch (ie: InterruptedException) {
            // interruption ends the wait early; the interrupt status is kept for the caller
            Thread.currentThread().interrupt()
        }
    }
}

/**
 * Returns the trailing number (at least three digits) of a name, ignoring ".sdp".
 */
fun String.extractSdpIndex(): String? {
    // ".sdp" is removed wherever it occurs. For example, "stream_0042.sdp" gives "0042" (kept as a
    // string, so leading zeros survive), and "cam12" gives null.
    return replace(".sdp", "")
        .run {
            val pattern = Pattern.compile(".*?([0-9]{3,})$")
            val matcher = pattern.matcher(this)
            if (matcher.find()) {
                matcher.group(1)
            } else {
                null
            }
        }
}

/**
 * Utility method to create a string representing the time (in ms) elapsed since the start time.
 */
fun formatElapsed(startTime: Long): String {
    // For example, 3,723,456 ms gives "01:02:03.456". Hours widen beyond two digits when needed.
    val elapsed = System.currentTimeMillis() - startTime
    val millisPerSecond = 1000L
    val totalSeconds = elapsed / millisPerSecond
    val secondsPerHour = 3600L
    val hours = totalSeconds / secondsPerHour
    val secondsOfHour = totalSeconds - secondsPerHour * hours
    val secondsPerMinute = 60L
    val minutes = secondsOfHour / secondsPerMinute
    val seconds = secondsOfHour - secondsPerMinute * minutes
    val millis = elapsed - totalSeconds * millisPerSecond
    return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, millis)
}

/** Replaces the fragment in container [id] with [fragment], on the back stack when [addToBackstack]. */
fun FragmentManager.replaceFragment(id: Int, fragment: Fragment, addToBackstack: Boolean) {
    beginTransaction().replace(id, fragment).apply { if (addToBackstack) addToBackStack(null) }.commit()
}

/** This fragment's view model, made by [initializer] on first use. */
inline fun <reified VM : ViewModel> Fragment.viewModelsFactory(noinline initializer: (SavedStateHandle) -> VM): Lazy<VM> {
    val owner = lazy(LazyThreadSafetyMode.NONE, OwnerProducer(FragmentSelfProducer(this)))
    return ViewModelLazy(VM::class, OwnerStoreProducer(owner), FragmentViewModelFactoryProvider(this, initializer), OwnerExtrasProducer(null, owner))
}

/** The activity's view model (shared by its fragments), made by [initializer] on first use. */
inline fun <reified VM : ViewModel> Fragment.activityViewModelsFactory(noinline initializer: (SavedStateHandle) -> VM): Lazy<VM> =
    ViewModelLazy(VM::class, ActivityViewModelsStoreProducer(this), ActivityViewModelFactoryProvider(this, initializer), ActivityViewModelsExtrasProducer(null, this))
