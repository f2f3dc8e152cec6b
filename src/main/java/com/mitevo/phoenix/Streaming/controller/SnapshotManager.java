package com.mitevo.phoenix.Streaming.controller;

import android.graphics.Bitmap;

import com.mitevo.phoenix.Streaming.vlc.VlcPlayer;
import com.mitevo.phoenix.devicediscovery.DeviceCloser;

import java.io.FileOutputStream;
import java.io.IOException;

import storage.TranscodeFileHelper;

import logging.Logger;

/**
 * This class is used to handle snapshots.
 */
public class SnapshotManager {
  private TranscodeFileHelper fileProvider;

  public SnapshotManager(TranscodeFileHelper fileProvider) {
    this.fileProvider = fileProvider;
  }

  /**
   * Interface to notify callbacks on success / failure.
   */
  public interface SnapshotListener {
    /**
     * Notify snapshot saved to file.
     */
    void onSnapshotSaved();

    /**
     * Notify taking snapshot failed.
     *
     * @param error describing the error
     */
    void onSnapshotFailed(IOException error);
  }

  /**
   * Saves the bitmap as JPEG on a background thread and recycles it afterwards.
   *
   * @param listener notified about the result
   * @param bitmap to save
   */
  public void saveSnapshotAsync(final SnapshotListener listener, final Bitmap bitmap) {
    // All work and both listener callbacks run on a new thread. Callers must post UI work
    // themselves.
    final long start = System.currentTimeMillis();
    new Thread("SnapshotThread") {
      @Override
      public void run() {
        FileOutputStream fout = null;
        try {
          fout = new FileOutputStream(fileProvider.createSnapshotFile());
          // Full JPEG quality. A new snapshot file is created for every call.
          if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)) {
            throw new IOException("Bitmap compression failed");
          }
        } catch (IOException e) {
          listener.onSnapshotFailed(e);
          return;
        } finally {
          // The bitmap is recycled on success and failure alike, so callers must not use it after
          // handing it over.
          bitmap.recycle();
          DeviceCloser.closeQuietly(fout);
        }
        Logger.log("Taking snapshot took: %dms", (System.currentTimeMillis() - start));
        listener.onSnapshotSaved();
      }
    }.start();
  }

  public Bitmap captureBitmap(VlcPlayer player) {
    Bitmap bitmap = player.getBitmap();
    // Logs height before width for both the surface and the bitmap.
    Logger.log("Surface: %d/%d, bmp: %d/%d",
        player.getHeight(),
        player.getWidth(),
        bitmap.getHeight(),
        bitmap.getWidth());
    return bitmap;
  }

  public void saveSnapshot(SnapshotListener listener, VlcPlayer player) {
    // A fresh frame is taken from the player on each call, separate from any frame used as
    // annotation background.
    saveSnapshotAsync(listener, player.getBitmap());
  }
}
