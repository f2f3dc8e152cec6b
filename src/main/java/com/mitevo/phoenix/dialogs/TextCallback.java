/*
 * Single-method callback that hands back one string of text.
 */
package com.mitevo.phoenix.dialogs;

public interface TextCallback {
    void onText(String text);
}
