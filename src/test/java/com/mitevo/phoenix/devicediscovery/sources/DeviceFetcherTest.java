package com.mitevo.phoenix.devicediscovery.sources;

import static org.junit.Assert.*;

import com.mitevo.phoenix.devicediscovery.Device;
import com.mitevo.phoenix.devicediscovery.DeviceWrapper;
import com.mitevo.phoenix.utils.ConnectionId;
import com.mitevo.phoenix.utils.KotlinUtilsKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;

import standin.DeviceStandIn;

/** Looking a device up by its address or by the connection code it shows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFetcherTest {
    private DeviceStandIn box;

    @Before
    public void start() throws IOException {
        box = new DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").name("Room 1").serial(4242).firmware("1.52a").start();
    }

    @After
    public void stop() {
        box.close();
    }

    private static Device lookUp(String address) throws IOException {
        DeviceWrapper found = DeviceFetcher.Companion.discoverDevice(InetAddress.getByName(address), 1000, 1000);
        return found == null ? null : found.getDevice();
    }

    @Test
    public void findsDeviceByAddress() throws IOException {
        Device device = lookUp("127.0.0.1");
        assertEquals(Device.Type.CB_1, device.getType());
        assertEquals("Room 1", device.getDescription());
        assertEquals("00004242", device.getSerialNumber());
        assertEquals("1.52a", device.getFirmwareVersion());
        assertEquals(Boolean.FALSE, device.isPowerOff());
        assertNull(lookUp("127.0.0.3"));
    }

    @Test
    public void connectionCodeGivesTheAddressAndAFiveByteOneAReason() {
        assertEquals("127.0.0.1", KotlinUtilsKt.parseConnectionId("GXIQEPL").getIp());
        ConnectionId id = KotlinUtilsKt.parseConnectionId("CPXSXZWFP");
        assertEquals(new ConnectionId("127.0.0.1", 5), id);
        assertTrue(id.isValid());
        assertNull(KotlinUtilsKt.parseConnectionId("AB"));
    }

    @Test
    public void poweredOffBoxIsKeptWithoutFirmware() throws IOException {
        box.poweredOff(true);
        Device device = lookUp("127.0.0.1");
        assertTrue(device.isPowerOff());
        assertEquals("", device.getFirmwareVersion());
    }
}
