/*
 * Abstract click action whose state is the window's specific block, or null if reading it throws;
 * subclasses decide activation and commands.
 */
package ui.click;

import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.meeting.StreamData;

public abstract class WindowStateClickAction extends AbstractClickAction {

    public WindowStateClickAction(boolean toggleable) {
        super(toggleable);
    }

    @Override
    public Object extractState(StreamData data, Window window) {
        try {
            return window.getSpecificBlock();
        } catch(Exception e) {
            return null;
        }
    }


}
