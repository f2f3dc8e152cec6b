package com.mitevo.phoenix.dialogs;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Hooks for filling and styling a dialog's root, container, cancel and OK buttons and title.
 */
public interface ViewDecorator {
    /**
     * An inflater needs to be called to inflate the content to the root view of the dialog
     */
    void inflateContent(ViewGroup rootView, LayoutInflater layoutInflater);

    /**
     * Apply styles to the main container.
     */
    void setupContainer(ViewGroup containerView);

    /**
     * Apply styles to the cancel button.
     */
    void styleCancelButton(TextView buttonView);

    /**
     * Apply styles to the title.
     */
    void styleTitle(TextView headingView);

    /**
     * Apply styles to the OK button.
     */
    void styleOkButton(TextView okButton);
}
