/*
 * Each call builds a new lambda-backed factory for the fragment's host activity, so view models
 * made through it are scoped to that activity.
 */
package com.mitevo.phoenix.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(
    private val fragment: Fragment,
    private val initializer: (SavedStateHandle) -> ViewModel
) : () -> ViewModelProvider.Factory {
    /**
     * requireActivity throws while the fragment is detached, so this must run only after
     * attachment.
     */
    override fun invoke(): ViewModelProvider.Factory =
        ActivityLambdaViewModelFactory(initializer, fragment.requireActivity())
}
