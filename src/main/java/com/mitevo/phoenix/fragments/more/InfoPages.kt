package com.mitevo.phoenix.fragments.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mitevo.phoenix.R
import com.mitevo.phoenix.utils.ViewUtils

/**
 * A page of text (about, imprint, manual) whose corners toward the given side are rounded.
 */
open class InfoPageFragment(private val textRes: Int) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_info_page, container, false).apply { findViewById<TextView>(R.id.info_page_text).setText(textRes) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val direction = arguments?.getSerializable("direction") as ViewUtils.Direction? ?: ViewUtils.Direction.NONE
        ViewUtils.setRoundedCornersForDirection(view, direction, resources.getDimensionPixelSize(R.dimen.type_corner_radius))
    }

    fun withDirection(direction: ViewUtils.Direction) = apply { arguments = Bundle().apply { putSerializable("direction", direction) } }
}

class AboutFragment : InfoPageFragment(R.string.about_text) {
    companion object {
        fun newInstance(direction: ViewUtils.Direction) = AboutFragment().withDirection(direction)
    }
}

class ImprintFragment : InfoPageFragment(R.string.imprint_text) {
    companion object {
        fun newInstance(direction: ViewUtils.Direction) = ImprintFragment().withDirection(direction)
    }
}

class ManualFragment : InfoPageFragment(R.string.manual_text) {
    companion object {
        fun newInstance(direction: ViewUtils.Direction) = ManualFragment().withDirection(direction)
    }
}
