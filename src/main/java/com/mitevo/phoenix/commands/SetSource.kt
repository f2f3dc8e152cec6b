package com.mitevo.phoenix.commands

/**
 * Sets to source of the broadcast/meeting
 *
 * @param source The desired source that should be selected
 */
class SetSource(callback: Callback<Void>? = null, source: VisualizerSource) :
    Command<Void>(callback, "09 41 06 01 %b", "09 41 06 00", source.ordinal)
