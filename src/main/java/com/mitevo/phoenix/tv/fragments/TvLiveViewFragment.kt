/*
 * Shows a live image stream from a visualizer and turns on-screen control events and touch
 * gestures into device commands. onResume calls startConnection, which launches
 * mainImageConnection with a callback object. The callbacks switch between the progress, live and
 * error views and hand the Communication to runCommand and the zoom handler. The error path starts
 * tryReconnect, whose action starts a new connection. Connection and reconnect jobs are kept in
 * connectionJob and discoveryJob and are cancelled in onPause and before each new start, while
 * addresses, stream settings and navigation state live in the activity-scoped TvViewModel.
 */
package com.mitevo.phoenix.tv.fragments

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.mitevo.phoenix.R
import com.mitevo.phoenix.activities.VCastSettingsActivity
import com.mitevo.phoenix.commands.Command
import com.mitevo.phoenix.commands.FOCUS_FAR
import com.mitevo.phoenix.commands.FOCUS_NEAR
import com.mitevo.phoenix.commands.SetAutoFocusActive
import com.mitevo.phoenix.commands.SetLightCommand
import com.mitevo.phoenix.commands.SetPointFocus
import com.mitevo.phoenix.commands.SetSource
import com.mitevo.phoenix.commands.StartFocusLevel
import com.mitevo.phoenix.commands.StartZoomPosition
import com.mitevo.phoenix.commands.VisualizerSource
import com.mitevo.phoenix.commands.ZOOM_IN
import com.mitevo.phoenix.commands.ZOOM_OUT
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.services.vcast.CaptureEventReceiver
import com.mitevo.phoenix.tv.Direction
import com.mitevo.phoenix.tv.TvActionListener
import com.mitevo.phoenix.tv.TvControlRemoteData
import com.mitevo.phoenix.tv.TvControls
import com.mitevo.phoenix.tv.TvViewCallbacks
import com.mitevo.phoenix.tv.ZoomHandler
import com.mitevo.phoenix.tv.dialog.IpChooseDialog
import com.mitevo.phoenix.tv.loadCynapIp
import com.mitevo.phoenix.tv.loadDirection
import com.mitevo.phoenix.tv.loadVzIp
import com.mitevo.phoenix.tv.mainImageConnection
import com.mitevo.phoenix.tv.model.State
import com.mitevo.phoenix.tv.model.TvViewModel
import com.mitevo.phoenix.tv.saveCynapIp
import com.mitevo.phoenix.tv.saveVzIp
import com.mitevo.phoenix.tv.setupTouchGestures
import com.mitevo.phoenix.tv.tryReconnect
import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.isValidIpv4
import com.mitevo.phoenix.utils.setImmersiveMode
import com.mitevo.phoenix.utils.setStatusBarMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger

class TvLiveViewFragment : Fragment() {

    /**
     * Visualizer address, read once from the view model in onCreate; every connection, reconnect
     * attempt and saved address uses this copy, not a later view model value.
     */
    private lateinit var vzIp: String
    /**
     * Cynap address, may be null; the controls only get Cynap support when it is a valid IPv4
     * address.
     */
    private var cynapIp: String? = null
    /**
     * Job of the current image connection; startConnection and stopConnection cancel it, and the
     * callbacks compare their own job against it.
     */
    private var connectionJob: Job? = null
    /**
     * Set only by showDisplayInfo and never cleared here, so runCommand sends nothing before the
     * first display info and keeps using the last one after a connection ends.
     */
    private var communication: Communication? = null
    /**
     * Job of the tryReconnect loop started by showError; it is replaced there and cancelled by
     * startConnection and onPause.
     */
    private var discoveryJob: Job? = null
    private lateinit var viewModel: TvViewModel
    /**
     * Gets the Communication in showDisplayInfo and drops it in the showError callback; pinch
     * gestures are forwarded to it.
     */
    private val zoomHandler = ZoomHandler()

    private lateinit var fpsView: TextView
    private lateinit var imageView: ImageView
    private lateinit var tvControls: TvControls

    private lateinit var progressView: View
    private lateinit var errorView: ViewGroup
    private lateinit var errorCancelView: View

    /**
     * Lists the visualizers from the view model, which must be non-null. Picking the address
     * already in use does nothing. Another address is written to the view model together with
     * state LIVE_VIEW, and this fragment's own vzIp field is not changed.
     */
    private fun chooseVisualizer() {
        IpChooseDialog.showDialog(
            fragmentManager = childFragmentManager,
            title = "Visualizer auswählen",
            ipDatas = viewModel.visualizers.value!!,
            onItemClickListener = { newVisualizerIp ->
                if (viewModel.vzIp.value != newVisualizerIp.ip) {
                    viewModel.vzIp.value = newVisualizerIp.ip
                    viewModel.state.value = State.LIVE_VIEW
                }
            }
        )
    }

    /**
     * Needs statsEnabled, fps and bitrate set in the view model, read with !! on every call. The
     * progress view stays up until the first display info arrives.
     */
    private fun startConnection() {
        Logger.log("STARTING CONNECTION")

        // True only for a non-null cynapIp that is a valid IPv4 address; null gives false.
        tvControls.setHasCynap(cynapIp?.let { it.isValidIpv4() } ?: false)

        val statsEnabled = viewModel.statsEnabled.value!!
        val fps = viewModel.fps.value!!
        val bitrate = viewModel.bitrate.value!!

        // A new connection replaces the old one and any reconnect attempt. Callbacks of a replaced
        // or paused connection (its last showError comes after the new one started) leave the views
        // alone and start no reconnect.
        connectionJob?.cancel()
        discoveryJob?.cancel()
        var job: Job? = null
        // A callback counts only if its connection is still the stored one and the fragment is
        // resumed. onPause cancels the job but leaves connectionJob pointing at it, so after a
        // pause it is isResumed that rejects late callbacks.
        val current = { job === connectionJob && isResumed }
        // The .also stores the new job in the local job before connectionJob is assigned, so the
        // closure above can compare the two.
        connectionJob =
            lifecycleScope.mainImageConnection(
                vzIp,
                statsEnabled,
                fps,
                bitrate,
                object : TvViewCallbacks {
                    override fun showStatus(fps: Float, stream: String?, bitrate: Double) {
                        // String.format uses the default locale, so the decimal separator follows
                        // the device language.
                        var fpsStr = "%.2f".format(fps)
                        var bitrateStr = "%.2f".format(bitrate)
                        var status =
                            "<b>LiveView:</b><br>$fpsStr fps" +
                                "<br><b>Bitrate:</b><br>$bitrateStr kBit/s"
                        if (stream != null) {
                            // Turns a space-separated key=value string into one pair per line. For
                            // example, "w= 1920 fps=30 " becomes "w=1920 fps=30 ", then
                            // "w=1920<br>fps=30<br>", and the last step drops the trailing "<br>".
                            var kv = stream.replace("= +".toRegex(), "=")
                            kv = kv.replace(" +".toRegex(), "<br>")
                            kv = kv.replace("<br>$".toRegex(), "")
                            status += "<br><b>Stream:</b><br>$kv"
                        }

                        fpsView.visibility = View.VISIBLE
                        fpsView.text = HtmlCompat.fromHtml(
                            status,
                            HtmlCompat.FROM_HTML_MODE_COMPACT
                        )
                    }

                    // The first display info stores the Communication for runCommand, switches to
                    // the live view and attaches the zoom handler to it.
                    override fun showDisplayInfo(_communication: Communication) {
                        communication = _communication
                        showLiveView()

                        zoomHandler.attach(_communication)
                    }

                    // Loading reported by the current connection shows the error view and starts a
                    // reconnect loop.
                    override fun showLoading() {
                        if (!current()) return
                        this@TvLiveViewFragment.showError()
                    }

                    // Shows the error view and starts a reconnect loop without checking current().
                    override fun showConnecting() {
                        this@TvLiveViewFragment.showError()
                    }

                    // Hides the image, controls and progress and cancels the connection job. The
                    // error view is left as it is, no reconnect starts, and the zoom handler loses
                    // its Communication.
                    override fun showError() {
                        if (!current()) return
                        stopConnection()

                        zoomHandler.detach()
                    }

                    // Each received frame replaces the displayed image.
                    override fun showFrame(bitmap: Bitmap) {
                        imageView.setImageBitmap(bitmap)
                    }

                    // Remote state reported by the device is passed to the controls.
                    override fun showDevice(tvControlRemoteData: TvControlRemoteData) {
                        tvControls.updateRemoteData(tvControlRemoteData)
                    }
                }
            ).also { job = it }
        // Progress is shown right after the launch; showDisplayInfo later replaces it with the
        // live view.
        showProgress()
    }

    /**
     * Tags the controls with a timestamp three seconds ahead of now. It then opens
     * VCastSettingsActivity for a Device built from the chosen Cynap address with the simple name
     * "CB1".
     */
    private fun startStreaming(ip: String) {
        tvControls.setStreamingTag(System.currentTimeMillis() + 3000)

        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // open the streaming settings for the selected Cynap
                val intent = Intent(requireContext(), VCastSettingsActivity::class.java)

                val d = Device(ip)
                d.deviceNameSimple = "CB1"

                intent.putExtras(VCastSettingsActivity.toBundle(d))
                startActivity(intent)
            }
        }
    }

    /**
     * Docks the controls to the edge returned by loadDirection and, with stats on, moves the stats
     * view to the opposite corner. For example, LEFT puts the controls at the left, vertically
     * centred, with stats at bottom right, while BOTTOM puts stats at top left. The layout params
     * are changed in place.
     */
    private fun updateGravity() {
        val layoutParams = tvControls.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity =
            when (loadDirection(requireContext())) {
                Direction.LEFT -> Gravity.LEFT or Gravity.CENTER_VERTICAL
                Direction.RIGHT -> Gravity.RIGHT or Gravity.CENTER_VERTICAL
                Direction.TOP -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
                Direction.BOTTOM -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }

        tvControls.inflateForGravity()

        if (viewModel.statsEnabled.value == true) {
            val fpsLayoutParams = fpsView.layoutParams as FrameLayout.LayoutParams
            fpsLayoutParams.gravity =
                when (loadDirection(requireContext())) {
                    Direction.LEFT, Direction.TOP ->
                        Gravity.RIGHT or Gravity.BOTTOM
                    Direction.RIGHT, Direction.BOTTOM ->
                        Gravity.LEFT or Gravity.TOP
                }
        }
    }

    /**
     * Sends on the IO dispatcher through the Communication present when the coroutine runs; if
     * there is none yet, the command is dropped. now is taken before the launch, so the first log
     * includes the wait for the coroutine to start.
     */
    private fun runCommand(command: Command<Void>) {
        val now = System.currentTimeMillis()
        lifecycleScope.launch {
            communication?.let {
                withContext(Dispatchers.IO) {
                    try {
                        Logger.log("Sending comm start took: ${System.currentTimeMillis() - now}ms")
                        command.runCommand(it)
                        Logger.log("Sending comm took: ${System.currentTimeMillis() - now}ms")
                    } catch (e: Exception) {
                        // failed commands are ignored
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the addresses, settings and state are shared with the other
        // screens; vzIp must already be set here.
        viewModel = ViewModelProvider(requireActivity()).get(TvViewModel::class.java)
        vzIp = viewModel.vzIp.value!!
        cynapIp = viewModel.cynapIp.value
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tv_live_view,
            container, false)
    }

    override fun onDestroyView() {
        // Restores the immersive mode that onViewCreated replaced with the status bar mode.
        requireActivity().setImmersiveMode()
        super.onDestroyView()
    }

    override fun onPause() {
        // The connection only runs while the fragment is resumed; onResume starts a fresh one.
        connectionJob?.cancel()
        discoveryJob?.cancel()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        startConnection()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setStatusBarMode()
        fpsView = view.findViewById(R.id.fragment_tv_live_view_frames)
        imageView = view.findViewById(R.id.fragment_tv_image_image)
        tvControls = view.findViewById(R.id.fragment_tv_image_controls)
        updateGravity()
        // The visualizer picker is offered only when there are two or more visualizers.
        tvControls.setMultiVzVisible(viewModel.visualizers.value!!.size > 1)
        progressView = view.findViewById(R.id.fragment_tv_image_progress)
        errorView = view.findViewById(R.id.fragment_tv_image_error)
        errorCancelView = view.findViewById(R.id.fragment_tv_image_error_cancel)
        // Leaving the error view leads to the settings unlock state.
        errorCancelView.setOnClickListener { viewModel.state.value = State.SETTINGS_UNLOCK }
        progressView.visibility = View.GONE

        // Device commands go through runCommand, so they are dropped until a Communication exists.
        // STOP_STREAMING is sent as a local broadcast instead.
        tvControls.eventListener =
            TvControls.EventListener { event ->
                when (event) {
                    TvControls.Event.SELECT_VZ -> chooseVisualizer()
                    TvControls.Event.LIGHT_ON -> runCommand(SetLightCommand(true))
                    TvControls.Event.LIGHT_OFF -> runCommand(SetLightCommand(false))
                    // The matching STOP event sends the same first argument with 0.
                    TvControls.Event.ZOOM_IN_START -> runCommand(StartZoomPosition(ZOOM_IN, 0xd))
                    TvControls.Event.ZOOM_IN_STOP -> runCommand(StartZoomPosition(ZOOM_IN, 0))
                    TvControls.Event.ZOOM_OUT_START -> runCommand(StartZoomPosition(ZOOM_OUT, 0xd))
                    TvControls.Event.ZOOM_OUT_STOP -> runCommand(StartZoomPosition(ZOOM_OUT, 0))
                    TvControls.Event.SETTINGS ->
                        viewModel.state.value = State.SETTINGS_UNLOCK
                    TvControls.Event.AF_ON -> runCommand(SetAutoFocusActive(true))
                    TvControls.Event.AF_OFF -> runCommand(SetAutoFocusActive(false))
                    // The matching STOP event sends 0 to end the motion.
                    TvControls.Event.FOCUS_NEAR_START -> runCommand(StartFocusLevel(FOCUS_NEAR, 5))
                    TvControls.Event.FOCUS_NEAR_STOP -> runCommand(StartFocusLevel(FOCUS_NEAR, 0))
                    TvControls.Event.FOCUS_FAR_START -> runCommand(StartFocusLevel(FOCUS_FAR, 5))
                    TvControls.Event.FOCUS_FAR_STOP -> runCommand(StartFocusLevel(FOCUS_FAR, 0))
                    TvControls.Event.START_STREAMING -> chooseCynapDevice()
                    TvControls.Event.HELP -> viewModel.state.value = State.HELP
                    TvControls.Event.STOP_STREAMING ->
                        requireContext().sendBroadcast(Intent(CaptureEventReceiver.ACTION_STOP))
                    TvControls.Event.SOURCE_VZ -> runCommand(SetSource(null, VisualizerSource.VZ))
                    TvControls.Event.SOURCE_HDMI_2 -> runCommand(SetSource(null, VisualizerSource.EXT2))
                    TvControls.Event.SOURCE_HDMI_1 -> runCommand(SetSource(null, VisualizerSource.EXT1))

                    else -> {}
                }
            }

        imageView.setupTouchGestures(
            { _ ->
                tvControls.visibility =
                    if (tvControls.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            },
            { e ->
                // focus point of the tapped cell in a 3x3 grid, numbered 1..9
                val x = (e.x / (imageView.width / 3.0)).toInt()
                // Example: on a 900x600 image, a tap at (650, 100) gives x=2, y=0 and index 3.
                val y = (e.y / (imageView.height / 3.0)).toInt()
                val pointIndex = y * 3 + x + 1
                // A touch on or below the bottom edge gives y=3 and an index of 10 or more, which
                // is dropped.
                if (pointIndex in 1..9) {
                    runCommand(SetPointFocus(pointIndex.toByte()))
                }
            },
            { scaleFactor, focusX ->
                zoomHandler.onZoomInput(scaleFactor, focusX)
            }
        )
    }

    /**
     * Saves the addresses of the working connection, writing each only when it differs from the
     * stored value. It then shows the image and controls and hides progress and error.
     */
    private fun showLiveView() {
        val ctx = requireContext()
        if (vzIp != loadVzIp(ctx)) {
            saveVzIp(ctx, vzIp)
        }
        if (cynapIp != loadCynapIp(ctx)) {
            saveCynapIp(ctx, cynapIp)
        }
        tvControls.visibility = View.VISIBLE
        imageView.visibility = View.VISIBLE
        progressView.visibility = View.GONE
        errorView.visibility = View.GONE
    }

    private fun showProgress() {
        imageView.visibility = View.GONE
        tvControls.visibility = View.GONE
        progressView.visibility = View.VISIBLE
        errorView.visibility = View.GONE
    }

    /**
     * The error view keeps whatever visibility it had.
     */
    private fun stopConnection() {
        imageView.visibility = View.GONE
        tvControls.visibility = View.GONE
        progressView.visibility = View.GONE
        connectionJob?.cancel()
    }

    /**
     * Shows only the error view and restarts the reconnect loop for vzIp. Cancelling the old
     * discoveryJob first keeps a single loop. When tryReconnect fires its action, startConnection
     * cancels this discoveryJob and opens a new connection.
     */
    private fun showError() {
        imageView.visibility = View.GONE
        tvControls.visibility = View.GONE
        progressView.visibility = View.GONE
        errorView.visibility = View.VISIBLE

        discoveryJob?.cancel()
        discoveryJob =
            lifecycleScope.tryReconnect(
                vzIp,
                object : TvActionListener {
                    override fun onAction() {
                        startConnection()
                    }
                }
            )
    }

    /**
     * A missing or empty Cynap list does nothing. A single Cynap is streamed to directly, and
     * several open a picker.
     */
    private fun chooseCynapDevice() {
        val cynaps = viewModel.cynaps.value ?: return
        if (cynaps.isEmpty()) {
            return
        } else if (cynaps.size == 1) {
            startStreaming(cynaps.first().ip)
        } else {
            IpChooseDialog.showDialog(
                fragmentManager = childFragmentManager,
                title = "Cynap auswählen",
                ipDatas = cynaps,
                onItemClickListener = { value -> startStreaming(value.ip) }
            )
        }
    }
}
