/*
 * Builds a command from a click's extracted state and the current window.
 */
package ui.click;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.window.Window;

public interface CommandFactory<T> {
    Command createCommand(T state, Window window);
}
