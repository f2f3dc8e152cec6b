/*
 * Sizes the dialog container. It uses full width in portrait unless the dialog_fixed_width boolean
 * resource is true, and the dialog_width dimension otherwise. DialogContainerView calls it at
 * creation and again on configuration changes.
 */
package com.mitevo.phoenix.dialogs

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import app.resources.R
import com.mitevo.phoenix.utils.ViewUtils

abstract class BaseDialogUi : ViewDecorator {
    override fun setupContainer(viewGroup: ViewGroup) {
        val context = viewGroup.context
        val resources = context.resources
        val isFixedSize = resources.getBoolean(R.bool.dialog_fixed_width)
        val isSmallWidth = !isFixedSize && ViewUtils.isPortrait(context)

        viewGroup.layoutParams.width = if (isSmallWidth) MATCH_PARENT else resources.getDimensionPixelSize(
            R.dimen.dialog_width
        )
    }
}
