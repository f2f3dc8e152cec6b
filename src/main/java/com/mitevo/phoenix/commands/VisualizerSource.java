/*
 * Lists the visualizer input sources VZ, MEM, USB, EXT1 and EXT2.
 */
package com.mitevo.phoenix.commands;

/**
 * Visualizer source.
 */
public enum VisualizerSource {
    VZ,
    MEM,
    USB,
    EXT1,
    EXT2
}
