package com.mitevo.phoenix.meeting.windowhandler;

import androidx.fragment.app.DialogFragment;

import com.mitevo.phoenix.commands.Command;

/**
 * Result callback for the close command. If the handler's fragment is a DialogFragment, it dismisses it; any
 * other fragment is left alone.
 */
class CloseCallback extends Command.SimpleCallback<Void> {

    final WindowHandler windowHandler;

    CloseCallback(WindowHandler windowHandler) {
        this.windowHandler = windowHandler;
    }
    @Override
    public void onResult(Void r) {
        close(r);
    }

    public void close(Void r) {
        if (WindowHandler.fragmentOf(windowHandler) instanceof DialogFragment) { ((DialogFragment) WindowHandler.fragmentOf(windowHandler)).dismiss(); }
    }
}
