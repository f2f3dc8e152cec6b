/*
 * A full-screen activity that shows a device's web interface in a DefaultWebview, using the role
 * and device passed in the intent extras. While resumed, a ConnectionTimer watches the device; a
 * disconnect or failed connection shows a dialog that either restarts the timer or finishes. In
 * the collaboration role, a JavaScript bridge polls the page's localStorage every second until it
 * gets an access token. When the activity finishes, a background thread uses that token to send
 * annotation cleanup commands to the device.
 */
package com.mitevo.phoenix.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import resources.Ids;
import resources.Layouts;

import com.mitevo.phoenix.commands.AnnotationAction;
import com.mitevo.phoenix.commands.AnnotationPlane;
import com.mitevo.phoenix.commands.GetAccessToken;
import com.mitevo.phoenix.commands.SetAccessToken;
import com.mitevo.phoenix.commands.SetAnnotationAction;
import com.mitevo.phoenix.devicediscovery.Device;
import com.mitevo.phoenix.dialogs.DialogFactory;
import com.mitevo.phoenix.utils.Communication;
import com.mitevo.phoenix.utils.ConnectionConfiguration;
import com.mitevo.phoenix.utils.WindowUtils;
import com.mitevo.phoenix.views.DefaultWebview;

import java.io.IOException;

import logging.Logger;

import connection.ConnectionMonitor;
import connection.ConnectionTimer;

public class ControlActivity extends BaseActivity implements ConnectionMonitor.ConnectionListener
{
	private ConnectionTimer connectionTimer;

	private DefaultWebview.Role role;

	private DefaultWebview webView;

	private Device device;

	/**
	 * The role is stored as its ordinal; onCreate indexes Role.values() with it and uses 1 when
	 * the extra is missing.
	 */
	public static Bundle createArguments(final DefaultWebview.Role role, final Device device)
	{
		final Bundle arguments = new Bundle();
		arguments.putInt("role", role.ordinal());
		arguments.putSerializable("device", device);

		return arguments;
	}

	/**
	 * Stays null until the JavaScript bridge delivers a token; onDeviceChanged acts only once it
	 * is set.
	 */
	private String accessToken = null;

	private void cleanUpAnnotation()
	{
		// The token is sent first so the two annotation commands that follow are authorized. The
		// connection is closed by try-with-resources, and any failure is only logged.
		try (final Communication communication = new Communication(new ConnectionConfiguration().device(device)))
		{
			communication.connect();

			final byte[] tokenBytes = GetAccessToken.AccessToken.getAccessTokenAsBytes(accessToken);

			final SetAccessToken accessTokenCmd = new SetAccessToken(null, tokenBytes);
			accessTokenCmd.runCommand(communication);

			final SetAnnotationAction cleanMyContent = new SetAnnotationAction(null, AnnotationPlane.ANNOTATION_PLANE, AnnotationAction.CLEAN_MY_CONTENT);
			cleanMyContent.runCommand(communication);

			final SetAnnotationAction disconnectMe = new SetAnnotationAction(null, AnnotationPlane.ANNOTATION_PLANE, AnnotationAction.DISCONNECT_ME);
			disconnectMe.runCommand(communication);
		}
		catch (final Exception e)
		{
			Logger.error(e, "Closing annotation failed");
		}
	}

	@Override
	public void onDeviceChanged(final Object object) {
		// Any object that is not a Device throws ClassCastException here.
		onDeviceChanged((Device) object);
	}

	private void onDisconnected()
	{
		// The timer is closed before the dialog so it sends no more callbacks; posting to the web
		// view moves the dialog onto the UI thread.
		connectionTimer.close();
		webView.post(() -> showDisconnectDialog());
	}

	private void startTimer()
	{
		// Closes the previous timer so that only one runs at a time.
		if (connectionTimer != null)
			connectionTimer.close();
		connectionTimer = new ConnectionTimer(this, device, this, 5000);
		connectionTimer.start();
	}

	public void onDeviceChanged(final Device device)
	{
		// If the annotation pin is disabled, quit the annotation page directly
		if (role == DefaultWebview.Role.COLLABORATION && accessToken != null && device.getShowAnnotationPin() == false) {
			webView.post(() -> finish());
		}
	}

	@Override
	public void onConnected() {}

	@Override
	public void onDisconnected(final IOException e) {
		onDisconnected();
	}

	@Override
	public void onConnectionFailed() {
		onDisconnected();
	}

	@Override
	public void finish()
	{
		// Clears the page's localStorage so the stored access token doesn't carry over to the next
		// session.
		webView.loadUrl("javascript:localStorage.clear()");

		if (role == DefaultWebview.Role.COLLABORATION)
			new Thread(ControlActivity.this::cleanUpAnnotation).start();

		super.finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowUtils.applyWindowSettings(getWindow());

		role = DefaultWebview.Role.values()[getIntent().getIntExtra("role", 1)];

		device = (Device) getIntent().getSerializableExtra("device");

		setContentView(Layouts.activityControl);

		final View viewRoot = findViewById(Ids.root);
		findViewById(Ids.closeButton).setOnClickListener(this::onCloseClicked);

		WindowUtils.setLayoutCallback(viewRoot, new WindowUtils.LayoutCallback() {
			@Override public void onLayoutChanged(){
				// Window settings are reapplied 150 ms after each layout change.
				viewRoot.postDelayed(this::reapplyWindowSettings, 150); }
			@Override public void onLayoutRestored(){ }
			private void reapplyWindowSettings() { WindowUtils.applyWindowSettings(getWindow()); }
		});

		webView = findViewById(Ids.webView);
		webView.setup(getSupportFragmentManager(), findViewById(Ids.progressBar), this::finish);

		if (role == DefaultWebview.Role.VIEWER)
			webView.configureForViewer();

		webView.loadDevice(device, role);

		webView.getSettings().setDomStorageEnabled(true);

		if (role == DefaultWebview.Role.COLLABORATION)
		{
			// The name "JSCallBack" must match the object that readTokenFromStorage's script
			// calls.
			webView.addJavascriptInterface(tokenCallback, "JSCallBack");

			scheduleTokenRead();
		}
	}

	private void onCloseClicked(final View view) {
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		connectionTimer.close();

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		startTimer();
	}

	private void showDisconnectDialog() {
		// Retrying restarts the connection timer; the other choice finishes the activity.
		DialogFactory.Companion.showDeviceNotAvailable(this, () -> startTimer(),() -> finish());
	}

	private void scheduleTokenRead() {
		webView.postDelayed(this::readTokenFromStorage, 1_000);
	}

	private void readTokenFromStorage() {
		// The item 'cynap.access' holds JSON whose value field is itself a JSON string containing
		// accessToken. If any step is missing or fails to parse, the script reports null.
		final String js =
				"javascript:(function() { " +
					"  try { " +
					"     JSCallBack.onTokenReceived(JSON.parse(JSON.parse(localStorage.getItem('cynap.access')).value).accessToken); " +
					"  } catch(err) { " +
					"     JSCallBack.onTokenReceived(null); " +
					"  }" +
					"})()";

		webView.loadUrl(js);
	}

	private final TokenCallback tokenCallback = new TokenCallback() {
		@Override
		@JavascriptInterface
		public void onTokenReceived(final String token) {
			// A null token schedules another read in one second, so polling continues until a
			// token appears; postDelayed lets this bridge callback safely schedule work on the
			// view.
			if(token == null)
				retryTokenRead(ControlActivity.this);
			else
				storeAccessToken(ControlActivity.this, token);
		}
	};

	static void storeAccessToken(final ControlActivity activity, final String token) {
		activity.accessToken = token;
	}

	static void retryTokenRead(final ControlActivity activity) {
		activity.scheduleTokenRead();
	}

	private interface TokenCallback {
		@JavascriptInterface
		void onTokenReceived(String token);
	}
}
