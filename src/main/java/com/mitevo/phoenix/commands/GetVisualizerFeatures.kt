package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication

/**
 * Gets the feature bytes of the visualizer.
 */
class GetVisualizerFeatures(
    callback: Callback<VisualizerFeatures>? = null
): Command<VisualizerFeatures>(
    callback,
    "08 40 21 00", // Get Visualizer Features
    "08 40 21 08",
){
    override fun handleResponse(response: Communication.Response): VisualizerFeatures {
        // Copies the eight bytes at offsets 4 to 11; a shorter buffer throws
        // IndexOutOfBoundsException.
        val version = response.data.copyOfRange(4, 12)
        return VisualizerFeatures(version)
    }
}
