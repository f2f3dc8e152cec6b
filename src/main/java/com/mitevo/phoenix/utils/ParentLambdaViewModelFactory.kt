package com.mitevo.phoenix.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * Factory that creates the view model with the function that is passed in
 */
class ParentLambdaViewModelFactory(
    private val creator: (SavedStateHandle) -> ViewModel,
    fragment: Fragment
) : AbstractSavedStateViewModelFactory(fragment, null) {
    /**
     * The handle comes from the given fragment's saved state. The key and modelClass are ignored,
     * so the cast is unchecked.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        @Suppress("UNCHECKED_CAST")
        return creator.invoke(handle) as T
    }
}
