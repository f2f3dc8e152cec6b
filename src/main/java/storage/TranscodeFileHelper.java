package storage;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names the stream view's files in the app's external files directory: the hidden recording that
 * the player writes, its final name (the recording's start time) and the snapshots.
 */
public class TranscodeFileHelper {
    private final Context context;

    public TranscodeFileHelper(Context context) {
        this.context = context;
    }

    public File outputDirectory() {
        return context.getExternalFilesDir(null);
    }

    /** Hidden ("." first), so the file list leaves it out until it is renamed. */
    public File createRecordingFile() {
        return new File(outputDirectory(), "." + System.currentTimeMillis() + ".mp4");
    }

    public File createSnapshotFile() {
        return new File(outputDirectory(), "Snapshot_" + format(System.currentTimeMillis()) + ".jpg");
    }

    public File getTargetFile(long timestamp) {
        return new File(outputDirectory(), format(timestamp) + ".mp4");
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(new Date(millis));
    }
}
