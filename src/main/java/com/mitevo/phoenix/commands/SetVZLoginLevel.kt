package com.mitevo.phoenix.commands

/**
 * This command sets the login level by sending the password for it
 *
 * @param loginLevel The level to log in with
 * @param password The password that relates to the [loginLevel]
 */
class SetVZLoginLevel(
    loginLevel: Byte, password: String,
    callback: Callback<Void>? = null
) : Command<Void>(callback, "09 40 0B %pc1 %b %ba", "09", loginLevel, password.toByteArray())
