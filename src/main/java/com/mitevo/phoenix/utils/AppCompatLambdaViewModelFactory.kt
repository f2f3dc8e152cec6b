package com.mitevo.phoenix.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * Factory that creates the view model with the function that is passed in
 */
class AppCompatLambdaViewModelFactory(
    activity: AppCompatActivity,
    private val creator: (SavedStateHandle) -> ViewModel
) : AbstractSavedStateViewModelFactory(activity, null) {
    /**
     * The handle is backed by the activity's saved state, with no default args. The key and
     * modelClass are ignored, so the cast is unchecked.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        @Suppress("UNCHECKED_CAST")
        return creator.invoke(handle) as T
    }
}
