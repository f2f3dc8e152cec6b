/*
 * Four sides, listed in the order right, bottom, left, top.
 */
package com.mitevo.phoenix.tv;

public enum Direction {
    RIGHT,
    BOTTOM,
    LEFT,
    TOP
}
