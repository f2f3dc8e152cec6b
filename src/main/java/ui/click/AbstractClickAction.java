/*
 * Base click callbacks holding either a toggle flag or a command factory, never both, since each
 * constructor sets only one.
 */
package ui.click;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.window.Window;

public abstract class AbstractClickAction implements ClickBinder.ClickCallbacks {
    private CommandFactory handler;
    private boolean toggleable = false;

    public AbstractClickAction(boolean toggleable) {
        this.toggleable = toggleable;
    }

    public AbstractClickAction(CommandFactory handler) {
        this.handler = handler;
    }

    @Override
    public boolean isToggleable() {
        return toggleable;
    }

    @Override
    public Command createCommand(Object state, Window window) {
        // Toggle-only actions have no factory, so they produce null unless a subclass overrides
        // this.
        return handler != null ? handler.createCommand(state, window) : null;
    }


}
