package com.mitevo.phoenix.services

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Notification
import android.app.NotificationManager
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.mitevo.phoenix.AppDriver
import com.mitevo.phoenix.R
import com.mitevo.phoenix.fragments.FilesFragment
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * Saving files from the file list to the public Downloads folder. The host has no media provider,
 * so the app runs as below Android Q, where the copy goes to Downloads/MiteVo.
 */
@RunWith(RobolectricTestRunner::class)
class FileExportTest {
    private val app = AppDriver()

    @After
    fun tearDown() {
        app.close()
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
    }

    /** Taps a row's save button and runs the service with the intent that the file list started. */
    private fun save(title: String) {
        val list = app.activity.findViewById<RecyclerView>(R.id.item_list)
        list.children.first { it.findViewById<TextView>(R.id.file_item_title).text == title }
            .findViewById<View>(R.id.file_item_download).performClick()
        Robolectric.buildIntentService(FileIntentService::class.java, shadowOf(app.app).nextStartedService).create().handleIntent()
        app.run(100)
    }

    @Test
    fun savedFolderIsCopiedToDownloadsAndAFileThatCannotBeWrittenFails() {
        val files = app.app.getExternalFilesDir(null)!!
        File(files, "Snapshot_001.png").writeBytes(ByteArray(3000) { it.toByte() })
        File(files, "rec").mkdirs()
        File(files, "rec/clip.mp4").writeBytes(ByteArray(30000) { (it * 7).toByte() })
        File(files, "rec/.hidden").writeText("not listed, not copied")
        app.controllers += Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        (app.activity as AppCompatActivity).supportFragmentManager.beginTransaction()
            .add(android.R.id.content, FilesFragment.newInstance(true)).commitNow()
        assertTrue(app.runUntil(5000) { app.screen().contains("001_screenshot") })
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        shadowOf(app.app).grantPermissions(WRITE_EXTERNAL_STORAGE)

        save("rec")
        assertTrue(app.screen(), app.screen().contains("Files saved to Downloads"))
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MiteVo")
        assertArrayEquals(File(files, "rec/clip.mp4").readBytes(), File(saved, "rec/clip.mp4").readBytes())
        assertFalse(File(saved, "rec/.hidden").exists())
        val notification = shadowOf(app.app.getSystemService(NotificationManager::class.java)).getNotification(1001)
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS))

        // a folder stands where the picture's copy would go
        File(saved, "Snapshot_001.png").mkdirs()
        app.run(1600)
        save("001_screenshot")
        assertTrue(app.screen(), app.screen().contains("Saving the files failed"))
    }
}
