/*
 * Reads the model name as a string, with GetStringCommand's flag true.
 */
package com.mitevo.phoenix.commands

class GetModelCommand @JvmOverloads constructor(
        callback: Callback<String?>? = null
) : GetStringCommand(callback,"08 CB 00 00","08 CB 00", true)
