package windowcontrol;

import com.mitevo.phoenix.commands.ZoomWebconferenceControl;
import com.mitevo.phoenix.meeting.StreamData;

import app.command.CommandExecutor;

/** During a Zoom meeting sharing toggles Zoom's screen share. */
public class ZoomWindowController extends DefaultWindowController {
    public ZoomWindowController(CommandExecutor commandExecutor, Listener listener) {
        super(commandExecutor, listener);
    }

    @Override
    public void shareScreen(StreamData streamData) {
        commandExecutor.submit(new ZoomWebconferenceControl(null, streamData.getZoomWindow(), ZoomWebconferenceControl.ACTION.TOGGLE_SCREENSHARE));
    }
}
