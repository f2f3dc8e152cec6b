/*
 * Finds a device at a network address and reads its basic details. discoverDevice tries two fetch
 * paths in an order picked from a per-address cache: TCP first when the address is unknown or last
 * held a Cynap, and a unicast probe first otherwise. It then stores the result of whichever path
 * succeeds. The TCP path runs through fetchDeviceInfo, which opens a Communication, fills a new
 * Device through populateDeviceInfo and closes the connection afterwards. The cache lives in the
 * companion object, so every caller shares it.
 */
package com.mitevo.phoenix.devicediscovery.sources

import com.mitevo.phoenix.commands.GetAppRecordingEnabledCommand
import com.mitevo.phoenix.commands.GetBoxNameCommand
import com.mitevo.phoenix.commands.GetControlScreenEnabled
import com.mitevo.phoenix.commands.GetFirmwareVersionCommand
import com.mitevo.phoenix.commands.GetModelCommand
import com.mitevo.phoenix.commands.GetPasswordTypeCommand
import com.mitevo.phoenix.commands.GetPowerOnCommand
import com.mitevo.phoenix.commands.GetScreensaverState
import com.mitevo.phoenix.commands.GetSerialCommand
import com.mitevo.phoenix.commands.GetWebbrowserViewerSupportCommand
import com.mitevo.phoenix.commands.WolfprotException
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.devicediscovery.DeviceCloser
import com.mitevo.phoenix.devicediscovery.DeviceWrapper
import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.ConnectionConfiguration
import java.io.IOException
import java.net.InetAddress
import java.net.SocketTimeoutException
import logging.Logger
import discovery.DeviceProbe

abstract class DeviceFetcher {
    companion object {
        // Remembers per address whether the last found device was a Cynap (TCP is tried first then)
        private val cache: HashMap<InetAddress, Boolean> = HashMap()

        /**
         * Runs one attempt, either TCP through fetchDeviceInfo or a unicast DeviceProbe, and
         * returns null instead of throwing for any Exception, so discoverDevice can chain two
         * attempts with ?:.
         */
        private fun fetchDevice(
            inetAddress: InetAddress, timeout: Int,
            tag: String, isTCP: Boolean
        ): DeviceWrapper? {
            return try {
                Logger.info("[DeviceFetch] %s Fetching device: %s", tag, inetAddress)
                val device = if (isTCP) {
                    fetchDeviceInfo(
                        ConnectionConfiguration().host(inetAddress.hostName).timeout(timeout)
                    )
                } else {
                    DeviceProbe.probe(timeout, inetAddress)
                }
                Logger.info("[DeviceFetch] %s Found device: %s", tag, inetAddress)
                // The wrapper's lastSeenTCPConnection is stamped with the current time on either
                // path, including the unicast probe.
                DeviceWrapper(device).apply {
                    lastSeenTCPConnection = System.currentTimeMillis()
                }
            } catch (e: SocketTimeoutException) {
                // SocketTimeoutException is an IOException, so it has to be caught before
                // IOException to be logged as a plain timeout rather than as an error.
                Logger.info("[DeviceFetch] %s Timeout: %s", tag, inetAddress)
                null
            } catch (e: IOException) {
                Logger.error(e, "[DeviceFetch] %s findDevice failed.", tag)
                null
            } catch (e: Exception) {
                Logger.error(e, "[DeviceFetch] %s could not find device\u2026", tag)
                null
            }
        }

        /**
         * Reads the model, serial and box name, then the Cynap-only settings, then the firmware
         * version, all over a communication that is already connected. Every WolfprotException
         * leaves as an IOException, except a power-off error raised after the first three reads,
         * which calls exceptionPowerOff and leaves the later fields unset.
         */
        @Throws(IOException::class)
        fun populateDeviceInfo(device: Device, communication: Communication) {
            try {
                device.apply {
                    deviceNameSimple = GetModelCommand().runCommand(communication)
                    serialNumber = GetSerialCommand().runCommand(communication).toString()
                    description = GetBoxNameCommand().runCommand(communication)
                    try {
                        if (isCynap) {
                            isViewerModeEnabled = GetWebbrowserViewerSupportCommand().runCommand(communication)
                            isCaptureEnabled = GetAppRecordingEnabledCommand().runCommand(communication)
                            screenSaverMode = GetScreensaverState().runCommand(communication)
                            // The device reports power-on, so the value is stored negated.
                            isPowerOff = !GetPowerOnCommand().runCommand(communication)
                            passwordType = GetPasswordTypeCommand().runCommand(communication)
                            isControlScreenEnabled = GetControlScreenEnabled().runCommand(communication)
                        }
                        firmwareVersion = GetFirmwareVersionCommand().runCommand(communication)
                    } catch (wolfprotException: WolfprotException) {
                        if (wolfprotException.errorType == WolfprotException.ERROR.PowerOff) {
                            exceptionPowerOff()
                        } else {
                            throw wolfprotException
                        }
                    }
                }
            } catch (wolfprotException: WolfprotException) {
                throw IOException(wolfprotException)
            }
        }

        /**
         * preferredPort goes to the TCP attempt and fallbackPort to the unicast probe; null is
         * returned only when both attempts fail.
         */
        fun discoverDevice(
            address: InetAddress,
            preferredPort: Int,
            fallbackPort: Int
        ): DeviceWrapper? {
            // An address not yet cached defaults to true. Example: the first call on a new address
            // tries TCP; if that finds a non-Cynap, false is cached and the next call probes
            // unicast first.
            val readCache = cache[address] ?: true

            var result = if (readCache) {
                // First Attempt: Always TCP when enabled in the cache
                fetchDevice(
                    inetAddress = address,
                    timeout = preferredPort,
                    tag = "[TCP]",
                    isTCP = true
                ) ?: fetchDevice(
                    inetAddress = address,
                    timeout = fallbackPort,
                    tag = "[UNICAST]",
                    isTCP = false
                )
            } else {
                // and UDP when disabled in the cache
                fetchDevice(
                    inetAddress = address,
                    timeout = fallbackPort,
                    tag = "[UNICAST]",
                    isTCP = false
                ) ?: fetchDevice(
                    inetAddress = address,
                    timeout = preferredPort,
                    tag = "[TCP]",
                    isTCP = true
                )
            }

            // A failed discovery leaves the cached value unchanged.
            result?.let {
                // always cache new devices!
                cache[address] = it.device.isCynap
            }

            return result
        }

        @Throws(IOException::class)
        fun fetchDeviceInfo(connectionConfiguration: ConnectionConfiguration): Device {
            val communication = Communication(connectionConfiguration)
            try {
                val timeStamp = System.currentTimeMillis()
                // The connection has to be opened before populateDeviceInfo sends any command, and
                // the time it takes counts in the logged duration.
                communication.connect()

                val device = Device(connectionConfiguration.target.ipAddress)
                populateDeviceInfo(device, communication)
                Logger.info("Basic infos took: %d", System.currentTimeMillis() - timeStamp)

                return device
            } finally {
                // Runs on success and on any exception, so the communication is handed to
                // DeviceCloser in both cases.
                DeviceCloser.close(communication)
            }
        }
    }
}
