/*
 * Supplies creation extras for activity-scoped view models: the caller's producer wins when
 * present and non-null, otherwise the host activity's defaults.
 */
package com.mitevo.phoenix.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityViewModelsExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment
) : () -> CreationExtras {
    /**
     * The activity is only looked up on the fallback path.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
}
