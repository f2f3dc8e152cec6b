/*
 * Each call builds a new lambda-backed saved-state factory bound to the parent fragment of the
 * given fragment.
 */
package com.mitevo.phoenix.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ParentFragmentViewModelFactoryProvider(
    private val fragment: Fragment,
    private val initializer: (SavedStateHandle) -> ViewModel
) : () -> ViewModelProvider.Factory {
    /**
     * requireParentFragment throws when the fragment has no parent or is not attached, so call
     * only once nested and attached.
     */
    override fun invoke(): ViewModelProvider.Factory =
        ParentLambdaViewModelFactory(initializer, fragment.requireParentFragment())
}
