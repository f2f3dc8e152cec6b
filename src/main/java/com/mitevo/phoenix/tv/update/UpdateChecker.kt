/*
 * Checks a remote version text against a fixed version string, offers the download through a
 * snackbar, saves the APK to the app's external files directory and hands it to the system
 * installer. checkForUpdate deletes any earlier APK, runs the version check, and on a difference
 * shows a snackbar whose action calls downloadUpdate. On success, downloadUpdate calls
 * installUpdate. All work runs in the activity's lifecycleScope, and snackbars attach to
 * root_layout.
 */
package com.mitevo.phoenix.tv.update

import android.content.Intent
import android.view.View
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import app.R
import com.google.android.material.snackbar.Snackbar
import com.mitevo.phoenix.activities.StartActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.io.copyTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request

class UpdateChecker(private val activity: StartActivity) {
    /**
     * One fixed path: checkForUpdate deletes it, downloadUpdate writes it and installUpdate shares
     * it.
     */
    private val apkFile = File(activity.getExternalFilesDir(null), "doccam.apk")
    private val httpClient = OkHttpClient.Builder().build()

    private fun makeSnackbar(stringRes: Int, length: Int): Snackbar {
        val root = activity.findViewById<View>(R.id.root_layout)
        return Snackbar.make(root, activity.getString(stringRes), length)
    }

    private fun installUpdate() {
        // Let the user start the installation again from a snackbar
        showActionSnackbar { installUpdate() }

        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException.
        val packageURI = FileProvider.getUriForFile(activity, "net.mitevo.doccam", apkFile)

        activity.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setDataAndType(packageURI, "application/vnd.android.package-archive")
        )
    }

    private fun downloadUpdate() {
        activity.lifecycleScope.launch {
            val snackbar = makeSnackbar(R.string.update_downloading, Snackbar.LENGTH_INDEFINITE)
            snackbar.show()

            // Yields false on a request IOException, a non-2xx status or a failed write.
            val success = withContext(Dispatchers.IO) {
                val request = Request.Builder()
                    .url("https://downloads.mitevo.com/doccam.apk")
                    .get()
                    .build()

                val response = try {
                    httpClient.newCall(request).execute()
                } catch (e: IOException) {
                    Logger.error(e, "Downloading failed")
                    return@withContext false
                }

                // use closes the response on every branch, including the caught write failure.
                response.use {
                if (response.isSuccessful) {
                    try {
                        FileOutputStream(apkFile).use { out -> response.body?.byteStream()?.copyTo(out) }
                        true
                    } catch (e: Exception) {
                        Logger.error(e, "Downloading failed")
                        false
                    }
                } else false
                }
            }

            if (success) {
                snackbar.dismiss()
                installUpdate()
            } else {
                snackbar.dismiss()
                makeSnackbar(R.string.update_download_failed, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    private suspend fun isNewVersionAvailable(): Boolean = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("https://downloads.mitevo.com/doccam.txt")
            .get()
            .build()

        // Not caught here: an IOException, like the status exception below, reaches the catch in
        // checkForUpdate.
        val response = httpClient.newCall(request).execute()

        if(!response.isSuccessful) {
            response.close()
            throw IOException("Checking for update failed")
        }

        // string() reads the whole body and closes it.
        val version = response.body?.string()?.trim()

        val updateVersion = "1.0.3"

        Logger.info("Current version: $version, update version: $updateVersion")

        // Plain inequality, not ordering: a body of 1.0.4 gives true, 1.0.3 gives false, and a
        // null body also gives true.
        updateVersion != version
    }

    /**
     * Shared by the initial offer and the install retry, both with the same message.
     */
    private fun showActionSnackbar(action: () -> Unit) {
        makeSnackbar(R.string.update_available, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.update_action) {
                action()
            }.show()
    }

    fun checkForUpdate() {
        activity.lifecycleScope.launch {
            // Clears an APK left by an earlier run before any new download.
            withContext(Dispatchers.IO) {
                apkFile.delete()
            }

            try {
                if (isNewVersionAvailable()) {
                    showActionSnackbar { downloadUpdate() }
                }
            } catch (e: Exception) {
                makeSnackbar(R.string.update_check_failed, Snackbar.LENGTH_LONG)
                    .show()
            }
        }
    }
}
