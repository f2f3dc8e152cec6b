/*
 * Sets up process-wide services when the app starts. It installs a file logger as the Logger
 * backend and adds a crash handler that logs before passing the crash on. It also registers
 * Conscrypt as the first security provider and registers activity lifecycle callbacks built from
 * the tablet flag. The logger and the callbacks are kept in fields so other components can reach
 * them through the Application getters.
 */
package com.mitevo.phoenix;

import lifecycle.LifecycleCallbacks;

import android.app.Application;
import android.content.Context;

import com.mitevo.phoenix.devicediscovery.sources.beacon.BeaconConfig;
import com.mitevo.phoenix.utils.FileLogger;

import java.io.File;
import java.security.Security;

import resources.Bools;

import logging.Logger;

import org.conscrypt.Conscrypt;

public class PhoenixApplication extends Application {

	private FileLogger                logger;
	private LifecycleCallbacks lifecycleCallbacks;

	@Override
	public void onCreate ()
	{
		super.onCreate();

		logger = new FileLogger(new File(getExternalFilesDir(null), ".logs"), 65536,
				                       30, 3);

		// The previous default handler is captured before it is replaced, so each crash is logged
		// first and still reaches it afterwards; when none was set, handleUncaughtException only
		// logs.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> PhoenixApplication.handleUncaughtException(defaultHandler, t, e));

		BeaconConfig.showRssi = false;

		Logger.setLogger(logger);
		// Position 1 puts Conscrypt ahead of the platform providers, so it is preferred for every
		// algorithm it supports.
		Security.insertProviderAt(Conscrypt.newProvider(), 1);
		registerActivityLifecycleCallbacks(lifecycleCallbacks = new LifecycleCallbacks(getResources().getBoolean(Bools.isTablet)));
	}

	@Override
	protected void attachBaseContext (Context base)
	{
		super.attachBaseContext(base);
	}

	public LifecycleCallbacks getLifecycleCallbacks ()
	{
		return lifecycleCallbacks;
	}

	private static void handleUncaughtException (Thread.UncaughtExceptionHandler defaultHandler, Thread t, Throwable e)
	{
		Logger.error(e, "Crash occurred\u2026");

		if (defaultHandler != null) {
			defaultHandler.uncaughtException(t, e);
		}
	}

	public FileLogger getLogger ()
	{
		return logger;
	}

}
