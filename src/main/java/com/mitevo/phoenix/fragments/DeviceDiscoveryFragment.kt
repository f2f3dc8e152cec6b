/*
 * Lists discovered devices under a text filter and hides the snackbar and empty view while any
 * child fragment exists. New results arrive through onDevicesUpdated, which stores the list and
 * its time and then runs filterDevices. filterDevices either hands the full list to the base class
 * or matches devices on the IO dispatcher and delivers the result on the main thread. A
 * child-fragment lifecycle callback keeps backStackCount through applyBackStackCount, and the
 * count is saved under "fragmentCount" so it survives recreation.
 */
package com.mitevo.phoenix.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.resources.ResourceIdsGroupH
import app.resources.ResourceIdsGroupJ
import com.mitevo.phoenix.activities.StartActivity
import com.mitevo.phoenix.devicediscovery.DeviceWrapper
import com.mitevo.phoenix.dialogs.DialogFactory
import com.mitevo.phoenix.utils.hideSoftKeyboardEditText
import com.mitevo.phoenix.views.SearchView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeviceDiscoveryFragment : DeviceListFragment(ResourceIdsGroupJ.fragmentDeviceDiscovery){

	private val fragmentCallbacks = FragmentCallbacks()

	private var devices = mutableListOf<DeviceWrapper>()
	private var lastUpdate = 0L
	private var filterJob: Job? = null

	private lateinit var searchView: SearchView
	private var emptyView: View? = null
	private var backStackCount = 0
	/**
	 * Clamps the count at zero, so a destroy seen at count 0 gives -1, becomes 0, and shows the
	 * snackbar and empty view again.
	 */
	private fun applyBackStackCount(count: Int)
	{
		backStackCount = count
		if(backStackCount < 0) backStackCount = 0
		if(backStackCount > 0) {
			dismissSnackbar()
			emptyView?.isVisible = false
		}else {
			showSnackbar()
			emptyView?.isVisible = true
		}
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// With recursive set to false only direct children are counted; the callback is
		// unregistered in onDestroy.
		childFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, false)
	}

	/**
	 * Suppresses base-class requests to show the snackbar while a child fragment is open.
	 */
	override fun showSnackbar() {
		if (backStackCount == 0) super.showSnackbar()
	}

	override fun onDestroy() {
		childFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
		super.onDestroy()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		outState.putInt("fragmentCount", backStackCount)
		super.onSaveInstanceState(outState)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		emptyView = view.findViewById<View>(ResourceIdsGroupH.deviceDiscoveryEmptyView).apply { setOnClickListener(::onEmptyViewClick) }
		searchView = view.findViewById<SearchView>(ResourceIdsGroupH.deviceDiscoverySearch).apply { isVisible = true }
		addSearchListener()
		// Restored only after emptyView is found, because applyBackStackCount sets its visibility.
		savedInstanceState?.let { applyBackStackCount(it.getInt("fragmentCount")) }
	}

	private fun addSearchListener() {
		searchView.addTextChangedListener(object: TextWatcher {
			override fun beforeTextChanged(charSeq: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(charSeq: CharSequence?, start: Int, before: Int, count: Int) {}

			override fun afterTextChanged(editable: Editable) {
				filterDevices(true)
			}
		})
	}

	/**
	 * Cancelling the previous job keeps a slower, older filter from overwriting a newer result; an
	 * empty filter always passes false for scrolling.
	 */
	private fun filterDevices(scroll2Top: Boolean) {
		filterJob?.cancel()
		if (searchView.textFilter.isEmpty()) {
			super.onDevicesUpdated(devices, lastUpdate, false)
		} else {
			// Only the description is lowercased before matching; the IP string is compared as is,
			// so "192.168" matches by address.
			val filter = searchView.textFilter.lowercase()

			// Launched in the view lifecycle scope, so the job is cancelled when the view is
			// destroyed.
			filterJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
				val filtered = mutableListOf<DeviceWrapper>()
				for (device in devices) {
					if (device.device.description.lowercase().contains(filter)
						|| device.device.ipAddressAsString.contains(filter)) {
						filtered.add(device)
					}
				}

				withContext(Dispatchers.Main) {
					// The qualified super call reaches the base implementation; calling this
					// class's override would store the filtered list as the full list and filter
					// again.
					super@DeviceDiscoveryFragment.onDevicesUpdated(filtered, lastUpdate, scroll2Top)
				}
			}
		}
	}

	override fun onDevicesUpdated(items: List<DeviceWrapper>, discoverTime: Long, newResult: Boolean) {
		// A copy is kept so later text changes refilter the latest discovery result.
		devices = items.toMutableList()
		lastUpdate = discoverTime
		filterDevices(newResult)
	}

	private fun onEmptyViewClick(v: View) {
		// Opens the manual device entry dialog; its callback tells the hosting StartActivity that
		// a device was chosen.
		DialogFactory.showDeviceInputDialog(childFragmentManager, requireContext()) {
			(requireActivity() as StartActivity).onDeviceSelected()
		}
	}

	override fun showActionSelection(wrapper: DeviceWrapper) {
		// The keyboard is closed before the action selection appears.
		searchView.hideSoftKeyboardEditText()
		super.showActionSelection(wrapper)
	}

	// Counts the child fragments; while one exists the snackbar and the empty view are hidden.
	inner class FragmentCallbacks: FragmentManager.FragmentLifecycleCallbacks() {
		override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?)
		{
			applyBackStackCount(backStackCount+1)
		}

		override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment)
		{
			applyBackStackCount(backStackCount-1)
		}
	}

	companion object {}
}
