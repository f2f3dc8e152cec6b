/*
 * Sends the annotation visibility command: 4 when visible, otherwise 5.
 */
package com.mitevo.phoenix.commands

class ToggleAnnotationVisibilityCommand(callback: Callback<Void>? = null, visible: Boolean) : Command<Void>(callback, "09 CB 96 02 FF %b", "09 CB 96 00", if (visible) 0x4 else 0x5)
