package iplist

/**
 * One stored device address.
 */
data class IpData(val ip: String)
