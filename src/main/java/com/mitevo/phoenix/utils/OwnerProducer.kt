/*
 * Forwards each call to the wrapped producer, adding no caching of its own.
 */
package com.mitevo.phoenix.utils

import androidx.lifecycle.ViewModelStoreOwner

class OwnerProducer(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner =
        ownerProducer.invoke()
}
