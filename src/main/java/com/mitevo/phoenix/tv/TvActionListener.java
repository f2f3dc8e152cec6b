/*
 * Callback with a single no-argument method that signals an action.
 */
package com.mitevo.phoenix.tv;

public interface TvActionListener {
    void onAction();
}
