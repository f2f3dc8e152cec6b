package com.mitevo.phoenix.dialogs

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * A dialog fragment that inflated a passed title, message and callbacks with providing
 * a ViewBinder the ability to inject dialog layout
 * - The UI for the dialog is determined by a `ViewDecorator` in combination with `TextDialogUi`.
 * - During creation, the dialog UI is constructed using `DialogContainerView`, which utilizes the `dialogUIBuilder`.
 */
class ConfirmDialog2(
    private val title: CharSequence,
    private val okText: CharSequence,
    private val message: CharSequence,
    val onCancelled: Runnable?,
    val viewBinder: ViewBinder
) : BuilderDialogFragment() {
    /**
     * Null until a path sets it. onCancelled runs only when it is true, so null and false both skip
     * it.
     */
    private var cancelled: Boolean? = null

    /** The form the fragment manager restores after recreation; its texts and actions are gone. */
    constructor() : this("", "", "", null, ViewBinder { _, _, _, _ -> })

    private lateinit var okButton: TextView

    init {
        dialogUIBuilder = object : TextDialogUi() {
            override fun styleTitle(textView: TextView) {
                textView.text = title
            }

            override fun styleOkButton(textView: TextView) {
                // Captured here because inflateContent passes okButton to viewBinder.
                // DialogContainerView calls styleOkButton first, so the lateinit is set by then.
                okButton = textView
                textView.text = okText
            }

            override fun styleCancelButton(textView: TextView) {
                // Hidden when there is no onCancelled.
                if (onCancelled != null) {
                    textView.setOnClickListener {
                        cancelled = true
                        dismiss()
                    }
                } else {
                    textView.visibility = View.GONE
                }
            }

            override fun inflateContent(viewGroup: ViewGroup, inflater: LayoutInflater) {
                super.inflateContent(viewGroup, inflater)
                viewBinder.onBind(
                    inflater,
                    viewGroup,
                    okButton
                ) {
                    // Closing through the content callback dismisses without running onCancelled.
                    cancelled = false
                    dismiss()
                }
            }

            override fun getContentText(context: Context): CharSequence {
                return message
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // A back press or outside tap sets cancelled, so onCancelled still runs on the dismiss that
        // follows.
        cancelled = true
        super.onCancel(dialog)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Compared with true because cancelled is nullable.
        if (cancelled == true)
            onCancelled?.run()
    }
}
