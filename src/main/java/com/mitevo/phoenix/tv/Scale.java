/*
 * Three constants, listed in the order start, end and scale.
 */
package com.mitevo.phoenix.tv;

public enum Scale {

    START,
    END,
    SCALE
}
