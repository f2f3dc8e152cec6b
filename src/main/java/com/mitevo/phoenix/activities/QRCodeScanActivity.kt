/*
 * Scans QR codes with the camera and hands the text of the first code that passes the check for
 * the requested type back to the caller as the "qrCode" extra with RESULT_OK. The caller picks the
 * type under "extraType", which createArguments builds. The scanner's decode and error callbacks
 * are moved onto the UI thread before the text is checked or a toast is shown. Camera permission
 * is requested with code 1005; a denial leads to a dialog that either opens the app settings (code
 * 1006) or closes the screen. Preview starts in onResume only once the permission is held, and
 * stops in onPause.
 */
package com.mitevo.phoenix.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.resources.ResourceIdsGroupE
import app.resources.ResourceIdsGroupH
import app.resources.ResourceIdsGroupJ
import app.resources.StringRes
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.ScanMode
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.mitevo.phoenix.dialogs.DialogFactory
import com.mitevo.phoenix.utils.hasPermission
import com.mitevo.phoenix.utils.isConnectionId
import logging.Logger

class QRCodeScanActivity : BaseActivity() {

	enum class TYPE { RTSP_RTP, CONNECT_ID }

	private var scanType: TYPE? = null

	private lateinit var codeScanner: CodeScanner
	/**
	 * Epoch millis of the last invalid-code toast; starting at 0 lets the first invalid scan show
	 * a toast at once.
	 */
	private var lastToastMillis: Long = 0L

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(ResourceIdsGroupJ.activity_qr_code_scan)

		// Without the extra, scanType stays null and isValidScanResult accepts any code.
		scanType = intent.getSerializableExtra("extraType") as TYPE?

		if (!hasPermission(Manifest.permission.CAMERA)) {
			// Request permission
			ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1005)
		}

		val scannerView: CodeScannerView = findViewById(ResourceIdsGroupH.scanner_view)
		scannerView.setBackgroundColor(ContextCompat.getColor(this, ResourceIdsGroupE.black))

		codeScanner = CodeScanner(this, scannerView)

		val formats: MutableList<BarcodeFormat> = ArrayList()
		formats.add(BarcodeFormat.QR_CODE)
		codeScanner.setFormats(formats)
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
			codeScanner.setAutoFocusMode(AutoFocusMode.SAFE)
			codeScanner.setAutoFocusInterval(1000)
			codeScanner.setAutoFocusEnabled(true)
		}

		// In continuous mode decoding goes on after each result, so the same invalid code keeps
		// reaching the check; the toast throttle limits the repeats.
		codeScanner.setScanMode(ScanMode.CONTINUOUS)
		codeScanner.setTouchFocusEnabled(true)
		codeScanner.setFlashEnabled(false)

		findViewById<View>(ResourceIdsGroupH.select_close).setOnClickListener(this::onCloseClicked)

		codeScanner.setDecodeCallback { result -> handleScanResult(result) }

		codeScanner.setErrorCallback { e -> onScanError(e) }

		scannerView.setOnClickListener(this::restartScanning)
	}

	private fun onCloseClicked(view: View) {
		finish()
	}

	/**
	 * Posted to the UI thread because returnScanResult may show a toast and finish the activity.
	 */
	private fun handleScanResult(result: Result) {
		// Run on UI thread
		runOnUiThread {
			returnScanResult(result)
		}
	}

	/**
	 * An invalid code returns without setting a result, so the activity stays open and scanning
	 * goes on.
	 */
	private fun returnScanResult(result: Result) {
		val scanResult = result.text

		if (isValidScanResult(scanResult)) {
			val returnIntent = Intent()
			returnIntent.putExtra("qrCode", scanResult)
			setResult(RESULT_OK, returnIntent)
			finish()
		}
	}

	private fun onScanError(error: Exception) {
		// Run on UI thread
		runOnUiThread {
			showScanError(error)
		}
	}

	private fun showScanError(error: Exception) {
		// Show error message
		Toast.makeText(this, error.message, Toast.LENGTH_LONG).show()
	}

	private fun restartScanning(view: View) {
		codeScanner.startPreview()
	}

	override fun onResume() {
		super.onResume()
		if (hasPermission(Manifest.permission.CAMERA)) {
			codeScanner.startPreview()
		}
	}

	override fun onPause() {
		if (codeScanner.isPreviewActive()) {
			codeScanner.stopPreview()
		}
		super.onPause()
	}

	override fun onBackPressed() {
		codeScanner.stopPreview()
		codeScanner.releaseResources()
		super.onBackPressed()
	}

	override fun onDestroy() {
		codeScanner.releaseResources()
		super.onDestroy()
	}

	/**
	 * A denial posts the dialog to the main looper, so it is shown after this callback has
	 * returned.
	 */
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		when (requestCode) {
			1005 -> {
				// Check if camera permission is enabled
				if (hasPermission(Manifest.permission.CAMERA)) {
					return
				}

				Handler(Looper.getMainLooper()).post(this::retryPermissionRequest)
			}

			else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		}
	}

	/**
	 * Coming back from the app settings, the permission is asked for again under 1005 if it is
	 * still missing; a second denial reopens the dialog.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		when (requestCode) {
			1006 -> {
				if (!hasPermission(Manifest.permission.CAMERA)) {
					ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1005)
				}

				return
			}

			else -> super.onActivityResult(requestCode, resultCode, data)
		}
	}

	private fun retryPermissionRequest() {
		showPermissionDialog()
	}

	private fun showPermissionDialog() {
		DialogFactory.showPermissionDeniedDialog(supportFragmentManager, this, this::openAppSettings, this::closeOnPermissionDenied)
	}

	private fun openAppSettings() {
		val myAppSettings = Intent(
			Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:net.mitevo.doccam")
		)
		startActivityForResult(myAppSettings, 1006)
	}

	private fun closeOnPermissionDenied() {
		finish()
	}

	private fun isValidScanResult(scanResult: String): Boolean = when (scanType) {
		TYPE.RTSP_RTP -> {
			if (!scanResult.matches(rtspPattern) && !scanResult.matches(httpPattern)) {
				Logger.log("Invalid rtsp/rtp qr code…")
				val tolerance = 3000 // 3 Sec

				if (System.currentTimeMillis() - lastToastMillis > tolerance) {
					lastToastMillis = System.currentTimeMillis()
					Toast.makeText(this, StringRes.invalid_qr_code, Toast.LENGTH_SHORT).show()
				}

				false
			} else {
				true
			}
		}

		TYPE.CONNECT_ID -> {
			if (!scanResult.isConnectionId()) {
				Logger.log("Invalid connect id qr code…")
				val tolerance = 3000 // 3 Sec

				if (System.currentTimeMillis() - lastToastMillis > tolerance) {
					lastToastMillis = System.currentTimeMillis()
					Toast.makeText(this, StringRes.invalid_qr_code, Toast.LENGTH_SHORT).show()
				}

				false
			} else {
				true
			}
		}

		else -> {
			// Should not happen
			true
		}
	}

	companion object {
		fun createArguments(type: TYPE): Bundle = Bundle().apply {
			putSerializable("extraType", type)
		}

		/**
		 * The HTTP form needs "/stream/stream" in the path and must end in ".sdp".
		 */
		private val rtspPattern = Regex("rtsp://.*?/stream.*?")
		private val httpPattern = Regex("http[s]?://.*?/stream/stream.*?\\.sdp")
	}
}
