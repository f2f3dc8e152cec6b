/*
 * Builds the shared dialog frame and lets a ViewDecorator fill it. At construction it inflates
 * view_dialog into itself and rounds the inner container's corners. The decorator then sizes that
 * container, styles the cancel, ok and title views, and inflates the body into the content area.
 * The container is kept in a field for later resizing.
 */
package com.mitevo.phoenix.dialogs

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import app.resources.R
import com.mitevo.phoenix.utils.ViewUtils

class DialogContainerView(context: Context, private val dialogUIBuilder: ViewDecorator) :
    FrameLayout(context) {
    private val dialogContainer: ViewGroup

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_dialog, this, true)

        dialogContainer = findViewById(R.id.view_dialog_container)

        ViewUtils.setRoundedCorners(
            dialogContainer,
            context.resources.getDimensionPixelSize(R.dimen.dialog_corner_radius)
        )

        dialogUIBuilder.setupContainer(dialogContainer)

        // This order matters. The cancel view goes to styleCancelButton and the ok view to
        // styleOkButton, and both run before inflateContent, which ConfirmDialog2 depends on.
        dialogUIBuilder.styleCancelButton(findViewById(R.id.view_dialog_cancel))

        dialogUIBuilder.styleOkButton(findViewById(R.id.view_dialog_ok))

        dialogUIBuilder.styleTitle(findViewById(R.id.view_dialog_header))

        var contentContainer = findViewById<ViewGroup>(R.id.view_dialog_content)

        dialogUIBuilder.inflateContent(contentContainer, inflater)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // Reapplies the sizing so a rotation switches between portrait full width and the fixed
        // width without rebuilding the view.
        dialogUIBuilder.setupContainer(dialogContainer)
    }
}
