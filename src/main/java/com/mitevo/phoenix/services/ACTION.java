package com.mitevo.phoenix.services;

/**
 * Foreground services actions
 */
public enum ACTION {
    /**
     * Foreground service commands: only the two values START and STOP.
     */
    START, STOP
}
