/*
 * Shows a fixed placeholder layout and gives its root view a click listener that does nothing. The
 * listener makes the root clickable, so it consumes taps instead of letting them reach views
 * behind it.
 */
package com.mitevo.phoenix.fragments.kiosk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import resources.LayoutIds

class KioskPlaceholderFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutIds.fragment_kiosk_placeholder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener(::onClickNoop)
    }

    // Swallows clicks on the root view.
    private fun onClickNoop(it: View) {}
}
