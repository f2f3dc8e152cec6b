package windowcontrol;

import com.mitevo.phoenix.commands.WindowControl;
import com.mitevo.phoenix.meeting.StreamData;

import app.command.CommandExecutor;

/** During a WebRTC meeting sharing toggles the conference window's screen share. */
public class WebRtcWindowController extends DefaultWindowController {
    public WebRtcWindowController(CommandExecutor commandExecutor, Listener listener) {
        super(commandExecutor, listener);
    }

    @Override
    public void shareScreen(StreamData streamData) {
        commandExecutor.submit(WindowControl.Companion.create(null, streamData.getWebRtcWindow(), WindowControl.ACTION.SCREEN_SHARING_TOGGLE));
    }
}
