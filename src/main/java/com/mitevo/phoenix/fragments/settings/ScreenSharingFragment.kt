package com.mitevo.phoenix.fragments.settings

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import com.mitevo.phoenix.R
import com.mitevo.phoenix.fragments.more.InfoPageFragment
import com.mitevo.phoenix.utils.AppPreferences
import com.mitevo.phoenix.utils.ViewUtils

/**
 * The stored screen-sharing choices that the cast dialog starts from: the name shown on the
 * device and whether sound is sent.
 */
class ScreenSharingFragment : InfoPageFragment(R.string.screen_sharing_text) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val preferences = AppPreferences.getInstance(requireContext())
        view.findViewById<View>(R.id.screen_sharing_settings).visibility = View.VISIBLE
        view.findViewById<EditText>(R.id.screen_sharing_username).apply {
            setText(preferences.username)
            doAfterTextChanged { preferences.username = it.toString() }
        }
        view.findViewById<CheckBox>(R.id.screen_sharing_audio).apply {
            isChecked = preferences.audioEnabled
            setOnCheckedChangeListener { _, checked -> preferences.audioEnabled = checked }
        }
    }

    companion object {
        fun newInstance(direction: ViewUtils.Direction) = ScreenSharingFragment().withDirection(direction)
    }
}
