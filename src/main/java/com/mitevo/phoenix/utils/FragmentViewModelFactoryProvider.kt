/*
 * Each call builds a new lambda-backed saved-state factory for the fragment itself, so view models
 * made through it are scoped to that fragment.
 */
package com.mitevo.phoenix.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class FragmentViewModelFactoryProvider(
    private val fragment: Fragment,
    private val initializer: (SavedStateHandle) -> ViewModel
) : () -> ViewModelProvider.Factory {
    /**
     * The initializer receives a SavedStateHandle backed by this fragment's saved state.
     */
    override fun invoke(): ViewModelProvider.Factory =
        FragmentLambdaViewModelFactory(fragment, initializer)
}
