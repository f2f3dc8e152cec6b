/*
 * Returns the fragment it was built with, so that fragment serves as its own owner.
 */
package com.mitevo.phoenix.utils

import androidx.fragment.app.Fragment

class FragmentSelfProducer(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
