package com.mitevo.phoenix.utils.cookies

/**
 * One browser cookie as the box's cookie JSON gives it (parsed with Gson).
 */
data class Cookie(val name: String?, val value: String?, val domain: String?, val path: String?)
