package windowcontrol;

import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.meeting.StreamData;

/**
 * What the window selection does with the user's choice during a meeting.
 */
public interface WindowController {
    interface Listener {
        void onCancel();

        void onWindowSelected(Window window);

        void onWindowClosed();
    }

    void onDismissed();

    void closeWindow(Window window);

    void selectWindow(StreamData streamData, Window window);

    void shareScreen(StreamData streamData);
}
