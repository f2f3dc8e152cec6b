package com.mitevo.phoenix.views;

import android.view.View;

/**
 * Guards against double taps: a tapped view takes no further taps for a moment (half a second
 * unless told).
 */
public final class ClickDebounce {
    private ClickDebounce() {
    }

    public static void debounce(View view, long millis) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), millis);
    }

    public static void debounce(View view) {
        debounce(view, 500);
    }

    public static void lock(View view) {
        debounce(view);
    }

    public static void lockFor(View view, int millis) {
        debounce(view, millis);
    }

    public static void handleClick(View view) {
        debounce(view);
    }
}
