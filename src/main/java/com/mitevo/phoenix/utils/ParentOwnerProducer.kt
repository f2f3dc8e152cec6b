/*
 * Forwards every call to the wrapped owner producer and caches nothing.
 */
package com.mitevo.phoenix.utils

import androidx.lifecycle.ViewModelStoreOwner

class ParentOwnerProducer(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner =
        ownerProducer.invoke()
}
