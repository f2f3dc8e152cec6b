package com.mitevo.phoenix.services.vcast

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.resources.StringRes
import com.mitevo.phoenix.activities.VCastSettingsActivity
import com.mitevo.phoenix.devicediscovery.Device
import resources.Drawables

/**
 * The casting service's foreground notification (id 2000): its state, a tap that reopens the
 * settings screen, and pause and stop actions while the screen-capture grant is held.
 */
class VCastNotifier(private val context: Context) {
    private var grantCode = 0
    private var grantData: Intent? = null

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL, context.getString(StringRes.vcastChannelName), NotificationManager.IMPORTANCE_LOW))
        }
    }

    /** The screen-capture grant's result code; it also keys the notification's intents. */
    fun setNotificationId(code: Int) {
        grantCode = code
    }

    /** The screen-capture grant's data; without it the notification offers no actions. */
    fun setIntent(data: Intent?) {
        grantData = data
    }

    fun buildWaitNotification(device: Device) = build(device, State.WAIT)

    fun showNotification(device: Device, state: State) {
        NotificationManagerCompat.from(context).notify(ID, build(device, state).build())
    }

    private fun build(device: Device, state: State): NotificationCompat.Builder {
        val text = when (state) {
            State.WAIT -> StringRes.vcastStateWait
            State.RUNNING -> StringRes.vcastStateRunning
            State.PAUSED -> StringRes.vcastStatePaused
            State.FAILED -> StringRes.vcastStateFailed
        }
        val open = Intent(context, VCastSettingsActivity::class.java)
            .putExtras(VCastSettingsActivity.toBundle(device, VCastSettingsActivity.Action.RESTART))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(Drawables.vcastNotification)
            .setContentTitle(context.getString(StringRes.vcastNotificationTitle, device.description))
            .setContentText(context.getString(text))
            .setOngoing(state != State.FAILED)
            .setContentIntent(PendingIntent.getActivity(context, grantCode, open, FLAGS))
            .apply {
                if (grantData == null) return@apply
                if (state == State.RUNNING) addAction(0, context.getString(StringRes.vcastPause), broadcast(CaptureEventReceiver.ACTION_PAUSE))
                addAction(0, context.getString(StringRes.vcastStop), broadcast(CaptureEventReceiver.ACTION_STOP))
            }
    }

    private fun broadcast(action: String) =
        PendingIntent.getBroadcast(context, grantCode, Intent(action).setPackage(context.packageName), FLAGS)

    companion object {
        const val ID = 2000
        private const val CHANNEL = "vcastNotification"
        private const val FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    }
}
