package com.mitevo.phoenix.commands;

import static org.junit.Assert.*;

import com.mitevo.phoenix.commands.GetAccessToken.AccessToken;
import com.mitevo.phoenix.utils.Communication;
import com.mitevo.phoenix.utils.ConnectionConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import standin.DeviceStandIn;

/** Logging in to a box with its password, with the PIN it shows, or with an access token. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private DeviceStandIn box;

    @Before
    public void start() throws IOException {
        box = new DeviceStandIn("127.0.0.1", 0, "CB1").password("secret1").pin("4711").start();
    }

    @After
    public void stop() {
        box.close();
    }

    private Communication connect() throws IOException {
        Communication c = new Communication(new ConnectionConfiguration().host("127.0.0.1").port(box.getPort()).timeout(3000));
        c.connect();
        return c;
    }

    @Test
    public void passwordLoginGivesAnAccessToken() throws IOException {
        try (Communication c = connect()) {
            new LoginCommand(null, LoginCommand.LEVEL.USER, "secret1", "").runCommand(c);
            AccessToken token = new GetAccessToken(null).runCommand(c);
            assertEquals(AccessToken.ACCESS_LEVEL.USER, token.getAccessLevel());
            assertEquals(8, token.getAccessTokenAsBytes().length);
            assertTrue(token.isValid());
            // a later connection logs in with the token instead of the password
            try (Communication other = connect()) {
                new SetAccessToken(null, token, "test", "12345678").runCommand(other);
                assertEquals(GetLoginLevel.LOGIN_LEVEL.USER, new GetLoginLevel(null).runCommand(other));
            }
        }
    }

    @Test
    public void pinShownByTheBoxLogsIn() throws IOException {
        try (Communication c = connect()) {
            new PinCommand(null, true).runCommand(c);
            assertEquals("09 CB 91 01 01", box.requests().get(0));
            new LoginCommand(null, LoginCommand.LEVEL.USER, "", "4711").runCommand(c);
            assertEquals(GetLoginLevel.LOGIN_LEVEL.USER, new GetLoginLevel(null).runCommand(c));
        }
    }
}
