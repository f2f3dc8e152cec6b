package com.mitevo.phoenix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

/**
 * Values are read only once, in onCreate, so every setter must be called before the dialog is
 * first shown. The message is stored in the field named positiveListener.
 */
public class ConfirmDialog extends BaseDialog {
    private OnCancelListener cancelListener;
    private int cancelTextId;
    private DialogInterface.OnClickListener positiveListener2;
    private int positiveTextId;
    private CharSequence positiveListener;
    private final Resources resources;

    public ConfirmDialog(Context context) {
        super(context);
        resources = context.getResources();
    }

    /**
     * Called when cancel is requested.
     */
    @Override
    protected void dismissAsCancelled() {
        // The dialog is dismissed before the listener is notified.
        super.dismissAsCancelled();

        if (cancelListener != null) {
            cancelListener.onCancel(this);
        }
    }

    /**
     * Called when positive click is requested.
     */
    @Override
    protected void dismissAsConfirmed() {
        super.dismissAsConfirmed();

        if (positiveListener2 != null) {
            // The button index is always passed as 0.
            positiveListener2.onClick(this, 0);
        }
    }

    /**
     * Assign an action listener to the cancel button
     */
    public ConfirmDialog setCancelButton(int textId, DialogInterface.OnCancelListener listener) {
        cancelTextId = textId;
        cancelListener = listener;
        return this;
    }

    /**
     * Assign a positive listener to the button
     */
    public ConfirmDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        positiveTextId = textId;
        positiveListener2 = listener;
        return this;
    }

    /**
     * Returns the text id of the cancel button.
     */
    @Override
    public int getMessageId() {
        // An unset id of 0 falls back to the base cancel text.
        return cancelTextId == 0 ? super.getMessageId() : cancelTextId;
    }

    @Override
    protected int getButtonTextId() {
        return positiveTextId;
    }

    @Override
    protected CharSequence getMessage() {
        return positiveListener;
    }

    /**
     * Assign a listener to the cancel button
     */
    public ConfirmDialog setCancelListener(DialogInterface.OnCancelListener listener) {
        // Passing 0 keeps the default cancel text.
        return setCancelButton(0, listener);
    }

    /**
     * Assign a message resource to display
     */
    public ConfirmDialog setMessageRes(int resId) {
        // The resource is resolved right away through the constructor context's resources.
        String message = resources.getString(resId);
        return this.setMessage(message);
    }

    /**
     * Assign a message to display
     */
    public ConfirmDialog setMessage(CharSequence message) {
        this.positiveListener = message;
        return this;
    }
}
