package com.mitevo.phoenix.commands

/**
 * Gets the video source of the builtin data display source/input
 *
 */
class GetSource(
    callback: Callback<VisualizerSource>? = null
) : GetEnumCommand<VisualizerSource>(
    callback,
    "08 41 06 00", // Get Active Source
    "08 41 06 01", // Get Active Source Endpoint
    VisualizerSource::class.java
)
