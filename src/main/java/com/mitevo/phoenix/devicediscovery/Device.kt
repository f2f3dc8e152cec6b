/*
 * Models one device found on the network: its address, identity, firmware and status flags.
 * Setting deviceNameSimple picks the Type from a lowercase lookup table built once in the
 * companion. That type then supplies the fallback display name, the icon, the Cynap flag and the
 * password rule. The firmware string is parsed into major, minor and letter parts, which
 * isFirmwareLaterOrEqual compares. Equality and hashing use only the IP address and serial number.
 */
package com.mitevo.phoenix.devicediscovery

import android.text.TextUtils
import app.resources.ResourceIdsGroupG
import com.google.gson.Gson
import com.mitevo.phoenix.commands.ConferenceInfo
import com.mitevo.phoenix.commands.PasswordType
import com.mitevo.phoenix.commands.ScreensaverMode
import java.io.Serializable
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Objects
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

class Device : Serializable {
    /**
     * Only the deviceNameSimple setter sets this. Reading it before then (through isCynap,
     * drawableRes, passwordRequired or an empty deviceName) throws
     * UninitializedPropertyAccessException, so the constructors that take a name set
     * deviceNameSimple first.
     */
    lateinit var type: Type
    var deviceName: String = ""
        set(deviceName) {
            // type is read only when the new name is empty. Because nameLong defaults to an empty
            // string, most types then leave the name empty, while VZ3 gives "VZ-3".
            field = if (TextUtils.isEmpty(deviceName)) type.nameLong else deviceName
        }
    var serialNumber = ""
        set(serialNumber) {
            var serialNumber = serialNumber
            // The raw value is stored first, so an empty serial or one already eight characters or
            // longer is kept as given; for example "4521" becomes "00004521".
            field = serialNumber
            if (serialNumber.isNotEmpty()) {
                // left-pad with zeros to the fixed serial number length
                while (serialNumber.length < SERIAL_NUMBER_LENGTH) {
                    serialNumber = "0$serialNumber"
                }
                field = serialNumber
            }
        }
    var description: String = ""
    var presentationMode = false
    var isNeedsVCastPin = false
    var vConnectEnabled = false
    /**
     * Null means the power state is unknown. The derived states below test for false, so they
     * treat null like powered off.
     */
    var isPowerOff: Boolean? = null
    var screenSaverMode: ScreensaverMode? = null
    var passwordType: PasswordType? = null
    var vzConnected = false
    var isStreamingEnabled = false
    var isCaptureEnabled = false
    var hasFreeWindow = false
    var hasFreeByodWindow = false
    var isViewerModeEnabled = false
    var isVCastEnabled = false
    var isRtspStreamingEnabled = false
    var isRtpStreamingEnabled = false
    var conferenceInfo: ConferenceInfo? = null
    var showAnnotationPin = false
    var isUSBMode = false
    var ethernetMode = -1
    var needsLogin : Boolean = false
    var isControlScreenEnabled : Boolean = false
    /**
     * Only the firmwareVersion setter fills these and only isFirmwareLaterOrEqual reads them; 0, 0
     * and an empty letter mean no version was parsed.
     */
    private var firmwareMajor = 0
    private var firmwareMinor = 0
    private var firmwareLetter = ""
    var ipAddress: InetAddress
    var ipAddressAsString: String
    var deviceNameSimple: String = ""
        set(deviceNameSimple) {
            // The type is looked up when the name changes or no type is set yet. The lookup
            // ignores case, and a name not in typeNameMap gives UNKNOWN.
            if (!TextUtils.equals(field, deviceNameSimple) || !this::type.isInitialized) {
                // For example "CBP" and "cbp" both give CB_P.
                type = typeNameMap[deviceNameSimple.lowercase()] ?: Type.UNKNOWN
            }
            field = deviceNameSimple
        }

    var firmwareVersion = ""
        set(v) {
            var v = v
            // All three parts are reset first. A string with no version therefore leaves 0.0 with
            // no letter, and the whole input is still stored lowercased.
            firmwareMajor = 0
            firmwareMinor = 0
            firmwareLetter = ""
            try {
                val matcher = FIRMWARE_PATTERN.matcher(v)
                if (matcher.find()) {
                    // Only the first match is kept; for example "Release V2.14c build 7" is stored
                    // as "v2.14c", with major 2, minor 14 and letter "c".
                    v = matcher.group()
                    try {
                        val g1 = matcher.group(1)
                        if (g1 != null) {
                            // A number too big for Int makes toInt throw. The inner catch then
                            // keeps whatever parts were set before it, such as major set but minor
                            // left at 0.
                            firmwareMajor = g1.toInt()
                        }
                        val g2 = matcher.group(2)
                        if (g2 != null) {
                            firmwareMinor = g2.toInt()
                        }
                        val g3 = matcher.group(3)
                        firmwareLetter = g3 ?: ""
                    } catch (_: Exception) {
                    }
                }
            } catch (_: Exception) {
            }
            field = v.lowercase()
        }

    val isCynap: Boolean
        get() = type.isCynap

    val isClickable: Boolean
        get() {
            // The expression reduces to: power known to be on, and either screenSaverMode is OFF
            // or passwordType is not PIN. For example, power on with screensaver OFF and PIN gives
            // true, but power on with any other screensaver mode and PIN gives false.
            val isPwrOn = isPowerOff == false
            val isScrSvOff = screenSaverMode != ScreensaverMode.OFF
            val isPwPin = passwordType == PasswordType.PIN
            return (isPwrOn && !isScrSvOff && !isPwPin || isPwrOn && !isScrSvOff
                    || isPwrOn && !isPwPin)
        }

    val isInSleep: Boolean
        get() {
            // True when power is known to be on, screenSaverMode is anything but OFF (null
            // included) and passwordType is not PIN.
            val isPwrOn = isPowerOff == false
            val isScrSvOff = screenSaverMode != ScreensaverMode.OFF
            val isPwPin = passwordType == PasswordType.PIN
            return isPwrOn && isScrSvOff && !isPwPin
        }

    val isGrayedOut: Boolean
        get() {
            // Reduces to: power not known to be on, or screenSaverMode not OFF; the password type
            // plays no part. A powered-on device with screensaver OFF is never grayed out.
            val isPwrOn = isPowerOff == false
            val isScrSvOff = screenSaverMode != ScreensaverMode.OFF
            val isPwPin = passwordType == PasswordType.PIN
            return !(isPwrOn && !isScrSvOff && !isPwPin || isPwrOn && !isScrSvOff)
        }

    var passwordRequired = false
        get() = if (!isCynap) {
            false
        } else {
            field
        }

    var drawableRes = 0
        get() = type.drawableRes
        private set

    fun exceptionPowerOff()
    {
        // After this, isClickable and isInSleep are false and isGrayedOut is true.
        isPowerOff = true
        screenSaverMode = null
    }

    /**
     * Uses the same two fields as equals, so equal devices hash alike; name, type and status have
     * no effect on identity.
     */
    override fun hashCode(): Int {
        return Objects.hash(ipAddress, serialNumber)
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val device = o as Device
        // InetAddress compares by address, so two devices built from the same IP text with the
        // same padded serial are equal.
        return ipAddress == device.ipAddress && serialNumber == device.serialNumber
    }

    fun toJson(): JSONObject {
        val obj = JSONObject()
        // If a put throws JSONException, the object is returned with only the keys added before
        // it.
        try {
            obj.put("ip", ipAddress.hostAddress)
            obj.put("description", description)
            obj.put("simpleName", deviceNameSimple)
            obj.put("name", deviceName)
            obj.put("serial", serialNumber)
        } catch (_: JSONException) {
        }
        return obj
    }

    fun toJson2() : String
    {
        // Gson serializes every non-transient field by reflection, including the private firmware
        // parts and all flags, not just the five keys of toJson.
        val gson = Gson()
        return gson.toJson(this)
    }

    /**
     * Java callers get a two-argument overload with alpha null, which skips the letter check.
     */
    @JvmOverloads
    fun isFirmwareLaterOrEqual(major: Int, minor: Int, alpha: String? = null): Boolean {
        // Major first; the minor counts only when the majors are equal.
        if (firmwareMajor > major || firmwareMajor == major && firmwareMinor >= minor) {
            // Within the outer branch, both tests hold only when major and minor match exactly, so
            // the letter is checked only for the same version. An empty alpha passes, a device
            // without a letter fails, and letters compare ignoring case. For example, firmware
            // 2.5b against (2, 5, "a") is true, against (2, 4, "z") also true, and 2.5 against (2,
            // 5, "a") is false.
            if (firmwareMajor <= major && firmwareMinor <= minor && alpha != null) {
                if (alpha.isEmpty()) {
                    return true
                }
                return if (firmwareLetter.isEmpty()) {
                    false
                } else {
                    firmwareLetter.compareTo(alpha, ignoreCase = true) >= 0
                }
            }
            return true
        }
        return false
    }

    constructor(ipAddress: String) {
        this.ipAddressAsString = ipAddress
        // getByName parses a literal address directly but resolves a host name, which may do a
        // network lookup. This constructor leaves type unset.
        this.ipAddress = InetAddress.getByName(ipAddress)
    }

    @Throws(UnknownHostException::class)
    constructor(deviceNameSimple: String, serialNumber: String, ipAddress: String) {
        this.deviceNameSimple = deviceNameSimple
        this.serialNumber = serialNumber
        this.ipAddressAsString = ipAddress
        // Resolution runs after the name and serial are set. It throws UnknownHostException if the
        // text cannot be resolved.
        this.ipAddress = InetAddress.getByName(ipAddressAsString)
    }

    constructor(inetAddress: InetAddress) {
        val ipStr = inetAddress.hostAddress
        // A null host address becomes an empty string.
        this.ipAddressAsString = ipStr ?: ""
        this.ipAddress = inetAddress
    }

    constructor(deviceNameSimple: String, serialNumber: String, inetAddress: InetAddress) {
        this.deviceNameSimple = deviceNameSimple
        this.serialNumber = serialNumber
        val hostAddress: String? = inetAddress.hostAddress
        this.ipAddressAsString = hostAddress ?: ""
        this.ipAddress = inetAddress
    }

    /**
     * The lowercased nameShort is the key that deviceNameSimple is matched against. isCynap drives
     * passwordRequired, nameLong is the fallback for an empty deviceName, and skipDiscovery puts
     * the short name into skippedDevices.
     */
    enum class Type (
        val nameShort: String,
        val drawableRes: Int,
        val isCynap: Boolean = false,
        val nameLong: String = "",
        val skipDiscovery: Boolean = false) {
        CB_C("CBC", ResourceIdsGroupG.cbC, true), CB_P("CBP", ResourceIdsGroupG.cbP, true), CVB(
            "CVB",
            ResourceIdsGroupG.cvb,
            true
        ),
        C_CORE_PRO("CCP", ResourceIdsGroupG.cCorePro, true), C_PRO("CBR", ResourceIdsGroupG.cPro, true), C_PURE_RECEIVER(
            "CPR",
            ResourceIdsGroupG.cbP,
            true,
            skipDiscovery = true
        ),
        C_PURE_PRO("CPP", ResourceIdsGroupG.cbP, true), CB_1("CB1", ResourceIdsGroupG.cb1, true),
        CYNAP_PURE_MINI("CPM", ResourceIdsGroupG.cynapPureMini, true), EYE_12("EYE-12", ResourceIdsGroupG.eye), EYE_14(
            "EYE-14",
            ResourceIdsGroupG.eye
        ),
        VCAM("vCam", ResourceIdsGroupG.vz3, skipDiscovery = true), VZ3("VZ3", ResourceIdsGroupG.vz3, nameLong = "VZ-3", skipDiscovery = true), VZ3_NEO(
            "VZ-3neo",
            ResourceIdsGroupG.vz3
        ),
        VZ3_NEO_UHD("VZ3neo-UHD", ResourceIdsGroupG.vz3), VZ8L_4("VZ8L-4", ResourceIdsGroupG.vz8x4), VZ8P_4(
            "VZ8P-4",
            ResourceIdsGroupG.vz8x4
        ),
        VZ8_UHD("VZ8-UHD", ResourceIdsGroupG.vz8Uhd), VZ8_NEO("VZ-8neo", ResourceIdsGroupG.vz3), VZ8_NEOP(
            "VZ-8neoP",
            ResourceIdsGroupG.vz3
        ),
        VZ8_NEO_UHD("VZ8neo-UHD", ResourceIdsGroupG.vz8NeoUhd), VZ9_4L("VZ9-4L", ResourceIdsGroupG.vz9), VZ9_4F(
            "VZ9-4F",
            ResourceIdsGroupG.vz9
        ),
        VZ_9_4L("VZ-9-4L", ResourceIdsGroupG.vz9), VZ9P("VZ9P", ResourceIdsGroupG.vz9, nameLong = "VZ-9plus"), VZ9P_3(
            "VZ9P-3",
            ResourceIdsGroupG.vz9,
            nameLong = "VZ-9plus-3"
        ),
        VZ2_UHD("VZ2-UHD", ResourceIdsGroupG.vz2Uhd),
        VZ_C12_3("VZ-C12-3", ResourceIdsGroupG.vzC), VZ_C32("VZ-C32", ResourceIdsGroupG.vzC), VZ_C3D(
            "VZ-3D1",
            ResourceIdsGroupG.vzC
        ),
        VZ_C12_2("VZ-C12-II", ResourceIdsGroupG.vzC, nameLong = "VZ-C12-2"), VZ_C32_3("VZ-C32-3", ResourceIdsGroupG.vzC), VZ_C6(
            "VZ-C6",
            ResourceIdsGroupG.vzC
        ),
        /**
         * UNKNOWN is also in the table under "unknown" and is the result for any name not listed.
         */
        VZ_P18("VZ-P18", ResourceIdsGroupG.vz9), VZ_P38("VZ-P38", ResourceIdsGroupG.vz9), UNKNOWN(
            "Unknown",
            ResourceIdsGroupG.unknownDevice
        );
    }

    companion object {
        /**
         * Serials shorter than this are left-padded with zeros.
         */
        const val SERIAL_NUMBER_LENGTH = 8
        private val typeNameMap = HashMap<String, Type>()
        /**
         * Holds the lowercased short names of types with skipDiscovery set: "cpr", "vcam" and
         * "vz3".
         */
        private val skippedDevices = HashSet<String>()
        // major.minor with an optional letter suffix, flags 2 = case insensitive
        private val FIRMWARE_PATTERN = Pattern.compile("v?([0-9]+)\\.([0-9]+)([a-z]?)", 2)

        init {
            // Runs once when the companion is first used. Keys are lowercased so lookups ignore
            // case; if two types shared a short name, the one declared later would replace the
            // earlier.
            for (type in Type.values()) {
                typeNameMap[type.nameShort.lowercase()] = type
                if (type.skipDiscovery) {
                    skippedDevices.add(type.nameShort.lowercase())
                }
            }
        }
    }
}
