/*
 * A response exposing a cookie string; reading it before the field is set throws.
 */
package com.mitevo.phoenix.commands

class Cookies : WolfprotResponse() {

    private lateinit var _00cookies4: String

    val cookies: String
        get() = _00cookies4

    override fun getStartIndex(): Int = 4

}
