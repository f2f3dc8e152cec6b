/*
 * Builds a dialog from a layout chosen by subclasses: onCreate inflates it, fills the optional
 * message, then wires an OK button and a cancel button when the layout has them. Every way of
 * closing goes through two overridable hooks. dismissAsConfirmed handles the OK button, and
 * dismissAsCancelled handles the cancel button and system cancellation such as the back key.
 * Subclasses can attach listeners there while still calling super to dismiss.
 */
package com.mitevo.phoenix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import resources.R;

public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        if (getMessage() != null) {
            TextView dialogMessage = findViewById(R.id.dialog_message);
            dialogMessage.setText(getMessage());
        }

        Button okButton = findViewById(R.id.ok_button);
        if (okButton != null) {
            // A text id of 0 means no positive action, so the button is hidden rather than shown
            // with an empty label.
            if (getButtonTextId() == 0) {
                okButton.setVisibility(View.GONE);
            } else {
                okButton.setText(getButtonTextId());
                okButton.setOnClickListener(this::onPositiveClicked);
            }
        }

        TextView cancelButton = findViewById(R.id.cancel_button);
        if (cancelButton != null) {
            cancelButton.setText(getMessageId());
            cancelButton.setOnClickListener(this::onCancelClicked);
        }

        setOnCancelListener(this::onCancelRequested);
    }

    private void onPositiveClicked(View view) {
        dismissAsConfirmed();
    }

    private void onCancelClicked(View view) {
        dismissAsCancelled();
    }

    private void onCancelRequested(DialogInterface dialogInterface) {
        dismissAsCancelled();
    }

    protected int getMessageId() {
        return R.string.cancel;
    }

    protected int getLayoutId() {
        return R.layout.dialog_main;
    }

    protected abstract int getButtonTextId();

    protected abstract CharSequence getMessage();

    protected void dismissAsCancelled() {
        dismiss();
    }

    protected void dismissAsConfirmed() {
        dismiss();
    }
}
