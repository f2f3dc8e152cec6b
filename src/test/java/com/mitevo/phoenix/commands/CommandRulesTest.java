package com.mitevo.phoenix.commands;

import static org.junit.Assert.*;

import com.mitevo.phoenix.commands.GetAccessToken.AccessToken;
import com.mitevo.phoenix.commands.WolfprotException.ERROR;
import com.mitevo.phoenix.commands.window.BitmapOptionsBuffer;
import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.devicediscovery.Device;
import com.mitevo.phoenix.utils.Communication;
import com.mitevo.phoenix.utils.ConnectionConfiguration;
import com.mitevo.phoenix.utils.KotlinUtilsKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import standin.DeviceStandIn;

/** The request builder, the reply framing and parsing, and the commands' own branches. */
@RunWith(RobolectricTestRunner.class)
public class CommandRulesTest {
    private DeviceStandIn device;

    @After
    public void stop() {
        if (device != null) device.close();
    }

    private Communication connect(String model) throws IOException {
        device = new DeviceStandIn("127.0.0.1", 0, model).start();
        Communication c = new Communication(new ConnectionConfiguration().host("127.0.0.1").port(device.getPort()).timeout(3000));
        c.connect();
        return c;
    }

    private static Communication.Response reply(int... bytes) {
        Communication.Response r = new Communication.Response(bytes.length);
        for (int i = 0; i < bytes.length; i++) r.data[i] = (byte) bytes[i];
        r.length = bytes.length;
        return r;
    }

    @Test
    public void requestTemplatesFillValuesAndLengths() throws IOException {
        try (Communication c = connect("CB1")) {
            new LoginCommand(null, LoginCommand.LEVEL.USER, "pw", "").runCommand(c);
            Window window = new Window();
            window.setIndex(1);
            new BrowserUrlControl(null, window, "ab").runCommand(c);
            new PrivateWindowStart(null, 2, Window.TYPE.BROWSER, "u", false, "c").runCommand(c);
            new AnnotationControl(window, AnnotationControl.CONTROL.PAUSE_ANNOTATION).runCommand(c);
            assertEquals(List.of("09 CB 42 05 01 02 70 77 00", "0D CB 2A 00 04 01 00 61 62",
                    "0B 01 CD 28 00 00 00 0A 02 03 00 01 75 00 00 01 63 00", "09 CB 96 02 01 0C"), device.requests());
        }
    }

    @Test
    public void repliesAreFramedByTheirHeaderAndCheckedByTheirPrefix() throws IOException {
        try (Communication c = connect("VZ8-UHD")) {
            assertEquals("1.52a", new GetFirmwareVersionCommand().runCommand(c));
            BitmapContainer picture = new GetPicture(null, new BitmapOptionsBuffer(64, 36)).runCommand(c);
            assertEquals(64, picture.getBitmap().getWidth());
            device.set(0x41, 0x04, (byte) 1, (byte) 1);
            assertThrows(WolfprotException.class, () -> new GetLightCommand().runCommand(c));
        }
    }

    @Test
    public void underscoreFieldsAreReadInNameOrder() {
        AccessToken token = new GetAccessToken(null).handleResponse(reply(0x08, 0xCB, 0x8A, 0x09, 0x02, 0x80, 0, 0, 0, 0, 0, 0, 1));
        assertEquals(AccessToken.ACCESS_LEVEL.ADMIN, token.getAccessLevel());
        assertEquals(new BigInteger("8000000000000001", 16), token.getAccessToken());
        assertArrayEquals(new byte[] { (byte) 0x80, 0, 0, 0, 0, 0, 0, 1 }, token.getAccessTokenAsBytes());
        // the common block length ends the parse
        assertNull(new GetAccessToken(null).handleResponse(reply(0x08, 0xCB, 0x8A, 0x01, 0x02, 0x80, 0, 0, 0, 0, 0, 0, 1)).getAccessToken());
        assertEquals(4294967294L, (long) new GetSerialCommand(null).handleResponse(reply(0x08, 0xCB, 0x60, 0x04, 0xFF, 0xFF, 0xFF, 0xFE)));
        assertNull(new GetLoginLevel(null).handleResponse(reply(0x08, 0xCB, 0x55, 0x01, 0xFF)));
        assertEquals("hi", new GetBoxNameCommand().handleResponse(reply(0x08, 0xCB, 0x03, 0x02, 'h', 'i')));
        // a one-byte length above 127
        int[] longName = new int[3 + 1 + 200];
        longName[0] = 0x08; longName[1] = 0xCB; longName[2] = 0x03; longName[3] = 200;
        Arrays.fill(longName, 4, longName.length, 'a');
        assertEquals("a".repeat(200), new GetBoxNameCommand().handleResponse(reply(longName)));
    }

    @Test
    public void composerWindowsAreControlledByTheirAppId() throws IOException {
        try (Communication c = connect("CB1")) {
            List<Window> windows = new GetComposerWindowsPerOutput(null).runCommand(c);
            assertEquals(2, windows.size());
            assertEquals(Window.TYPE.HDMI, windows.get(0).getWindowType());
            assertEquals(BigInteger.ONE, ((ComposerWindow) windows.get(0)).getAppId());
            WindowControl.Companion.create(null, windows.get(0), WindowControl.ACTION.CLOSE).runCommand(c);
            List<String> requests = device.requests();
            assertEquals("09 CD 61 09 00 00 00 00 00 00 00 01 00", requests.get(requests.size() - 1));
            assertEquals(1, new GetComposerWindowsPerOutput(null).runCommand(c).size());
        }
    }

    @Test
    public void conferenceInfoFollowsTheFirmwareVersion() throws IOException {
        try (Communication c = connect("CB1")) {
            Device box = new Device("127.0.0.1");
            box.setFirmwareVersion("2.10");
            assertTrue(new GetConferenceInfoCommand(box).runCommand(c) instanceof ConferenceInfo152a);
            box.setFirmwareVersion("1.52");
            assertTrue(new GetConferenceInfoCommand(box).runCommand(c) instanceof ConferenceInfo142e);
            box.setFirmwareVersion("1.42d");
            assertTrue(new GetConferenceInfoCommand(box).runCommand(c) instanceof EmptyConferenceInfo);
        }
    }

    @Test
    public void refusedReadsGiveFalseOrNullButPowerOffIsThrown() throws IOException {
        try (Communication c = connect("CB1")) {
            device.password("secret1");
            c.close();
            c.connect();
            assertFalse(new GetVCastEnabledCommand(null).runCommand(c));
            assertNull(KotlinUtilsKt.runCommandSafely(c, new GetWindowCommand(null)));
            device.poweredOff(true);
            WolfprotException e = assertThrows(WolfprotException.class, () -> new GetVCastEnabledCommand(null).runCommand(c));
            assertEquals(ERROR.PowerOff, e.getErrorType());
        }
    }
}
