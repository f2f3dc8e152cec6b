/*
 * Three streaming frame rate levels: low, medium and high.
 */
package com.mitevo.phoenix.commands;

public enum StreamingFrameRate {
    LOW, MEDIUM, HIGH
}
