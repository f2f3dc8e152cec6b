package com.mitevo.phoenix.views;

import android.view.View;

/**
 * Guards against double taps: a tapped view takes no further taps for half a second.
 */
public final class ClickDebounce {
    private ClickDebounce() {
    }

    public static void handleClick(View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 500);
    }
}
