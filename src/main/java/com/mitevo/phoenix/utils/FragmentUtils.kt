package com.mitevo.phoenix.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.resources.ResourceIdsGroupB

/**
 * Fragment transactions of the start screens; an animated one slides the fragment in from the
 * right.
 */
object FragmentUtils {
    /** Adds [fragment] to container [containerId] within [transaction] and returns it. */
    @JvmStatic
    fun addFragment(transaction: FragmentTransaction, fm: FragmentManager, containerId: Int, fragment: Fragment, animate: Boolean): FragmentTransaction {
        if (animate) transaction.setCustomAnimations(ResourceIdsGroupB.slide_in_right, ResourceIdsGroupB.slide_out_left,
            ResourceIdsGroupB.slide_in_right, ResourceIdsGroupB.slide_out_left)
        return transaction.add(containerId, fragment)
    }

    /** Adds [fragment] over container [containerId]; back removes it again. */
    @JvmStatic
    fun addFragment(fm: FragmentManager, containerId: Int, fragment: Fragment, animate: Boolean) {
        addFragment(fm.beginTransaction(), fm, containerId, fragment, animate).addToBackStack(null).commit()
    }

    @JvmStatic
    fun replaceFragment(fm: FragmentManager, containerId: Int, fragment: Fragment, tag: String?) {
        fm.beginTransaction().replace(containerId, fragment, tag).commit()
    }

    /** Shows [fragment] in container [containerId] in place of what was there. */
    @JvmStatic
    fun showFragment(fm: FragmentManager, containerId: Int, fragment: Fragment, addToBackStack: Boolean, animate: Boolean) {
        val transaction = fm.beginTransaction()
        if (animate) transaction.setCustomAnimations(ResourceIdsGroupB.slide_in_right, ResourceIdsGroupB.slide_out_left,
            ResourceIdsGroupB.slide_in_right, ResourceIdsGroupB.slide_out_left)
        transaction.replace(containerId, fragment).also { if (addToBackStack) it.addToBackStack(null) }.commit()
    }
}
