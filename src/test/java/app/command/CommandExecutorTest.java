package app.command;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mitevo.phoenix.AppDriver;
import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.GetBoxNameCommand;
import com.mitevo.phoenix.commands.GetSerialCommand;
import com.mitevo.phoenix.commands.GetWindowCommand;
import com.mitevo.phoenix.devicediscovery.Device;
import com.mitevo.phoenix.utils.Communication;
import com.mitevo.phoenix.utils.ConnectionConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;

/** The queued command sessions: results on the main thread, in order, with reconnect and login prompt. */
@RunWith(RobolectricTestRunner.class)
public class CommandExecutorTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private DeviceStandIn box;

    @After
    public void stop() {
        box.close();
    }

    private <T> Command.Callback<T> record(String name) {
        return new Command.Callback<T>() {
            @Override
            public void onResult(T result) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                events.add(name + "=" + result);
            }

            @Override
            public void onError(Exception e) {
                events.add(name + " failed");
            }
        };
    }

    private final AppDriver app = new AppDriver();

    private void await(BooleanSupplier done) {
        assertTrue("timed out", app.runUntil(8000, done::getAsBoolean));
    }

    @Test
    public void executorRunsInOrderReconnectsAndAsksForLogin() throws Exception {
        box = new DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").name("Room 1").start();
        CommandExecutor executor = new CommandExecutor(new Device("127.0.0.1"), 3000, new CommandExecutor.CommandExecutorListener() {
            @Override
            public void onAuthorizationRequired(Command command) {
                events.add("auth " + command.getClass().getSimpleName());
            }

            @Override
            public void onConnectionLost() {
                events.add("lost");
            }

            @Override
            public void onReconnected() {
                events.add("reconnected");
            }
        }, RuntimeEnvironment.getApplication());
        executor.start();
        executor.submit(new GetBoxNameCommand(record("name")), new GetSerialCommand(record("serial")));
        await(() -> events.size() == 2);
        assertEquals(List.of("name=Room 1", "serial=12345678"), events);
        assertEquals(List.of("08 CD 2E 00", "08 CB 03 00", "08 CB 60 00"), box.requests());

        box.password("secret1").dropConnections();
        executor.submit(new GetBoxNameCommand(record("name")));
        await(() -> events.contains("lost"));
        executor.submit(new GetBoxNameCommand(record("again")));
        await(() -> events.contains("again=Room 1"));
        assertTrue(events.indexOf("reconnected") < events.indexOf("again=Room 1"));

        executor.submit(new GetWindowCommand(record("windows")));
        await(() -> events.contains("auth GetWindowCommand"));
        executor.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("windows")));
    }

    @Test
    public void asyncSinkRunsCommandsInOrderOnItsConnection() throws Exception {
        box = new DeviceStandIn("127.0.0.1", 0, "CB1").name("Room 1").start();
        try (Communication c = new Communication(new ConnectionConfiguration().host("127.0.0.1").port(box.getPort()).timeout(3000))) {
            c.connect();
            new AsyncCommandSink(c).submit(new GetSerialCommand(record("serial")), new GetBoxNameCommand(record("name")));
            await(() -> events.size() == 2);
            assertEquals(List.of("serial=12345678", "name=Room 1"), events);
        }
    }
}
