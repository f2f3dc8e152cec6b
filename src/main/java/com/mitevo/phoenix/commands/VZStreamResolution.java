package com.mitevo.phoenix.commands;

/**
 * Visualizer resolution state
 */
public enum VZStreamResolution {
    FHD,
    UHD
}
