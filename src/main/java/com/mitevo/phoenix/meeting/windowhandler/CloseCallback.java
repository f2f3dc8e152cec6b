package com.mitevo.phoenix.meeting.windowhandler;

import androidx.fragment.app.e_2;

import com.mitevo.phoenix.commands.Command;

/**
 * Result callback for the close command. If the handler's fragment is an e_2, it calls f2; any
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
        if (WindowHandler.fragmentOf(windowHandler) instanceof e_2) { ((e_2) WindowHandler.fragmentOf(windowHandler)).f2(); }
    }
}
