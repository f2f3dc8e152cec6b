package com.mitevo.phoenix.utils;

import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

/**
 * Snackbars that stay until the user acts on them or swipes them away.
 */
public final class SnackbarUtils {
    private SnackbarUtils() {
    }

    public static Snackbar create(CoordinatorLayout layout, int messageRes, int actionRes, View.OnClickListener action) {
        return Snackbar.make(layout, messageRes, Snackbar.LENGTH_INDEFINITE).setAction(actionRes, action);
    }

    /** Replaces the action of [snackbar], keeping its text. */
    public static void setAction(Snackbar snackbar, View.OnClickListener action) {
        TextView actionView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action);
        snackbar.setAction(actionView.getText(), action);
    }
}
