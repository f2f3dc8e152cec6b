package com.mitevo.phoenix.fragments.actionselection

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIdsGroupF
import app.resources.ResourceIdsGroupH
import app.resources.ResourceIdsGroupJ
import com.mitevo.phoenix.adapters.WebRtcListAdapter
import com.mitevo.phoenix.dialogs.DialogFactory
import com.mitevo.phoenix.meeting.provider.Provider
import com.mitevo.phoenix.meeting.provider.WebRtcData
import com.mitevo.phoenix.meeting.provider.WebRtcDataList
import com.mitevo.phoenix.utils.ViewUtils
import com.mitevo.phoenix.utils.viewModelForFragment
import com.mitevo.phoenix.viewmodels.Type
import com.mitevo.phoenix.viewmodels.TypeViewModel

class WebRtcDetailFragment : Fragment() {

    /**
     * View model holding the data types
     */
    private lateinit var typeViewModel: TypeViewModel

    /**
     * List of WebRTC service instances
     */
    private var webRtcList: WebRtcDataList? = null
    /**
     * The data type
     */
    private var selectedType: TypeViewModel.TypeData? = null

    /**
     * List adapter for the recycler view.
     */
    private val adapter = WebRtcListAdapter(
        { data ->
            // Show the edit dialog
            DialogFactory.showModifyWebrtcServiceDialog(childFragmentManager, requireContext(), data.serviceName, data.serviceUrl, { name, url ->
                // Handle saved data here
                webRtcList?.apply {
                    // indexOf matches entries by equality. If the edited entry is no longer in the
                    // stored list, for example after a new list arrived, the edited values are
                    // appended as a new entry instead of replacing one.
                    val index = list.indexOf(data)
                    if (index > -1) {
                        list[index] = WebRtcData(name, url)
                    } else {
                        list.add(WebRtcData(name, url))
                    }
                    // The list is stored before the view model is told of it, and this same list
                    // instance is passed on. selectedType must already have been set by the
                    // typeItems observer, or !! throws.
                    save(context = requireContext())
                    typeViewModel.updateData(selectedType!!.typeInstance, this)
                }
            })
        },
        { data ->
            DialogFactory.showRemoveServiceDialog(childFragmentManager, resources, data.serviceName) {
                // Handle confirmed delete here
                webRtcList?.apply {
                    // Removes the first equal entry. If none matches, the list stays unchanged but
                    // is still saved and published.
                    list.remove(data)
                    save(requireContext())
                    typeViewModel.updateData(selectedType!!.typeInstance, this)
                }
            }
        }
    )

    private class ServiceNameComparator: Comparator<WebRtcData> {
        // Lowercased names make the order ignore case, so "alpha" sorts before "Beta". sortWith is
        // stable, so equal names keep their stored order.
        override fun compare(first: WebRtcData, second: WebRtcData): Int = first.serviceName.lowercase().compareTo(second.serviceName.lowercase())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Create View Models
        typeViewModel = viewModelForFragment(this, TypeViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Return inflated view
        return inflater.inflate(ResourceIdsGroupJ.fragment_fragment_detail_web_rtc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set rounded corners on the right side
        ViewUtils.setRoundedCornersForDirection(
            view,
            ViewUtils.Direction.RIGHT,
            resources.getDimensionPixelSize(ResourceIdsGroupF.rounded_corner_radius)
        )

        // Add button
        view.findViewById<View>(ResourceIdsGroupH.web_rtc_add_button).setOnClickListener { onAddClick(it) }

        // Set up spacing and adapter for the recycler view.
        view.findViewById<RecyclerView>(ResourceIdsGroupH.web_rtc_recycler_view).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Qualified because inside apply a bare adapter would refer to the RecyclerView's own
            // property.
            adapter = this@WebRtcDetailFragment.adapter

            // Qualified because inside apply a bare resources would resolve to the RecyclerView's
            // resources.
            val spacing = this@WebRtcDetailFragment.resources.getDimensionPixelSize(ResourceIdsGroupF.list_item_spacing)

            addItemDecoration(ItemSpacingDecoration(spacing))
        }

        // Observe changes to the Type View Model
        typeViewModel.typeItems.observe(viewLifecycleOwner) { list ->
            // New data, update the list when it contains the WebRTC entry (the services of the
            // expand entry are WebRTC instances too, each holding one service).
            list.firstOrNull { it.type == Type.WEBRTC }?.let {
                // Save type data
                selectedType = it

                // Update data
                it.data?.let { data ->
                    val dataList = data as WebRtcDataList
                    // Keeps the stored list, which the edit and delete handlers change in place.
                    webRtcList = dataList
                    // The adapter gets a sorted copy, so the stored list keeps its own order and a
                    // new list instance is submitted on every update.
                    adapter.submitList(dataList.list.toMutableList().apply {
                        if (size > 1) {
                            sortWith(ServiceNameComparator())
                        }
                    })
                }
            }
        }
    }

    /**
     * Invoke when the add button has been clicked
     */
    private fun onAddClick(view: View) {
        // Post the selected data type
        typeViewModel.types.postValue(selectedType!!)
    }

    /**
     * Spacing for the recycler view items.
     */
    class ItemSpacingDecoration(
        private val spacing: Int
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Only items after the first get top spacing, so space appears between items and not
            // above the list. A view with no adapter position (-1) gets none.
            if (parent.getChildAdapterPosition(view) > 0) {
                // Add spacing
                outRect.top = spacing
            }
        }

    }
}
