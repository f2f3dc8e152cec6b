/*
 * Returns the lazily resolved owner's default view model factory when it offers one, else falls
 * back to the given fragment's default factory.
 */
package com.mitevo.phoenix.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ParentOwnerFactoryProducer(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // The owner is resolved on first invocation, not when this producer is built.
        val owner = ownerDelegate.value
        return when (owner) {
            is HasDefaultViewModelProviderFactory -> {
                owner.defaultViewModelProviderFactory
            }

            else -> {
                // Used only when the owner lacks a default factory.
                fragment.defaultViewModelProviderFactory
            }
        }
    }
}
