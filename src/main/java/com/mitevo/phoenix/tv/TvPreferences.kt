package com.mitevo.phoenix.tv

import android.content.Context
import android.content.SharedPreferences
import com.mitevo.phoenix.utils.isValidIpv4

/**
 * The TV screens' stored values; TvViewModel keeps its settings in the same file and keys.
 */
fun tvPreferences(context: Context): SharedPreferences =
    context.getSharedPreferences("tv", Context.MODE_PRIVATE)

fun loadDirection(context: Context): Direction =
    Direction.values()[tvPreferences(context).getInt("direction", Direction.RIGHT.ordinal)]

fun loadVzIp(context: Context): String? = tvPreferences(context).getString("vzIp", null)

fun saveVzIp(context: Context, ip: String) = tvPreferences(context).edit().putString("vzIp", ip).apply()

fun loadCynapIp(context: Context): String? = tvPreferences(context).getString("cynapIp", null)

fun saveCynapIp(context: Context, ip: String?) = tvPreferences(context).edit().putString("cynapIp", ip).apply()

/** The stored camera address when it is a valid one: the live view can be shown. */
fun preferredIp(context: Context): String? = loadVzIp(context)?.takeIf { it.isValidIpv4() }
