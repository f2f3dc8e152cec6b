package com.mitevo.phoenix.activities

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.resources.StringRes
import com.mitevo.phoenix.Streaming.controller.StreamController
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.dialogs.DialogFactory

/**
 * The device's video stream (capture mode); the screen itself is StreamController's.
 */
class StreamViewActivity : BaseActivity() {
    private val controller = StreamController()
    private var noteDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val device = (intent.getSerializableExtra("device") as Device).apply {
            isRtspStreamingEnabled = intent.getBooleanExtra("isRtspStreamingEnabled", false)
            isRtpStreamingEnabled = intent.getBooleanExtra("isRtpStreamingEnabled", false)
        }
        setContentView(controller.layoutId)
        controller.initialize(this, device, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        controller.startStream()
    }

    override fun onStop() {
        controller.releaseResources()
        super.onStop()
    }

    override fun onDestroy() {
        controller.pausePlayer()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        controller.saveState(outState)
    }

    override fun onBackPressed() = controller.confirmExit()

    /** The menu of a running recording: a note, timed from when the menu opened. */
    fun openMenu() {
        val millis = System.currentTimeMillis()
        val text = EditText(this)
        noteDialog = AlertDialog.Builder(this).setTitle(StringRes.recordingNote).setView(text)
            .setPositiveButton(StringRes.common__actions__save) { _, _ -> controller.addNoteToRecording(millis, text.text.toString()) }
            .setNegativeButton(StringRes.common__actions__cancel, null)
            .show()
    }

    fun onRecordingFinished() {
        noteDialog?.dismiss()
    }

    fun showInfo() {
        DialogFactory.showMessageDialog(supportFragmentManager, resources, StringRes.streamViewInfo)
    }

    /** Finds the stream by the QR code the device shows. */
    fun showOptions() {
        val scan = Intent(this, QRCodeScanActivity::class.java)
        startActivityForResult(scan.putExtras(QRCodeScanActivity.createArguments(QRCodeScanActivity.TYPE.RTSP_RTP)), 1007)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1007 && resultCode == RESULT_OK) {
            controller.onQrCodeScanned(data?.getStringExtra("qrCode"))
        }
    }

    companion object {
        fun createArguments(device: Device, isRtspStreamingEnabled: Boolean, isRtpStreamingEnabled: Boolean) = Bundle().apply {
            putSerializable("device", device)
            putBoolean("isRtspStreamingEnabled", isRtspStreamingEnabled)
            putBoolean("isRtpStreamingEnabled", isRtpStreamingEnabled)
        }
    }
}
