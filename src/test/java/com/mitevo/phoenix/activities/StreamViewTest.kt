package com.mitevo.phoenix.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.mitevo.phoenix.AppDriver
import com.mitevo.phoenix.R
import com.mitevo.phoenix.StreamHost
import com.mitevo.phoenix.Streaming.annotation.AnnotationView
import com.mitevo.phoenix.Streaming.annotation.ColorButton
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.services.TranscodingIntentService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowLooper
import standin.DeviceStandIn

/** The stream view of a box's capture mode, against the box stand-in and the libVLC stand-in. */
@RunWith(RobolectricTestRunner::class)
class StreamViewTest {
    private val app = AppDriver()
    private val boxes = mutableListOf<DeviceStandIn>()
    private val files get() = app.app.getExternalFilesDir(null)!!

    @After
    fun tearDown() {
        app.close()
        boxes.forEach { it.close() }
    }

    private fun box(rtsp: Boolean = true, rtp: Boolean = false) =
        DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").streaming(rtsp, rtp).set(0xCC, 0x25, 1).start().also { boxes += it }

    /** The stream view with the intent the capture tile builds. */
    private fun open(rtsp: Boolean = true, rtp: Boolean = false, controlScreen: Boolean = false): ActivityController<StreamViewActivity> {
        val device = Device("127.0.0.1").apply { deviceNameSimple = "CB1"; isStreamingEnabled = true; isControlScreenEnabled = controlScreen }
        val intent = Intent(app.app, StreamViewActivity::class.java).putExtras(StreamViewActivity.createArguments(device, rtsp, rtp))
        return Robolectric.buildActivity(StreamViewActivity::class.java, intent).setup().also { app.controllers += it }
    }

    private fun <T : View> view(id: Int): T = app.activity.findViewById(id)
    private fun playing(snapshot: Int = R.id.saveSnapshotButtonPhone) = app.runUntil(10000) { view<View>(snapshot).isEnabled }
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    private fun <T : View> find(v: View, cls: Class<T>): T? = when {
        cls.isInstance(v) -> cls.cast(v)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), cls) }
        else -> null
    }

    private fun shown(text: String, v: View = app.activity.window.decorView): View? = when {
        v is TextView && v.text.toString() == text && v.isShown -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { shown(text, v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun theCaptureTileOpensTheDevicesStreamAndTheViewClosesWhenTheDeviceStopsStreaming() {
        val box = box()
        shadowOf(app.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        app.launch()
        assertTrue(app.runUntil(5000) { app.activity.findViewById<View>(R.id.deviceDiscoveryEmptyView)?.isShown == true })
        val discovery = (app.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fragmentLeft)!!
        app.activity.findViewById<View>(R.id.deviceDiscoveryEmptyView).performClick()
        app.run(300)
        val dialog = discovery.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single().requireDialog()
        dialog.findViewById<EditText>(R.id.device_input_edit_text).setText("127.0.0.1")
        dialog.findViewById<View>(R.id.view_dialog_ok).performClick()
        assertTrue(app.runUntil(15000) { app.activity.findViewById<View>(R.id.deviceConnect)?.isShown == true })
        app.activity.findViewById<View>(R.id.deviceConnect).performClick()
        assertTrue(app.runUntil(8000) { shown("Capture") != null })
        shown("Capture")!!.performClick()
        assertTrue(app.runUntil(5000) { app.activity is StreamViewActivity })

        assertTrue(playing())
        assertTrue(box.requests().contains("rtsp://127.0.0.1/stream"))
        assertFalse(view<View>(R.id.loadingView).isShown)
        box.streaming(false, false)
        assertTrue(app.runUntil(8000) { app.activity.isFinishing })
        assertEquals("The device stopped streaming", toast())
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp-port")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun onAnUprightPhoneSnapshotIsOnScreenAndSavesAJpeg() {
        box()
        open()
        assertTrue(playing())
        val snapshot = view<View>(R.id.saveSnapshotButtonPhone)
        val at = IntArray(2).also { snapshot.getLocationInWindow(it) }
        assertTrue(snapshot.width > 0 && at[0] >= 0 && at[0] + snapshot.width <= app.activity.window.decorView.width)
        val (x, y) = at[0] + snapshot.width / 2f to at[1] + snapshot.height / 2f
        drag(app.activity.window.decorView, x to y, x to y)
        assertTrue(app.runUntil(5000) { toast() == "Snapshot saved" })
        val jpeg = files.listFiles()!!.single { it.name.startsWith("Snapshot_") && it.name.endsWith(".jpg") }
        assertEquals(listOf(0xFF, 0xD8), jpeg.readBytes().take(2).map { it.toInt() and 0xFF })
    }

    private fun record(seconds: Long, note: String?) {
        val record = view<View>(R.id.recordButton)
        assertTrue(app.runUntil(5000) { record.isEnabled })
        record.performClick()
        assertTrue(app.runUntil(3000) { view<View>(R.id.menuButton).isEnabled })
        if (note != null) {
            view<View>(R.id.menuButton).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            find(dialog.window!!.decorView, EditText::class.java)!!.setText(note)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        app.run(seconds * 1000)
        record.performClick()
        assertTrue(app.runUntil(3000) { !view<View>(R.id.menuButton).isEnabled })
    }

    private fun saved() = files.listFiles()!!.filter { it.name.endsWith(".mp4") }

    @Test
    fun aRecordingWithoutNotesIsKeptAsRecorded() {
        box()
        open()
        assertTrue(playing())
        record(2, null)
        assertEquals("Recording saved", toast())
        val file = saved().single()
        assertFalse(file.name.startsWith("."))
        val bytes = file.readBytes()
        assertTrue(bytes.size > 2 * 188)
        assertEquals(0x47, bytes[188].toInt())
    }

    @Test
    fun aRecordingWithNotesGetsThemAsSubtitles() {
        box()
        open()
        assertTrue(playing())
        record(2, "Look at the left side")
        assertEquals("The recording is being saved with its notes", toast())

        // the app starts the transcoding service (AppDriver runs it as the system would)
        assertTrue(app.runUntil(2000) { TranscodingIntentService::class.java.name in app.services })
        assertTrue(app.runUntil(20000) { saved().let { it.size == 1 && !it[0].name.startsWith(".") } })
        val mp4 = String(saved().single().readBytes(), Charsets.ISO_8859_1)
        assertTrue(mp4.contains("ftyp") && mp4.contains("tx3g") && mp4.contains("Look at the left side"))
    }

    /** A picture of the code as the camera gives it (NV21: luminance, then chroma). */
    private fun frame(text: String): ByteArray {
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 480, 480)
        return ByteArray(640 * 480 * 3 / 2) { i -> if (i < 640 * 480 && (i % 640 >= 480 || !code[i % 640, i / 640])) -1 else if (i < 640 * 480) 0 else -128 }
    }

    @Test
    fun aPrivateStreamIsFoundByItsQrCode() {
        val box = box().privateStream("123")
        val stream = open()
        val views = stream.get()
        val dialogs = { views.supportFragmentManager.fragments.filterIsInstance<DialogFragment>() }
        assertTrue(app.runUntil(8000) { dialogs().isNotEmpty() })
        shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA)
        dialogs().single().requireDialog().findViewById<View>(R.id.view_dialog_ok).performClick()
        assertTrue(app.runUntil(3000) { app.activity is QRCodeScanActivity })
        stream.pause().stop()

        val scanner = app.activity
        shadowOf(StreamHost.Cam.opened).invokePreviewCallback(frame("http://127.0.0.1/other"))
        assertTrue(app.runUntil(3000) { toast() == "This QR code shows no stream" })
        assertFalse(scanner.isFinishing)
        shadowOf(StreamHost.Cam.opened).invokePreviewCallback(frame("rtsp://127.0.0.1/stream123"))
        assertTrue(app.runUntil(3000) { scanner.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        app.controllers.removeAt(app.controllers.size - 1).pause().stop().destroy()

        shadowOf(views).receiveResult(shadowOf(views).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(scanner).resultIntent)
        stream.restart().resume()
        assertTrue(playing())
        assertTrue(box.requests().contains("rtsp://127.0.0.1/stream123"))
    }

    @Test
    fun theSecondSourceAndTheFullPictureAreChosen() {
        val box = box(rtsp = false, rtp = true).set(0xCD, 0x5F, 1)
        open(rtsp = false, rtp = true, controlScreen = true)
        assertTrue(playing())
        assertTrue(box.requests().contains("/stream/stream.sdp"))
        assertFalse(view<View>(R.id.recordButton).isShown)

        view<View>(R.id.secondarySourceButton).performClick()
        assertTrue(app.runUntil(8000) { box.requests().contains("/stream/stream2.sdp") })
        assertTrue(playing())
        assertTrue(view<View>(R.id.secondarySourceButton).isActivated && !view<View>(R.id.primarySourceButton).isActivated)

        val fullscreen = view<View>(R.id.fullscreenButton)
        assertTrue(fullscreen.isShown && !fullscreen.isActivated)
        fullscreen.performClick()
        assertTrue(fullscreen.isActivated)
        fullscreen.performClick()
        assertFalse(fullscreen.isActivated)
    }

    private fun drag(v: View, vararg points: Pair<Float, Float>) {
        val t = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == points.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, x, y, 0))
            ShadowLooper.idleMainLooper()
        }
    }

    /** Opens the stream view on a tablet, waits for the picture and picks the colour at [row], [column]; gives the drawing view. */
    private fun drawingOnATablet(row: Int, column: Int): AnnotationView {
        box()
        open()
        assertTrue(playing(R.id.saveSnapshotButtonTablet))
        app.run(300)
        ((view<ViewGroup>(R.id.colorGroup).getChildAt(row) as ViewGroup).getChildAt(column) as ColorButton).findViewById<View>(R.id.swatchView).performClick()
        return view(R.id.annotationView)
    }

    private fun picture(v: View) = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun onATabletDrawingFreezesThePictureAndTheToolsWork() {
        val annotation = drawingOnATablet(1, 0)
        view<SeekBar>(R.id.thicknessBar).progress = 100
        view<SeekBar>(R.id.opacityBar).progress = 0

        drag(annotation, 100f to 100f, 200f to 100f, 210f to 100f, 400f to 100f, 400f to 100f)
        assertEquals(View.INVISIBLE, view<View>(R.id.vlcPlayer).visibility)
        assertTrue(view<View>(R.id.resumeButton).isEnabled)
        val drawn = picture(annotation).getPixel(300, 109)
        assertTrue(Color.alpha(drawn) in 30..50 && Color.red(drawn) > 200 && Color.blue(drawn) < 100)

        view<View>(R.id.paintButton).performClick()
        view<SeekBar>(R.id.rubberThicknessBar).progress = 100
        drag(annotation, 250f to 100f, 320f to 100f, 330f to 100f, 330f to 100f)
        assertEquals(0, Color.alpha(picture(annotation).getPixel(300, 100)))
        assertTrue(Color.alpha(picture(annotation).getPixel(380, 100)) > 0)

        val trash = view<View>(R.id.trashCan)
        drag(trash, 10f to 5f, 10f to 44f, 10f to 44f)
        assertEquals(0, Color.alpha(picture(annotation).getPixel(380, 100)))
        assertFalse(trash.isEnabled)

        view<View>(R.id.rubberButton).performClick()
        val ask = { choice: Int ->
            drag(annotation, 100f to 300f, 200f to 300f, 210f to 300f, 400f to 300f, 400f to 300f)
            view<View>(R.id.resumeButton).performClick()
            val dialog = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
            dialog.findViewById<TextView>(choice).also { it.performClick() }.text.toString()
        }
        assertEquals("Discard", ask(R.id.option_1))
        assertEquals(View.VISIBLE, view<View>(R.id.vlcPlayer).visibility)
        app.run(1000)
        assertFalse(files.listFiles()!!.any { it.name.startsWith("Snapshot_") })
        assertEquals("Save", ask(R.id.option_2))
        assertEquals(View.VISIBLE, view<View>(R.id.vlcPlayer).visibility)
        assertTrue(app.runUntil(5000) { files.listFiles()!!.any { it.name.startsWith("Snapshot_") } })
    }

    @Test
    fun aRecordingEndsWhenTheDeviceDisallowsCapture() {
        val box = box()
        open()
        assertTrue(playing())
        val record = view<View>(R.id.recordButton)
        assertTrue(app.runUntil(5000) { record.isEnabled })
        record.performClick()
        assertTrue(app.runUntil(3000) { record.isActivated && view<View>(R.id.menuButton).isEnabled })
        box.set(0xCC, 0x25, 0)
        assertTrue(app.runUntil(8000) { toast() == "Recording saved" })
        assertFalse(record.isEnabled || record.isActivated)
        assertEquals(1, saved().size)
    }

    @Test
    fun aRecordingCutByTheEndOfTheStreamIsKeptUnderItsStartTime() {
        val box = box()
        open()
        assertTrue(playing())
        val record = view<View>(R.id.recordButton)
        assertTrue(app.runUntil(5000) { record.isEnabled })
        val start = System.currentTimeMillis()
        record.performClick()
        assertTrue(app.runUntil(3000) { view<View>(R.id.menuButton).isEnabled })
        app.run(1500)
        box.streaming(false, false)
        assertTrue(app.runUntil(8000) { toast() == "Recording saved" })
        val named = java.text.SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", java.util.Locale.US).parse(saved().single().name.removeSuffix(".mp4"))!!.time
        assertTrue(named - start in 0..1000)
    }

    @Test
    fun aLostConnectionOffersARetryOrClosesTheView() {
        val box = box()
        open()
        assertTrue(playing())
        box.close()
        val views = app.activity as StreamViewActivity
        val dialogs = { views.supportFragmentManager.fragments.filterIsInstance<DialogFragment>() }
        assertTrue(app.runUntil(8000) { dialogs().isNotEmpty() })
        assertEquals("Retry", dialogs().single().requireDialog().findViewById<TextView>(R.id.view_dialog_ok).text.toString())
        dialogs().single().requireDialog().findViewById<View>(R.id.view_dialog_cancel).performClick()
        assertTrue(app.runUntil(3000) { views.isFinishing })
    }

    @Test
    @Config(qualifiers = "ar")
    fun notesRecordedInArabicStillBecomeSubtitles() {
        box()
        open()
        assertTrue(playing())
        record(2, "Look at the left side")
        assertTrue(app.runUntil(20000) { saved().let { it.size == 1 && !it[0].name.startsWith(".") } })
        assertTrue(String(saved().single().readBytes(), Charsets.ISO_8859_1).contains("Look at the left side"))
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anErasureSurvivesAReplayAndDoesNotCutThroughThePicture() {
        val annotation = drawingOnATablet(0, 1)
        drag(annotation, 100f to 100f, 200f to 100f, 210f to 100f, 400f to 100f, 400f to 100f)
        view<View>(R.id.paintButton).performClick()
        drag(annotation, 250f to 100f, 320f to 100f, 330f to 100f, 330f to 100f)
        annotation.setBackgroundImage(Bitmap.createBitmap(annotation.width, annotation.height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })
        assertEquals(Color.RED, picture(annotation).getPixel(260, 100))
        val t = SystemClock.uptimeMillis()
        // the finger is still down: the picture shows through where the rubber has passed
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 210f).forEach { (a, x) ->
            annotation.dispatchTouchEvent(MotionEvent.obtain(t, t + x.toLong(), a, x, 200f, 0))
        }
        assertEquals(Color.RED, picture(annotation).getPixel(150, 200))
    }
}
