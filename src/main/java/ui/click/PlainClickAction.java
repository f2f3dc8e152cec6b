/*
 * Click action whose state is the stream data's additional result and which never shows as
 * activated.
 */
package ui.click;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.meeting.StreamData;

public class PlainClickAction extends AbstractClickAction {

    public PlainClickAction(CommandFactory handler) {
        super(handler);
    }

    public PlainClickAction(boolean toggleable) {
        super(toggleable);
    }

    @Override
    public Command createCommand(Object state, Window window) {
        return super.createCommand(state, window);
    }

    @Override
    public Object extractState(StreamData data, Window window) {
        // Any exception, including one from null data, leaves the state null instead of failing
        // the click.
        try {
            return data.getAddtionalResult();
        } catch(Exception e) {
            return null;
        }
    }

    @Override
    public boolean resolveActivated(Object value, Window window, boolean optimistic) {
        // Always false, even when toggleable.
        return false;
    }



}
