/*
 * Offers two fixed options and an optional cancel row. Picking an option reports its index, 0 or
 * 1, to the click listener and dismisses, while cancelling goes through the cancel listener set in
 * the constructor.
 */
package com.mitevo.phoenix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import resources.R;

public class OptionsDialog extends Dialog {
    private OnClickListener optionListener;
    private boolean showCancelButton;

    public OptionsDialog(Context context, boolean showCancelButton, OnClickListener onClickListener, OnCancelListener onCancelListener) {
        super(context);

        setOnCancelListener(onCancelListener);
        optionListener = onClickListener;
        this.showCancelButton = showCancelButton;
        // Outside-tap cancellation uses the same flag as the cancel row, so with showCancelButton
        // false, tapping outside does not close the dialog.
        setCanceledOnTouchOutside(showCancelButton);
    }

    private void selectOption(int optionIndex) {
        optionListener.onClick(this, optionIndex);
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_options);

        // Option click handling
        findViewById(R.id.option_1).setOnClickListener(this::onFirstOptionClicked);
        findViewById(R.id.option_2).setOnClickListener(this::onSecondOptionClicked);

        // When hidden, the cancel row gets no listener; when shown, its click calls cancel(),
        // which triggers the listener passed to the constructor.
        if (showCancelButton)
            findViewById(R.id.option_cancel).setOnClickListener(this::onCancelOptionClicked);
        else
            findViewById(R.id.option_cancel).setVisibility(View.GONE);
    }

    private void onFirstOptionClicked(View view) {
        selectOption(0);
    }

    private void onSecondOptionClicked(View view) {
        selectOption(1);
    }

    private void onCancelOptionClicked(View view) {
        cancel();
    }
}
