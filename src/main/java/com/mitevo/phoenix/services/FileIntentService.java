/*
 * Copies or exports a set of files through FileUtils on the IntentService worker thread, reporting
 * progress both as a local broadcast and as an updating foreground notification. Callers build the
 * start intent's extras with directoryBundle or filesBundle. onHandleIntent resolves the file
 * array, posts the foreground notification, and hands the files plus a progress listener to
 * FileUtils. The listener funnels every progress, error and completion event into updateProgress,
 * which throttles them and feeds both broadcastProgress and the notification. The target depends
 * on the Android version: prepareDirectories creates a public Downloads folder only below Q, and
 * onHandleIntent picks the matching FileUtils method.
 */
package com.mitevo.phoenix.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mitevo.phoenix.utils.FileUtils;

import java.io.File;

import logging.Logger;
import resources.Drawables;
import resources.Strings;

/**
 * A service which copies the given files and reports the progress by a notification
 * and a local broadcast.
 *
 * @see LocalBroadcastManager
 */
public class FileIntentService extends IntentService {

    /**
     * Created per intent in onHandleIntent and reused by updateProgress, so progress updates
     * change the notification posted by startForeground.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private LocalBroadcastManager localBroadcastManager;
    private File externalFilesDir;
    private File mitevoDir;

    /**
     * Time of the last emitted update in milliseconds; it is reset to 0 per intent so the first
     * event always passes the 500 ms throttle.
     */
    private long lastUpdateTime;

    public FileIntentService() {
        super(FileIntentService.class.getSimpleName());
    }

    /**
     * Extras for copying the entries of one directory; the key matches the fallback read in
     * onHandleIntent.
     */
    public static Bundle directoryBundle(File directory) {
        final Bundle extras = new Bundle();
        extras.putSerializable("directory", directory);

        return extras;
    }

    /**
     * Extras for an explicit file list; onHandleIntent checks this key first, so it wins if both
     * keys are present.
     */
    public static Bundle filesBundle(File[] files) {
        final Bundle extras = new Bundle();
        extras.putSerializable("files", files);

        return extras;
    }

    private NotificationCompat.Builder buildNotification() {
        // The channel id must equal the one registered in createNotificationChannel for the
        // notification to show on API 26 and up.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), "fileNotification");
        notificationBuilder.setSmallIcon(Drawables.progressDarkBlue);
        notificationBuilder.setContentTitle(getString(Strings.notification_files_convert));
        notificationBuilder.setContentText(getString(Strings.notification_files_convert_text));
        return notificationBuilder;
    }

    private void createNotificationChannel() {
        ChannelSetup.ensureChannels();
        NotificationChannel channel = NotificationChannelFactory.createChannel(
                "fileNotification",
                getString(Strings.files_channel_name),
                NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription(getString(Strings.files_channel_description));
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Below Android Q, files go to a MiteVo folder under public Downloads. From Q on, only the
     * app's external files directory is used.
     */
    private void prepareDirectories() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mitevoDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "MiteVo");
            if (!mitevoDir.exists()) {
                mitevoDir.mkdirs();
            }
        }

        externalFilesDir = getExternalFilesDir(null);
    }

    private void broadcastProgress(int progress, boolean finished, boolean removeFlag) {
        Intent broadCastIntent = new Intent("actionFile");
        broadCastIntent.putExtra("extraProgress", progress);
        broadCastIntent.putExtra("extraFinished", finished);
        // The failure flag travels under the extraFailed key.
        broadCastIntent.putExtra("extraFailed", removeFlag);
        localBroadcastManager.sendBroadcast(broadCastIntent);
    }

    private void updateProgress(long total, long copied, boolean finished, boolean removeFlag) {
        // Intermediate events arriving within 500 ms of the last one are dropped, but finish and
        // failure events always pass, so the final state is not lost.
        if (System.currentTimeMillis() - lastUpdateTime > 500 || finished || removeFlag) {
            // Computed in float: total 2000 and copied 500 give 100/2000 = 0.05, times 500 = 25.
            // With total 0 and copied 0 the result is NaN, which the int cast turns into 0.
            int progress = (int) (100 / (float) total * copied);
            broadcastProgress(progress, finished, removeFlag);
            // Uses the same id 1001 as startForeground, so this replaces the foreground
            // notification instead of adding a second one.
            notificationManager.notify(1001,
                    notificationBuilder.setProgress(100, progress, false).build());
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        prepareDirectories();

        // NotificationChannel exists only from API 26, so channels are registered only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Prepare notification channel
            createNotificationChannel();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final File[] files;

        lastUpdateTime = 0;

        // An explicit file array takes precedence; otherwise the direct entries of the given
        // directory are used, without descending into subdirectories.
        if (intent.hasExtra("files")) {
            files = (File[]) intent.getSerializableExtra("files");
        } else {
            File directory = (File) intent.getSerializableExtra("directory");
            files = directory.listFiles();
        }

        notificationBuilder = buildNotification();

        // Start foreground service
        startForeground(1001, notificationBuilder.build());

        // Start the copying
        FileUtils.ProgressListener progressListener = new FileUtils.ProgressListener() {
            @Override
            public boolean onProgress(long total, long copied) {
                // Every progress tick is forwarded to the throttle in updateProgress, and the
                // listener always answers true.
                updateProgress(total, copied, false, false);
                return true;
            }

            @Override
            public void onError(long total, long copied) {
                updateProgress(total, copied, false, true);
            }

            @Override
            public void onComplete(long total, long copied) {
                updateProgress(total, copied, true, false);
            }
        };

        // mitevoDir is set only below Q by prepareDirectories, so only the pre-Q branch uses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            FileUtils.Companion.exportToDownloads(externalFilesDir, this, files, progressListener);
        } else {
            FileUtils.Companion.copyFiles(externalFilesDir, mitevoDir, files, progressListener);
        }

        Logger.log("Work finished…");
    }
}
