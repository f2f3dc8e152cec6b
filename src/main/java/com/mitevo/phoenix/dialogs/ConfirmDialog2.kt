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
    val onOkClicked: Runnable?,
    val viewBinder: ViewBinder
) : BuilderDialogFragment() {
    /**
     * Null until a path sets it. onOkClicked runs only when it is true, so null and false both skip
     * it.
     */
    private var okClicked: Boolean? = null

    private lateinit var okButton: TextView

    init {
        dialogUIBuilder = object : TextDialogUi() {
            override fun styleTitle(textView: TextView) {
                textView.text = title
            }

            override fun styleSubtitle(textView: TextView) {
                // Captured here because inflateContent passes okButton to viewBinder.
                // DialogContainerView calls styleSubtitle first, so the lateinit is set by then.
                okButton = textView
                textView.text = okText
            }

            override fun styleButton(textView: TextView) {
                // Hidden when there is no onOkClicked.
                if (onOkClicked != null) {
                    textView.setOnClickListener {
                        okClicked = true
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
                    // Closing through the content callback dismisses without running onOkClicked.
                    okClicked = false
                    dismiss()
                }
            }

            override fun getContentText(context: Context): CharSequence {
                return message
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // A back press or outside tap sets okClicked, so onOkClicked still runs on the dismiss that
        // follows.
        okClicked = true
        super.onCancel(dialog)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Compared with true because okClicked is nullable.
        if (okClicked == true)
            onOkClicked?.run()
    }
}
