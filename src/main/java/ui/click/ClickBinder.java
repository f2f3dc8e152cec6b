/*
 * Wires a view's click listener to a ClickCallbacks strategy. refreshState stores the latest
 * stream data and window and syncs the activated look, and a click turns that stored state into a
 * command handed to the command sink. Clicks do nothing until refreshState has supplied a non-null
 * window, and setCommandSink must be called before then.
 */
package ui.click;

import android.view.View;
import android.view.ViewGroup;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.meeting.StreamData;
import com.mitevo.phoenix.views.ClickDebounce;

import app.command.CommandExecutor;

public class ClickBinder implements View.OnClickListener {

    private ClickCallbacks callbacks;
    private CommandExecutor commandSink;
    private View view;
    private boolean activated = false;
    private StreamData lastData;
    private Window currentWindow;

    public ClickBinder(ViewGroup parent, int viewId, ClickCallbacks callback) {
        view = parent.findViewById(viewId);
        view.setOnClickListener(this);
        this.callbacks = callback;
    }

    private void dispatchClick() {
        if(currentWindow != null) {
            boolean toggleable = callbacks.isToggleable();
            // Toggleable controls are debounced for 1000 ms, others for 250 ms.
            ClickDebounce.debounce(view, toggleable ? 1000L : 250L);
            Object state = callbacks.extractState(lastData, currentWindow);
            commandSink.submit(callbacks.createCommand(state, currentWindow));
            if(toggleable) {
                // Passing true lets the callbacks show the toggled state before the stream data
                // confirms it; the next refreshState recomputes it with false.
                setActivated(callbacks.resolveActivated(state, currentWindow, true));
            }
        }
    }

    private void setActivated(boolean activated) {
        // Skips the view call when nothing changed.
        if (this.activated == activated) {
            return;
        }
        this.activated = activated;
        view.setActivated(activated);
    }

    public void refreshState(StreamData data, Window window) {
        lastData = data;
        currentWindow = window;
        // Activation is only recomputed while the view is clickable; the stored data and window
        // are updated either way.
        if(view.isClickable()) {
            Object state = callbacks.extractState(data, window);
            if(callbacks.isToggleable()) {
                setActivated(callbacks.resolveActivated(state, window, false));
            }
        }
    }

    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
       dispatchClick();
    }

    public void setCommandSink(CommandExecutor commandSink) {
        this.commandSink = commandSink;
    }

    public interface ClickCallbacks {
        Command createCommand(Object state, Window window);
        Object extractState(StreamData data, Window window);
        boolean resolveActivated(Object state, Window window, boolean optimistic);
        boolean isToggleable();
    }
}
