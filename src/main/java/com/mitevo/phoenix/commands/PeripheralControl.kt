/*
 * Holds one peripheral control entry read from a device reply, with its values kept in twelve
 * numbered private fields. Only index, event, name and isEnabled are exposed to callers.
 * getStartIndex reports offset 5 as the start index for the WolfprotResponse base. equals,
 * hashCode and toString each cover all twelve fields.
 */
package com.mitevo.phoenix.commands

/**
 * Peripheral control entry parsed from a device response.
 */
class PeripheralControl: WolfprotResponse() {
    private var _00index: Byte = 0
    private var _01event: Byte = 0
    /**
     * The lateinit strings must be assigned before name, equals, hashCode or toString is used.
     * Otherwise those calls throw UninitializedPropertyAccessException.
     */
    private lateinit var _02name1: String
    private lateinit var _03description1: String
    private var _04protocolType: Byte = 0
    private var _05ip: Long = 0
    private var _06port: Int = 0
    private lateinit var _07command1: String
    private var _08enabled: Boolean = false
    private lateinit var _09password1: String
    private var _10wc: Boolean = false
    private var _11delay: Byte = 0

    val index: Byte
        get() = _00index

    val event: Byte
        get() = _01event

    val name: String
        get() = _02name1

    val isEnabled: Boolean
        get() = _01event.toInt() != 0

    override fun getStartIndex() = 5

    /**
     * Compares javaClass rather than using an is-check, so a subclass instance never equals a
     * PeripheralControl. Two entries are equal only when every one of the twelve fields matches.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PeripheralControl

        if (_00index != other._00index) return false
        if (_01event != other._01event) return false
        if (_02name1 != other._02name1) return false
        if (_03description1 != other._03description1) return false
        if (_04protocolType != other._04protocolType) return false
        if (_05ip != other._05ip) return false
        if (_06port != other._06port) return false
        if (_07command1 != other._07command1) return false
        if (_08enabled != other._08enabled) return false
        if (_09password1 != other._09password1) return false
        if (_10wc != other._10wc) return false
        return _11delay == other._11delay
    }

    /**
     * Combines the same twelve fields as equals with the 31-multiplier scheme, so equal entries
     * hash alike. Byte fields are added as signed values, so a byte of 0xFF contributes -1.
     */
    override fun hashCode(): Int {
        var result = _00index.toInt()
        result = 31 * result + _01event
        result = 31 * result + _02name1.hashCode()
        result = 31 * result + _03description1.hashCode()
        result = 31 * result + _04protocolType
        result = 31 * result + _05ip.hashCode()
        result = 31 * result + _06port
        result = 31 * result + _07command1.hashCode()
        result = 31 * result + _08enabled.hashCode()
        result = 31 * result + _09password1.hashCode()
        result = 31 * result + _10wc.hashCode()
        result = 31 * result + _11delay
        return result
    }

    /**
     * Lists every field under its raw property name, _09password1 included.
     */
    override fun toString(): String {
        return "PeripheralControl(_00index=$_00index, _01event=$_01event, _02name1='$_02name1', " +
                "_03description1='$_03description1', _04protocolType=$_04protocolType, _05ip=$_05ip, " +
                "_06port=$_06port, _07command1='$_07command1', _08enabled=$_08enabled, " +
                "_09password1='$_09password1', _10wc=$_10wc, _11delay=$_11delay)"
    }
}
