package com.mitevo.phoenix.dialogs;

/**
 * Defines a callback for handling text input in a dialog.
 * This interface provides a way to receive text input and handle it appropriately.
 */
public interface TextInputCallback {
    /**
     * Receives the hint, a cancel callback and the text callback.
     */
    void onInput(String hint, Runnable cancelCallback, TextCallback callback);
}
