/*
 * Supplies the activity's own view model store, so view models live with that activity.
 */
package com.mitevo.phoenix.utils

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ComponentActivityStoreProducer(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
