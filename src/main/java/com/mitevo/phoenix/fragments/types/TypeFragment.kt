package com.mitevo.phoenix.fragments.types

import android.animation.LayoutTransition
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.mitevo.phoenix.fragments.actionselection.PartFragment
import com.mitevo.phoenix.utils.ViewUtils
import com.mitevo.phoenix.utils.clearConstraints
import com.mitevo.phoenix.utils.combineWith
import com.mitevo.phoenix.utils.isLandscape
import com.mitevo.phoenix.utils.isTablet
import com.mitevo.phoenix.utils.stackVertically
import com.mitevo.phoenix.utils.viewModelForFragment
import com.mitevo.phoenix.viewmodels.LaunchViewModel
import com.mitevo.phoenix.viewmodels.TypeGroup
import com.mitevo.phoenix.viewmodels.TypeViewModel
import com.mitevo.phoenix.viewmodels.TypeViewModel.TypeData
import app.meeting.ui.MeetingLauncher
import logging.Logger
import resources.R
import views.TypeItemView

class TypeFragment : PartFragment() {
    /**
     * The container which displays the type items
     */
    private lateinit var containerView: ConstraintLayout

    /**
     * The container view which displays the groups
     */
    private lateinit var groupContainer: ViewGroup
    private lateinit var groupScrollview: View

    /**
     * The divider between the type list and the provider details
     */
    private lateinit var verticalDividerView: View

    /**
     * The container for the provider details
     */
    private lateinit var providerDetailsContainer: View

    /**
     * The barrier at which the provider details container starts
     */
    private lateinit var barrierVertical: Barrier


    /**
     * The view model of this fragment
     */
    private lateinit var typeViewModel: TypeViewModel

    /**
     * A reusable list which contains the current
     * views to display all available types
     */
    private val typeViews = ArrayList<TypeItemView>()


    private val eventDispatcher = MeetingLauncher(this)

    /**
     * A mapping of [TypeGroup]s to dedicated views which provide
     * information about the type group to crate visual separation
     */
    private val groupViews = mutableMapOf<TypeGroup, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        typeViewModel = viewModelForFragment(this, TypeViewModel::class.java)

        // Must follow the assignment above, because the mediator reads typeViewModel's live data.
        observeLayoutState()


        super.onCreate(savedInstanceState)

        ViewModelProvider(requireActivity())[LaunchViewModel::class.java].run {
            launchEvent.observe(this@TypeFragment, Observer { event ->
                event?.let { pair ->
                    deviceWrapper.value?.device?.let { device ->
                        model.launch(R.string.launching, Runnable {
                            model.pendingAction.postValue(Runnable {
                                // launchStatus is read when the pending action runs, not when the
                                // event arrived.
                                eventDispatcher.launch(pair.first, pair.second, device, launchStatus.value)
                            })
                        })
                    }

                    // The launch event is cleared even when no device is present, so an event
                    // without a device is dropped rather than kept for later.
                    clearLaunch()
                }
            })
        }

        deviceWrapper.observe(this, Observer {
            typeViewModel.setDevice(it.device)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_type, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(view) {
            containerView = findViewById(R.id.fragment_type_container)
            groupScrollview = findViewById(R.id.fragment_type_group_scrollview)
            ViewUtils.setRoundedCorners(containerView, this@TypeFragment.resources.getDimensionPixelSize(R.dimen.type_corner_radius))
            groupContainer = findViewById(R.id.fragment_type_group_container)

            verticalDividerView = findViewById(R.id.fragment_type_vertical_divider)
            providerDetailsContainer = findViewById(R.id.fragment_type_dispatcher_container)

            barrierVertical = findViewById(R.id.fragment_type_barrier_vertical)

            groupViews[TypeGroup.WEBCONFERENCE] = findViewById(R.id.fragment_type_group_webconference)
            groupViews[TypeGroup.INFORMATION] = findViewById(R.id.fragment_type_group_information)
            groupViews[TypeGroup.MISC] = findViewById(R.id.fragment_type_group_misc)
        }

        // Headers are detached from the inflated layout; each layout mode re-adds them where it
        // needs them.
        groupViews.values.forEach {
            groupContainer.removeView(it)
        }

        typeViewModel.typeItems.observe(
            viewLifecycleOwner,
            Observer {
                updateLayout()
            }
        )

        /**
         * Create a mediator which updates the UI when the states are updated from
         * somewhere else of when the [TypeViewModel.TypeData] themselves change
         */
        typeViewModel.typeItems.combineWith(typeViewModel.selecting)
            .observe(
                viewLifecycleOwner,
                Observer{ (typeDataList, isSelecting) ->
                    updateTypeViews(typeDataList, isSelecting)

                    groupViews.mapKeys { (group, groupView) ->
                        groupView.visibility = computeGroupVisibility(typeDataList, group)
                    }

                    if (isSelecting) {
                        showVerticalLayout()
                    } else {
                        showHorizontalLayout()
                    }

                    // The whole container is hidden when no type is enabled.
                    containerView.visibility = if (typeViews.isNotEmpty()) View.VISIBLE else View.GONE

                    // The transition is attached only after the first update, so the initial
                    // population is not animated.
                    if (containerView.layoutTransition == null) {
                        containerView.layoutTransition = LayoutTransition()
                    }
                }
            )

        typeViewModel.selectedType.observe(viewLifecycleOwner, Observer { updateLayout() })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateLayout()
    }

    private fun updateLayout() {
        Logger.log("Updating layout…")
        // Selection mode, the vertical layout, applies only on a phone in portrait.
        typeViewModel.selecting.postValue(
            !requireContext().isLandscape() && !requireContext().isTablet
        )
    }

    /**
     * Determines the actual visibility of each group header,
     * which is visible if there are available types for the
     * given type group
     */
    private fun computeGroupVisibility(typeDataList: List<TypeData>, group: TypeGroup): Int =
        if (typeDataList.any { typeData -> typeData.isEnabled && typeData.typeInstance.typeGroup == group }) View.VISIBLE
        else View.GONE

    /**
     * Updates the content of the given type views (which is also used when applying the layout change)
     *
     * @param typeDataList A list of the type data
     * @param orientedVertical Whether use vertical orientation
     */
    private fun updateTypeViews(typeDataList: List<TypeData>, orientedVertical: Boolean) {
        var availableTypes = 0
        // Vertical mode places the items directly in the constraint layout; horizontal mode places
        // them in the group container.
        val targetContainer = if (orientedVertical) containerView else groupContainer

        /**
         * Recreate the views when they are still attached
         * to the other container
         */
        if (typeViews.firstOrNull()?.parent.let { parent ->
                if (orientedVertical) parent != containerView else parent == containerView
        }) {
            // When the first view still sits in the container of the other orientation, every view
            // is dropped and rebuilt below, because each index then exceeds the emptied list. With
            // no type views the parent is null, so vertical mode rebuilds to add the headers.
            for (typeItemView in typeViews) {
                groupContainer.removeView(typeItemView)
                containerView.removeView(typeItemView)
            }
            typeViews.clear()

            for ((_, groupView) in groupViews) {
                groupContainer.removeView(groupView)
                containerView.removeView(groupView)
            }

            // In horizontal mode the headers are inserted later by showHorizontalLayout, between
            // the items of their groups.
            if (orientedVertical) {
                for ((_, groupView) in groupViews) {
                    containerView.addView(groupView)
                }
            }
        }

        val width = if (orientedVertical) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT
        groupViews.forEach { (_, groupView) ->
            groupView.layoutParams.width = width
        }

        // Update the type item views
        typeDataList
            .filter { it.isEnabled }
            .forEachIndexed { index, typeData ->
                availableTypes++

                /**
                 * Apply the type data to the item view
                 */
                if (index >= typeViews.size) {
                    // typeViews[i] tracks the i-th enabled type. Example: 5 types with 3 enabled,
                    // previously shown by 4 views, reuses views 0 to 2 and the loop below removes
                    // the fourth.
                    typeViews.add(
                        TypeItemView(requireContext(), typeData) {
                            typeViewModel.selectType(it.typeInstance)
                        }.apply {
                            // We need to have an id for the barrier of the details container
                            id = View.generateViewId()
                            targetContainer.addView(this)
                        }
                    )
                } else {
                    typeViews[index].setType(typeData)
                }
            }

        /**
         * Remove overflowing views
         */
        while (typeViews.size > availableTypes) {
            // Views are removed from the end, so the kept views stay aligned with the enabled
            // types by index.
            targetContainer.removeView(typeViews.removeAt(typeViews.size- 1))
        }
    }

    /**
     * Once, when not in selection mode and no enabled type is
     * selected, selects the first enabled type
     */
    private fun observeLayoutState() {
        val mediator = typeViewModel.selecting.combineWith(typeViewModel.typeItems, typeViewModel.connectedDevice)

        mediator.observe(this, object: Observer<Triple<Boolean, List<TypeData>, Any?>> {
            override fun onChanged(data: Triple<Boolean, List<TypeData>, Any?>) {

                val isSelecting = data.first

                this@TypeFragment.run {
                    /**
                     * If no enabled type is selected outside of the
                     * selection mode, then set the first enabled type
                     * as the selected one.
                     */
                    if (!isSelecting) {
                        val availableTypeData = data.second
                        // Nothing changes if an enabled item is already selected, and nothing is
                        // selected when no item is enabled.
                        if (availableTypeData.firstOrNull { it.isSelected && it.isEnabled } == null) {
                            availableTypeData.firstOrNull { it.isEnabled }?.let {
                                typeViewModel.selectType(it.typeInstance)
                            }
                        }
                    }
                }

                // Removing the observer after the first emission means the automatic selection
                // runs only once per fragment instance; a later loss of the selection is not
                // corrected here.
                mediator.removeObserver(this)
            }
        })
    }

    private fun showHorizontalLayout() {
        groupScrollview.visibility = View.VISIBLE
        verticalDividerView.visibility = View.VISIBLE

        providerDetailsContainer.layoutParams.run {
            height = LayoutParams.MATCH_PARENT
        }

        typeViews.forEach {
            it.layoutParams.run {
                width = LayoutParams.WRAP_CONTENT
            }

            it.showState(false)
        }

        // Remove all group views before re-applying them in their correct order
        groupViews.values.forEach {
            // Headers are detached from both containers first, since addView throws for a view
            // that still has a parent.
            containerView.removeView(it)
            groupContainer.removeView(it)
        }

        val layoutParams = ConstraintSet().apply {
            clone(containerView)
        }


        var lastGroup: TypeGroup? = null
        typeViews.forEach { item ->
            if (item.typeData.typeInstance.typeGroup != lastGroup) {
                lastGroup = item.typeData.typeInstance.typeGroup
                groupViews[lastGroup]?.let {
                    // Each header is inserted at the index of the first item of its group, which
                    // pushes that item one place right. This relies on typeViews being grouped
                    // contiguously; a group seen twice would add an already attached header again,
                    // which addView rejects.
                    groupContainer.addView(it, groupContainer.indexOfChild(item))
                }
            }
        }

        /**
         * The provider container view starts at the start of the barrier,
         * ends at the end of the parent container and is aligned to its top
         */
        layoutParams.apply {
            // The barrier references only the group scroll view in this mode, so the details start
            // where that column ends.
            connect(providerDetailsContainer.id, ConstraintSet.START, R.id.fragment_type_barrier_vertical, ConstraintSet.START)
            connect(providerDetailsContainer.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(providerDetailsContainer.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        }

        layoutParams.applyTo(containerView)
        // Horizontal mode uses no padding, while vertical mode reserves the corner radius at the
        // bottom.
        containerView.setPadding(0, 0, 0, 0)

        barrierVertical.referencedIds = intArrayOf(groupScrollview.id)

        // The layout request is posted so that it runs after the constraints and padding set above
        // have been applied.
        containerView.post { containerView.requestLayout() }
    }

    private fun showVerticalLayout() {
        groupScrollview.visibility = View.GONE
        verticalDividerView.visibility = View.GONE


        typeViews.forEach {
            it.layoutParams.run {
                // A width of 0 lets the start and end constraints set below stretch each item
                // across the parent.
                width = 0
            }

            it.showState(true, cntr = !it.typeData.typeInstance.settings)
        }

        providerDetailsContainer.layoutParams.apply {
            height = LayoutParams.WRAP_CONTENT
        }

        val layoutParams = ConstraintSet().apply {
            clone(containerView)
        }

        val allViews = typeViews + listOf(providerDetailsContainer) + groupViews.values

        // Clearing first keeps constraints from the horizontal layout from surviving into the
        // chain.
        allViews.forEach {
            layoutParams.clearConstraints(it)
        }

        val chainedViews = mutableListOf<View>()
        var lastGroup: TypeGroup? = null
        typeViews.forEach { item ->
            if (item.typeData.typeInstance.typeGroup != lastGroup) {
                lastGroup = item.typeData.typeInstance.typeGroup
                // Throws if a type's group has no header; only three groups are mapped.
                chainedViews.add(groupViews[lastGroup]!!)
            }

            chainedViews.add(item)
            /**
             * If this item is selected, then inject the provider details
             * at this place.
             */
            if (item.typeData.isSelected) {
                // When no item is selected the details container is left out of the chain, with
                // only its constraints cleared.
                chainedViews.add(providerDetailsContainer)
            }
        }

        /**
         * Create a chain from the first to the last element so
         * that the items can be arranged vertically
         */
        chainedViews.firstOrNull()?.let { firstView ->

        layoutParams.connect(firstView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            layoutParams.stackVertically(chainedViews.subList(1, chainedViews.size), firstView.id)
        }

        /**
         * Connect each item to its start and end accordingly
         * so that the views can be arranged vertically
         */
        chainedViews.forEach { view ->
            with(layoutParams) {
                connect(view.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                connect(view.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            }
        }

        layoutParams.applyTo(containerView)

        containerView.setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.type_corner_radius))

        // In vertical mode the barrier follows the type views instead of the hidden scroll view.
        barrierVertical.referencedIds = typeViews.map { it.id }.toIntArray()

        containerView.post { containerView.requestLayout() }
    }

    companion object {
        fun newInstance(isSettingsScreen: Boolean) =
            TypeFragment().apply {
                arguments =
                    Bundle().apply {
                        putBoolean("extraIsSettingsScreen", isSettingsScreen)
                    }
            }
    }
}
