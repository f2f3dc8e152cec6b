/*
 * Reads the password type from reply byte 4 as a PasswordType ordinal.
 */
package com.mitevo.phoenix.commands

class GetPasswordTypeCommand @JvmOverloads constructor(
    callback: Callback<PasswordType>? = null
): GetEnumCommand<PasswordType>(callback, "08 CB 51 00","08 CB 51 01", PasswordType::class.java)
