/*
 * Drives a meeting on a remote device. It logs in through a LoginFlowController, reads device
 * state from a Streamer, and sends window and conference commands through a CommandExecutor whose
 * connection the streamer also uses. Each StreamData snapshot is posted to the UI thread and
 * handled by handleStreamData, which starts or stops the meeting service and finishes the screen
 * when a meeting ends or screen-share requirements fail. It also launches the configured meeting
 * on the first snapshot, runs parked joins and reacts to Zoom status. A join needs a free window
 * place; when none exists, the join is parked as a Runnable until the window selection flow frees
 * one. The executor and the streamer run only between onResume and onPause.
 */
package com.mitevo.phoenix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.command.CommandExecutor;
import app.command.CommandExecutorProvider;
import app.command.LoginFlowController;
import app.meeting.ui.MeetingHeader2;
import app.meeting.ui.WaitingRoomController;
import resources.Layouts;
import resources.Strings;
import resources.ViewIds;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.Office365Control;
import com.mitevo.phoenix.commands.PrivateWindowStart;
import com.mitevo.phoenix.commands.WindowControl;
import com.mitevo.phoenix.commands.ZoomStatus;
import com.mitevo.phoenix.commands.ZoomStatusCancelControl;
import com.mitevo.phoenix.commands.ZoomWebconferenceControl;
import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.commands.window.ZoomSpecificBlock;
import com.mitevo.phoenix.devicediscovery.Device;
import com.mitevo.phoenix.dialogs.ConfirmDialog;
import com.mitevo.phoenix.dialogs.DialogFactory;
import com.mitevo.phoenix.fragments.BrowserControlFragment;
import com.mitevo.phoenix.fragments.WaitingRoomFragment;
import com.mitevo.phoenix.fragments.WindowControlFragment;
import com.mitevo.phoenix.fragments.WindowSelectionFragment;
import com.mitevo.phoenix.meeting.MeetingConfiguration;
import com.mitevo.phoenix.meeting.StreamData;
import com.mitevo.phoenix.meeting.Streamer;
import com.mitevo.phoenix.meeting.provider.model.Meeting;
import com.mitevo.phoenix.meeting.provider.model.OAuthCredentials;
import com.mitevo.phoenix.meeting.provider.model.OAuthKt;
import com.mitevo.phoenix.meeting.zoom.ZoomCredentials;
import com.mitevo.phoenix.services.MeetingService;
import com.mitevo.phoenix.views.LoadingView;
import com.mitevo.phoenix.views.meeting.ControlView;
import com.mitevo.phoenix.views.meeting.MeetingHeader;
import com.mitevo.phoenix.views.meeting.StreamDataListener;
import com.mitevo.phoenix.views.meeting.WaitingRoomNotificationView;

import java.util.Locale;

import identity.ClientIdProvider;
import logging.Logger;

import kotlin.Unit;

import meetingstatus.ScreenShareRequirements;
import meetingstatus.ZoomErrorDetector;

import windowcontrol.DefaultWindowController;
import windowcontrol.WebRtcWindowController;
import windowcontrol.WindowController;
import windowcontrol.ZoomWindowController;

public class MeetingActivity extends BaseActivity implements Streamer.StreamListener, WindowSelectionFragment.StreamerProvider,
    WindowSelectionFragment.WindowControllerProvider, ControlView.ControlEventListener, CommandExecutorProvider {

  /**
   * Sends commands to the device. It is created in onCreate, started in onResume and stopped in
   * onPause, and the streamer reads over its connection.
   */
  private CommandExecutor commandSender;
  private LoginFlowController deviceSession;
  /**
   * Latest snapshot from the streamer. It is null until the first one arrives, and that first
   * arrival is what triggers launchMeeting.
   */
  private StreamData streamData;
  private long clientId;
  private Device device;
  private Streamer streamer;
  private MeetingConfiguration meetingConfiguration;
  /**
   * Views and controllers that receive every snapshot at the end of handleStreamData, in array
   * order.
   */
  private StreamDataListener[] meetingComponents;
  /**
   * Set in onCreate and by web conference joins. It is cleared once the browser control has been
   * shown for an active WebRTC session, or when the activity pauses.
   */
  private boolean launchPending = false;
  private WindowController zoomController;
  private WindowController webRtcController;
  private WindowController defaultController;
  /**
   * A join parked by ensureFreeWindow while the window selection is open. It is dropped on cancel,
   * or moved to pendingWindowAction when a window closes.
   */
  private Runnable pendingAction;
  private Runnable pendingWindowAction;
  /**
   * The Zoom join that the before-host error dialog repeats. It is set only for non-host joins and
   * cleared once a meeting is active without a forced role, when the dialog is cancelled, or on
   * any other error.
   */
  private Runnable pendingJoinRetry;
  /**
   * Null until a snapshot shows an active meeting; after that, a snapshot without an active
   * meeting finishes the activity.
   */
  private Boolean meetingWasActive = null;
  /**
   * True for 3000 ms after a join starts. While it is set, handleStreamData skips Zoom status
   * handling and listener updates.
   */
  private boolean joinInProgress = false;
  /**
   * Starts true, so no error dialog appears until a Zoom join or a detected error arms it.
   */
  private boolean errorDialogSuppressed = true;

  /**
   * Paused and resumed together with the activity.
   */
  private final ZoomErrorDetector zoomErrorDetector = new ZoomErrorDetector();

  /**
   * Returns true when a join may start now. Both pending actions are cleared first, so only the
   * latest request survives. With no snapshot yet the action is dropped; with no free window place
   * it is parked in pendingAction while the window selection asks the user to free one.
   */
  private boolean ensureFreeWindow(final Runnable action) {
    pendingAction = null;
    pendingWindowAction = null;
    if (null == streamData) {
      return false;
    }

    if (!streamData.hasFreeWindowPlace()) {
      WindowSelectionFragment.show(getSupportFragmentManager(), streamData, true);
      pendingAction = action;
      return false;
    }

    return true;
  }

  @Override
  public void onStreamData(final StreamData streamData) {
    // Hands the snapshot to the UI thread, so that every field update in handleStreamData happens
    // there.
    runOnUiThread(() -> handleStreamData(streamData));
  }

  /**
   * The key must match the one read in onCreate and onNewIntent.
   */
  public static Bundle createArguments(final MeetingConfiguration meetingConfiguration) {
    Bundle arguments = new Bundle();
    arguments.putSerializable("extraMeetingConfiguration", meetingConfiguration);
    return arguments;
  }

  @Override
  public CommandExecutor getCommandExecutor() {
    return commandSender;
  }

  public void sendCommand(final Command command) {
    commandSender.submit(command);
  }

  @Override
  public Streamer getStreamer() {
    return streamer;
  }

  // Returns to the start screen whenever the meeting screen closes
  @Override
  public void finish() {
    // REORDER_TO_FRONT brings an existing start screen forward instead of stacking a new one.
    startActivity(new Intent(this, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    super.finish();
  }

  /**
   * Close-button path: the user chooses through the end-meeting dialog.
   */
  private void endMeetingFromUi(final StreamData data) {
    endMeeting(data, null, false);
  }

  /**
   * Picks the command by the active session, checking WebRTC, then Teams, and falling back to
   * Zoom. With hasNoDialog the command goes out at once; otherwise it is sent from the dialog
   * choice. On success the meeting service is stopped, onDone is told and the screen finishes. On
   * error only onDone is told, and the screen stays open.
   */
  private void endMeeting(final StreamData streamData, final Command.Callback onDone, final boolean hasNoDialog) {
    Command.Callback callback = new Command.Callback<Void>() {
      @Override
      public void onResult(final Void result) {
        Logger.log("[MeetingActivity] Stopping meeting service...");
        MeetingService.Companion.stop(meetingConfiguration, MeetingActivity.this);
        if (null != onDone) {
          onDone.onResult(result);
        }
        finish();
      }

      @Override
      public void onError(final Exception e) {
        if (null != onDone) {
          onDone.onError(e);
        }
      }
    };
    if (streamData.isWebRtcActive()) {
      Command windowControl = WindowControl.Companion.create(
          callback, streamData.getWebRtcWindow(), WindowControl.ACTION.CLOSE);
      if (hasNoDialog) {
        sendCommand(windowControl);
      } else {
        DialogFactory.Companion.showEndMeetingDialog(getSupportFragmentManager(),
            new DialogFactory.EndMeetingOption[]{DialogFactory.EndMeetingOption.LEAVE},
            endMeetingOption -> sendEndCommand(windowControl, endMeetingOption));
      }
    } else if (streamData.isTeamsActive()) {
      Command control = new Office365Control(callback, this.streamData.getTeamsWindow(), Office365Control.ACTION.TEAMS_HANGUP);
      if (hasNoDialog) {
        sendCommand(control);
      } else {
        DialogFactory.Companion.showEndMeetingDialog(getSupportFragmentManager(),
            new DialogFactory.EndMeetingOption[]{DialogFactory.EndMeetingOption.LEAVE},
            endMeetingOption -> sendLeaveCommand(control, endMeetingOption));
      }
    } else {
      if (hasNoDialog) {
        sendCommand(new ZoomWebconferenceControl(callback, streamData.getZoomWindow(), ZoomWebconferenceControl.ACTION.LEAVE_MEETING));
      } else {
        // A Zoom participant with the JOIN role is offered only LEAVE; any other role gets every
        // option the dialog defines.
        DialogFactory.EndMeetingOption[] options = streamData.getZoomSpecificBlock()
            .getRole() == ZoomSpecificBlock.ROLE.JOIN ?
            new DialogFactory.EndMeetingOption[]{DialogFactory.EndMeetingOption.LEAVE} :
            DialogFactory.EndMeetingOption.values();
        DialogFactory.Companion.showEndMeetingDialog(getSupportFragmentManager(), options,
            option -> leaveOrEndZoom(callback, streamData, option));
      }
    }
  }

  private Unit sendEndCommand(final Command command, final DialogFactory.EndMeetingOption option) {
    sendCommand(command);
    return null;
  }

  private Unit sendLeaveCommand(final Command command, final DialogFactory.EndMeetingOption option) {
    sendCommand(command);
    return null;
  }

  /**
   * Any choice other than LEAVE sends the end-meeting action instead of leave.
   */
  private Unit leaveOrEndZoom(
      final Command.Callback callback,
      final StreamData streamData,
      final DialogFactory.EndMeetingOption option
  ) {
    if (option == DialogFactory.EndMeetingOption.LEAVE) {
      sendCommand(new ZoomWebconferenceControl(
          callback,
          streamData.getZoomWindow(),
          ZoomWebconferenceControl.ACTION.LEAVE_MEETING).setDebug(true));
    } else {
      sendCommand(new ZoomWebconferenceControl(
          callback,
          streamData.getZoomWindow(),
          ZoomWebconferenceControl.ACTION.END_MEEDING).setDebug(true));
    }
    return null;
  }

  /**
   * Starts the join that matches the configuration's launch type. It is called from the first
   * snapshot because every join needs streamData to pick its window.
   */
  private void launchMeeting(final MeetingConfiguration meetingConfiguration) {
    // A configuration older than five seconds has been launched before
    long launchDelta = System.currentTimeMillis() - meetingConfiguration.getCreatedAt();
    // For example, a configuration created 6000 ms ago gives launchDelta 6000, which is above
    // 5000, so nothing is joined.
    if (launchDelta > 5000) {
      Logger.log("Meeting already handled!!!");
      return;
    }

    switch (meetingConfiguration.getLaunchType()) {
      case LEGACY_TEAMS_MEETING:
        joinTeamsMeeting((Meeting) meetingConfiguration.getData());
        break;
      case WEB_RTC:
        joinWebConference((String) meetingConfiguration.getData());
        break;
      case LEGACY_ZOOM_LOCAL:
        // A local Zoom start carries no credentials and is always treated as host.
        joinZoomMeeting(null, true);
        break;
      case LEGACY_ZOOM_JOIN:
      case LEGACY_ZOOM_MEETING:
        ZoomCredentials data = (ZoomCredentials) meetingConfiguration.getData();
        // These types take the host flag from the credentials, while LEGACY_ZOOM_MY_MEETING below
        // always joins as host.
        joinZoomMeeting(data, data.isHost());
        break;
      case LEGACY_ZOOM_MY_MEETING:
        joinZoomMeeting((ZoomCredentials) meetingConfiguration.getData(), true);
        break;
      default:
        break;
    }
  }

  /**
   * Wires the control bar, the waiting room views and the header. The array order decides which
   * component sees each snapshot first.
   */
  private void setupViews() {
    ControlView controlView = findViewById(ViewIds.controlView);
    controlView.setOnControlEventListener(this);
    controlView.setDevice(device);

    WaitingRoomNotificationView waitingRoomNotification =
        findViewById(ViewIds.waitingRoomNotification);
    waitingRoomNotification.setOnClickListener(this::showWaitingRoom);

    WaitingRoomController waitingRoomController =
        new WaitingRoomController(this, this::endMeetingWithCallback);

    MeetingHeader meetingHeader = findViewById(ViewIds.meetingHeader);
    meetingHeader.setMeetingHeaderRetriever(new MeetingHeader2(this, device.getSerialNumber()));

    meetingComponents = new StreamDataListener[]{
        waitingRoomController,
        waitingRoomNotification,
        controlView,
        meetingHeader
    };
  }

  /**
   * Set in onCreate. It is shown by startJoinTimeout and hidden by the timeout or by Zoom status
   * handling.
   */
  private LoadingView loadingView;

  private void endMeetingWithCallback(final StreamData data, final Command.Callback callback) {
    endMeeting(data, callback, true);
  }

  /**
   * All three controllers share one listener, so a window choice made through any of them feeds
   * the same pending-join flow.
   */
  private void setupControllers() {
    WindowController.Listener listener = new WindowController.Listener() {
      @Override
      public void onCancel() {
        // Cancelling the selection drops the parked join.
        pendingAction = null;
      }

      @Override
      public void onWindowSelected(final Window window) {
        openWindowView(window);
      }

      @Override
      public void onWindowClosed() {
        // After the user closes a window, the parked join moves to pendingWindowAction.
        // handleStreamData runs it once a window place is free.
        pendingWindowAction = pendingAction;
        pendingAction = null;
      }
    };
    // getWindowController chooses among these three by the active session.
    zoomController = new ZoomWindowController(commandSender, listener);
    webRtcController = new WebRtcWindowController(commandSender, listener);
    defaultController = new DefaultWindowController(commandSender, listener);
  }

  private void retryZoomJoin(final ZoomCredentials credentials, final boolean isHost) {
    joinZoomMeeting(credentials, isHost);
  }

  /**
   * Starts a Zoom window in the first empty window slot, passing query data with the credentials,
   * the client id and the role. It then opens the join timeout with the error dialog armed.
   */
  private void joinZoomMeeting(
      final ZoomCredentials credentials, final boolean isHost
  ) {
    final Runnable action = () -> retryZoomJoin(credentials, isHost);
    if (ensureFreeWindow(action)) {

      // Only non-host joins can be repeated from the before-host error dialog.
      if (!isHost) {
        pendingJoinRetry = action;
      }

      final String data;
      final String loggedData;
      if (null != credentials) {
        String role = isHost ? "host" : "join";
        // For meeting id 123, password "a b", name Ann, client 7 and host, this gives
        // ?id=123&password=a%20b&name=Ann&client=7&type=host.
        data = String.format(
            Locale.US,
            "?id=%s&password=%s&name=%s&client=%d&type=%s",
            Uri.encode(credentials.getMeetingId()),
            Uri.encode(credentials.getPassword()),
            Uri.encode(credentials.getName()),
            clientId,
            role);
        // The logged form shows the password as ***, for example
        // ?id=123&password=***&name=Ann&client=7&type=host.
        loggedData = data.replace("password=" + Uri.encode(credentials.getPassword()), "password=***");
        // The forced role stays set until a Zoom status arrives that clears it in handleStreamData.
        streamer.setForcedZoomRole(isHost ? ZoomSpecificBlock.ROLE.HOST : ZoomSpecificBlock.ROLE.JOIN);
      } else {
        // Without credentials only the client id is sent, and the role is forced to host.
        data = String.format(Locale.US, "?client=%d", clientId);
        loggedData = data;
        streamer.setForcedZoomRole(ZoomSpecificBlock.ROLE.HOST);
      }
      Logger.log("[MeetingActivity] Joining zoom meeting: %s", loggedData);
      sendCommand(
          new PrivateWindowStart(null, streamData.getFirstEmptyWindow(), Window.TYPE.ZOOM_WEBCONFERENCE, data,
              false));
      // Passing true arms the error dialog, so a Zoom error after this join shows one dialog.
      startJoinTimeout(true);
    }
  }

  /**
   * Opens the waiting room list only for an active meeting whose waiting room has participants;
   * otherwise the tap does nothing.
   */
  private void showWaitingRoom(final View view) {
    StreamData streamData = this.streamData;
    if (null != streamData
        && streamData.isAnyMeetingActive()
        && streamData.getWaitingRoom() != null
        && !streamData.getWaitingRoom().getParticipants().isEmpty()) {
      WaitingRoomFragment.newInstance(streamData.getWaitingRoom()).show(getSupportFragmentManager(), "WaitingRoom");
    }
  }

  @Override
  public void onControlEvent(final ControlView.CONTROL_TYPE controlType) {
    // The toggle actions go to Zoom when it is active, otherwise to Teams, and do nothing when
    // neither is active.
    switch (controlType) {
      case CLOSE:
        endMeetingFromUi(streamData);
        break;
      case BROWSER:
        BrowserControlFragment.showBrowserControl(device, streamData.isWebRtcActive(), getSupportFragmentManager());
        break;
      case TOGGLE_PARTICIPANTS:
        if (streamData.isZoomActive()) {
          sendCommand(new ZoomWebconferenceControl(
              null,
              streamData.getZoomWindow(),
              ZoomWebconferenceControl.ACTION.TOGGLE_SHOW_PARTICIPANTS)
          );
        } else if (streamData.isTeamsActive()) {
          sendCommand(new Office365Control(null, streamData.getTeamsWindow(), Office365Control.ACTION.SHOW_ATTENDEES));
        }
        break;
      case VIDEO_MUTE:
        if (streamData.isZoomActive()) {
          sendCommand(new ZoomWebconferenceControl(
              null,
              streamData.getZoomWindow(),
              ZoomWebconferenceControl.ACTION.TOGGLE_VIDEO_MUTE)
          );
        } else if (streamData.isTeamsActive()) {
          sendCommand(new Office365Control(null, streamData.getTeamsWindow(), Office365Control.ACTION.TEAMS_VIDEO_MUTE_TOGGLE));
        }
        break;
      case AUDIO_MUTE:
        if (streamData.isZoomActive()) {
          sendCommand(new ZoomWebconferenceControl(
              null,
              streamData.getZoomWindow(),
              ZoomWebconferenceControl.ACTION.TOGGLE_AUDIO_MUTE)
          );
        } else if (streamData.isTeamsActive()) {
          sendCommand(new Office365Control(null, streamData.getTeamsWindow(), Office365Control.ACTION.TEAMS_AUDIO_MUTE_TOOGLE));
        }
        break;
      case TOGGLE_ZOOM_LAYOUT:
        // Sent to the Zoom window without checking whether Zoom is active.
        sendCommand(new ZoomWebconferenceControl(
            null,
            streamData.getZoomWindow(),
            ZoomWebconferenceControl.ACTION.TOGGLE_LAYOUT)
        );
        break;
      case RAISE_HAND:
        if (streamData.isTeamsActive()) {
          sendCommand(new Office365Control(null, streamData.getTeamsWindow(), Office365Control.ACTION.RAISE_HAND));

        }
        break;
      case SELECT_WINDOW:
        WindowSelectionFragment.showCloseable(getSupportFragmentManager(), streamData);
        break;
      default:
        break;
    }
  }

  /**
   * Positive button of the before-host dialog. It repeats the stored non-host join, which passes
   * through ensureFreeWindow again.
   */
  private void retryPendingJoin(final DialogInterface dialogInterface, final int i) {
    if (null != pendingJoinRetry) {
      pendingJoinRetry.run();
    }
  }

  /**
   * Cancelling the dialog tells the device to clear its Zoom status and drops the retry.
   */
  private void onErrorDismissed(final DialogInterface dialogInterface) {
    sendCommand(new ZoomStatusCancelControl(null).setDebug(true));
    pendingJoinRetry = null;
  }

  private void handleZoomStatus(ZoomStatus zoomStatus) {
    loadingView.setVisibility(View.GONE);
    // A dialog is shown only when errorDialogSuppressed is false. Showing one sets it back to true,
    // so each arming yields at most one dialog. Otherwise the call only hides the loading view.
    if (errorDialogSuppressed) {
      return;
    }
    errorDialogSuppressed = true;
    // A meeting the host has not started yet offers a retry. Any other error shows the failed
    // dialog, which finishes the screen.
    if (zoomStatus.getStatus() == ZoomStatus.STATUS.MEETING_BEFORE_HOST_ERROR) {
      new ConfirmDialog(this).setMessageRes(Strings.meetingBeforeHostError)
          .setPositiveButton(Strings.retryJoin, this::retryPendingJoin)
          .setCancelListener(this::onErrorDismissed)
          .show();
    } else {
      pendingJoinRetry = null;
      DialogFactory.Companion.showMeetingFailedDialog(getSupportFragmentManager(), getResources(), this::finish);
    }
    Logger.log("[MeetingActivity] Stopping meeting service from zoom error...");
    // The service stops in both branches, even though the screen stays open while the retry dialog
    // is up.
    MeetingService.Companion.stop(meetingConfiguration, this);
  }

  /**
   * The order matters. The service start/stop and finish checks come first, then the
   * first-snapshot launch, parked joins and the browser control. Zoom status and listener updates
   * come last and are skipped while a join is in progress.
   */
  private void handleStreamData(final StreamData streamData) {

    final StreamData oldStreamData = this.streamData;
    // The service starts only on the change from no active meeting to an active one, so repeated
    // active snapshots do not start it again.
    if ((null == oldStreamData || !oldStreamData.isAnyMeetingActive()) && streamData.isAnyMeetingActive()) {
      Logger.log("[MeetingActivity] Starting meeting service...");
      MeetingService.Companion.start(meetingConfiguration, this);
    }
    if (streamData.isAnyMeetingActive()) {
      meetingWasActive = true;
    } else if (null != meetingWasActive && meetingWasActive) {
      finish();
      return;
    }

    if (!ScreenShareRequirements
        .areMet(device.getSerialNumber(), streamData.isWebRtcEnabled(), streamData.getZoomStatus(),
            clientId, streamData.getTeamsEnabledStatus())) {
      Logger.log("[MeetingActivity] Meeting closed, screen share requirements not met: [%s]", device.getSerialNumber());
      finish();
      return;
    }

    // Read before the field is assigned, so it is true only for the first snapshot.
    boolean forceShow = this.streamData == null;
    this.streamData = streamData;
    if (forceShow) {
      launchMeeting(this.meetingConfiguration);
    }
    // A join parked after a window was closed runs once a snapshot reports a free place, and it
    // passes through ensureFreeWindow again.
    if (null != pendingWindowAction) {
      if (streamData.hasFreeWindowPlace()) {
        pendingWindowAction.run();
        pendingWindowAction = null;
      }
    }
    // Shows the browser control once, when WebRTC becomes active while launchPending is still set.
    if (streamData.isWebRtcActive() && launchPending) {
      BrowserControlFragment.showBrowserControl(device, true, getSupportFragmentManager());
      launchPending = false;
    }

    if (joinInProgress) {
      //ignore until join process is finished/timed out
      return;
    }

    if (null != streamData.getZoomStatus() && null != streamData.getZoomStatus().getStatus()) {
      // A detected error arms the dialog, shows it through handleZoomStatus and then tells the
      // device to leave the Zoom meeting.
      if (zoomErrorDetector.isError(streamData.getZoomStatus())) {
        errorDialogSuppressed = false;
        handleZoomStatus(streamData.getZoomStatus());
        sendCommand(new ZoomWebconferenceControl(
            null,
            streamData.getZoomWindow(),
            ZoomWebconferenceControl.ACTION.LEAVE_MEETING)
        );
      } else {
        switch (streamData.getZoomStatus().getStatus()) {
          case JOINING:
            // JOINING before the Zoom window is active restarts the timeout without arming the
            // error dialog.
            if (!streamData.isZoomActive()) {
              startJoinTimeout(false);
            } else {
              loadingView.setVisibility(View.GONE);
            }
            break;
          case AUDIO_CONNECTING:
          case MEETING_ENDED_BY_HOST:
          case DISCONNECTED:
          case JOINED:
          case WAITING_ROOM:
            loadingView.setVisibility(View.GONE);
            // These statuses clear the forced role set by joinZoomMeeting.
            streamer.setForcedZoomRole(null);
            break;
          default:
            streamer.setForcedZoomRole(null);
            // Any other status goes to handleZoomStatus, which shows a dialog only if one is
            // armed.
            handleZoomStatus(streamData.getZoomStatus());
            break;
        }
      }
    }

    // An active meeting with no forced role means the join went through, so there is nothing left
    // to retry.
    if (streamData.isAnyMeetingActive() && !streamData.hasForcedZoomRole()) {
      pendingJoinRetry = null;
    }

    // Not reached while a join is in progress, or after any of the early returns above.
    for (StreamDataListener listener : meetingComponents) {
      listener.onStreamData(streamData);
    };
  }

  @Override
  protected void onNewIntent(final Intent intent) {
    // A configuration for another device replaces this activity. super.finish skips the overridden
    // finish, so the start screen is not brought forward. For the same device the running meeting
    // is kept, and the new configuration is not applied.
    if (intent.hasExtra("extraMeetingConfiguration")) {
      MeetingConfiguration meetingConfiguration = (MeetingConfiguration)
          intent.getSerializableExtra("extraMeetingConfiguration");
      if (!TextUtils.equals(this.meetingConfiguration.getDevice().getSerialNumber(),
          meetingConfiguration.getDevice().getSerialNumber())) {
        Logger.log("[MeetingActivity] Opening new meeting: %s", meetingConfiguration.getDevice().getSerialNumber());
        Intent starter = new Intent(this, MeetingActivity.class);
        starter.putExtras(createArguments(meetingConfiguration));
        startActivity(starter);
        super.finish();
        return;
      }
      Logger.log("[MeetingActivity] Attaching to current meeting: %s", device.getSerialNumber());
    }
    super.onNewIntent(intent);
  }

  /**
   * Marks a join as in progress for 3000 ms and shows the loading view. Each call posts its own
   * clear.
   */
  private void startJoinTimeout(final boolean armErrorDialog) {
    joinInProgress = true;
    loadingView.postDelayed(this::clearJoinInProgress, 3000);
    loadingView.show(Strings.joiningMeeting);
    if (armErrorDialog) {
      errorDialogSuppressed = false;
    }
  }

  private void clearJoinInProgress() {
    joinInProgress = false;
    // Without a Zoom status nothing else hides the loading view, so the timeout hides it.
    if (null == streamData || null == streamData.getZoomStatus() || null == streamData.getZoomStatus().getStatus()) {
      loadingView.setVisibility(View.GONE);
    }
  }

  private void onLeaveClick(final View view) {
    finish();
  }

  /**
   * The executor needs the session and the session needs the executor, so the two are linked
   * before logIn. The streamer is built afterwards on the executor's connection. Without the
   * configuration extra, the screen finishes at once.
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    launchPending = true;
    clientId = ClientIdProvider.getClientId(this);

    setContentView(Layouts.activityMeeting);

    if (getIntent().hasExtra("extraMeetingConfiguration")) {

      meetingConfiguration = (MeetingConfiguration) getIntent()
          .getSerializableExtra("extraMeetingConfiguration");
      device = meetingConfiguration.getDevice();

      findViewById(ViewIds.closeButton).setOnClickListener(this::onLeaveClick);

      deviceSession = new LoginFlowController(this, device);
      commandSender = new CommandExecutor(device, 3000, deviceSession, this);
      deviceSession.setExecutor(commandSender);
      // Once logged in, the executor and the streamer go on polling on the same connection.
      deviceSession.setLoginSuccessAction(() -> { });
      deviceSession.logIn();
      streamer = new Streamer(commandSender.getConnection(), device);
      loadingView = findViewById(ViewIds.loadingView);
      loadingView.setCancelable(false);
      setupControllers();
      setupViews();
    } else {
      finish();
    }
  }

  @Override
  protected void onPause() {
    // Clearing launchPending means the browser control is not shown automatically after a resume
    // unless a new web join sets it again; the listener is removed before the streamer pauses.
    launchPending = false;
    streamer.removeListener(this);
    streamer.pause();
    commandSender.stop();
    zoomErrorDetector.pause();
    super.onPause();
  }

  @Override
  protected void onResume() {
    // The executor starts before the streamer that reads over its connection, and the listener is
    // added last.
    commandSender.start();
    streamer.start();
    streamer.addListener(this);
    zoomErrorDetector.resume();
    super.onResume();
  }

  @Override
  public WindowController getWindowController() {
    // Zoom takes precedence over WebRTC, and anything else uses the default controller.
    if (streamData.isZoomActive()) {
      return zoomController;
    } else if (streamData.isWebRtcActive()) {
      return webRtcController;
    }
    return defaultController;
  }

  public void openWindowView(final Window window) {
    // A null window stands for the browser itself, shown as the browser control without WebRTC.
    if (null == window) {
      BrowserControlFragment.showBrowserControl(device, false, getSupportFragmentManager());
    } else {
      WindowControlFragment.show(streamData, window, getSupportFragmentManager());
    }
  }

  private void retryWebJoin(final String uri) {
    joinWebConference(uri);
  }

  private void joinWebConference(final String uri) {
    if (ensureFreeWindow(() -> retryWebJoin(uri))) {
      launchPending = true;
      String data = uri;

      if (!TextUtils.isEmpty(data) && !data.startsWith("http")) {
        data = "https://" + data;
      }

      sendCommand(
          new PrivateWindowStart(
              null,
              streamData.getFirstEmptyWindow(),
              Window.TYPE.WEBCONFERENCE,
              MeetingActivity2.Companion.buildWebConferenceUrl(data, device), false));
      startJoinTimeout(false);
    }
  }

  private void retryTeamsJoin(Meeting data) {
    joinTeamsMeeting(data);
  }

  public void joinTeamsMeeting(Meeting data) {
    if (ensureFreeWindow(() -> retryTeamsJoin(data))) {
      OAuthCredentials credentials =
          OAuthCredentials.Companion.get(this, data.getProvider().getOAuthFlavor());

      String cookies = null;

      // Cookies are sent only when stored OAuth credentials for the meeting provider hold them;
      // otherwise null goes out.
      if (null != credentials
          && null != credentials.getAuth()
          && null != credentials.getAuth().getCookies()) {
        cookies = OAuthKt.toCookieJson(data.getProvider().getOAuthFlavor()
            .cookieModifier(data.getMeetingUrl(), credentials.getAuth().getCookies()));
      }
      sendCommand(
          new PrivateWindowStart(
              null,
              streamData.getFirstEmptyWindow(),
              Window.TYPE.OFFICE_365_TEAMS,
              data.getMeetingUrl(), true, cookies));
      startJoinTimeout(false);
    }
  }
}
