/*
 * Gives the caller's creation extras when its producer exists and returns non-null, otherwise the
 * activity's default creation extras.
 */
package com.mitevo.phoenix.utils

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ComponentActivityExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    /**
     * The activity is read only when the explicit producer is absent or yields null.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
