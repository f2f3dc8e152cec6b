/*
 * Runs a three-page help walkthrough in a ViewPager2 with close, about, back, forward and finish
 * controls. A FragmentStateAdapter creates the pages by position. The navigation buttons follow
 * the current page through a page-change callback plus one call at the end of onViewCreated. Close
 * and finish set the shared TvViewModel state to LIVE_VIEW, while the about link sets HELP_ABOUT,
 * which AboutFragment2 uses to decide how to close.
 */
package com.mitevo.phoenix.tv.fragments

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.mitevo.phoenix.R
import com.mitevo.phoenix.tv.model.State
import com.mitevo.phoenix.tv.model.TvViewModel
import help.HelpPageOneFragment
import help.HelpPageThreeFragment
import help.HelpPageTwoFragment

class HelpPagerFragment : Fragment() {

    private lateinit var viewModel: TvViewModel

    private lateinit var backButton: View
    private lateinit var forwardButton: View
    private lateinit var finishButton: View
    /**
     * The pager is kept as a field because the back and forward handlers read and set its current
     * item.
     */
    private lateinit var pager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(requireActivity()).get(TvViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tv_help, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.fragment_tv_close).setOnClickListener { onLiveViewClick(it) }

        view.findViewById<TextView>(R.id.fragment_tv_help_about).run {
            setOnClickListener {
                onHelpAboutClick(it)
            }
            // Make the text underlined
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        pager = view.findViewById(R.id.fragment_tv_help_pager)
        pager.apply {
            adapter = object : FragmentStateAdapter(this@HelpPagerFragment) {
                override fun getItemCount(): Int {
                    // This count must agree with lastPage in updateButtons.
                    return 3
                }

                override fun createFragment(position: Int): Fragment {
                    // Position 0, and any position not listed, gives page one.
                    return when (position) {
                        1 -> HelpPageTwoFragment()
                        2 -> HelpPageThreeFragment()
                        else -> HelpPageOneFragment()
                    }
                }
            }

            // This fires for swipes as well as for button presses, so every page change updates
            // the buttons.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    updateButtons(position)
                }
            })
        }

        backButton = view.findViewById<View>(R.id.fragment_tv_help_back).apply {
            setOnClickListener {
                onPreviousClick(it)
            }
        }
        forwardButton = view.findViewById<View>(R.id.fragment_tv_help_forward).apply {
            setOnClickListener {
                onNextClick(it)
            }
        }
        finishButton = view.findViewById<View>(R.id.fragment_tv_help_finish).apply {
            setOnClickListener {
                onFinishClick(it)
            }
        }

        // Sets the buttons for the starting page before any page change occurs. For example, page
        // 0 hides back, shows forward and hides finish.
        updateButtons(pager.currentItem)
    }

    private fun onLiveViewClick(view: View) {
        viewModel.state.value = State.LIVE_VIEW
    }

    private fun onHelpAboutClick(view: View) {
        viewModel.state.value = State.HELP_ABOUT
    }

    private fun onPreviousClick(view: View) {
        // Back is invisible on page 0, so this normally runs only from pages 1 and 2.
        pager.currentItem = pager.currentItem - 1
    }

    private fun onNextClick(view: View) {
        // Forward is gone on the last page, so this normally runs only from pages 0 and 1.
        pager.currentItem = pager.currentItem + 1
    }

    private fun onFinishClick(view: View) {
        viewModel.state.value = State.LIVE_VIEW
    }

    /**
     * Traced for each page: page 0 shows forward only, page 1 shows back and forward, page 2 shows
     * back and finish.
     */
    private fun updateButtons(pagerIndex: Int) {
        val firstPage = 0
        val lastPage = 2
        // Back uses INVISIBLE so it keeps its layout space, while forward and finish use GONE and
        // take none.
        backButton.visibility = if (pagerIndex > firstPage) View.VISIBLE else View.INVISIBLE
        forwardButton.visibility = if (pagerIndex < lastPage) View.VISIBLE else View.GONE
        finishButton.visibility = if (pagerIndex == lastPage) View.VISIBLE else View.GONE
    }
}
