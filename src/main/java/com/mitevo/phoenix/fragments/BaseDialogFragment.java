/*
 * Base class for dialog fragments whose window size and gravity come from subclass hooks and that
 * can temporarily fix the activity's screen orientation. onCreate reads the full-screen resource
 * flag and applies the dialog theme, onCreateDialog applies gravity, and onResume and
 * configuration changes re-apply the window size. A subclass locks orientation with
 * lockOrientation; onDestroyView then asks the parent fragment manager whether any
 * BaseDialogFragment still holds a lock before having the application's lifecycle callbacks
 * restore the orientation.
 */
package com.mitevo.phoenix.fragments;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import resources.BoolRes;
import app.resources.StyleRes;

import com.mitevo.phoenix.PhoenixApplication;

public abstract class BaseDialogFragment extends DialogFragment {

    private boolean fullScreen;

    /**
     * Set by lockOrientation and read by other instances of this class in unlockOrientation, which
     * is why it is a per-instance flag rather than local state.
     */
    private boolean orientationLocked = false;

    /**
     * Restores the orientation only if no BaseDialogFragment of the parent manager still has its lock
     * flag set.
     */
    private void unlockOrientation() {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // Check whether any of the open fragments has locked the orientation
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            if (fragment instanceof BaseDialogFragment) {
                if (((BaseDialogFragment) fragment).orientationLocked) {
                    return;
                }
            }
        }

        // The orientation is no longer locked, now it needs to be restored
        ((PhoenixApplication) getContext().getApplicationContext())
                .getLifecycleCallbacks().restoreOrientation(getActivity());
    }

    protected void lockOrientation(final int screenOrientation) {
        if (getActivity() == null) {
            return;
        }

        orientationLocked = true;
        getActivity().setRequestedOrientation(screenOrientation);
    }

    /**
     * Runs on each resume and configuration change, so a rotation re-measures the screen and
     * re-applies the size.
     */
    private void updateWindowSize() {
        final float width = getWidthRatio();
        final float height = getHeightRatio();

        if (getDialog() == null) {
            return;
        }

        final Window window = getDialog().getWindow();
        final DisplayMetrics metrics = new DisplayMetrics();

        if (window == null) {
            return;
        }

        window.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        // Values in (0, 1] are fractions of the screen, anything else is taken as is
        final int w = (width > 0 && width <= 1)
                    ? (int)(metrics.widthPixels * width)
                    : (int)width;

        final int h = (height > 0 && height <= 1)
                    ? (int)(metrics.heightPixels * height)
                    : (int)height;

        window.setLayout(w, h);
    }

    private void applyGravity(final Dialog dialog) {
        final Window window = dialog.getWindow();

        if (window != null) {
            final int gravity = getGravity();

            // A gravity of -1 means the subclass does not want one, so the window keeps its
            // default.
            if (gravity != -1) {
                window.setGravity(gravity);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isFullScreen only reports this resource value after onCreate has run.
        fullScreen = getResources().getBoolean(BoolRes.fullScreenDialog);

        // setStyle has to be called before the dialog is built in onCreateDialog, so the style is
        // applied here; subclasses may override applyDefaultStyle to choose another.
        applyDefaultStyle();
    }

    @Override
    public void onDestroyView() {
        if (orientationLocked) {
            unlockOrientation();
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateWindowSize();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        applyGravity(dialog);

        return dialog;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateWindowSize();
    }

    protected abstract int getGravity();

    protected abstract float getWidthRatio();

    protected abstract float getHeightRatio();

    protected boolean isFullScreen() {
        return fullScreen;
    }

    protected void applyDefaultStyle() {
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the theme changes.
        setStyle(0, StyleRes.dialogTheme);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                   @Nullable Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @NonNull String tag) {
        // Routes through the transaction overload, which adds this fragment under the given tag
        // and commits.
        show(manager.beginTransaction(), tag);
    }

    /** Adds window flags (WindowManager.LayoutParams) to this dialog's window. */
    protected void setDialogFlags(int flags) {
        // Before the dialog exists, or when it has no window, the flags are silently dropped.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().addFlags(flags);
        }
    }
}
