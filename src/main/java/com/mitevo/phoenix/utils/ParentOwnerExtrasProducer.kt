/*
 * Returns an explicit producer's creation extras when it yields some, otherwise the lazily
 * resolved owner's default extras, or empty extras if the owner has none.
 */
package com.mitevo.phoenix.utils

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ParentOwnerExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // Evaluated first, so the owner stays unresolved while this is non-null.
        val extrasProducerValue = extrasProducer?.invoke()
        return if (extrasProducerValue != null) {
            extrasProducerValue
        } else {
            // First access resolves the lazy owner; later calls reuse it.
            val owner = ownerDelegate.value
            when (owner) {
                is HasDefaultViewModelProviderFactory -> {
                    owner.defaultViewModelCreationExtras
                }

                else -> {
                    // Empty extras for an owner without a default factory.
                    CreationExtras.Empty
                }
            }
        }
    }
}
