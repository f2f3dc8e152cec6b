/*
 * A FrameLayout that inflates a camera remote control panel, turns taps and presses on its buttons
 * into Event values for one EventListener, and mirrors remote state back onto those buttons.
 * inflateForGravity must run first, once layout params are set, because it inflates the layout and
 * assigns every lateinit view. eventListener must be set before any button is used. Toggle buttons
 * flip their activated state locally and report the matching on or off event, while hold buttons
 * report a start on press and a stop on release or cancel. Local toggles and updateRemoteData both
 * pass through runIfExpired on the same view, so the two share that per-view check.
 */
package com.mitevo.phoenix.tv

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.mitevo.phoenix.R
import com.mitevo.phoenix.commands.VisualizerFeatures
import com.mitevo.phoenix.commands.VisualizerSource
import com.mitevo.phoenix.tv.views.IconTextView

class TvControls(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Latest state given to updateRemoteData; it is null until the first call, and while it is
     * null a source click sends no event.
     */
    private var remoteData: TvControlRemoteData? = null
    private lateinit var lightView: View
    private lateinit var zoomInView: View
    private lateinit var zoomOutView: View
    private lateinit var focusFarView: View
    private lateinit var focusNearView: View
    private lateinit var afView: View
    private lateinit var sourceView: IconTextView
    private lateinit var settingsView: View
    private lateinit var multiVzView: View
    private lateinit var startStreamingView: View
    /**
     * Receives every Event; because it is lateinit, a click before it is assigned throws.
     */
    lateinit var eventListener: EventListener

    /**
     * Paired values such as ZOOM_IN_START and ZOOM_IN_STOP bracket one hold or one toggle; the
     * SOURCE_ values ask for a specific input.
     */
    enum class Event {
        HELP,
        LIGHT_ON,
        LIGHT_OFF,
        ZOOM_IN_START,
        ZOOM_IN_STOP,
        ZOOM_OUT_START,
        ZOOM_OUT_STOP,
        AF_ON,
        AF_OFF,
        FOCUS_NEAR_START,
        FOCUS_NEAR_STOP,
        FOCUS_FAR_START,
        FOCUS_FAR_STOP,
        START_STREAMING,
        STOP_STREAMING,
        SETTINGS,
        SELECT_VZ,
        SOURCE_HDMI_1,
        SOURCE_HDMI_2,
        SOURCE_VZ
    }

    fun interface EventListener {
        fun onEvent(event: Event)
    }

    /**
     * Used by all click-bound buttons; the flip is handed to runIfExpired on the same view, so
     * whether it runs depends on that view's check.
     */
    private fun scheduleToggle(v: View, expiryTime: Long, event: Event, reverseEvent: Event) {
        v.runIfExpired {
            toggleActivated(v, expiryTime, event, reverseEvent)
        }
    }

    /**
     * Flips first and then reports based on the new state: a button that was off sends event, and
     * one that was on sends reverseEvent. The expiry tag is set on each flip.
     */
    private fun toggleActivated(v: View, expiryTime: Long, event: Event, reverseEvent: Event) {
        v.isActivated = !v.isActivated
        v.setExpiryTag(expiryTime)
        if (v.isActivated) {
            eventListener.onEvent(event)
        } else {
            eventListener.onEvent(reverseEvent)
        }
    }

    private fun inflateLayout(layout: Int) {
        LayoutInflater.from(context).inflate(layout, this, true)

        // Giving the container a no-op click listener makes it clickable, so taps on gaps between
        // buttons are consumed here rather than reaching views behind it.
        setOnClickListener(::ignoreClick)

        lightView = findViewById(R.id.view_tv_controls_light_on)
        zoomInView = findViewById(R.id.view_tv_controls_zoom_in)
        zoomOutView = findViewById(R.id.view_tv_controls_zoom_out)
        afView = findViewById(R.id.view_tv_controls_af)
        focusNearView = findViewById<View>(R.id.view_tv_controls_focus_near)
        focusFarView = findViewById<View>(R.id.view_tv_controls_focus_far)
        startStreamingView = findViewById<View>(R.id.view_tv_controls_streaming)
        settingsView = findViewById<View>(R.id.view_tv_controls_settings)
        multiVzView = findViewById<View>(R.id.view_tv_controls_vz)
        sourceView = findViewById(R.id.view_tv_controls_source)

        findViewById<View>(R.id.view_tv_controls_help).setOnClickListener(::onHelpClicked)

        // Light, autofocus and streaming toggle on click, while zoom and focus send start/stop
        // pairs while held; each number is the expiryTime passed to setExpiryTag.
        bindClick(lightView, 250, Event.LIGHT_ON, Event.LIGHT_OFF)
        bindTouch(zoomInView, Event.ZOOM_IN_START, Event.ZOOM_IN_STOP)
        bindTouch(zoomOutView, Event.ZOOM_OUT_START, Event.ZOOM_OUT_STOP)
        bindClick(afView, 250, Event.AF_ON, Event.AF_OFF)
        bindTouch(focusNearView, Event.FOCUS_NEAR_START, Event.FOCUS_NEAR_STOP)
        bindTouch(focusFarView, Event.FOCUS_FAR_START, Event.FOCUS_FAR_STOP)
        bindClick(startStreamingView, 100, Event.START_STREAMING, Event.STOP_STREAMING)

        sourceView.setOnClickListener(::onSourceClicked)
        settingsView.setOnClickListener(::onSettingsClicked)
        multiVzView.setOnClickListener(::onVzClicked)
    }

    private fun onHelpClicked(view: View) {
        eventListener.onEvent(Event.HELP)
    }

    fun inflateForGravity() {
        // The cast throws if layoutParams is null or is not a FrameLayout.LayoutParams, so the
        // view must already have such params before this runs.
        val gravity = (layoutParams as LayoutParams).gravity

        // Example: BOTTOM | CENTER_HORIZONTAL picks the horizontal layout. START | CENTER_VERTICAL
        // does not, because CENTER_VERTICAL lacks the TOP and BOTTOM bits. FILL_VERTICAL contains
        // both and also picks horizontal.
        if ((gravity and Gravity.TOP == Gravity.TOP || (gravity and Gravity.BOTTOM == Gravity.BOTTOM))) {
            inflateLayout(R.layout.phoenix_tvlc_tool_control_horizontal)
            return
        }

        inflateLayout(R.layout.phoenix_tvlc_tool_control)
    }

    /**
     * The two text cases name the input that cycleSource requests next from that state: on VZ it
     * shows HDMI 1, or HDMI without ext2, and on EXT1 with ext2 it shows HDMI 2. Every other state
     * falls through to the box_hdmi icon.
     */
    private fun updateSourceLabel(currentSource: VisualizerSource, vis: VisualizerFeatures) {
        if (currentSource == VisualizerSource.VZ) {
            if (vis.ext2) {
                sourceView.setText("HDMI 1")
                return
            }

            sourceView.setText("HDMI")
            return
        }

        if (vis.ext2 && currentSource == VisualizerSource.EXT1) {
            sourceView.setText("HDMI 2")
            return
        }

        sourceView.setIcon(R.drawable.box_hdmi)
    }

    fun updateRemoteData(remoteData: TvControlRemoteData) {

        // Each remote field is applied only when it differs from the button, and then only through
        // runIfExpired on that button, the same check the local toggles use.
        if (lightView.isActivated != remoteData.lightOn) {
            lightView.runIfExpired {
                applyLightState(remoteData)
            }
        }
        if (startStreamingView.isActivated != remoteData.screenshare) {
            startStreamingView.runIfExpired {
                applyStreamingState(remoteData)
            }
        }
        if (afView.isActivated != remoteData.af) {
            afView.runIfExpired {
                applyAfState(remoteData)
            }
        }

        // Stored before the source block, so applySourceState reads this update even if
        // runIfExpired runs the block at once.
        this.remoteData = remoteData
        sourceView.runIfExpired {
            applySourceState()
        }
    }

    private fun applySourceState() {
        // Does nothing while remoteData is null.
        remoteData?.apply {
            updateSourceLabel(this.source, this.features)
        }
    }

    private fun applyLightState(remoteData: TvControlRemoteData) {
        lightView.isActivated = remoteData.lightOn
    }

    private fun applyStreamingState(remoteData: TvControlRemoteData) {
        startStreamingView.isActivated = remoteData.screenshare
    }

    /**
     * Writes the view tag directly and marks streaming active without sending START_STREAMING.
     */
    fun setStreamingTag(tag: Long) {
        startStreamingView.tag = tag
        startStreamingView.isActivated = true
    }

    private fun applyAfState(remoteData: TvControlRemoteData) {
        afView.isActivated = remoteData.af
    }

    private fun onSettingsClicked(source: View) {
        eventListener.onEvent(Event.SETTINGS)
    }

    private fun onVzClicked(source: View) {
        eventListener.onEvent(Event.SELECT_VZ)
    }

    /**
     * Clicks go through the same runIfExpired check as remote source updates.
     */
    private fun onSourceClicked(source: View) {
        sourceView.runIfExpired {
            cycleSource()
        }
    }

    /**
     * Example with ext2: VZ sends SOURCE_HDMI_1, EXT1 sends SOURCE_HDMI_2, and EXT2 sends
     * SOURCE_VZ; without ext2, EXT1 goes back to VZ. The label is updated at once to the requested
     * source rather than waiting for remote data.
     */
    private fun cycleSource() {
        // Set before the null check, so the expiry is recorded even when no event is sent.
        sourceView.setExpiryTag(1000)
        remoteData?.apply {
            val event: Event = if (this.source == VisualizerSource.VZ) {
                Event.SOURCE_HDMI_1
            } else if (this.features.ext2 && this.source == VisualizerSource.EXT1) {
                Event.SOURCE_HDMI_2
            } else {
                Event.SOURCE_VZ
            }

            eventListener.onEvent(event)
            updateSourceLabel(
                when (event) {
                    Event.SOURCE_HDMI_1 -> VisualizerSource.EXT1
                    Event.SOURCE_HDMI_2 -> VisualizerSource.EXT2
                    else -> VisualizerSource.VZ
                }, this.features
            )
        }
    }

    private fun ignoreClick(v: View) {
        // Empty method for click listener ignoring
    }

    private fun bindClick(v: View, expiryTime: Long, event: Event, reverseEvent: Event) {
        v.setOnClickListener {
            onButtonClick(v, expiryTime, event, reverseEvent)
        }
    }

    private fun onButtonClick(v: View, expiryTime: Long, event: Event, reverseEvent: Event) {
        scheduleToggle(v, expiryTime, event, reverseEvent)
    }

    private fun bindTouch(v: View, event: Event, reverseEvent: Event) {
        v.setOnTouchListener { _, m ->
            handleTouch(event, v, reverseEvent, m)
        }
    }

    /**
     * Always returns true so the view keeps receiving the gesture. ACTION_UP and ACTION_CANCEL
     * both send the stop event, so a cancelled press still ends with a stop, and ACTION_MOVE is
     * ignored.
     */
    private fun handleTouch(
        event: Event,
        v: View,
        reverseEvent: Event,
        m: MotionEvent
    ): Boolean {
        if (m.action == MotionEvent.ACTION_DOWN) {
            eventListener.onEvent(event)
            v.isPressed = true
        } else if (MotionEvent.ACTION_UP == m.action) {
            eventListener.onEvent(reverseEvent)
            v.isPressed = false
        } else if (MotionEvent.ACTION_CANCEL == m.action) {
            eventListener.onEvent(reverseEvent)
            v.isPressed = false
        }

        return true
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden button gives up its space in the layout.
     */
    fun setHasCynap(hasCynap: Boolean) {
        startStreamingView.visibility = if (hasCynap) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun setMultiVzVisible(isVisible: Boolean) {
        multiVzView.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
