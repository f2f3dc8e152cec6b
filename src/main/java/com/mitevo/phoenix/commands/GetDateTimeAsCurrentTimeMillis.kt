/*
 * Reads the device date and time as epoch milliseconds: the reply is parsed into WolfprotDateTime,
 * whose byte fields start at index 4, then set on a UTC Calendar.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication
import java.util.Calendar
import java.util.TimeZone

class GetDateTimeAsCurrentTimeMillis @JvmOverloads constructor(callback: Callback<Long>? = null) : Command<Long>(callback,"08 CB 1C 00","08 CB 1C 05") {
    override fun handleResponse(response: Communication.Response?): Long {
        try {
            val dateTime = parseResponse(WolfprotDateTime::class.java, response)
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            // Year byte n becomes 2000 + n, and the month drops by one because Calendar months
            // count from 0 (byte 1 gives index 0); seconds are set to zero.
            calendar.set(dateTime._00year + 2000,dateTime._01month - 1,dateTime._02day.toInt(),dateTime._03hour.toInt(),dateTime._04minute.toInt(),0)
            return calendar.timeInMillis
        } catch (e: Exception) {
            throw RuntimeException(e) // should not happen
        }
    }

    private class WolfprotDateTime: WolfprotResponse() {
        override fun getStartIndex(): Int {
            return 4;
        }

        var _00year: Byte = 0 // year number to two digits
        var _01month:Byte = 0 // 1-12
        var _02day:Byte = 0 // 1-31
        var _03hour:Byte = 0 // 0-23
        var _04minute:Byte = 0 // 0-59
    }
}
