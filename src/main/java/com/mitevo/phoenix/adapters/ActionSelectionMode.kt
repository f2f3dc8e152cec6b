package com.mitevo.phoenix.adapters

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Data-Structure for Action-Cell-Information
 *
 * @param drawableId Drawable-Resource of the Icon beside the text
 * @param stringId String-Resource of the description for this Action
 * @param action This Listener will be invoked, when the Action is selected by the user.
 */
data class ActionSelectionMode(
    @DrawableRes
    val drawableId: Int,
    @StringRes
    val stringId: Int,
    val action: () -> Unit
)
