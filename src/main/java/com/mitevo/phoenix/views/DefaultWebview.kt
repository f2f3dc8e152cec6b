package com.mitevo.phoenix.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentManager
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.dialogs.DialogFactory

/**
 * Shows a device's own web interface in the given role. A page that fails to load offers a retry,
 * or closes.
 */
open class DefaultWebview(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    /** The part of the device's web interface a user gets; stored by ordinal. */
    enum class Role { VIEWER, CONTROL, COLLABORATION }

    @SuppressLint("SetJavaScriptEnabled")
    fun setup(fragmentManager: FragmentManager, progressView: View, onClose: Runnable) {
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                progressView.visibility = VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                progressView.visibility = GONE
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) DialogFactory.showWebViewErrorDialog(fragmentManager, resources, { reload() }, onClose)
            }
        }
    }

    /** The device's page serves the viewer at the same address; nothing changes on this side. */
    fun configureForViewer() = Unit

    /** Every role opens the device's own address. */
    fun loadDevice(device: Device, role: Role) = loadUrl("https://${device.ipAddressAsString}")
}
