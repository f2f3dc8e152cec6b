/*
 * Wraps a creator function from SavedStateHandle to ViewModel as a saved-state factory tied to the
 * given activity, with no default arguments.
 */
package com.mitevo.phoenix.utils

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class ActivityLambdaViewModelFactory(
    private val creator: (SavedStateHandle) -> ViewModel,
    activity: FragmentActivity
) : AbstractSavedStateViewModelFactory(activity, null) {
    /**
     * Ignores key and modelClass, so a class the creator does not build surfaces as a cast error
     * where the result is used.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        @Suppress("UNCHECKED_CAST")
        return creator.invoke(handle) as T
    }
}
