package com.mitevo.phoenix.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import logging.Logger;

/**
 * The app's log sink: lines go to logcat and to "log.txt" in {@code dir}. When that file passes
 * {@code maxFileBytes} it is rotated to log.1.txt ... log.(maxFiles-1).txt; files older than
 * {@code maxAgeDays} are deleted at start.
 */
public class FileLogger implements Logger.Sink {
	private final File dir;
	private final int maxFileBytes;
	private final int maxFiles;
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT);

	public FileLogger(File dir, int maxFileBytes, int maxAgeDays, int maxFiles) {
		this.dir = dir;
		this.maxFileBytes = maxFileBytes;
		this.maxFiles = Math.max(1, maxFiles);
		dir.mkdirs();
		File[] old = dir.listFiles();
		long limit = System.currentTimeMillis() - maxAgeDays * 86_400_000L;
		if (old != null) {
			for (File f : old) {
				if (f.lastModified() < limit) f.delete();
			}
		}
	}

	public File getCurrentFile() {
		return new File(dir, "log.txt");
	}

	@Override
	public synchronized void write(String level, String message, Throwable throwable) {
		Log.println(level.equals("E") ? Log.ERROR : level.equals("W") ? Log.WARN : level.equals("I") ? Log.INFO : Log.DEBUG,
				"Phoenix", message + (throwable != null ? "\n" + Log.getStackTraceString(throwable) : ""));
		File file = getCurrentFile();
		if (file.length() > maxFileBytes) rotate();
		try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
			out.println(timeFormat.format(new Date()) + " " + level + " [" + Thread.currentThread().getName() + "] " + message);
			if (throwable != null) throwable.printStackTrace(out);
		} catch (IOException ignored) {
			// logging must never fail the caller
		}
	}

	private void rotate() {
		new File(dir, "log." + (maxFiles - 1) + ".txt").delete();
		for (int i = maxFiles - 2; i >= 1; i--) {
			new File(dir, "log." + i + ".txt").renameTo(new File(dir, "log." + (i + 1) + ".txt"));
		}
		if (maxFiles > 1) getCurrentFile().renameTo(new File(dir, "log.1.txt"));
		else getCurrentFile().delete();
	}
}
