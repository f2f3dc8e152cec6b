package com.mitevo.phoenix.services.vcast

import com.mitevo.phoenix.utils.FrameStats
import com.mitevo.phoenix.utils.FrameStatsGroup

/**
 * The cast's named measures, listed by their order number in the statistics text.
 */
class Profiler {
    val startTimeMillis = System.currentTimeMillis()
    private val measures = sortedMapOf<Pair<Int, String>, FrameStats>(compareBy({ it.first }, { it.second }))

    @Synchronized
    fun addMeasure(name: String, order: Int): FrameStats = FrameStats().also { measures[order to name] = it }

    /** A measure that sums the time its members spend in measure { }. */
    @Synchronized
    fun addNanoMeasure(group: FrameStatsGroup, tag: String, order: Int) {
        measures[order to tag] = group
    }

    @Synchronized
    fun getMeasure(name: String): FrameStats? = measures.entries.firstOrNull { it.key.second == name }?.value

    @Synchronized
    fun stopAll() = measures.values.forEach { it.reset() }

    @Synchronized
    override fun toString() = buildString {
        measures.forEach { (key, stats) -> append('\t').append(key.second).append(": ").append(stats).append(System.lineSeparator()) }
    }
}
