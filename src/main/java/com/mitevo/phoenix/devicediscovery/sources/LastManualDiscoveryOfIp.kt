/*
 * Keeps at most 1,000 string-keyed Long entries, evicting the oldest-inserted one beyond that.
 */
package com.mitevo.phoenix.devicediscovery.sources

internal class LastManualDiscoveryOfIp : LinkedHashMap<String, Long>() {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Long>): Boolean =
        size > 1_000
}
