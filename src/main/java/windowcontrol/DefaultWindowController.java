package windowcontrol;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.Office365Control;
import com.mitevo.phoenix.commands.WindowControl;
import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.meeting.StreamData;

import app.command.CommandExecutor;

/**
 * A picked window opens its controls, a closed one is closed on the device; sharing toggles the
 * Teams screen share.
 */
public class DefaultWindowController implements WindowController {
    protected final CommandExecutor commandExecutor;
    protected final Listener listener;

    public DefaultWindowController(CommandExecutor commandExecutor, Listener listener) {
        this.commandExecutor = commandExecutor;
        this.listener = listener;
    }

    @Override
    public void onDismissed() {
        listener.onCancel();
    }

    @Override
    public void closeWindow(Window window) {
        commandExecutor.submit(WindowControl.Companion.create(new Command.Callback<Void>() {
            @Override
            public void onResult(Void result) {
                listener.onWindowClosed();
            }

            @Override
            public void onError(Exception e) {
            }
        }, window, WindowControl.ACTION.CLOSE));
    }

    @Override
    public void selectWindow(StreamData streamData, Window window) {
        listener.onWindowSelected(window);
    }

    @Override
    public void shareScreen(StreamData streamData) {
        if (streamData.isTeamsActive()) {
            commandExecutor.submit(new Office365Control(null, streamData.getTeamsWindow(), Office365Control.ACTION.TEAMS_SCREENSHARE_TOGGLE));
        }
    }
}
