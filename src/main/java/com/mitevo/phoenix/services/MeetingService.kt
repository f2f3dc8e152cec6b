/*
 * Keeps a foreground service alive while one or more meeting devices are watched, holding one
 * Poller per device serial number in the connections map. The companion builds START or STOP
 * intents carrying a MeetingConfiguration and an ACTION, and onStartCommand routes them to attach
 * or detach. Each poller reports through a ConnectionListener, which turns results into STATUS
 * values for updateStatus; that method redraws the device's notification, schedules a delayed
 * reconnect thread on DELAY_RECONNECTING, and detaches devices whose meeting closed or was lost. A
 * Wi-Fi network callback wakes sleeping reconnect threads when a network appears and interrupts
 * pollers when one is lost. Wake and Wi-Fi locks are held from onCreate to onDestroy, and the
 * service stops itself once no connection is left.
 */
package com.mitevo.phoenix.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.mitevo.phoenix.commands.ConferenceInfo
import com.mitevo.phoenix.commands.GetAccessToken
import com.mitevo.phoenix.commands.GetConferenceStatus
import com.mitevo.phoenix.commands.ReadBrowserCookiesCommand
import com.mitevo.phoenix.commands.SetAccessToken
import com.mitevo.phoenix.meeting.MeetingConfiguration
import com.mitevo.phoenix.meeting.MeetingLauncher
import com.mitevo.phoenix.meeting.provider.Provider
import com.mitevo.phoenix.meeting.provider.model.OAuthCredentials
import com.mitevo.phoenix.utils.AppPreferences
import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.ObjectStorage
import com.mitevo.phoenix.utils.cookies.CynapCookies
import com.mitevo.phoenix.utils.runCommandSafely
import com.mitevo.phoenix.viewmodels.LaunchType
import java.io.IOException
import java.util.HashMap
import java.util.LinkedList
import kotlin.concurrent.thread
import kotlin.math.max
import logging.Logger
import connection.ConnectionMonitor
import polling.Poller
import res.R
import timing.readStartTime

class MeetingService : Service() {

    /**
     * Turns one device's poller callbacks into updateStatus calls for the configuration it was
     * built with; it always passes a null thread, so these calls never remove anything from
     * delayedReconnects.
     */
    class ConnectionListener(
        private val configuration: MeetingConfiguration,
        private val service: MeetingService,
    ) : ConnectionMonitor.ConnectionListener<ConferenceInfo> {
        /**
         * A failed connection and a disconnect both lead to DELAY_RECONNECTING, which makes
         * updateStatus start a reconnect thread that waits about ten seconds.
         */
        override fun onConnectionFailed() {
            Logger.info("[MeetingService] Connection failed: [%s]", configuration.device.serialNumber)
            service.updateStatus(configuration, STATUS.DELAY_RECONNECTING, null)
        }

        /**
         * Checks in order: no conference running gives MEETING_CLOSED, a running conference that
         * is not ours gives MEETING_LOST, otherwise RUNNING; both closing states make updateStatus
         * detach the device.
         */
        override fun onDeviceChanged(result: ConferenceInfo) {
            if (!result.isConferenceRunning(service.baseContext)) {
                service.updateStatus(configuration, STATUS.MEETING_CLOSED, null)
            } else {
                if ((result.isMyConference(service.baseContext)).not()) {
                    service.updateStatus(configuration, STATUS.MEETING_LOST, null)
                } else {
                    service.updateStatus(configuration, STATUS.RUNNING, null)
                }
            }
            Logger.info("[MeetingService] Status update: [%s]", configuration.device.serialNumber)
        }

        override fun onDisconnected(exc: IOException?) {
            Logger.info("[MeetingService] Disconnected: [%s]", configuration.device.serialNumber)
            service.updateStatus(configuration, STATUS.DELAY_RECONNECTING, null)
        }

        override fun onConnected() {}
    }

    /**
     * Per-device record. poller is mutable because reconnect swaps in a new one; notificationId is
     * also the request code of this device's PendingIntents, keeping each device's intents
     * distinct; createdAt is the notification's shown time and what the binder returns; status
     * stays null until the first updateStatus.
     */
    class DeviceConnection(
        var poller: Poller,
        val configuration: MeetingConfiguration,
        val notificationId: Int = 0,
        val createdAt: Long = System.currentTimeMillis(),
        var status: STATUS? = null
    )

    /**
     * Lets bound clients read when a serial's connection was created, returning 0 when that serial
     * is not attached.
     */
    inner class MeetingBinder : Binder() {
        fun getCreatedAtBySerial(serial: String): Long {
            val connection = connections[serial]
            return connection?.createdAt ?: 0L
        }
    }

    /**
     * Registered only for Wi-Fi networks. A new network cuts short the wait of pending reconnect
     * threads, and a lost network interrupts every current poller.
     */
    inner class MeetingNetworkCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            Logger.info("[MeetingService] Available: %s", network)
            interruptDelayedReconnects()
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            Logger.info("[MeetingService] Lost: %s", network)
            interruptConnections()
        }
    }

    companion object {
        /**
         * Process-wide flag, set by onCreate and by every sendAction that gets past the STOP
         * check, cleared in onDestroy; sendAction reads it to drop STOP requests when no service
         * exists.
         */
        private var running = false
        private val iconColor = R.color.white

        fun createIntent(
            device: MeetingConfiguration,
            action: ACTION,
            context: Context
        ): Intent {
            return Intent(context, MeetingService::class.java).apply {
                putExtra("extraDevice", device)
                putExtra("extraAction", action)
            }
        }

        /**
         * Decodes the resource and draws it centered on a square bitmap whose side is the larger
         * dimension, with SRC_IN so every drawn pixel takes color while keeping its alpha.
         * Example: a 40x24 source gives a 40x40 result drawn at (0, 8).
         */
        fun createTintedIcon(resources: Resources, resId: Int, color: Int): Bitmap {
            val srcBitmap = BitmapFactory.decodeResource(resources, resId)
            val destBitmap =
                Bitmap.createBitmap(
                    max(srcBitmap.width, srcBitmap.height),
                    max(srcBitmap.width, srcBitmap.height),
                    srcBitmap.config
                )

            val paint = Paint()
            paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)

            // Draw the source centered on a square bitmap
            val canvas = Canvas(destBitmap)
            canvas.drawBitmap(
                srcBitmap,
                (destBitmap.width - srcBitmap.width) / 2f,
                (destBitmap.height - srcBitmap.height) / 2f,
                paint
            )
            // The decoded source is recycled here, so only the returned bitmap may be used
            // afterwards.
            srcBitmap.recycle()
            return destBitmap
        }

        fun isRunning(): Boolean = running

        fun setRunning(running: Boolean) {
            this.running = running
        }

        fun start(device: MeetingConfiguration, context: Context) {
            sendAction(device, ACTION.START, context)
        }

        /**
         * A STOP is ignored when the flag says no service runs; otherwise the flag is set at once,
         * before the service's own onCreate sets it, and the service is started in the foreground,
         * which onCreate satisfies by calling startForeground.
         */
        fun sendAction(device: MeetingConfiguration, action: ACTION, context: Context) {
            if ((action == ACTION.STOP) && !isRunning()) {
                Logger.info("[MeetingService] Won't stop service, already stopped…")
                return
            }
            val intent = createIntent(device, action, context)
                .also { setRunning(true) }

            ContextCompat.startForegroundService(context, intent)
        }

        fun stop(device: MeetingConfiguration, context: Context) {
            sendAction(device, ACTION.STOP, context)
        }
    }

    enum class STATUS {
        RUNNING, DELAY_RECONNECTING, RECONNECTING, MEETING_LOST, MEETING_CLOSED
    }

    private val binder: MeetingBinder = MeetingBinder()

    private var connections: MutableMap<String /* serial number */, DeviceConnection> = HashMap()

    private var notificationManager: NotificationManager? = null
    /**
     * Next notification ID to hand out: onCreate takes 1003 for the foreground notification and
     * each attach takes the next, so IDs stay unique within one service instance.
     */
    private var notificationId = 1003

    private var wifiLock: WifiManager.WifiLock? = null
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Assigned in onCreate and not read anywhere else in this class.
     */
    private var serviceStartTime: Long? = 0L

    private val networkCallback = MeetingNetworkCallback()

    /**
     * Threads sleeping before a reconnect; updateStatus adds them, and each is removed when its
     * own reconnect call reaches updateStatus with itself as current.
     */
    private val delayedReconnects = LinkedList<Thread>()

    /**
     * The partial wake lock keeps the CPU running with the screen off and the high-performance
     * Wi-Fi lock keeps the radio active; if either step throws, both are released and the service
     * carries on without locks.
     */
    private fun acquireLocks() {
        try {
            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "vsolution:meetingPower")
            wakeLock?.acquire()

            val wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "vsolution:meetingWifi")
            wifiLock?.acquire()

            Logger.info("[MeetingService] Locks acquired successfully...")
        } catch (e: Exception) {
            Logger.error(e, "[MeetingService] Failed to acquire locks...")
            releaseLocks()
        }
    }

    /**
     * A serial that is already present is ignored, so repeated START intents never create a second
     * poller. The new poller is already polling when stored, and setting RUNNING posts the
     * device's first notification.
     */
    @Synchronized
    private fun attach(meetingConfiguration: MeetingConfiguration) {
        if (connections.containsKey(meetingConfiguration.device.serialNumber)) {
            Logger.info("[MeetingService] Not attaching, already attached...")
            return
        }

        Logger.info(
            "[MeetingService] Attaching meetingConfiguration: [%s]",
            meetingConfiguration.device.serialNumber
        )

        val poller = createPoller(meetingConfiguration)

        connections[meetingConfiguration.device.serialNumber] =
            DeviceConnection(poller, meetingConfiguration, notificationId++)

        updateStatus(meetingConfiguration, STATUS.RUNNING, null)
    }

    /**
     * Builds the device notification from the connection's current status. Reconnecting states
     * stay ongoing with an abort action that sends a STOP intent back to this service;
     * MEETING_LOST and MEETING_CLOSED are not ongoing, so the user can dismiss them; RUNNING or
     * null shows the ongoing meeting text.
     */
    private fun buildNotification(connection: DeviceConnection): Notification {
        val notification =
            NotificationCompat.Builder(this, "meetingNotification1")
                .setContentTitle(connection.configuration.device.description)
                .setSmallIcon(R.drawable.ic_stat)

        val icon = createTintedIcon(
            resources,
            connection.configuration.device.drawableRes,
            ContextCompat.getColor(this, iconColor)
        )

        notification.setLargeIcon(icon)
            .setAutoCancel(false)
            .setOnlyAlertOnce(false)
            .setWhen(connection.createdAt)

        // Uses the same group key as the foreground summary notification so device notifications
        // bundle under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notification.setGroup("meeting_group")
        }

        when (connection.status) {
            STATUS.DELAY_RECONNECTING,
            STATUS.RECONNECTING -> {
                // The abort PendingIntent uses the device's notificationId as request code, so
                // each device gets its own STOP intent, and FLAG_UPDATE_CURRENT refreshes its
                // extras when reused.
                notification
                    .setContentText(getString(R.string.meeting_notification_reconnecting))
                    .setOngoing(true)
                    .setShowWhen(true)
                    .setContentIntent(createContentIntent(connection))
                    .addAction(
                        android.R.drawable.ic_notification_clear_all,
                        getString(R.string.abort),
                        PendingIntent.getService(
                            this,
                            connection.notificationId,
                            createIntent(connection.configuration, ACTION.STOP, this),
                            getPendingFlags() or PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    )
            }

            STATUS.MEETING_LOST -> {
                notification
                    .setOngoing(false)
                    .setShowWhen(false)
                    .setContentText(getString(R.string.meeting_notification_meetinglost))
            }

            STATUS.MEETING_CLOSED -> {
                notification
                    .setOngoing(false)
                    .setShowWhen(false)
                    .setContentText(getString(R.string.meeting_notification_meetingclosed))
            }

            else -> {
                notification
                    .setContentText(getString(R.string.meeting_ongoing))
                    .setOngoing(true)
                    .setShowWhen(true)
                    .setContentIntent(createContentIntent(connection))
            }
        }

        return notification.build()
    }

    /**
     * Summary notification shown through startForeground; marked as group summary so the
     * per-device notifications collapse under it.
     */
    private fun buildForegroundNotification(): Notification {
        val notification =
            NotificationCompat.Builder(this, "meetingNotification1")
                .setContentText(getString(R.string.meeting_ongoing))
                .setSmallIcon(R.drawable.ic_stat)
                .setAutoCancel(false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notification
                .setGroupSummary(true)
                .setGroup("meeting_group")
        }

        return notification.build()
    }

    /**
     * Builds a Poller for the device with a fresh ConnectionListener and starts it before
     * returning, so callers always receive a running poller.
     */
    private fun createPoller(meetingConfiguration: MeetingConfiguration): Poller {
        return object : Poller(
            this,
            meetingConfiguration.device,
            ConnectionListener(meetingConfiguration, this),
            10000
        ) {
            /** Logs in with the token that the meeting screen's login stored under the serial, as the screen did. */
            override fun initCommunication(communication: Communication) {
                // When nothing is stored under this serial, no SetAccessToken command is sent and
                // communication proceeds without a token.
                val serial = meetingConfiguration.device.serialNumber
                ObjectStorage.load(this@MeetingService, GetAccessToken.AccessToken::class.java, serial)
                    ?.let { SetAccessToken(null, it, "MeetingService", serial).runCommand(communication) }
            }

            /**
             * The window is measured from the configuration's createdAt, not the connection's:
             * created 45 seconds ago means cookies are read on this poll, 61 seconds means they
             * are skipped. The base poll's result is returned unchanged either way.
             */
            override fun pollRegulary(communication: Communication): ConferenceInfo {
                // Cookies are only synced during the first minute of the meeting
                if (System.currentTimeMillis() - meetingConfiguration.createdAt < 60_000) {
                    val success =
                        readAndSaveCookie(meetingConfiguration, communication)
                    Logger.info(
                        "[MeetingService] Cookies handled: [%s] -> [%s]",
                        meetingConfiguration.device.serialNumber,
                        success
                    )
                }
                return super.pollRegulary(communication)
            }
        }.also { it.start() }
    }

    /**
     * Removes the connection, closes its poller and cancels its notification, then stops the
     * service if nothing is left; an unknown serial only logs and does not check for idleness.
     */
    @Synchronized
    private fun detach(configuration: MeetingConfiguration) {
        if (!connections.containsKey(configuration.device.serialNumber)) {
            Logger.info(
                "[MeetingService] Not detaching, already detached: [%s]",
                configuration.device.serialNumber
            )
            return
        }

        Logger.info(
            "[MeetingService] Detaching meetingConfiguration: [%s]",
            configuration.device.serialNumber
        )

        connections.remove(configuration.device.serialNumber)?.run {
            poller.close()
            notificationManager?.cancel(notificationId)
        }

        stopIfIdle()
    }

    /**
     * The ID must match the one used by both notification builders. High importance but with no
     * sound, and hidden on the lock screen.
     */
    private fun createNotificationChannel() {
        val channel =
            NotificationChannel(
                "meetingNotification1",
                getString(R.string.meeting_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                setSound(null, null)
                description = getString(R.string.meeting_channel_description)
                lockscreenVisibility = Notification.VISIBILITY_SECRET
            }

        notificationManager?.createNotificationChannel(channel)
    }

    /**
     * Interrupting a sleeping reconnect thread ends its sleep early; updateStatus's thread
     * swallows the InterruptedException and reconnects at once. The list is not cleared here,
     * since each thread removes itself through updateStatus.
     */
    @Synchronized
    private fun interruptDelayedReconnects() {
        Logger.info("[MeetingService] Waking up delayed reconnects...")
        delayedReconnects.forEach {
            try {
                it.interrupt()
            } catch (e: Exception) {
                // Ignore
            }
        }
    }

    /**
     * Interrupts the poller of every attached connection; exceptions from interrupt are dropped so
     * one poller cannot stop the rest.
     */
    @Synchronized
    private fun interruptConnections() {
        Logger.info("[MeetingService] Waking up connections...")
        connections.values.forEach {
            try {
                it.poller.interrupt()
            } catch (e: Exception) {
                // Ignore
            }
        }
    }

    /**
     * Opens the meeting through MeetingLauncher when the notification is tapped; the intent is
     * immutable on Android M and later, and the notificationId request code keeps each device's
     * intent separate.
     */
    private fun createContentIntent(connection: DeviceConnection): PendingIntent {
        val intent = MeetingLauncher.createIntent(this, connection.configuration)
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else { PendingIntent.FLAG_UPDATE_CURRENT }
        return PendingIntent.getActivity(this, connection.notificationId, intent, flags)
    }

    /**
     * Only Zoom and Teams launch types map to an OAuth flavor; any other type returns false
     * without talking to the device. Otherwise it asks for the conference status to learn the
     * window number, reads that window's browser cookies and parses them as CynapCookies JSON.
     * Returns true whenever cookie JSON was read and parsed, changed or not; false for no
     * provider, no status, no cookie JSON or any exception.
     */
    private fun readAndSaveCookie(
        meetingConfiguration: MeetingConfiguration,
        communication: Communication
    ) : Boolean {
        val provider = when (meetingConfiguration.launchType) {
            LaunchType.ZOOM_MEETING,
            LaunchType.ZOOM_MY_MEETING -> Provider.ZOOM.oAuthFlavor

            LaunchType.TEAMS_MEETING,
            LaunchType.LEGACY_TEAMS_MEETING,
            LaunchType.TEAMS_MY_MEETING -> Provider.TEAMS.oAuthFlavor

            else -> null
        } ?: return false

        try {
            val status = communication.runCommandSafely(
                GetConferenceStatus.create(meetingConfiguration.device)
            ) ?: return false

            val cookiesCommand =
                ReadBrowserCookiesCommand(status.windowNumber)
            val cookies = communication.runCommandSafely(cookiesCommand)
            val cookieJson = cookies?.cookies
            if (cookieJson != null) {
                val parsedCookies = Gson().fromJson(cookieJson, CynapCookies::class.java).cookies
                // The lambda yields true only when stored auth exists and its cookies differ from
                // the parsed ones; without stored auth nothing is written.
                OAuthCredentials.update(baseContext, provider) { credentials ->
                    credentials.auth?.let { auth ->
                        if (parsedCookies == credentials.auth?.cookies) {
                            Logger.info(
                                "[MeetingService] Cookies don't differ: [%s]",
                                meetingConfiguration.device.serialNumber
                            )
                        } else {
                            Logger.info(
                                "[MeetingService] Cookies saved differ: [%s]",
                                meetingConfiguration.device.serialNumber
                            )
                            // Keeps the existing cookieLease and stamps the current time with the
                            // new cookies.
                            auth.setCookies(
                                auth.cookieLease,
                                System.currentTimeMillis(),
                                parsedCookies
                            )
                            return@update true
                        }
                    }
                    false
                }
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Runs on a delayed reconnect thread. Passing the current thread removes it from
     * delayedReconnects, and the poller is replaced only if the serial is still attached after the
     * wait; otherwise nothing happens.
     */
    @Synchronized
    private fun reconnect(meetingConfiguration: MeetingConfiguration) {
        connections[meetingConfiguration.device.serialNumber]?.let {
            Logger.info(
                "[MeetingService] Trying to reconnect: [%s]",
                meetingConfiguration.device.serialNumber
            )
            updateStatus(meetingConfiguration, STATUS.RECONNECTING, Thread.currentThread())
            it.poller = createPoller(meetingConfiguration)
        }
    }

    /**
     * The same networkCallback instance is unregistered in onDestroy.
     */
    private fun registerNetworkCallback2() {
        val networkRequest: NetworkRequest = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
    }

    /**
     * Each lock is released in its own try so a failure on one does not skip the other; nulling
     * the fields makes a second call do nothing.
     */
    private fun releaseLocks() {
        try {
            wakeLock?.release()
            wakeLock = null
            Logger.info("[MeetingService] Powerlock released...")
        } catch (e: Exception) {
            Logger.error(e, "[MeetingService] Powerlock failed to release...")
        }

        try {
            wifiLock?.release()
            wifiLock = null
            Logger.info("[MeetingService] Wifilock released...")
        } catch (e: Exception) {
            Logger.error(e, "[MeetingService] Wifilock failed to release...")
        }
    }

    /**
     * Called after detaching and on invalid commands; stopSelf leads to onDestroy, which releases
     * the locks.
     */
    private fun stopIfIdle() {
        if (connections.isEmpty()) {
            Logger.info("[MeetingService] No meeting connections left, stopping service")
            stopSelf()
        }
    }

    private fun unregisterNetworkCallback2() {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    /**
     * Central status change. The calling reconnect thread is dropped from the list even when the
     * status is unchanged; an unchanged status or an unknown serial does nothing more.
     * DELAY_RECONNECTING starts a thread that sleeps 10 seconds, or until interrupted, and then
     * calls reconnect. Moving among the two reconnect states keeps the existing notification:
     * DELAY_RECONNECTING to RECONNECTING to DELAY_RECONNECTING redraws nothing.
     */
    @Synchronized
    internal fun updateStatus(
        meetingConfiguration: MeetingConfiguration,
        status: STATUS?,
        current: Thread?
    ) {
        current?.let {
            delayedReconnects.remove(it)
        }

        connections[meetingConfiguration.device.serialNumber]?.let {
            if (it.status != status) {
                Logger.info(
                    "[MeetingService] Status change: [%s] %s -> %s",
                    meetingConfiguration.device.serialNumber,
                    it.status,
                    status
                )

                if (status == STATUS.DELAY_RECONNECTING) {
                    // The sleep runs outside this method's lock; only reconnect takes it again
                    // afterwards.
                    delayedReconnects.add(thread(start = true) {
                        try {
                            Thread.sleep(10000L)
                        } catch (e: InterruptedException) {
                            // Ignore
                        }
                        reconnect(meetingConfiguration)
                    })
                }

                // Moving between reconnect states does not refresh the notification
                val skipNotificationUpdate =
                    ((it.status == STATUS.DELAY_RECONNECTING) || (it.status == STATUS.RECONNECTING))
                        .and((status == STATUS.DELAY_RECONNECTING) || (status == STATUS.RECONNECTING))
                // Must come after the skip check, which reads the old status.
                it.status = status

                // Detaching cancels the notification and removes the device from saved
                // preferences; the notify below still holds the DeviceConnection, so it then posts
                // a final dismissible notification for the closed or lost meeting.
                if ((it.status == STATUS.MEETING_CLOSED) || (it.status == STATUS.MEETING_LOST)) {
                    AppPreferences.getInstance(this).removeDevice(meetingConfiguration.device)
                    detach(meetingConfiguration)
                }

                if (!skipNotificationUpdate) {
                    notificationManager?.notify(it.notificationId, buildNotification(it))
                }
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    /**
     * The notification manager is fetched before the channel is created, because channel creation
     * goes through it and would otherwise be skipped; startForeground then takes the first
     * notification ID.
     */
    override fun onCreate() {
        super.onCreate()
        setRunning(true)
        Logger.info("[MeetingService] Meeting service created...")

        acquireLocks()
        registerNetworkCallback2()

        serviceStartTime = readStartTime()
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }

        startForeground(notificationId++, buildForegroundNotification())
    }

    /**
     * Clears the running flag so a later STOP is ignored, unregisters the Wi-Fi callback and
     * releases both locks.
     */
    override fun onDestroy() {
        super.onDestroy()

        setRunning(false)
        unregisterNetworkCallback2()
        releaseLocks()

        Logger.info("[MeetingService] Meeting service stopped")
    }

    /**
     * Both extras must be present with the right types; any other intent, including a null one,
     * only logs and stops the service if it is idle. For STOP, detach already stops an idle
     * service when it removed something, and the extra check covers a serial that was never
     * attached.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val success = (
            (intent != null) and
                (intent?.getSerializableExtra("extraDevice") is MeetingConfiguration) and
                (intent?.getSerializableExtra("extraAction") is ACTION)
            )
        if (success) {
            val device = (
                intent?.getSerializableExtra("extraDevice") as MeetingConfiguration
                )
            val action = (intent?.getSerializableExtra("extraAction") as ACTION)

            when (action) {
                ACTION.START -> {
                    attach(device)
                }
                ACTION.STOP -> {
                    detach(device)
                    stopIfIdle()
                }
                else -> {}
            }
        } else {
            Logger.info(
                "[MeetingService] Got invalid command: Action: [%s], Device: [%s]",
                intent?.getSerializableExtra("extraAction"),
                (intent?.getSerializableExtra("extraDevice") != null)
            )
            stopIfIdle()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * FLAG_MUTABLE is set from Android 12 on, where a mutability flag must be given; the abort
     * action ORs it with FLAG_UPDATE_CURRENT.
     */
    private fun getPendingFlags(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
    }
}
