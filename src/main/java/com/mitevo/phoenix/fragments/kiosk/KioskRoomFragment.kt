/*
 * Lists peripheral controls taken from the shared KioskViewModel and reports taps back to it. Once
 * the view exists, the fragment resolves the activity-scoped view model and builds a RoomAdapter
 * whose callback writes the tapped PeripheralControl into annotationState. It then observes
 * howToConnectState and feeds each new list into the adapter. Data therefore flows in from one
 * view-model value and out through another.
 */
package com.mitevo.phoenix.fragments.kiosk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import resources.LayoutIds
import resources.ViewIds
import com.mitevo.phoenix.viewmodels.KioskViewModel
import com.mitevo.phoenix.views.RecyclerView

class KioskRoomFragment : Fragment() {

    private lateinit var recyclerView : RecyclerView
    private lateinit var roomAdapter : RoomAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.fragment_kiosk_room, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is resolved here rather than in onCreate. Because it is activity-scoped,
        // this is the same instance the overview fragment writes roomState to.
        val vm = this.activityViewModels<KioskViewModel> {
            object : AbstractSavedStateViewModelFactory(requireActivity(), null) {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle
                ): T {
                    val application = requireActivity().application
                    return KioskViewModel(application, handle) as T
                }
            }
        }.value

        roomAdapter = RoomAdapter { vm.annotationState.setValue(it) }

        recyclerView = view.findViewById(ViewIds.kiosk_room_recyclerview)
        recyclerView.adapter = roomAdapter

        val data = vm.howToConnectState
        // viewLifecycleOwner ties the observer to this view, so it stops when the view is
        // destroyed. Each recreated view registers a fresh observer, which receives the latest
        // list.
        data.observe(viewLifecycleOwner) { roomAdapter.setControls(it) }

        // Swallow clicks on the root view.
        view.setOnClickListener(::onOverviewClick)

    }

    private fun onOverviewClick(view: View) = Unit
}
