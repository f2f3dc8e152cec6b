/*
 * Callback receiving a username and password pair through onPair.
 */
package com.mitevo.phoenix.dialogs;

public interface PairCallback {
    void onPair(String username, String password);
}
