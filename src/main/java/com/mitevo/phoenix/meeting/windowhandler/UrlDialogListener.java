/*
 * Handles results of the browser URL dialog: a non-empty URL is sent to the browser window, and
 * whether submitted or dismissed, the keyboard is hidden for the browser's input field 300 ms
 * later.
 */
package com.mitevo.phoenix.meeting.windowhandler;

import android.text.TextUtils;

import com.mitevo.phoenix.commands.BrowserUrlControl;
import com.mitevo.phoenix.utils.ViewUtils;

import dialog.UrlDialog;

class UrlDialogListener implements UrlDialog.Listener {

    final BrowserWindowHandler handler;

    @Override
    public void onUrlEntered(String text) {
        // Empty or null text sends nothing but still schedules the keyboard hide.
        if (!TextUtils.isEmpty(text)) {
            handler.send(new BrowserUrlControl(null, handler.getWindow(), text));
        }
        BrowserWindowHandler.getInputField(handler).postDelayed(this::hideKeyboardAfterSubmit, 300);
    }

    @Override
    public void onDismiss() {
        BrowserWindowHandler.getInputField(handler).postDelayed(this::hideKeyboardOnDismiss, 300);
    }

    private void hideKeyboardOnDismiss() {
        ViewUtils.hideKeyboard(BrowserWindowHandler.getInputField(handler));
    }

    private void hideKeyboardAfterSubmit() {
        ViewUtils.hideKeyboard(BrowserWindowHandler.getInputField(handler));
    }

    UrlDialogListener(BrowserWindowHandler browserWindowHandler) {
        handler = browserWindowHandler;
    }
}
