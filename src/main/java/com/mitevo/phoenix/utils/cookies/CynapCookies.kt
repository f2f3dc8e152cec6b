/*
 * Wraps a replaceable list of Cookie entries in one data class.
 */
package com.mitevo.phoenix.utils.cookies

data class CynapCookies(var cookies: List<Cookie>)
