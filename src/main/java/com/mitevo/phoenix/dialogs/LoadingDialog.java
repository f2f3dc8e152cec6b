/*
 * Shows a loading layout with no OK action; cancelling it notifies the constructor's listener and
 * then dismisses.
 */
package com.mitevo.phoenix.dialogs;

import android.content.Context;
import android.os.Bundle;

import resources.R;

public class LoadingDialog extends BaseDialog {
    private OnCancelListener cancelListener;

    public LoadingDialog(Context context, OnCancelListener cancelListener) {
        super(context);

        this.cancelListener = cancelListener;
        // Outside touches are ignored, so only an explicit cancel such as the back key reaches the
        // listener.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void dismissAsCancelled() {
        cancelListener.onCancel(this);
        super.dismissAsCancelled();
    }

    @Override
    protected  int getLayoutId() {
        return R.layout.dialog_loading;
    }

    @Override
    protected int getButtonTextId() {
        // A value of 0 makes BaseDialog hide the OK button if the layout has one.
        return 0;
    }

    @Override
    protected CharSequence getMessage() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
