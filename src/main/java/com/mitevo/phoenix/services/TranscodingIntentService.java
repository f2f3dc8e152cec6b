/*
 * Embeds a list of subtitle strings into a recorded video as an mp4 text track by running ffmpeg,
 * while a second thread polls file sizes to drive a progress notification. onHandleIntent writes
 * the subtitles to a temporary srt file, starts the polling thread, and runs ffmpeg with stream
 * copy. On success it renames the hidden output file to the target from TranscodeFileHelper. The
 * two threads share a one-element Integer array, guarded by synchronizing on the array: null means
 * ffmpeg is still running, a return code ends polling, and -1 marks an I/O failure this thread has
 * already reported. Once the try block is entered, the input video, srt file and temp output are
 * deleted in every outcome.
 */
package com.mitevo.phoenix.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.mitevo.phoenix.devicediscovery.DeviceCloser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import resources.Drawables;
import resources.Strings;
import storage.TranscodeFileHelper;

/**
 * A service which adds subtitles to a recorded mp4 using ffmpeg.
 * The progress is shown to the user in a notification.
 *
 * @see FFmpeg
 */
public class TranscodingIntentService extends IntentService {

    private NotificationManager notificationManager;
    /**
     * Ongoing-progress builder, created per intent. Only the in-progress branch of updateProgress
     * reuses it; the final notifications use fresh builders.
     */
    private NotificationCompat.Builder notificationBuilder;
    private TranscodeFileHelper transcodeFileHelper;

    public TranscodingIntentService() {
        super(TranscodingIntentService.class.getSimpleName());
    }

    /**
     * Keys match what onHandleIntent reads: the video file, the subtitle strings, and the start
     * timestamp later passed to getTargetFile.
     */
    public static final Bundle extrasBundle(File videoFile, ArrayList subtitles, long timestamp) {
        final Bundle extras = new Bundle();
        extras.putSerializable("extraFile", videoFile);
        extras.putStringArrayList("extraSubtitles", subtitles);
        extras.putLong("extraStartTimestamp", timestamp);

        return extras;
    }

    private NotificationCompat.Builder buildNotification(String channel) {
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), channel);
        notificationBuilder.setSmallIcon(Drawables.progressDarkRed);
        notificationBuilder.setContentTitle(getString(Strings.notification_recording_transcode));
        notificationBuilder.setContentText(getString(Strings.notification_recording_transcode_text));
        return notificationBuilder;
    }

    /**
     * Registers two channels: a low-importance one for ongoing progress and a high-importance one
     * so the final result can alert the user.
     */
    private void createNotificationChannels() {
        ChannelSetup.ensureChannels();
        NotificationChannel channel = NotificationChannelFactory.createChannel(
                "transcodeNotification",
                getString(Strings.transcode_channel_ongoing_name),
                NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription(getString(Strings.transcode_channel_ongoing_description));
        notificationManager.createNotificationChannel(channel);

        // Channel for the notification shown when transcoding has finished
        ChannelSetup.ensureChannels();
        channel = NotificationChannelFactory.createChannel(
                "transcodeNotificationFinished",
                getString(Strings.transcode_channel_finished_name),
                NotificationManager.IMPORTANCE_HIGH
        );
        channel.setDescription(getString(Strings.transcode_channel_finished_description));
        notificationManager.createNotificationChannel(channel);
    }

    private void updateProgress(long total, long copied, boolean finished, boolean error) {
        // Only the in-progress branch uses this value; for example, total 400 and copied 100 give
        // 25.
        int progress = (int) (100 / (float) total * copied);

        // Error is checked before finished, so a call passing both flags gets the error
        // notification. Both final branches cancel id 1002 and repost under the same id with a
        // fresh builder on the high-importance channel, clearing the progress bar and
        // auto-cancelling on tap.
        if (error) {
            // Cancel and remove actual notification
            notificationManager.cancel(1002);

            // Show final notification
            notificationManager.notify(1002,
                    buildNotification("transcodeNotificationFinished")
                            .setContentText(getString(Strings.notification_recording_transcode_error))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setAutoCancel(true)
                            .setProgress(0, 0, false)
                            .build());
        } else if (finished) {
            // Cancel and remove actual notification
            notificationManager.cancel(1002);

            // Show final notification
            notificationManager.notify(1002,
                    buildNotification("transcodeNotificationFinished")
                            .setContentText(getString(Strings.notification_recording_transcode_done))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setProgress(0, 0, false)
                            .build());
        } else {
            // There is no throttle here; the polling thread's 500 ms sleep spaces these updates.
            notificationManager.notify(1002,
                    notificationBuilder.setProgress(100, progress, false).build());
        }
    }

    private void writeSubtitles(File srtFile, List<String> subtitles) throws IOException {
        BufferedWriter writer = null;

        try {
            writer = new BufferedWriter(new FileWriter(srtFile));

            // Strings are written back to back with no separators, so each entry must already
            // carry its own SRT numbering and line breaks.
            for (String str : subtitles) {
                writer.write(str);
            }
        } finally {
            // Runs whether writing succeeded or threw; writer is still null if the FileWriter
            // could not be opened.
            DeviceCloser.closeQuietly(writer);
        }
    }

    private void pollProgress(Integer[] arguments, File video, File outputFile) {
        // Loops while the shared slot is null, meaning ffmpeg is still running on the service
        // thread.
        while (readCode(arguments) == null) {
            // Get progress until ffmpeg is ready
            try {
                // Sleeping first gives ffmpeg time to start before the first size reading; an
                // interruption only shortens the wait.
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                // ignored
            }

            long originalFileSize = video.length();
            long transcodedFileSize = outputFile.length();

            // Progress is the output file size relative to the input file size
            // max 100%
            long copied = Math.min(originalFileSize, transcodedFileSize);
            // Capping copied at the input size keeps the bar at or below 100 even if the output
            // grows larger; for example, 200 MB in and 50 MB out give 25.
            updateProgress(originalFileSize, copied, false, false);
        }

        // ffmpeg has finished -> show the final notification
        if (arguments[0] == -1) {
            return;
        }
        // Code 1 gives the error notification and 0 the done notification; any other code posts
        // neither from this thread.
        if (arguments[0] == 1) {
            updateProgress(100, 100, true, true);
        } else if (arguments[0] == 0) {
            updateProgress(100, 100, true, false);
        }
    }

    /**
     * Reads under the same lock the writers in onHandleIntent use, so the polling thread sees the
     * value set after ffmpeg returns.
     */
    private static Integer readCode(Integer[] arguments) {
        synchronized (arguments) {
            return arguments[0];
        }
    }

    private void startPolling(File video, File transcodedFile, Integer[] arguments) {
        // Runs on its own thread because FFmpeg.execute blocks the service thread until ffmpeg
        // exits.
        new Thread(() -> pollProgress(arguments, video, transcodedFile)).start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        transcodeFileHelper = new TranscodeFileHelper(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Prepare notification channel
            createNotificationChannels();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Shares id 1002 with updateProgress, so the progress and final notifications replace this
        // foreground one.
        notificationBuilder = buildNotification("transcodeNotification");

        // Start foreground service
        startForeground(1002, notificationBuilder.build());

        int returnCode;
        // Shared with the polling thread; it stays null until ffmpeg returns or an IOException
        // occurs.
        Integer[] arguments = new Integer[1];
        File video = (File) intent.getSerializableExtra("extraFile");

        // Returns before any temp file is created or polling starts, and before the try block, so
        // the finally cleanup does not run here.
        if (!video.exists()) {
            Logger.log("File for transcoding does not exist…");
            updateProgress(0, 0, true, true);
            return;
        }

        // Falls back to the current time when the caller supplied no timestamp.
        long timestamp = intent.getLongExtra("extraStartTimestamp", System.currentTimeMillis());
        File srtFile = new File(getExternalFilesDir(null), System.currentTimeMillis() + ".srt");

        // The leading dot keeps the temporary output hidden until it is renamed.
        File transcodedFile = new File(transcodeFileHelper.outputDirectory(),
                "." + System.currentTimeMillis() + ".mp4");

        try {
            // Unchecked cast of the string list stored by extrasBundle.
            ArrayList<String> subtitles = (ArrayList<String>) intent.getSerializableExtra("extraSubtitles");

            Logger.log("Starting transcoding…");

            // Create srt file
            writeSubtitles(srtFile, subtitles);

            Logger.log("Starting ffmpeg…");

            // Start polling for progress
            startPolling(video, transcodedFile, arguments);

            // Two inputs, video and srt. -c copy copies the streams without re-encoding, and -c:s
            // mov_text converts the subtitles to the mp4 text format.
            String command = "-i " + video.getAbsolutePath() + " -i " +
                    srtFile.getAbsolutePath() + " -c copy -c:s mov_text " +
                    transcodedFile.getAbsolutePath();

            // Start ffmpeg task and wait for the returncode
            returnCode = FFmpeg.execute(command);
            // Publishing the code ends the polling loop, which then posts the final notification.
            synchronized (arguments) { arguments[0] = returnCode; }
            Logger.log("FFmpeg finished: %d", returnCode);

            // When ffmpeg was successful -> rename the file
            if (returnCode == 0) {
                // After a successful rename transcodedFile no longer exists, so the finally block
                // skips it; if the rename fails, the output is deleted there.
                boolean renameResult = transcodedFile.renameTo(
                        transcodeFileHelper.getTargetFile(timestamp));
                Logger.log("File rename succeeded: %s", renameResult);
            }
        } catch (IOException ex) {
            // Terminates polling thread
            synchronized (arguments) { arguments[0] = -1; }
            // The -1 set just before this makes the polling thread exit without posting its own
            // final state, leaving this error notification as the last one. If writeSubtitles
            // threw, polling had not started yet.
            updateProgress(0L, 0L, true, true);
        } finally {
            // The temp files are deleted in every case
            if (transcodedFile.exists()) {
                boolean deleted = transcodedFile.delete();
                Logger.log("Temp output video file deleted…%s", deleted);
            }

            // Delete temp video
            if (video.exists()) {
                // The input video is removed even when ffmpeg failed, so a failed run leaves no
                // video behind.
                boolean deleted = video.delete();
                Logger.log("Temp video file deleted…%s", deleted);
            }

            // Delete temp srt file
            if (srtFile.exists()) {
                boolean deleted = srtFile.delete();
                Logger.log("Temp srt file deleted…%s", deleted);
            }
        }

        Logger.log("Work finished…");
    }
}
