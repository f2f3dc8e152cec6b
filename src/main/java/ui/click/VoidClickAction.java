/*
 * Click action with no state: extractState always yields null, and createCommand and
 * resolveActivated cast that to Void and forward to the public createVoidCommand and
 * resolveVoidActivated hooks, which subclasses can override for typed handling.
 */
package ui.click;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.meeting.StreamData;

public class VoidClickAction extends AbstractClickAction {

    public VoidClickAction(CommandFactory<Void> handler) {
        super(handler);
    }

    public VoidClickAction(boolean toggleable) {
        super(toggleable);
    }

    @Override
    public Void extractState(StreamData data, Window window) {
        return null;
    }

    @Override
    public boolean resolveActivated(Object value, Window window, boolean optimistic) {
        return resolveVoidActivated((Void) value, window, optimistic);
    }

    @Override
    public Command createCommand(Object state, Window window) {
        // Casting null to Void always succeeds; a non-null state would throw ClassCastException.
        return createVoidCommand((Void)state, window);
    }

    public Command createVoidCommand(Void state, Window window) {
        return super.createCommand(state, window);
    }

    public boolean resolveVoidActivated(Void value, Window window, boolean optimistic) {
        return false;
    }
}
