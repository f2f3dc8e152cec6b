/*
 * Returns the fragment it was built with, unchanged, on every call.
 */
package com.mitevo.phoenix.utils

import androidx.fragment.app.Fragment

class ParentFragmentProducer(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
