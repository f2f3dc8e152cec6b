/*
 * Shows a provider login screen for the device in deviceWrapper, switching between a plain text
 * prompt and an embedded provider-specific auth button view. onCreate gets the TypeViewModel.
 * onViewCreated binds the views and observes device data, the selecting flag and the type items
 * together. Each emission takes the selected item's provider, sets the icon and texts, wires click
 * handlers that post the item to types, and calls updateState. updateState picks which button
 * view, if any, to show from the device's conference info, and showButtonView keeps one
 * DeviceAuthCallback in buttonViewContainer matching currentButton.
 */
package com.mitevo.phoenix.fragments.actionselection

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import app.resources.ResourceIdsGroupH
import app.resources.ResourceIdsGroupJ
import com.mitevo.phoenix.commands.ConferenceInfo142e
import com.mitevo.phoenix.commands.ConferenceInfo152a
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.meeting.provider.Provider
import com.mitevo.phoenix.utils.combineWith
import com.mitevo.phoenix.utils.viewModelForFragment
import com.mitevo.phoenix.viewmodels.TypeViewModel
import meeting.DeviceAuthCallback
import meeting.LegacyZoomMeetingView
import meeting.TeamsMeetingView
import meeting.ZoomMeetingView

@SuppressLint("ViewConstructor")
class ProviderLoginFragment : PartFragment() {
  /**
   * The auth view now in buttonViewContainer, or null when that container is empty; updateState
   * and showButtonView keep the two in step.
   */
  private var currentButton: DeviceAuthCallback? = null
  /**
   * Group shown when no embedded button applies; updateState shows it exactly when buttonContainer
   * is gone.
   */
  private lateinit var container: View
  private lateinit var buttonContainer: View
  private lateinit var buttonViewContainer: ViewGroup
  private lateinit var buttonTextView: TextView
  private lateinit var typeViewModel: TypeViewModel

  // Reuses the shown button view while its type stays the same, otherwise replaces it
  private fun showButtonView(
    device: Device,
    useTopDown: Boolean,
    expectedViewType: Class<*>,
    instantiate: () -> DeviceAuthCallback,
  ) {
    val previousButton = currentButton
    // Exact runtime class comparison: a ZoomMeetingView still shown when Teams becomes selected is
    // removed and a TeamsMeetingView is created in its place.
    if (previousButton == null || previousButton.javaClass != expectedViewType) {
      // Clearing before adding keeps at most one auth view in the container.
      buttonViewContainer.removeAllViews()
      val newButton = instantiate()
      currentButton = newButton
      buttonViewContainer.addView(newButton as View)
    }
    // Runs for both a reused and a new button, so every update passes the device, with null as
    // second argument, and the current top-down flag.
    currentButton?.apply {
      onDeviceCredentials(device, null)
      setUseTopDown(useTopDown)
    }
  }

  private fun updateState(device: Device, useTopDown: Boolean, provider: Provider) {
    // Missing conference info skips straight to the fallback at the end.
    device.conferenceInfo?.also {
      buttonTextView.setText(provider.providerUI.subtitleLoginTo)
      when (provider) {
        // Teams gets the button only when local room is enabled; otherwise control falls to the
        // fallback.
        Provider.TEAMS -> if (it.isTeamsLocalRoomEnabled()) {
          container.visibility = View.GONE
          buttonContainer.visibility = View.VISIBLE
          showButtonView(device, useTopDown, TeamsMeetingView::class.java) {
            TeamsMeetingView(requireContext())
          }
          // Returning skips the fallback, which would otherwise hide and remove the button just
          // shown.
          return
        }

        Provider.ZOOM -> {
          // The conference info type decides for Zoom: ConferenceInfo152a needs Zoom local room
          // enabled, ConferenceInfo142e always gets the legacy view, and any other type falls
          // through.
          when (it) {
            is ConferenceInfo152a -> if (it.isZoomLocalRoomEnabled()) {
              container.visibility = View.GONE
              buttonContainer.visibility = View.VISIBLE
              showButtonView(device, useTopDown, ZoomMeetingView::class.java) {
                ZoomMeetingView(requireContext())
              }
              return
            }

            is ConferenceInfo142e -> {
              container.visibility = View.GONE
              buttonContainer.visibility = View.VISIBLE
              showButtonView(device, useTopDown, LegacyZoomMeetingView::class.java) {
                LegacyZoomMeetingView(requireContext())
              }
              return
            }
          }
        }

        else -> {}
      }
    }
    // Reached for providers other than Teams or Zoom, missing conference info or a disabled local
    // room; resetting currentButton makes the next showButtonView build a fresh view.
    container.visibility = View.VISIBLE
    buttonContainer.visibility = View.GONE
    buttonViewContainer.removeAllViews()
    currentButton = null
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Must precede onViewCreated, which reads typeViewModel.
    typeViewModel = viewModelForFragment(this, TypeViewModel::class.java)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
      inflater.inflate(ResourceIdsGroupJ.fragment_login_to, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    container = view.findViewById(ResourceIdsGroupH.providerLoginGroupNoButton)
    buttonContainer = view.findViewById(ResourceIdsGroupH.providerLoginGroupButton)
    buttonViewContainer = view.findViewById(ResourceIdsGroupH.providerLoginGroupButtonContainer)
    buttonTextView = view.findViewById(ResourceIdsGroupH.providerLoginGroupButtonText)

    // Fires whenever any of the three sources changes; tied to viewLifecycleOwner so observing
    // stops with the view.
    deviceWrapper.combineWith(typeViewModel.selecting, typeViewModel.typeItems)
        .observe(viewLifecycleOwner, Observer { (data, topdown, typeItems) ->
          val item = typeItems.firstOrNull { i -> i.isSelected } ?: return@Observer
          val provider = item.typeInstance.provider ?: return@Observer

          // bind icon
          view.findViewById<ImageView>(ResourceIdsGroupH.loginToIcon).setImageResource(provider.providerUI.iconRes32)

          // Without conference info the texts use the settings variants.
          if (data.device.conferenceInfo == null) {
            // set text
            view.findViewById<TextView>(ResourceIdsGroupH.loginToTXT).setText(provider.providerUI.loginToSettings)
            view.findViewById<TextView>(ResourceIdsGroupH.loginToSubTitleTXT).setText(provider.providerUI.subtitleLoginToSettings)
            view.findViewById<TextView>(ResourceIdsGroupH.loginToButton).setText(provider.providerUI.loginToButtonSettings)
          } else {
            // set text
            view.findViewById<TextView>(ResourceIdsGroupH.loginToTXT).setText(provider.providerUI.loginTo)
            view.findViewById<TextView>(ResourceIdsGroupH.loginToSubTitleTXT).setText(provider.providerUI.subtitleLoginTo)
            view.findViewById<TextView>(ResourceIdsGroupH.loginToButton).setText(provider.providerUI.loginToButton)
          }

          // click listener
          view.findViewById<View>(ResourceIdsGroupH.loginToButton).setOnClickListener { typeViewModel.types.postValue(item) }
          view.findViewById<View>(ResourceIdsGroupH.providerLoginGroupButtonClickArea).setOnClickListener { typeViewModel.types.postValue(item) }

          // update state
          updateState(data.device, topdown, provider)
        })
  }
}
