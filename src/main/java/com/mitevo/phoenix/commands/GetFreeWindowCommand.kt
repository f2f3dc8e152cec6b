/*
 * Boolean free-window query; its expected reply is the same as the Byod variant's.
 */
package com.mitevo.phoenix.commands

class GetFreeWindowCommand @JvmOverloads constructor(
    callback: Callback<Boolean>? = null
): GetBooleanCommand(callback, "08 CB 8D 00", "08 CB 8D 01")
