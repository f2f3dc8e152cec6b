package com.mitevo.phoenix.adapters

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Data-Structure for Action-Cell-Information
 *
 * @param drawableRes Drawable-Resource of the Icon beside the text
 * @param stringRes String-Resource of the description for this Action
 * @param listener This Listener will be invoked, when the Action is selected by the user.
 */
data class ActionSelectionMode(
    @DrawableRes
    val drawableRes: Int,
    @StringRes
    val stringRes: Int,
    val listener: () -> Unit
)
