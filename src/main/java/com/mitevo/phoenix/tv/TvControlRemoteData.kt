/*
 * Immutable snapshot of remote TV control values: light, af and screenshare flags, plus visualizer
 * source and features.
 */
package com.mitevo.phoenix.tv

import com.mitevo.phoenix.commands.VisualizerFeatures
import com.mitevo.phoenix.commands.VisualizerSource

data class TvControlRemoteData(val lightOn: Boolean, val af: Boolean,
                               val screenshare: Boolean, val source: VisualizerSource,
                               val features: VisualizerFeatures)
