/*
 * Boolean free-window query, the Byod variant, whose command carries one extra byte.
 */
package com.mitevo.phoenix.commands

class GetFreeWindowByodCommand @JvmOverloads constructor(
    callback: Callback<Boolean>? = null
): GetBooleanCommand(callback, "08 CB 8D 01 00", "08 CB 8D 01")
