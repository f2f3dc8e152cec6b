/*
 * About screen of the TV UI, sharing the activity-scoped TvViewModel with the other TV fragments.
 * Its close button either goes back or switches the shared state to live view.
 */
package com.mitevo.phoenix.tv.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.mitevo.phoenix.R
import com.mitevo.phoenix.tv.model.State
import com.mitevo.phoenix.tv.model.TvViewModel

class AboutFragment2 : Fragment(){

    private lateinit var viewModel: TvViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoping the view model to the activity gives this fragment the same state object as the
        // help and PIN fragments.
        viewModel = ViewModelProvider(requireActivity()).get(TvViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tv_about, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.fragment_tv_close).setOnClickListener {
            onBackClick(it)
        }
    }

    private fun onBackClick(view: View) {
        // When the state is HELP_ABOUT, which the help screen's about link sets, closing goes back
        // through the back dispatcher. In any other state it jumps straight to LIVE_VIEW.
        if (viewModel.state.value == State.HELP_ABOUT) {
            activity?.onBackPressedDispatcher?.onBackPressed()
        } else {
            viewModel.state.value = State.LIVE_VIEW
        }
    }
}
