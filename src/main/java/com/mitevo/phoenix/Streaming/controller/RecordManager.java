/*
 * Collects timed text notes during a recording and, when the recording ends, either moves the raw
 * file to its target location or hands it, with the notes, to a transcoding service.
 * startRecording stamps the start time, which also serves as the recording flag. addNote turns
 * each note into a numbered SubRip-style subtitle entry timed relative to that start.
 * finishRecording picks the outcome, then resets the notes and the start time for the next
 * recording.
 */
package com.mitevo.phoenix.Streaming.controller;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.mitevo.phoenix.services.TranscodingIntentService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import storage.TranscodeFileHelper;

import logging.Logger;

/**
 * Used to handle the different states during recording.
 */
public class RecordManager {
  private TranscodeFileHelper fileNamer;
  private Context context;
  /**
   * Holds the formatted subtitle entries in the order they were added; finishRecording replaces it
   * with a new list once a recording ends.
   */
  private List notes = new ArrayList();
  /**
   * Zero means no recording is open; any other value is the wall-clock start set by
   * startRecording.
   */
  private long recordStartTime;

  public enum RECORD_FINISHED_STATE {
    SUCCESS,
    TRANSCODE,
    FAILED
  }

  public RecordManager(Context context, TranscodeFileHelper fileNamer) {
    this.fileNamer = fileNamer;
    this.context = context;
  }

  /**
   * Splits milliseconds into fields, e.g. 3723004 gives 1 h, 2 min, 3 s and 4 ms, formatted as
   * 01:02:03,004; hours are not capped at two digits.
   */
  private static String formatTimestamp(long startOffset) {
    long hours = startOffset / 3600000L;
    long rest = startOffset - 3600000L * hours;
    long minutes = rest / 60000L;
    rest -= 60000L * minutes;
    long seconds = rest / 1000L;
    long millis = rest - 1000L * seconds;
    return String.format(Locale.US, "%02d:%02d:%02d,%03d", hours, minutes, seconds, millis);
  }

  private boolean moveRecording(long timestamp, String raw) {
    Logger.log("Recording finished…%s", raw);

    File rec;
    if (raw != null) {
      rec = new File(raw);
      Logger.log("Exists: %s", rec.exists());
      if (rec.exists()) {
        // Returns renameTo's result, so a rename that fails makes finishRecording report FAILED.
        return rec.renameTo(fileNamer.getTargetFile(timestamp));
      }
    }
    return false;
  }

  private void startTranscoding(String raw, List noteText, long timestamp) {
    ArrayList notesCopy = new ArrayList(noteText);
    Intent transcode = new Intent(context, TranscodingIntentService.class);
    transcode.putExtras(TranscodingIntentService.extrasBundle(new File(raw), notesCopy, timestamp));
    ContextCompat.startForegroundService(context, transcode);
  }

  public void addNote(long timestamp, String text) {
    if (!isRecording()) {
      Logger.log("Note cannot be saved, no open recording...");
      return;
    }
    long startOffset = timestamp - recordStartTime;
    // Display time grows with the note length, plus a fixed two seconds
    long endOffset = text.length() / 140 * 6000 + 2000 + startOffset;
    String timeStartText = formatTimestamp(startOffset);
    String timeEndText = formatTimestamp(endOffset);
    // The entry number is the list size plus one, so numbering restarts at 1 for each recording.
    notes.add(
        String.format(
            Locale.US,
            "%d\n%s --> %s\n%s\n\n",
            notes.size() + 1,
            timeStartText,
            timeEndText,
            text));
    Logger.log("Note saved: %s->%s: %s", timeStartText, timeEndText, text);
  }

  public RECORD_FINISHED_STATE finishRecording(long timestamp, String raw) {
    RECORD_FINISHED_STATE state = RECORD_FINISHED_STATE.FAILED;
    if (raw != null) {
      // With no notes the raw file is just moved; with any notes transcoding is started and
      // TRANSCODE is returned without waiting for it. A null path always gives FAILED.
      if (notes.size() == 0) {
        if (moveRecording(timestamp, raw)) {
          state = RECORD_FINISHED_STATE.SUCCESS;
        }
      } else {
        startTranscoding(raw, notes, timestamp);
        state = RECORD_FINISHED_STATE.TRANSCODE;
      }
    }
    // The reset runs for every outcome, so isRecording is false afterwards and later notes are
    // refused until startRecording is called again.
    notes = new ArrayList();
    recordStartTime = 0;
    return state;
  }

  public boolean isRecording() {
    return recordStartTime != 0;
  }

  public void startRecording() {
    recordStartTime = System.currentTimeMillis();
  }
}
