package com.mitevo.phoenix.dialogs;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Defines a method for binding views and handling events in a dialog.
 */
public interface ViewBinder {
    /**
     * The content of the dialog is inflated.
     */
    void onBind(LayoutInflater layoutInflater, ViewGroup contentView, TextView okButton, Runnable dismiss);
}
