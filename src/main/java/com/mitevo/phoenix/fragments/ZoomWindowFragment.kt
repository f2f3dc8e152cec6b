package com.mitevo.phoenix.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mitevo.phoenix.R
import com.mitevo.phoenix.commands.Command
import com.mitevo.phoenix.commands.window.Window
import com.mitevo.phoenix.meeting.StreamData
import com.mitevo.phoenix.meeting.Streamer
import com.mitevo.phoenix.meeting.windowhandler.WindowHandler
import app.command.CommandExecutor
import app.command.CommandExecutorProvider
import com.mitevo.phoenix.views.meeting.GestureImageView

class ZoomWindowFragment : Fragment() {

    private lateinit var streamData: StreamData

    private lateinit var previewView: GestureImageView
    private lateinit var loadingView: View
    private lateinit var titleView: TextView
    private lateinit var controlContainer: ViewGroup

    private lateinit var windowHandler: WindowHandler
    private lateinit var currentWindow: Window
    private var currentWindowType: Window.TYPE? = null
    private val streamListener: Streamer.ConferencePreviewStreamListener =
        PreviewStreamListener()

    private fun applyStreamData(streamData: StreamData) {
        // windowHandler is lateinit and set in onViewCreated; the listener is registered only from
        // onResume, which comes later, so it is set here.
        windowHandler.onStreamData(streamData)
        // Posting defers the window and bitmap update to the preview view's message queue instead
        // of running it inside the stream callback.
        previewView.post {
            updatePreviewBitmap(streamData)
        }
    }

    /**
     * if necessary replaces the current window controller with a new one configured for the current
     * window.
     */
    private fun refreshWindowHandler() {
        // Only the window type decides whether a new handler is built; a changed window of the
        // same type keeps the current handler. currentWindowType starts null, so the first call
        // builds one.
        if (currentWindow.windowType == currentWindowType) return

        // The old handler's controls go first, or the new ones are added beside them.
        controlContainer.removeAllViews()
        val newController = WindowHandler.forWindow(currentWindow)
        newController.attach(
            this,
            currentWindow,
            asyncExecutor,
            previewView,
            loadingView,
            titleView,
            false
        )
        newController.setContainer(controlContainer)
        newController.refresh()

        windowHandler = newController
        currentWindowType = currentWindow.windowType
    }

    private fun updatePreviewBitmap(streamData: StreamData) {
        // The window is re-read from each stream frame, so currentWindow follows the latest data.
        currentWindow = streamData.getWindow(currentWindow)
        // A frame posted before the fragment was removed can land after it; a handler needs the host.
        if (isAdded) refreshWindowHandler()
        previewView.setImageBitmap(streamData.bitmap)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These keys must match the ones written in newInstance.
        streamData = requireArguments().getSerializable("data") as StreamData
        currentWindow = requireArguments().getSerializable("window") as Window
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_zoom_window, container, false)
    }

    override fun onPause() {
        previewStreamProvider.getStreamer()
            .removeListener(
                streamListener
            )
        super.onPause()
    }

    override fun onResume() {
        // Registered here and removed in onPause, so stream updates reach this fragment only while
        // it is resumed.
        previewStreamProvider.getStreamer()
            .addListener(
                streamListener
            )
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // hide the close view and let the content no longer be placed above another view
        view.findViewById<View>(R.id.fragment_zoom_window_close).visibility = View.GONE
        (view.findViewById<View>(R.id.content_container).layoutParams as RelativeLayout.LayoutParams)
            .removeRule(2)

        controlContainer = view.findViewById(R.id.fragment_zoom_window_controlls)
        previewView = view.findViewById(R.id.fragment_zoom_window_preview)
        loadingView = view.findViewById(R.id.fragment_zoom_window_loading)
        titleView = view.findViewById(R.id.fragment_zoom_window_title)

        refreshWindowHandler()
    }

    /**
     * Evaluated on every access; the cast throws if the hosting activity does not implement
     * CommandExecutorProvider.
     */
    private val asyncExecutor: CommandExecutor
        /**
         * Obtains the executor to be used when delegating command execution.
         *
         * @return The executor provided by the hosting activity.
         */
        get() = (activity as CommandExecutorProvider).commandExecutor

    /**
     * The cast throws if the host activity does not implement StreamerProvider.
     */
    private val previewStreamProvider: WindowSelectionFragment.StreamerProvider
        get() = activity as WindowSelectionFragment.StreamerProvider

    /**
     * Listener for stream updates that also supplies the command of the current window handler.
     */
    private inner class PreviewStreamListener : Streamer.ConferencePreviewStreamListener,
        Streamer.CommandProvider {
        override fun onStreamData(streamData: StreamData) {
            applyStreamData(streamData)
        }

        /**
         * Reads windowHandler on each access, so it reflects the handler last set by
         * refreshWindowHandler.
         */
        override fun getExtraCommand(): Command<*>? = windowHandler.extraCommand
    }

    companion object {
        fun newInstance(streamData: StreamData, window: Window): ZoomWindowFragment {
            val fragment = ZoomWindowFragment()
            val args = Bundle()
            args.putSerializable("window", window)
            args.putSerializable("data", streamData)
            fragment.arguments = args
            return fragment
        }
    }
}
