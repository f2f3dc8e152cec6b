/*
 * Drives the stream view screen, whose views, helpers and player come from initialize, which must
 * run before the other public methods. startStream builds an RTSP or HTTPS URL from the device
 * flags, the scanned QR code and the selected source, plays it and starts a connection timer.
 * Player callbacks and connection callbacks update the shared streaming, recording and device
 * state, and most UI refreshes are posted through the record button's message queue. Any action
 * that would leave an annotated snapshot passes through confirmAction, which may show an options
 * dialog first. Record clicks only ask the player to start or stop; RecordManager changes state
 * when the player reports back.
 */
package com.mitevo.phoenix.Streaming.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mitevo.phoenix.Streaming.annotation.AnnotationManager;
import com.mitevo.phoenix.Streaming.vlc.VlcPlayer;
import com.mitevo.phoenix.activities.StreamViewActivity;
import com.mitevo.phoenix.devicediscovery.Device;
import com.mitevo.phoenix.dialogs.DialogFactory;
import com.mitevo.phoenix.dialogs.OptionsDialog;
import com.mitevo.phoenix.utils.KotlinUtilsKt;
import com.mitevo.phoenix.utils.ViewUtils;
import com.mitevo.phoenix.views.ClickDebounce;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIdsGroupD;
import app.resources.ResourceIdsGroupF;
import app.resources.ResourceIdsGroupH;
import app.resources.ResourceIdsGroupJ;
import app.resources.StringRes;

import storage.TranscodeFileHelper;

import logging.Logger;

import connection.ConnectionMonitor;
import connection.ConnectionTimer;

/**
 * This class acts as controller for the Streamview.
 */
public class StreamController implements
    VlcPlayer.VlcEventListener,
    ConnectionMonitor.ConnectionListener {
  private RecordManager recordManager;
  private SnapshotManager snapshotManager;
  private AnnotationManager annotationController;
  private ConnectionTimer statusTimer;

  private View recordButton;
  private View saveSnapshotButton;
  private View resumeButton;
  private View menuButton;
  private View closeButton;
  private View infoButton;
  private View fullscreenButton;
  private View primarySourceButton;
  private View secondarySourceButton;
  private View loadingView;
  private ViewGroup topPanel;
  private ViewGroup bottomPanel;
  /**
   * Read from a boolean resource; tablets also show the bottom panel and allow annotation changes
   * while streaming.
   */
  private boolean isTablet;
  /**
   * True when the real display ratio is within 0.01 of 16:9; the fullscreen button is then never
   * updated and gets no click listener.
   */
  private boolean isWideScreen;
  private VlcPlayer player;
  private ViewGroup streamContainer;
  /**
   * Flipped by toggleFullscreen; while true, showSnapshot refuses to freeze a frame.
   */
  private boolean fullscreen = false;
  /**
   * Set by onPlaying and cleared by onStopped; gates the record and snapshot buttons in
   * updateControls.
   */
  private boolean streaming = false;
  /**
   * Comes from saved state or a scan; when set, it chooses the stream index and which source
   * button is active.
   */
  private String qrCode;
  private Device device;
  private TranscodeFileHelper fileProvider;
  private StreamViewActivity activity;

  /**
   * Set the state of the record button.
   *
   * @param active indicates whether the capture is running
   * @param enabled if true, the button is blocked until the next recording event
   */
  private void setRecordButtonState(boolean active, boolean enabled) {
    recordButton.setActivated(active);
    // A non-null tag makes onRecordClick ignore clicks and keeps updateControls from enabling the
    // button; the recording callbacks pass false to clear it.
    recordButton.setTag(enabled ? "blocked" : null);
  }

  /**
   * Changes the video layout before animating, so the stream is resized at the start of the slide
   * and not at its end.
   */
  private void animatePanels(final boolean show, Runnable onEnd) {
    if (show) {
      if (player.isWidescreen()) {
        setVideoLayout(true);
      }
    } else {
      setVideoLayout(false);
    }
    updateFullscreenButton();

    AnimatorSet as = new AnimatorSet();
    List<Animator> animations = new ArrayList<>();
    if (show) {
      animations.add(ObjectAnimator.ofFloat(topPanel, "translationY", 0f));
      topPanel.setVisibility(View.VISIBLE);
      if (isTablet) {
        bottomPanel.setVisibility(View.VISIBLE);
        animations.add(ObjectAnimator.ofFloat(bottomPanel, "translationY", 0f));
      }
    } else {
      // Hiding slides the top panel up by its own height and the bottom panel down by its height;
      // both become GONE when the animation ends.
      animations.add(ObjectAnimator.ofFloat(topPanel, "translationY", -1 * topPanel.getHeight()));
      if (isTablet) {
        animations.add(ObjectAnimator.ofFloat(bottomPanel, "translationY", bottomPanel.getHeight()));
      }
    }
    as.setDuration(250);
    as.playTogether(animations);
    as.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        if (!show) {
          topPanel.setVisibility(View.GONE);
          bottomPanel.setVisibility(View.GONE);
        }
        if (onEnd != null) {
          onEnd.run();
        }
      }
    });
    as.start();
  }

  private void startStatusTimer() {
    // Closing the old timer first keeps a single timer running when the stop dialog's retry calls
    // this again.
    if (statusTimer != null) statusTimer.close();
    statusTimer = new ConnectionTimer(null, device, this, 3000);
    statusTimer.start();
  }

  private void showLivePlayer() {
    // Going back to live video drops the annotation and disables resume, since there is no frozen
    // frame left to leave.
    annotationController.reset();
    player.setVisibility(View.VISIBLE);
    resumeButton.setEnabled(false);
    updateFullscreenButton();
  }

  private void saveSnapshot() {
    SnapshotManager.SnapshotListener sl = new SnapshotManager.SnapshotListener() {
      private void showFailed() {
        Toast.makeText(activity, StringRes.snapshotFailed, Toast.LENGTH_SHORT).show();
      }

      private void showSaved() {
        Toast.makeText(activity, StringRes.snapshotSaved, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onSnapshotSaved() {
        // Listener calls arrive on SnapshotThread, so the toast is posted to the UI thread through
        // the record button.
        recordButton.post(() -> showSaved());
      }

      @Override
      public void onSnapshotFailed(IOException e) {
        recordButton.post(() -> showFailed());
      }
    };

    // With annotation shown, the exported annotation bitmap is saved in place of a fresh frame
    // from the player.
    if (annotationController.isAnnotationEnabled()) {
      Bitmap bitmap = annotationController.exportBitmap();
      snapshotManager.saveSnapshotAsync(sl, bitmap);
    } else {
      snapshotManager.saveSnapshot(sl, player);
    }
  }

  private void toggleSource() {
    // The two buttons always hold opposite states; they must be swapped before buildStreamUrl,
    // which reads the secondary button.
    primarySourceButton.setActivated(!primarySourceButton.isActivated());
    secondarySourceButton.setActivated(!secondarySourceButton.isActivated());
    String url = buildStreamUrl();
    if (url != null) {
      player.playUrl(url);
    }
    loadingView.setVisibility(View.VISIBLE);
  }

  private void updateFullscreenButton() {
    if (isWideScreen) {
      return;
    }

    // Activated while the player is not in widescreen mode; hidden whenever annotation is enabled.
    fullscreenButton.setActivated(!player.isWidescreen());
    fullscreenButton.setVisibility(annotationController.isAnnotationEnabled() ? View.GONE : View.VISIBLE);
  }

  private void updateSourceButtons() {
    if (qrCode != null) {
      if (device.isRtspStreamingEnabled()) {
        // Matches the URLs that buildStreamUrl makes: RTSP secondary sources use port 555, HTTPS
        // secondary paths contain "stream2-".
        boolean active = !qrCode.contains(":555");
        primarySourceButton.setActivated(active);
        secondarySourceButton.setActivated(!active);
      } else {
        boolean sourcePrimary = !qrCode.contains("stream2-");
        primarySourceButton.setActivated(sourcePrimary);
        secondarySourceButton.setActivated(!sourcePrimary);
      }
    }
  }

  /**
   * Three cases: annotation with trash enabled asks through a dialog; annotation without trash
   * returns to live video and runs at once; no annotation just runs the action.
   */
  private void confirmAction(Runnable onConfirmed, boolean showImmediateOption) {
    if (annotationController.isAnnotationEnabled()) {
      if (annotationController.isTrashEnabled()) {
        confirmDialog(showImmediateOption, onConfirmed);
      } else {
        showLivePlayer();
        onConfirmed.run();
      }
    } else {
      onConfirmed.run();
    }
  }

  private void setVideoLayout(boolean hide) {
    // New params on each call drop the rules from the last call; with hide false the stream fills
    // the parent behind the panels, with hide true it sits between them.
    RelativeLayout.LayoutParams rLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    if (hide) {
      rLayout.addRule(RelativeLayout.ABOVE, bottomPanel.getId());
      rLayout.addRule(RelativeLayout.BELOW, topPanel.getId());
    }
    streamContainer.setLayoutParams(rLayout);
  }

  private String buildStreamUrl() {
    String postFix = qrCode;
    if (postFix != null) {
      postFix = KotlinUtilsKt.extractSdpIndex(postFix);
    }
    String file = "/stream";
    String path = "/stream/stream.sdp";
    if (postFix == null) {
      // The secondary source counts only on control-screen devices; otherwise the primary path is
      // used whatever the buttons show.
      if (device.isControlScreenEnabled() && secondarySourceButton.isActivated()) {
        path = "/stream/stream2.sdp";
        file = ":555/stream";
      }
    } else {
      if (device.isControlScreenEnabled() && secondarySourceButton.isActivated()) {
        path = "/stream/stream2-" + postFix + ".sdp";
        file = ":555/stream" + postFix;
      } else {
        path = "/stream/stream" + postFix + ".sdp";
        file = "/stream" + postFix;
      }
    }
    if (device.isRtspStreamingEnabled()) {
      return "rtsp://" + device.getIpAddressAsString() + file;
    } else if (device.isRtpStreamingEnabled()) {
      return "https://" + device.getIpAddressAsString() + path;
    }
    return null;
  }

  private void bindClickListeners() {
    menuButton.setOnClickListener(this::onMenuClick);

    closeButton.setOnClickListener(this::onCloseClick);

    infoButton.setOnClickListener(this::onInfoClick);

    saveSnapshotButton.setOnClickListener(this::onSaveSnapshotClick);

    recordButton.setOnClickListener(this::onRecordClick);

    resumeButton.setOnClickListener(this::onResumeClick);
  }

  private void initControls() {
    // Everything starts disabled; onPlaying and the recording callbacks enable the controls later.
    recordButton.setEnabled(false);
    menuButton.setEnabled(false);
    saveSnapshotButton.setVisibility(View.VISIBLE);
    resumeButton.setEnabled(false);

    saveSnapshotButton.setEnabled(false);
    player.setVlcEventListener(this);
  }

  private void findViews(boolean sourcePrimary) {
    recordButton = activity.findViewById(ResourceIdsGroupH.recordButton);
    View sourceSwitchContainer = activity.findViewById(ResourceIdsGroupH.sourceSwitchContainer);
    primarySourceButton = activity.findViewById(ResourceIdsGroupH.primarySourceButton);
    secondarySourceButton = activity.findViewById(ResourceIdsGroupH.secondarySourceButton);
    primarySourceButton.setActivated(sourcePrimary);
    secondarySourceButton.setActivated(!sourcePrimary);
    // Control-screen devices get the source switch and no record button; other devices get the
    // reverse.
    if (device.isControlScreenEnabled()) {
      recordButton.setVisibility(View.GONE);
    } else {
      sourceSwitchContainer.setVisibility(View.GONE);
    }

    if (isTablet) {
      saveSnapshotButton = activity.findViewById(ResourceIdsGroupH.saveSnapshotButtonTablet);
    } else {
      saveSnapshotButton = activity.findViewById(ResourceIdsGroupH.saveSnapshotButtonPhone);
    }

    player = activity.findViewById(ResourceIdsGroupH.vlcPlayer);
    loadingView = activity.findViewById(ResourceIdsGroupH.loadingView);
    infoButton = activity.findViewById(ResourceIdsGroupH.infoButton);
    closeButton = activity.findViewById(ResourceIdsGroupH.closeButton);
    menuButton = activity.findViewById(ResourceIdsGroupH.menuButton);
    resumeButton = activity.findViewById(ResourceIdsGroupH.resumeButton);
    topPanel = activity.findViewById(ResourceIdsGroupH.topPanel);
    ViewUtils.setRoundedCornersForDirection(topPanel, ViewUtils.Direction.BOTTOM,
        activity.getResources().getDimensionPixelSize(ResourceIdsGroupF.panelCornerRadius));
    bottomPanel = activity.findViewById(ResourceIdsGroupH.bottomPanel);
    bottomPanel.setVisibility(isTablet ? View.VISIBLE : View.GONE);
    View dimensionProvider = activity.findViewById(ResourceIdsGroupH.dimensionProvider);
    streamContainer = activity.findViewById(ResourceIdsGroupH.streamContainer);
    fullscreenButton = activity.findViewById(ResourceIdsGroupH.fullscreenButton);
    ViewUtils.setRoundedCornersForDirection(fullscreenButton, ViewUtils.Direction.BOTTOM_LEFT,
        activity.getResources().getDimensionPixelSize(ResourceIdsGroupF.panelCornerRadius));

    View.OnClickListener onSourceClick = this::onSourceClick;
    primarySourceButton.setOnClickListener(onSourceClick);
    secondarySourceButton.setOnClickListener(onSourceClick);

    if (!isWideScreen) {
      // The click listener is set only off 16:9 displays, so the fullscreen button does nothing
      // there.
      fullscreenButton.setOnClickListener(v -> onFullscreenClick(dimensionProvider, v));
    }
  }

  private boolean isWideDisplay() {
    WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    Display display = manager.getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getRealMetrics(metrics);
    float ratio = (float) metrics.widthPixels / (float) metrics.heightPixels;
    // Example: 1920x1080 gives 1.7778, which matches; 2340x1080 gives 2.1667, which does not.
    return Math.abs(ratio - (16f / 9f)) < 0.01;
  }

  private static void onDialogDismissed(DialogInterface dialogInterface) {

  }

  private void onConfirmResult(Runnable onConfirmed, DialogInterface dialogInterface, int id) {
    // Id 1 saves a snapshot first; this runs before showLivePlayer resets the annotation, so
    // saveSnapshot still sees the annotation state.
    if (id == 1) {
      saveSnapshot();
    }
    // Now any pending action can be performed.
    showLivePlayer();
    onConfirmed.run();
  }

  private void confirmDialog(boolean showSaveButton, Runnable onConfirmed) {
    new OptionsDialog(
        activity,
        showSaveButton,
        (dialogInterface, i) -> onConfirmResult(onConfirmed, dialogInterface, i),
        StreamController::onDialogDismissed)
        .show();
  }

  private static void doNothing() {

  }

  private void onResumeClick(View sender) {
    ClickDebounce.lock(sender);
    // The action is empty; resuming means only the return to live video done on the way through
    // confirmAction.
    runWithConfirm(StreamController::doNothing);
  }

  private void onMenuClick(View sender) {
    ClickDebounce.lock(sender);
    activity.openMenu();
  }

  private void finishActivity() {
    activity.finish();
  }

  private void onCloseClick(View sender) {
    ClickDebounce.lock(sender);
    runWithConfirm(this::finishActivity);
  }

  private void openInfo() {
    activity.showInfo();
  }

  private void onInfoClick(View sender) {
    ClickDebounce.lock(sender);
    runWithConfirm(this::openInfo);
  }

  private void onSaveSnapshotClick(View sender) {
    // Locks the button for 1500 ms so repeated taps don't queue several saves.
    ClickDebounce.lockFor(sender, 1500);
    saveSnapshot();
  }

  private void onRecordClick(View sender) {
    // This is done to avoid enabling / disabling multiple times
    if (sender.getTag() != null) {
      return;
    }
    ClickDebounce.lockFor(sender, 1500);

    // isRecording changes only in the player callbacks, so between a click and its callback the
    // blocked tag keeps further clicks out.
    if (recordManager.isRecording()) {
      // Stop recording
      // Cannot enable record button, cause 'Recording finished' event
      // is responsible for enabling the button again.
      setRecordButtonState(false, true);
      // Null asks the player to stop; onRecordingFinished then hands the raw file to
      // RecordManager.
      player.setRecording(null);
    } else {
      // Start recording
      setRecordButtonState(true, true);
      player.setRecording(fileProvider.createRecordingFile().getAbsolutePath());
    }
  }

  private void onSourceClick(View sender) {
    // Tapping the source already in use is ignored, so the stream is not restarted.
    if (sender.isActivated()) {
      return;
    }

    runWithConfirm(this::toggleSource);
  }

  /**
   * Example: a 2000x1200 provider gives 166.67, so the player gets "166:100" and the annotation
   * gets 166.67 by 100. The other branch goes back to 16:9 between the panels.
   */
  private void onFullscreenClick(View dimensionProvider, View sender) {
    if (player.isWidescreen()) {
      float width = dimensionProvider.getWidth();
      float height = dimensionProvider.getHeight();
      float percent = (float) (width / height) * 100;
      int intPercent = (int) percent;
      player.setAspectRatio(intPercent + ":100");
      annotationController.setAspectRatio(percent, 100f);
      setVideoLayout(false);
    } else {
      player.resetAspectRatio();
      annotationController.setAspectRatio(16f, 9f);
      setVideoLayout(true);
    }
    updateFullscreenButton();
  }

  private void finishNow() {
    activity.finish();
  }

  private void confirmFinish() {
    confirmAction(this::finishNow, false);
  }

  private void showStopDialog() {
    // Retry restarts the connection timer; the other choice leaves through confirmAction without
    // offering to save.
    DialogFactory.Companion.showDeviceNotAvailable(
        activity,
        this::startStatusTimer,
        this::confirmFinish);
  }

  private void updateControls() {
    // Enabled only with no pending toggle, an active stream and capture allowed by the device.
    recordButton.setEnabled(recordButton.getTag() == null && streaming && device.isCaptureEnabled());
    annotationController.setChanges(streaming && isTablet);
    saveSnapshotButton.setEnabled(streaming);

    // A device-side stop during playback ends playback and leaves the screen; capture turned off
    // mid-recording stops recording as a user stop would.
    if (!device.isStreamingEnabled() && player.isPlaying()) {
      Logger.log("Got device stop streaming");
      player.stopPlayback();
      Toast.makeText(activity, StringRes.streamingStopped, Toast.LENGTH_SHORT).show();
      confirmAction(this::finishNow, false);
    } else if (!device.isCaptureEnabled() && recordManager.isRecording()) {
      setRecordButtonState(false, true);
      player.setRecording(null);
    }
  }

  private void updateControlsLater() {
    // Posting runs the update on the UI thread after the current work, since setDevice also comes
    // from connection callbacks.
    recordButton.post(this::updateControls);
  }

  public void pausePlayer() {
    player.release();
  }

  public void confirmExit() {
    runWithConfirm(this::finishAfterConfirm);
  }

  private void openOptions() {
    activity.showOptions();
  }

  private void showQrSearchDialog() {
    DialogFactory.Companion.showPrivateStreamDialog(activity,
        activity.getSupportFragmentManager(),
        this::openOptions,
        this::confirmExit);
  }

  public void startStream() {
    // The surface listener is attached before playback starts; a null URL still shows the loading
    // view and starts the timer.
    player.attachSurfaceListener();
    String url = buildStreamUrl();
    Logger.log("Starting stream with: %s…", url);
    if (url != null) {
      player.playUrl(url);
    }
    loadingView.setVisibility(View.VISIBLE);
    startStatusTimer();
  }

  /**
   * Will hide the panels.
   */
  private void hidePanels() {
    slidePanels(false);
  }

  private void runWithConfirm(Runnable onConfirmed) {
    confirmAction(onConfirmed, true);
  }

  private void finishAfterConfirm() {
    activity.finish();
  }

  /**
   * Call this to initialize the stream controller.
   *
   * @param activity referencing the host.
   * @param device to stream from.
   * @param state to restore.
   */
  public void initialize(StreamViewActivity activity, Device device, Bundle state) {
    // Without saved state the primary source is used; the keys match those written in saveState.
    boolean sourcePrimary = true;
    if (state != null) {
      qrCode = state.getString("extraQRCode");
      sourcePrimary = state.getBoolean("extraSelectedSourcePrimary", true);
    }
    Logger.log("State init, QR: %s Source1: %s", qrCode, sourcePrimary);
    this.activity = activity;
    this.device = device;

    // isTablet and isWideScreen must be set before findViews reads them; fileProvider comes before
    // both managers, and the annotation manager needs bottomPanel from findViews.
    isTablet = activity.getResources().getBoolean(ResourceIdsGroupD.isTablet);
    isWideScreen = isWideDisplay();
    findViews(sourcePrimary);
    fileProvider = new TranscodeFileHelper(this.activity);
    snapshotManager = new SnapshotManager(fileProvider);
    recordManager = new RecordManager(this.activity, fileProvider);
    annotationController = new AnnotationManager(this.activity.findViewById(ResourceIdsGroupH.annotationView), bottomPanel, this);
    player.init();
    initControls();
    bindClickListeners();
    updateFullscreenButton();
  }

  /**
   * This can be used to update the device to the provided stream view.
   *
   * @param device to set
   */
  public void setDevice(Device device) {
    this.device = device;
    updateControlsLater();
  }

  /**
   * Toggles the fullscreen mode on the provided activity.
   */
  public void toggleFullscreen() {
    // Showing the panels needs no confirmation; hiding them goes through runWithConfirm, while the
    // flag flips at once either way.
    if (fullscreen) {
      showPanels();
      fullscreen = !fullscreen;
    } else {
      runWithConfirm(this::hidePanels);
      fullscreen = !fullscreen;
    }
  }

  public void releaseResources() {
    // statusTimer is created in startStream, so release expects the stream to have been started.
    statusTimer.close();
    player.stop();
  }

  public void onQrCodeScanned(String qrCode) {
    Logger.log("Got qr code: %s…", qrCode);
    // Only the buttons are updated; the running stream is not restarted here.
    this.qrCode = qrCode;
    updateSourceButtons();
  }

  public void saveState(Bundle state) {
    Logger.log("State save, QR: %s Source1: %s", qrCode, primarySourceButton.isActivated());
    state.putString("extraQRCode", qrCode);
    // initialize reads both values back when the activity is recreated.
    state.putBoolean("extraSelectedSourcePrimary", primarySourceButton.isActivated());
  }

  private void showPanels() {
    slidePanels(true);
  }

  private void slidePanels(boolean showPanels) {
    animatePanels(showPanels, null);
  }

  private void showStopDialogLater() {
    // Connection callbacks come from the timer, so the dialog is posted to the UI thread.
    recordButton.post(this::showStopDialog);
  }

  @Override
  public void onConnected() {
  }

  @Override
  public void onDeviceChanged(Object device) {
    setDevice((Device) device);
  }

  @Override
  public void onDisconnected(IOException error) {
    // Disconnects and failed connections both end in the same device-not-available dialog.
    showStopDialogLater();
  }

  @Override
  public void onConnectionFailed() {
    showStopDialogLater();
  }

  public int getLayoutId() {
    return ResourceIdsGroupJ.activityStreamView;
  }

  public void addNoteToRecording(long millis, String note) {
    recordManager.addNote(millis, note);
  }

  @Override
  public void onOpening() {
    loadingView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onError(boolean videoOutPlaying, boolean userStoppedVideo) {
    Logger.log("Media error, vout[%s], stoppedByUser[%s]", videoOutPlaying, userStoppedVideo);
    loadingView.setVisibility(View.GONE);
  }

  @Override
  public void onRecordingStarted() {
    // False clears the blocked tag; the start time stamped here is the base for note offsets, and
    // the menu is enabled only while recording.
    setRecordButtonState(true, false);
    recordManager.startRecording();
    menuButton.setEnabled(true);
  }

  @Override
  public void onRecordingFinished(String raw, long when) {
    // The outcome comes from RecordManager: FAILED for a null path or failed move, TRANSCODE when
    // notes exist, SUCCESS otherwise; the posted update enables recording again.
    setRecordButtonState(false, false);
    switch (recordManager.finishRecording(when, raw)) {
      case FAILED:
        Toast.makeText(activity, StringRes.recordingFailed, Toast.LENGTH_LONG).show();
        break;
      case TRANSCODE:
        Toast.makeText(activity, StringRes.recordingTranscoding, Toast.LENGTH_LONG).show();
        break;
      case SUCCESS:
        Toast.makeText(activity, StringRes.recordingSaved, Toast.LENGTH_LONG).show();
        break;
    }
    activity.onRecordingFinished();
    menuButton.setEnabled(false);
    updateControlsLater();
  }

  @Override
  public void onPlaying() {
    // The posted update then enables the snapshot button and, where allowed, recording.
    streaming = true;
    loadingView.setVisibility(View.GONE);
    updateControlsLater();
  }

  @Override
  public void onStopped(boolean videoOutPlaying, boolean userStoppedVideo) {
    Logger.log("Media stopped, vout[%s], stoppedByUser[%s]", videoOutPlaying, userStoppedVideo);
    loadingView.setVisibility(View.GONE);
    streaming = false;
    updateControlsLater();
    // Any recording and playback are stopped; when neither video output was playing nor the user
    // stopped it, the private stream dialog is offered.
    player.setRecording(null);
    player.stopPlayback();
    if (!videoOutPlaying && !userStoppedVideo) {
      Logger.log("Searching for QR code…");
      showQrSearchDialog();
    }
  }

  /**
   * Freezes the current frame into the annotation view, hides the live player and enables resume;
   * skipped in fullscreen mode.
   */
  public void showSnapshot() {
    if (fullscreen) {
      Logger.log("Prevent drawing in fullscreenmode…");
      return;
    }
    long start = System.currentTimeMillis();
    try {
      Bitmap bitmap = snapshotManager.captureBitmap(player);
      annotationController.loadBackground(bitmap);
      player.setVisibility(View.INVISIBLE);
      resumeButton.setEnabled(true);
    } finally {
      Logger.log("Preparing snapshot took: %d", (System.currentTimeMillis() - start));
    }
    updateFullscreenButton();
  }
}
