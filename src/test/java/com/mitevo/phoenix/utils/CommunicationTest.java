package com.mitevo.phoenix.utils;

import static org.junit.Assert.*;

import com.mitevo.phoenix.commands.GetLightCommand;
import com.mitevo.phoenix.commands.GetWindowCommand;
import com.mitevo.phoenix.commands.LoginCommand;
import com.mitevo.phoenix.commands.SetLightCommand;
import com.mitevo.phoenix.commands.WolfprotException;
import com.mitevo.phoenix.commands.WolfprotException.ERROR;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.SocketTimeoutException;

import standin.DeviceStandIn;

/** Connecting and running commands against the device stand-in, and the errors callers see. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTest {
    private DeviceStandIn device;

    @After
    public void stop() {
        device.close();
    }

    private Communication connect(String model, boolean secure, int timeout) throws IOException {
        device = device != null ? device : new DeviceStandIn("127.0.0.1", 0, model).start();
        Communication c = new Communication(new ConnectionConfiguration().host("127.0.0.1").port(device.getPort()).secure(secure).timeout(timeout));
        c.connect();
        return c;
    }

    @Test
    public void readsAndWritesDeviceState() throws IOException {
        try (Communication c = connect("VZ8-UHD", false, 3000)) {
            assertFalse(new GetLightCommand().runCommand(c));
            new SetLightCommand(true, null).runCommand(c);
            assertArrayEquals(new byte[] { 1 }, device.get(0x41, 0x04));
            assertTrue(new GetLightCommand().runCommand(c));
        }
    }

    @Test
    public void secureConnectionTrustsTheDeviceCertificate() throws IOException {
        try (Communication c = connect("VZ8-UHD", true, 5000)) {
            new SetLightCommand(true, null).runCommand(c);
            assertTrue(new GetLightCommand().runCommand(c));
        }
    }

    @Test
    public void connectToAPortWithoutDeviceFails() throws IOException {
        device = new DeviceStandIn("127.0.0.1", 0, "VZ8-UHD").start();
        int port = device.getPort();
        device.close();
        Communication c = new Communication(new ConnectionConfiguration().host("127.0.0.1").port(port).timeout(1000));
        assertThrows(IOException.class, c::connect);
        assertFalse(c.isConnected());
    }

    @Test
    public void refusedCommandsGiveTheirErrors() throws IOException {
        device = new DeviceStandIn("127.0.0.1", 0, "CB1").password("secret1").start();
        try (Communication c = connect("CB1", false, 3000)) {
            WolfprotException e = assertThrows(WolfprotException.class, () -> new GetWindowCommand(null).runCommand(c));
            assertEquals(ERROR.AuthRequired, e.getErrorType());
            assertTrue(e.isAuthorizationException());
            e = assertThrows(WolfprotException.class, () -> new LoginCommand(null, LoginCommand.LEVEL.USER, "wrong", "").runCommand(c));
            assertEquals(ERROR.AccessDenied, e.getErrorType());
        }
    }

    @Test
    public void silentDeviceTimesOut() throws IOException {
        try (Communication c = connect("VZ8-UHD", false, 300)) {
            device.silent(true);
            assertThrows(SocketTimeoutException.class, () -> new GetLightCommand().runCommand(c));
            assertFalse(c.isConnected());
        }
    }

    @Test
    public void lostConnectionFailsAndReconnects() throws IOException {
        try (Communication c = connect("VZ8-UHD", false, 3000)) {
            new GetLightCommand().runCommand(c);
            device.dropConnections();
            assertThrows(IOException.class, () -> new GetLightCommand().runCommand(c));
            assertFalse(c.isConnected());
            c.connect();
            assertFalse(new GetLightCommand().runCommand(c));
        }
    }
}
