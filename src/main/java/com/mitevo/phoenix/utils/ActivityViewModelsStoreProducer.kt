/*
 * Hands out the host activity's view model store, so its fragments share one set of view models.
 */
package com.mitevo.phoenix.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelsStoreProducer(
    private val fragment: Fragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
