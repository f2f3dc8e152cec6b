/*
 * Lets one fragment run either embedded in a screen or as a dialog, chosen by the "isDialog"
 * argument that dialogArgs builds. onCreate reads that flag before the view exists, and later
 * steps branch on it. The background is the theme's colorBackground when embedded and transparent
 * in a dialog. Finishing pops the back stack when embedded but dismisses in a dialog.
 */
package com.mitevo.phoenix.fragments;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mitevo.phoenix.utils.ViewUtils;

import resources.R;

public abstract class SharedDialogFragment extends BaseDialogFragment {
    protected boolean dialogMode;

    protected static Bundle dialogArgs(boolean isDialog) {
        Bundle args = new Bundle();
        args.putBoolean("isDialog", isDialog);
        return args;
    }

    protected void showErrorAndFinish(int resourceId) {
        // A resource id of 0 means finishing silently, which finishWithoutMessage relies on.
        if (resourceId != 0) {
            Toast.makeText(getContext(), resourceId, Toast.LENGTH_LONG).show();
        }

        if (!dialogMode) {
            getParentFragmentManager().popBackStack();
        } else {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments default to embedded mode rather than failing.
        dialogMode = getArguments() != null && getArguments().getBoolean("isDialog");
        setShowsDialog(dialogMode);
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden as the view goes away so it does not stay open over the next
        // screen.
        ViewUtils.hideKeyboardFromActivity(getContext());
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!dialogMode) {
            TypedValue value = new TypedValue();
            view.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
            view.setBackgroundColor(value.data);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), android.R.color.transparent));
        }
    }

    @Override
    protected float getHeightRatio() {
        return WRAP_CONTENT;
    }

    @Override
    protected float getWidthRatio() {
        return isFullScreen() ? getResources().getDimensionPixelSize(R.dimen.dialog_width) : 1.0F;
    }

    @Override
    protected int getGravity() {
        // Outside full-screen mode the content sits at the bottom, centered horizontally.
        return isFullScreen() ? Gravity.CENTER : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    void showGenericError() {
        showErrorAndFinish(R.string.unexpected_error);
    }

    void showNotFoundError() {
        showErrorAndFinish(R.string.devices_not_found_error);
    }

    void finishWithoutMessage() {
        showErrorAndFinish(0);
    }
}
