package com.mitevo.phoenix.fragments.actionselection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.resources.ResourceIdsGroupH
import app.resources.ResourceIdsGroupJ
import com.mitevo.phoenix.meeting.provider.WebRtcData
import com.mitevo.phoenix.utils.viewModelForFragment
import com.mitevo.phoenix.viewmodels.LaunchType
import com.mitevo.phoenix.viewmodels.LaunchViewModel
import com.mitevo.phoenix.viewmodels.Type
import com.mitevo.phoenix.viewmodels.TypeViewModel

class WebRtcJoinFragment : Fragment() {

    /**
     * View model holding the data types
     */
    private lateinit var typeViewModel: TypeViewModel

    /**
     * View model used to launch the conference
     */
    private lateinit var launchConferenceViewModel: LaunchViewModel

    /**
     * Selected service data.
     */
    private var selectedData: WebRtcData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Create View Models
        typeViewModel = viewModelForFragment(this, TypeViewModel::class.java)
        // Scoped to the activity rather than this fragment, so the launch request is shared with
        // the activity and its other fragments.
        launchConferenceViewModel = ViewModelProvider(requireActivity()).get(LaunchViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Return inflated view
        return inflater.inflate(ResourceIdsGroupJ.fragment_join_web_rtc, container, false)
    }

    /**
     * selectedData keeps the last selected WEBRTC_EXPAND entry. An update with no selected entry,
     * or with null data, does not clear it. The join button does nothing until one selection has
     * been observed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set button click listener
        view.findViewById<View>(ResourceIdsGroupH.web_rtc_join_button).setOnClickListener {
            // Handle click
            onJoinClick(it)
        }

        // Observe changes to the Type View Model
        typeViewModel.typeItems.observe(viewLifecycleOwner) { list ->
            // Keep the data of the selected WebRTC entry.
            list.firstOrNull { it.type == Type.WEBRTC_EXPAND && it.isSelected }?.let {
                // Save selected data
                (it.data as WebRtcData?)?.let { data ->
                    selectedData = data
                }
            }
        }
    }

    /**
     * Callback on the join button has been clicked.
     */
    private fun onJoinClick(view: View) {
        // Launch conference
        selectedData?.let {
            // Launch conference with the selected data
            launchConferenceViewModel.launch(LaunchType.WEB_RTC, it)
        }
    }
}
