package com.mitevo.phoenix.dialogs

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView

class ActionDialog(
    private val title: CharSequence,
    private val okText: CharSequence? = null,
    private val message: CharSequence,
    val onOkClicked: Runnable?,
    val onCancelClicked: Runnable? = null,
    private val onDismissed: Runnable? = null,
) : BuilderDialogFragment() {
    /**
     * Set only by the ok view. Every other dismissal, such as the cancel view, back press, outside
     * tap or view teardown, runs onCancelClicked instead.
     */
    private var confirmed = false

    /** The form the fragment manager restores after recreation; its texts and actions are gone. */
    constructor() : this("", null, "", null)

    init {
        dialogUIBuilder = object : TextDialogUi() {
            override fun styleTitle(textView: TextView) {
                textView.text = title
            }

            override fun styleOkButton(textView: TextView) {
                // Without onOkClicked the ok view is hidden, and only cancel or dismiss paths
                // remain.
                if (onOkClicked == null) {
                    textView.visibility = View.GONE
                } else {
                    textView.text = okText
                    textView.setOnClickListener {
                        confirmed = true
                        dismiss()
                    }
                }
            }

            override fun styleCancelButton(textView: TextView) {
                // This button only dismisses; onDismiss then runs onCancelClicked because confirmed
                // is still false.
                if (onCancelClicked != null) {
                    textView.setOnClickListener {
                        dismiss()
                    }
                } else {
                    textView.visibility = View.GONE
                }
            }

            override fun getContentText(context: Context): CharSequence {
                return message
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        if (confirmed)
            onOkClicked?.run()
        else
            onCancelClicked?.run()

        // Runs after the ok or cancel action on every dismissal.
        onDismissed?.run()
    }
}
