/*
 * Each call builds a new lambda-backed saved-state factory for the given activity, for use as a
 * factory producer in lazy view model lookups.
 */
package com.mitevo.phoenix.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AppCompatViewModelFactoryProvider(
    private val activity: AppCompatActivity,
    private val initializer: (SavedStateHandle) -> ViewModel
) : () -> ViewModelProvider.Factory {
    /**
     * The activity is held from construction, so no attachment check happens here.
     */
    override fun invoke(): ViewModelProvider.Factory =
        AppCompatLambdaViewModelFactory(activity, initializer)
}
