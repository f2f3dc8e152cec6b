/*
 * Hosts a fragment, named by class in its arguments, inside a themed dialog with a dismiss button.
 * show() puts the class name into the arguments and shows the dialog under the tag "DIALOG".
 * onViewCreated then creates that class by reflection into the content container. getContent()
 * reads the hosted fragment back from the child fragment manager.
 */
package com.mitevo.phoenix.fragments.types

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import res.LayoutIds
import app.resources.StyleRes
import res.ViewIds

class ContentDialogFragment : DialogFragment() {
    override fun getTheme(): Int = StyleRes.dialogTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(/* resource= */ LayoutIds.contentDialog, container, /* root= */ false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Only on first creation, because after recreation the child fragment manager restores the
        // content itself. The class needs a public no-argument constructor, and a missing class
        // name throws at the !!.
        if (savedInstanceState == null) childFragmentManager
            .beginTransaction()
            .replace(
                /* containerViewId= */ ViewIds.contentContainer,
                Class.forName(requireArguments().getString(EXTRA_CLASS_NAME)!!).newInstance() as Fragment
            ).commit()

        val okButton = view.findViewById<View>(ViewIds.dismissButton)

        okButton.setOnClickListener(::dismissOnClick)
    }

    private fun dismissOnClick(view: View) {
        dismiss()
    }

    fun getContent(): Fragment? {
        return childFragmentManager.findFragmentById(ViewIds.contentContainer)
    }

    companion object {
        fun show(fragmentManager: FragmentManager, className: String) : DialogFragment {
            val fragment = ContentDialogFragment()
            Bundle().apply {
                putString(EXTRA_CLASS_NAME, className)
            }.also {
                fragment.arguments = it
            }
            // TypeDispatcherFragment finds this dialog by this same tag.
            fragment.show(fragmentManager, "DIALOG")
            return fragment
        }
        private const val EXTRA_CLASS_NAME = "extraClassName"
    }
}
