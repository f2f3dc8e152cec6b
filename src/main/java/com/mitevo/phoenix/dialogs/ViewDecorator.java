package com.mitevo.phoenix.dialogs;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Hooks for filling and styling a dialog's root, container, button and headings.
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
     * Apply styles to the button.
     */
    void styleButton(TextView buttonView);

    /**
     * Apply styles to the title.
     */
    void styleTitle(TextView headingView);

    /**
     * Apply styles to the subtitle.
     */
    void styleSubtitle(TextView headingView);
}
