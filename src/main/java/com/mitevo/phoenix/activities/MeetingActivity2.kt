package com.mitevo.phoenix.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import app.command.CommandExecutor
import app.command.CommandExecutorProvider
import app.command.LoginFlowController
import app.meeting.ui.ConferenceControlsPresenter
import app.meeting.ui.MeetingHeader2
import com.mitevo.phoenix.R
import com.mitevo.phoenix.commands.Command
import com.mitevo.phoenix.commands.Office365Control
import com.mitevo.phoenix.commands.OpenTeamsConference
import com.mitevo.phoenix.commands.OpenWebConference
import com.mitevo.phoenix.commands.OpenZoomConference
import com.mitevo.phoenix.commands.StartLocalConferenceCommand
import com.mitevo.phoenix.commands.WindowControl
import com.mitevo.phoenix.commands.ZoomWebconferenceControl
import com.mitevo.phoenix.commands.window.BrowserSpecificBlock
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.fragments.WindowSelectionFragment
import com.mitevo.phoenix.meeting.MeetingConfiguration
import com.mitevo.phoenix.meeting.StreamData
import com.mitevo.phoenix.meeting.Streamer
import com.mitevo.phoenix.meeting.provider.Provider
import com.mitevo.phoenix.meeting.provider.model.Meeting
import com.mitevo.phoenix.meeting.provider.model.OAuthCredentials
import com.mitevo.phoenix.meeting.provider.model.toCookieJson
import com.mitevo.phoenix.services.MeetingService
import com.mitevo.phoenix.utils.combineWith
import com.mitevo.phoenix.utils.setIfChanged
import com.mitevo.phoenix.viewmodels.ConferenceViewModel
import com.mitevo.phoenix.viewmodels.ConferenceViewModel.Action
import com.mitevo.phoenix.viewmodels.ConferenceViewModel.State
import com.mitevo.phoenix.viewmodels.LaunchType
import com.mitevo.phoenix.views.meeting.MeetingHeader

/**
 * The meeting screen for devices whose firmware runs the meeting itself (1.52a on): it starts the
 * meeting, follows it through the [Streamer] into the [ConferenceViewModel], and the
 * [ConferenceControlsPresenter] shows the controls (and the live picture) for its state.
 */
class MeetingActivity2 : BaseActivity(), Streamer.StreamListener, WindowSelectionFragment.StreamerProvider, CommandExecutorProvider {
    private lateinit var meetingConfiguration: MeetingConfiguration
    private lateinit var device: Device
    private lateinit var commandSender: CommandExecutor
    private lateinit var streamer: Streamer
    private lateinit var conferenceViewModel: ConferenceViewModel
    private lateinit var presenter: ConferenceControlsPresenter
    private lateinit var meetingHeader: MeetingHeader
    private var streamData: StreamData? = null
    private var meetingWasActive = false
    private var launched = false
    private var joining = false

    override fun getCommandExecutor() = commandSender

    override fun getStreamer() = streamer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration = intent.getSerializableExtra("extraMeetingConfiguration") as MeetingConfiguration?
        if (configuration == null) {
            finish()
            return
        }
        meetingConfiguration = configuration
        device = configuration.device
        setContentView(R.layout.activity_meeting2)

        val session = LoginFlowController(this, device)
        commandSender = CommandExecutor(device, 3000, session, this)
        session.setExecutor(commandSender)
        // Once logged in, the executor and the streamer go on polling on the same connection.
        session.setLoginSuccessAction { }
        session.logIn()
        streamer = Streamer(commandSender.connection, device)

        meetingHeader = findViewById(R.id.meetingHeader)
        meetingHeader.setMeetingHeaderRetriever(MeetingHeader2(this, device.serialNumber))

        conferenceViewModel = ConferenceViewModel.of(this)
        presenter = ConferenceControlsPresenter(device, supportFragmentManager, R.id.conferenceTopControls, R.id.conferenceControls)
        conferenceViewModel.meetingStatus.combineWith(conferenceViewModel.fullControlEnabled, conferenceViewModel.controlSelection)
            .observe(this, presenter)
        conferenceViewModel.requestedAction.observe(this) { action ->
            if (action != null) {
                conferenceViewModel.requestedAction.value = null
                onAction(action)
            }
        }
        conferenceViewModel.sharingStatus.observe(this) { share ->
            if (share) {
                conferenceViewModel.sharingStatus.value = false
                startActivity(Intent(this, VCastSettingsActivity::class.java).putExtras(VCastSettingsActivity.toBundle(device)))
            }
        }
    }

    override fun onResume() {
        commandSender.start()
        streamer.start()
        streamer.addListener(this)
        super.onResume()
    }

    override fun onPause() {
        streamer.removeListener(this)
        streamer.pause()
        commandSender.stop()
        super.onPause()
    }

    // Returns to the start screen whenever the meeting screen closes
    override fun finish() {
        startActivity(Intent(this, StartActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
        super.finish()
    }

    override fun onStreamData(streamData: StreamData) {
        runOnUiThread { if (!isFinishing) handleStreamData(streamData) }
    }

    private fun handleStreamData(data: StreamData) {
        val active = data.isAnyMeetingActive
        if (active && !meetingWasActive) MeetingService.start(meetingConfiguration, this)
        if (!active && meetingWasActive) {
            // The meeting that ran here has ended on the device.
            MeetingService.stop(meetingConfiguration, this)
            finish()
            return
        }
        meetingWasActive = active
        streamData = data
        if (!launched) {
            launched = true
            launchMeeting()
        }

        presenter.onStreamData(data)
        meetingHeader.onStreamData(data)
        val block = data.meetingWindow?.specificBlock as? BrowserSpecificBlock
        // The keyboard button shows while the meeting window takes text, the invite once its link is known.
        conferenceViewModel.textInputActive.setIfChanged(block?.inputType)
        if (!block?.url.isNullOrEmpty()) conferenceViewModel.inviteAvailable.setIfChanged(Action.SHARE_MEETING)
        conferenceViewModel.meetingStatus.setIfChanged(active)
        conferenceViewModel.updateState(
            when {
                active && data.conferenceInfo?.isMyConference(this) != false -> State.CONNECTED_MINE
                active -> State.CONNECTED
                joining -> State.CONNECTING
                else -> State.DISCONNECTED
            }
        )
    }

    /** Starts the meeting the launch asked for; a configuration older than five seconds was launched before. */
    private fun launchMeeting() {
        if (System.currentTimeMillis() - meetingConfiguration.createdAt > 5000) return
        val data = meetingConfiguration.data
        val command: Command<*>? = when (meetingConfiguration.launchType) {
            LaunchType.ZOOM_LOCAL -> StartLocalConferenceCommand.zoom(null)
            LaunchType.TEAMS_LOCAL -> StartLocalConferenceCommand.teams(null)
            LaunchType.ZOOM_MY_MEETING -> OpenZoomConference(null, false, false, data as String, cookies(Provider.ZOOM, data))
            LaunchType.ZOOM_MEETING -> (data as Meeting).let { OpenZoomConference(null, false, false, it.meetingUrl, cookies(Provider.ZOOM, it.meetingUrl)) }
            LaunchType.TEAMS_MY_MEETING -> OpenTeamsConference(null, false, false, data as String, cookies(Provider.TEAMS, data))
            LaunchType.TEAMS_MEETING -> (data as Meeting).let { OpenTeamsConference(null, false, false, it.meetingUrl, cookies(Provider.TEAMS, it.meetingUrl)) }
            LaunchType.WEB_RTC -> OpenWebConference(null, false, buildWebConferenceUrl(data as String, device), false)
            // RECONNECT attaches to the meeting that runs
            else -> null
        }
        command?.let { joining = true; commandSender.submit(it) }
    }

    /** The provider login's cookies for the device's browser, or none. */
    private fun cookies(provider: Provider, url: String): String =
        OAuthCredentials.get(this, provider.oAuthFlavor)?.auth?.cookies
            ?.let { provider.oAuthFlavor.cookieModifier(url, it).toCookieJson() } ?: "{ \"cookies\": [] }"

    private fun onAction(action: Action) {
        val link = (streamData?.meetingWindow?.specificBlock as? BrowserSpecificBlock)?.url
        when (action) {
            Action.LEAVE -> leaveMeeting()
            Action.CLOSE -> finish()
            Action.COPY_MEETING -> (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText(getString(R.string.conference_invite), link))
            Action.SHARE_MEETING -> startActivity(Intent.createChooser(
                Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link), getString(R.string.invite_share)))
        }
    }

    /** Leaves the meeting with the command of its kind; once the device took it, the service stops and the screen closes. */
    private fun leaveMeeting() {
        val data = streamData ?: return finish()
        val callback = object : Command.Callback<Void> {
            override fun onResult(result: Void?) {
                MeetingService.stop(meetingConfiguration, this@MeetingActivity2)
                finish()
            }

            override fun onError(e: Exception) {
            }
        }
        commandSender.submit(
            when {
                data.isWebRtcActive -> WindowControl.create(callback, data.webRtcWindow, WindowControl.ACTION.CLOSE)
                data.isTeamsActive -> Office365Control(callback, data.teamsWindow, Office365Control.ACTION.TEAMS_HANGUP)
                data.isZoomActive -> ZoomWebconferenceControl(callback, data.zoomWindow, ZoomWebconferenceControl.ACTION.LEAVE_MEETING)
                else -> return finish()
            }
        )
    }

    companion object {
        fun createArguments(meetingConfiguration: MeetingConfiguration) = Bundle().apply {
            putSerializable("extraMeetingConfiguration", meetingConfiguration)
        }

        /** The page the device's browser opens for a web conference: the service's URL, with https when it has no scheme. */
        fun buildWebConferenceUrl(url: String, device: Device) =
            if (url.isEmpty() || url.startsWith("http")) url else "https://$url"
    }
}
