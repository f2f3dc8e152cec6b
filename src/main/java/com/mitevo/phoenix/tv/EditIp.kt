/*
 * Pairs an IP address string with an integer index.
 */
package com.mitevo.phoenix.tv

data class EditIp(val ip: String, val index: Int)
