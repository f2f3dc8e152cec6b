package com.mitevo.phoenix.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * Factory that creates the view model with the function that is passed in
 */
class FragmentLambdaViewModelFactory(
    fragment: Fragment,
    private val creator: (SavedStateHandle) -> ViewModel
) : AbstractSavedStateViewModelFactory(fragment, null) {
    /**
     * Saved state comes from the fragment, with no default args. The key and modelClass are
     * ignored, so the creator alone decides the type.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        @Suppress("UNCHECKED_CAST")
        return creator.invoke(handle) as T
    }
}
