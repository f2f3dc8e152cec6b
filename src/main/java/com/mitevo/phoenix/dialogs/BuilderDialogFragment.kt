package com.mitevo.phoenix.dialogs

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.fragment.app.DialogFragment
import app.resources.R
import com.mitevo.phoenix.utils.ViewUtils

/**
 * Base class for dialog fragments that display a dynamically constructed dialog UI.
 *
 * - The UI for the dialog is determined by a `ViewDecorator` provided via the `dialogUIBuilder` property.
 * - In portrait the dialog spans the full width, unless the `R.bool.dialog_fixed_width` resource is set;
 * otherwise the size stays as defined by the UI in XML.
 * - During `onCreateView`, the dialog UI is constructed using `DialogContainerView`, which utilizes the `dialogUIBuilder`.
 */
open class BuilderDialogFragment : DialogFragment() {
    /**
     * The builder used to construct the dialog's view hierarchy and define its behavior.
     * This must be initialized by subclasses before any UI-related methods are invoked.
     */
    lateinit var dialogUIBuilder: ViewDecorator

    /**
     * Sets the window to full width in portrait (unless the fixed width resource is set),
     * otherwise wraps the content.
     */
    private fun updateDialogWidth() {
        // Full width only when dialog_fixed_width is false and the device is in portrait. In
        // landscape, or with the flag set, the window wraps its content.
        val isSmallWidth = !resources.getBoolean(R.bool.dialog_fixed_width) && ViewUtils.isPortrait(requireContext())
        if (isSmallWidth)
            // When the fragment has no dialog or window yet, nothing is resized.
            dialog?.window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
        else
            dialog?.window?.setLayout(WRAP_CONTENT, WRAP_CONTENT)
    }

    /**
     * Called when the fragment is created; applies the dialog style.
     *
     * @param savedInstanceState Saved instance state, if available.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, which is why it is called here
        // and not later.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
        // One restored after recreation has lost its texts and actions; it goes, as the teardown
        // below means.
        if (savedInstanceState != null) dismiss()
    }

    /**
     * Creates and returns the view hierarchy for this fragment's UI to be displayed as a dialog.
     *
     * This method constructs the dialog UI using the `dialogUIBuilder` associated with this fragment
     * and returns a new `DialogContainerView` to wrap and manage the dialog's view.
     *
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment.
     * @param container The parent view that this fragment's UI will be attached to. The fragment should not add
     *                  the view to this parent in this method.
     * @param savedInstanceState Bundle containing the fragment's previously saved state, if available.
     *
     * @return The root view of the dialog's UI.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Construct the dialog's UI using the DialogContainerView
        return DialogContainerView(requireContext(), dialogUIBuilder)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Any view teardown, including one caused by recreation, dismisses the dialog instead of
        // letting it come back. The activity may already have saved its state here.
        dismissAllowingStateLoss()
    }

    /**
     * The window is sized on every resume, so the width matches the orientation at that moment.
     */
    override fun onResume() {
        super.onResume()

        // make sure dialogs are sized as expected
        updateDialogWidth()
    }

    /**
     * Rotation changes the portrait check, so the width is recomputed here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateDialogWidth()
    }
}
