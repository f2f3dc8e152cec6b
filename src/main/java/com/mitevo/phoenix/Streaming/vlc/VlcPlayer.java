/*
 * A TextureView that hosts a LibVLC media player, plays stream URLs on its surface and records the
 * stream to a file. init must run first: it builds LibVLC with RTSP over TCP and the player that
 * every other method uses. playUrl only stores a pending URL. startPlayback consumes it once VLC
 * views are attached, which attachSurfaceListener or the surface callbacks trigger. Player events
 * become VlcEventListener calls, and shared flags decide what the stop and error callbacks report.
 * While a recording runs, stop and release are deferred until the record-finished path clears
 * recordStartTime and calls runPostponed.
 */
package com.mitevo.phoenix.Streaming.vlc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.mitevo.phoenix.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;

import logging.Logger;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;

public class VlcPlayer extends TextureView implements TextureView.SurfaceTextureListener, MediaPlayer.EventListener, IVLCVout.OnNewVideoLayoutListener
{
	private MediaPlayer mediaPlayer;
	private VlcEventListener listener;
	private LibVLC libVlc;

	private String pendingUrl;
	private long recordStartTime;

	/**
	 * started is set by the playing event, stopRequested is set by stop(), and endReported lets
	 * onStopped fire once per playback; resetFlags clears these three before each play. The two
	 * postponed flags hold a stop or release requested during recording.
	 */
	private boolean started, stopRequested, destroyPostponed, stopPostponed, endReported;
	private boolean aspectOverridden = false;

	public VlcPlayer(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}


	public boolean isWidescreen() {
		// True when no player exists yet or the ratio is exactly "16:9"; after
		// setAspectRatio("4:3") this returns false.
		return mediaPlayer == null || TextUtils.equals(mediaPlayer.getAspectRatio(), "16:9");
	}

	/**
	 * Must run before any other method that touches mediaPlayer or libVlc. The layout listener
	 * keeps VLC's window size equal to the view size, and scale 0 makes VLC fit the video to that
	 * window.
	 */
	public void init() {
		final ArrayList<String> options = new ArrayList<>();
		options.add("--rtsp-tcp");

		libVlc = new LibVLC(getContext(), options);
		mediaPlayer = new MediaPlayer(libVlc);
		mediaPlayer.setEventListener(this);
		addOnLayoutChangeListener(this::onViewLayoutChanged);
		mediaPlayer.setAspectRatio("16:9");
		mediaPlayer.setScale(0);
	}

	public void release() {
		// While recording, release is deferred; runPostponed calls it again once the recording has
		// finished, when isRecording is false.
		if(isRecording()) {
			destroyPostponed = true;
			Logger.debug("onDestroy() will be called postponed…");
		}
		else {
			mediaPlayer.release();
			libVlc.release();
			Logger.debug("onDestroy() finished…");
		}
	}

	public void stop() {
		// Set before the recording check, so a later stop or error event reports the stop as
		// requested even when it runs deferred.
		stopRequested = true;

		// Ends the recording instead of stopping; the real stop happens in runPostponed after the
		// recording finishes.
		if (isRecording()) {
			stopPostponed = true;
			Logger.debug("onStop() will be called postponed…");
			setRecording(null);
		}
		else {
			mediaPlayer.stop();
			mediaPlayer.getVLCVout().detachViews();
			Logger.debug("onStop() finished…");
		}
	}

	public void attachSurfaceListener()
	{
		setSurfaceTextureListener(this);

		// The surface might already be available, so try attaching right away
		attachVideoViews(getWidth(), getHeight());
	}

	/**
	 * @return the most recently modified hidden .mp4 file, or null.
	 */
	private File getLastFile() {

		// Any exception, such as an unavailable external directory, yields null.
		try {
			final File[] files = getContext().getExternalFilesDir(null).listFiles();

			File result = null;
			// With ".a.mp4" modified at 100 and ".b.mp4" at 200 the result is .b.mp4; "c.mp4" has
			// no leading dot and is skipped.
			for(final File file : files)
				if (file.getName().startsWith(".") &&
						file.getName().endsWith(".mp4") &&
						(result == null || file.lastModified() > result.lastModified()))
					result = file;

			return result;
		} catch (final Exception e) { return null;}
	}

	public void resetAspectRatio() {
		if (mediaPlayer != null) {
			aspectOverridden = false;
			mediaPlayer.setAspectRatio("16:9"); //reset to default aspect ratio
			requestLayout();
		}
	}

	public void setRecording(final String recordingPath) {
		// A null path stops recording and a non-null path starts it; these guards make stopping
		// while idle, or starting while already recording, a no-op.
		if(recordingPath == null && !isRecording())
			return;

		if(recordingPath != null && isRecording())
			return;

		final boolean success = mediaPlayer.record(recordingPath);
		Logger.debug("Starting recording to: %s, success: %s", recordingPath, success);

		// recordStartTime doubles as the recording flag: 0 means not recording. A stop keeps it
		// until the recording-finished event hands it on and clears it.
		if (recordingPath != null)
			recordStartTime = success ? System.currentTimeMillis() : 0;

		// When stopping while the player isn't playing, the finish is reported here with the
		// newest hidden mp4 and deferred operations run; otherwise the record-changed event in
		// onEvent reports it.
		if(recordingPath == null && !mediaPlayer.isPlaying()) {
			final File lastFile = getLastFile();
			final long startTime = recordStartTime;
			recordStartTime = 0;
			listener.onRecordingFinished(lastFile != null ? lastFile.getAbsolutePath() : null, startTime);
			runPostponed();
		}
		else if(listener != null && recordingPath != null) {
			// A failed start is reported as a finished recording with a null path and start time
			// 0.
			if(!success) {
				listener.onRecordingFinished(null, 0);
			}
			else
				listener.onRecordingStarted();
		}
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	public boolean isRecording() { return recordStartTime > 0;
	}

	public void setVlcEventListener(final VlcEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Stop/Destroy operation can be postponed in case recording is running.
	 * After a finished record these postponed operations will be called.
	 */
	private void runPostponed() {
		// Stop runs before release; by then isRecording is false, so stop really stops the player
		// instead of deferring again.
		if(stopPostponed) {
			stopPostponed = false;
			this.stop();
		}
		if(destroyPostponed) {
			destroyPostponed = false;
			this.release();
		}
	}

	private void attachVideoViews(final int width, final int height) {
		// Without a surface texture nothing happens and a surface callback retries later. Once
		// views are attached, repeated calls from onSurfaceTextureUpdated only log.
		if (getSurfaceTexture() != null) {
			if (mediaPlayer.getVLCVout().areViewsAttached()) {
				Logger.debug("Not reattaching views…");
			} else {
				// The window size is set before attaching, and the pending URL is played only
				// after the views are attached.
				mediaPlayer.getVLCVout().setWindowSize(width, height);
				mediaPlayer.getVLCVout().setVideoView(this);
				mediaPlayer.getVLCVout().attachViews(this);
				startPlayback();
			}
		}
	}

	private void startPlayback() {
		// Both conditions are needed, so a URL given before attachment waits until
		// attachVideoViews calls this.
		if (pendingUrl != null && mediaPlayer.getVLCVout().areViewsAttached()) {
			resetFlags();

			Logger.debug("Url: %s", pendingUrl);

			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();

			mediaPlayer.play(Uri.parse(pendingUrl));
			pendingUrl = null;
		}
	}

	private void resetFlags() {
		started = false;
		endReported = false;
		stopRequested = false;
	}

	@Override
	public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
		Logger.debug("Surface available…");
		attachVideoViews(width, height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
		Logger.debug("Surface destroyed…");
		// Returning true lets the view release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
		Logger.debug("Surface size changed…");
		mediaPlayer.getVLCVout().setWindowSize(width, height);
	}

	@Override
	public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
		Logger.debug("Surface updated…");
		// Called for every new frame; it is cheap because attachVideoViews skips work once views
		// are attached.
		attachVideoViews(getWidth(), getHeight());
	}

	public void playUrl(final String url) {
		// startPlayback resets started through resetFlags; restoring it keeps an earlier
		// successful start visible to onStopped and onError after switching URLs.
		final boolean wasStarted = started;
		pendingUrl = url;
		startPlayback();

		started = wasStarted; //keep old state
	}

	public void stopPlayback()
	{
		// Clearing the pending URL keeps a later surface attachment from starting it.
		pendingUrl = null;

		if(mediaPlayer.isPlaying()) {
			Logger.debug("Player stoppedByUser…");
			mediaPlayer.stop();
		}
	}

	public void setAspectRatio(final String ratio) {
		// Disables the forced 16:9 measuring in onMeasure; requestLayout makes the new measure
		// take effect.
		aspectOverridden = true;
		mediaPlayer.setAspectRatio(ratio);
		requestLayout(); // For onMeasure
	}

	private void onViewLayoutChanged(final View v, final int left, final int top, final int right, final int bottom,
	                                 final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
		mediaPlayer.getVLCVout().setWindowSize(v.getWidth(), v.getHeight());
	}

	@Override
	public void onNewVideoLayout(final IVLCVout vout, final int width, final int height, final int visibleWidth,
	                             final int visibleHeight, final int sarNum, final int sarDen) {
		Logger.debug("Got new videolayout…: %d/%d -> %d/%d", width, height, visibleWidth, visibleHeight);
	}

	@Override
	public void onEvent(final MediaPlayer.Event event) {
		if (event.type == 267 || event.type == 268){
			//ignore frequent progress updates
		}
		else
		if (listener != null) {
			if (event.type == 258) {
				listener.onOpening();
			} else if (event.type == 274) {
				started = true;
				listener.onPlaying();
			} else if (event.type == 262) {
				// Repeated end events for the same playback are ignored until the next
				// startPlayback resets endReported.
				if (!endReported) {
					endReported = true;
					listener.onStopped(started, stopRequested);
				}
			} else if (event.type == 266) {
				listener.onError(started, stopRequested);
			} else if (event.type == 286) { // RecordChanged
				// Only the end of a recording is handled here, because setRecording already
				// reports the start.
				if (!event.getRecording()) {
					long startTime = recordStartTime;
					recordStartTime = 0;

					listener.onRecordingFinished(event.getRecordPath(), startTime);
					runPostponed();
				}
			}
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// With an override, the view takes the size its parent offers and VLC applies the ratio
		// inside it; otherwise the specs are shrunk to 16:9 first.
		if(aspectOverridden)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else {

			//transform actual parent size to appropriate 16:9 size
			final int[] measuredDims = ViewUtils.measureAspectRatio16by9(widthMeasureSpec, heightMeasureSpec);
			super.onMeasure(measuredDims[0], measuredDims[1]);
		}
	}

	public interface VlcEventListener {
		void onPlaying();

		void onError(boolean started, boolean stopRequested);

		void onStopped(boolean started, boolean stopRequested);

		void onOpening();

		void onRecordingStarted();

		void onRecordingFinished(String path, long startTime);
	}
}
