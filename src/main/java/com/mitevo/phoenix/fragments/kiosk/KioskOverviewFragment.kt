/*
 * Publishes the user's choice of kiosk section to the activity-scoped KioskViewModel. onCreate
 * resolves the shared view model, and onViewCreated wires four views. A tap on one of them writes
 * the matching KioskViewModel.Action into roomState. Any other fragment of the same activity that
 * observes that value can react to the choice.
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

class KioskOverviewFragment : Fragment() {

    /**
     * This is set in onCreate, which runs before onViewCreated, so it is always ready when the
     * click handlers wired there fire.
     */
    private lateinit var kioskViewModel: KioskViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activityViewModels keys the instance on the host activity, so this fragment gets the
        // same KioskViewModel as the other fragments of that activity. The factory only runs when
        // no instance exists yet, and .value forces the lookup now.
        kioskViewModel = activityViewModels<KioskViewModel> {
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
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.fragment_kiosk_overview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(ViewIds.kiosk_overview_control).setOnClickListener(::onControlClick)

        view.findViewById<View>(ViewIds.kiosk_overview_annotation).setOnClickListener(::onAnnotationClick)

        view.findViewById<View>(ViewIds.kiosk_overview_room).setOnClickListener(::onRoomClick)

        view.findViewById<View>(ViewIds.kiosk_overview_how_to_connect).setOnClickListener(::onHowToConnectClick)
    }

    /**
     * Each handler ignores the clicked view and only sets its Action, so what happens next is
     * decided by whatever observes roomState.
     */
    private fun onControlClick(view: View) = kioskViewModel.roomState
        .setValue(KioskViewModel.Action.CONTROL)

    private fun onAnnotationClick(view: View) = kioskViewModel.roomState
        .setValue(KioskViewModel.Action.ANNOTATION)

    private fun onRoomClick(view: View) = kioskViewModel.roomState
        .setValue(KioskViewModel.Action.ROOM)

    private fun onHowToConnectClick(view: View) = kioskViewModel.roomState
        .setValue(KioskViewModel.Action.HOW_TO_CONNECT)

}
