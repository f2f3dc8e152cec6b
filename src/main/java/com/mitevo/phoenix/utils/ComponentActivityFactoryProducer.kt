/*
 * Returns the activity's default view model factory, read from the activity on every call rather
 * than captured once.
 */
package com.mitevo.phoenix.utils

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ComponentActivityFactoryProducer(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        activity.defaultViewModelProviderFactory
}
