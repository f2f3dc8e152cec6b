/*
 * Builds and shows the app's modal dialogs from string resources and caller callbacks. Most
 * builders look up a title, an OK label and a message from Resources and pass them, with the
 * callbacks, either to an ActionDialog or to a ConfirmDialog2. A ConfirmDialog2's ViewBinder
 * inflates a custom layout into isolatedZone and wires the OK button and the dismiss Runnable
 * itself; the end-meeting builder instead configures a BuilderDialogFragment through a
 * BaseDialogUi. Every DialogFragment goes through showDialog, which shows it under a tag unless a
 * live dialog already holds that tag, and returns whichever dialog is active. Input dialogs keep
 * OK disabled until a validator accepts the text, then hand the text to a callback, and the
 * dismiss Runnable closes the dialog.
 */
package com.mitevo.phoenix.dialogs

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.resources.ResourceIdsGroupH
import app.resources.ResourceIdsGroupJ
import app.resources.StringRes
import com.mitevo.phoenix.commands.PasswordType
import com.mitevo.phoenix.devicediscovery.DeviceWrapper
import com.mitevo.phoenix.fragments.AddDeviceFragment
import com.mitevo.phoenix.fragments.dialogs.files.FilePackage
import com.mitevo.phoenix.meeting.provider.Provider
import com.mitevo.phoenix.utils.TextWatcherAdapter
import com.mitevo.phoenix.utils.ValidatingTextWatcher
import com.mitevo.phoenix.utils.parseHtml
import com.mitevo.phoenix.utils.hideSoftKeyboardEditText
import com.mitevo.phoenix.utils.isValidHost
import com.mitevo.phoenix.utils.isWebUrl
import com.mitevo.phoenix.utils.setRevealPasswordOnTouchListener
import com.mitevo.phoenix.utils.setTextAndMoveCursorToEnd
import com.mitevo.phoenix.utils.showKeyboard
import java.io.IOException

/**
 * Holds no instance members: every builder sits in the companion, so callers use
 * DialogFactory.showX directly, and the only nested type is EndMeetingOption.
 */
abstract class DialogFactory {

    /**
     * The companion keeps no fields, so builders share no state of their own. The one link between
     * calls is the FragmentManager tag that showDialog checks, which decides whether a new dialog
     * appears or an existing one is returned.
     */
    companion object {

        /**
         * Error dialog for a failed I/O operation. Both okText and onOkClicked are null and cancel
         * is a no-op, so the caller gets no callback, only the returned fragment.
         */
        fun showIoErrorDialog(fragmentManager: FragmentManager, res: Resources, exc: IOException): DialogFragment {
            val title = res.getString(StringRes.Error)
            // A null exception message falls back to the exception's string form.
            val message = exc.message ?: exc.toString()
            val dialog = ActionDialog(
                title = title,
                okText = null,
                message = message,
                onOkClicked = null,
                onCancelClicked = {

                }
            )
            // Uses the default tag, so this dialog competes for the same slot as most other
            // builders here.
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Confirmation before removing an account. The message resource id comes from
         * provider.providerUI.reallyDeleteSettings, so each provider supplies its own wording.
         * okListener runs only on the confirm action; cancel is a no-op.
         */
        fun showRemoveAccountDialog(
            fragmentManager: FragmentManager,
            res: Resources,
            provider: Provider,
            okListener: Runnable
        ): DialogFragment {
            val title = res.getString(StringRes.dialog__remove_account__title)
            val okText = res.getString(StringRes.common__actions__confirm)
            val message = res.getString(provider.providerUI.reallyDeleteSettings)
            val oldDialog = ActionDialog(
                title = title,
                okText = okText,
                message = message,
                onOkClicked = okListener,
                onCancelClicked = {

                }
            )
            return showDialog(oldDialog, fragmentManager)
        }

        /**
         * Info dialog with a connecting layout and no usable OK button. Returning the fragment
         * gives the caller a handle it can dismiss later.
         */
        fun showConnectingDialog(
            fragmentManager: FragmentManager,
            resources: Resources,
            onCancelClicked: Runnable?
        ): DialogFragment {
            val title = resources.getString(StringRes.dialog__generic__info__title)
            // The caller's cancel callback is handed to ConfirmDialog2 as onCancelled. Null
            // becomes a no-op, so ConfirmDialog2 always receives a Runnable.
            val onCancelled = onCancelClicked ?: Runnable { }

            val dialog = ConfirmDialog2(
                title = title,
                okText = "",
                message = "",
                onCancelled = onCancelled,
                viewBinder = object : ViewBinder {
                    // inflate with a non-null root attaches the layout to isolatedZone. With OK
                    // gone, onCancelled is the only caller callback this dialog can trigger.
                    override fun onBind(
                        inflater: LayoutInflater,
                        isolatedZone: ViewGroup,
                        ok: TextView,
                        dismiss: Runnable
                    ) {
                        inflater.inflate(ResourceIdsGroupJ.dialog_connecting, isolatedZone)
                        ok.visibility = View.GONE // Hide the OK button for this dialog
                    }
                }
            )
            // A separate tag keeps this dialog out of the default slot, so a default-tag dialog
            // shown while connecting is not blocked by it, and a second connecting dialog is
            // blocked.
            return showDialog(dialog, fragmentManager, "CONNECTING_DIALOG")
        }

        /**
         * Returns a platform Dialog rather than a DialogFragment, so it bypasses showDialog and
         * its tag check entirely. The message is always simple_dialog_message, and okListener is
         * bound to the confirm button.
         */
        fun showOkDialog(
            context: Context,
            okListener: DialogInterface.OnClickListener
        ): Dialog {
            return showSimpleDialog(context, StringRes.simple_dialog_message, okListener)
        }

        /**
         * Plain info message. The caller's onOkClicked is passed as onDismissed, not as the OK
         * action, so it is tied to the dialog closing rather than to a specific button; it
         * defaults to null.
         */
        fun showMessageDialog(
            fragmentManager: FragmentManager,
            res: Resources,
            messageRes: Int,
            onOkClicked: Runnable? = null
        ): DialogFragment {
            val title = res.getString(StringRes.dialog__generic__info__title)
            val message = res.getString(messageRes)
            val dialog = ActionDialog(
                title = title,
                okText = null,
                message = message,
                onOkClicked = null,
                onCancelClicked = {

                },
                onDismissed = onOkClicked
            )
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Web view error with a retry-style action. Both listeners are required, unlike most
         * builders here, which substitute a no-op for cancel.
         */
        fun showWebViewErrorDialog(
            fragmentManager: FragmentManager,
            res: Resources,
            okListener: Runnable,
            cancelListener: Runnable
        ): DialogFragment {
            val title = res.getString(StringRes.Error)
            val okText = res.getString(StringRes.webview_error_action)
            val message = res.getString(StringRes.webview_error_message)

            val dialog = ActionDialog(
                title = title,
                okText = okText,
                message = message,
                onOkClicked = okListener,
                onCancelClicked = cancelListener
            )
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Confirms deleting a FilePackage and shows how many items will go. A root package reports
         * its single file's fileCount. Otherwise the count is the sum of every selected entry's
         * fileCount plus one per directory, so the folders themselves are counted too.
         */
        fun showDeleteFilesDialog(
            fragmentManager: FragmentManager,
            res: Resources,
            filePackage: FilePackage,
            okListener: Runnable
        ): DialogFragment {
            val count: Int
            // Example: a directory whose fileCount is 3 and a non-directory whose fileCount is 1
            // give 3 + 1 from sumOf, plus 1 for the directory, which is 5.
            if (filePackage.isRoot) {
                val file = filePackage.file
                count = file.fileCount
            } else {
                var foldersCount = 0
                // Kotlin evaluates the left operand of + first, so sumOf finishes, incrementing
                // foldersCount for each directory, before foldersCount is read. Writing
                // foldersCount + sumOf(...) would add the initial 0 instead.
                count = filePackage.files.sumOf {
                    if (it.isDirectory) {
                        foldersCount++
                    }
                    it.fileCount
                } + foldersCount
            }
            val title = res.getString(StringRes.dialog__delete_files__title)
            val ok = res.getString(StringRes.common__actions__ok)
            // count fills the format argument of the confirmation string.
            val msg = res.getString(StringRes.dialog__delete_files_confirmation, count)
            val dialog = ActionDialog(
                title = title,
                onOkClicked = okListener,
                okText = ok,
                message = msg,
                onCancelClicked = {

                }
            )
            return showDialog(dialog, fragmentManager)
        }


        /**
         * Confirms removing a named service, with the name shown in bold quotes inside a
         * translated sentence. okListener runs on the remove action.
         */
        fun showRemoveServiceDialog(
            fragmentManager: FragmentManager,
            res: Resources,
            serviceName: String,
            okListener: Runnable
        ): DialogFragment {
            val title = res.getString(StringRes.dialog__webrtc__remove_service__title)
            val ok = res.getString(StringRes.dialog__webrtc__remove_service__ok)
            // htmlEncode escapes characters such as <, > and & in serviceName. Only the added <b>
            // tags are then treated as markup when the string is parsed below, and the name is
            // shown literally.
            val msg = res.getString(StringRes.dialog__webrtc__remove_service__message, "<b>\"" + TextUtils.htmlEncode(serviceName) + "\"</b>")
            val dialog = ActionDialog(
                title = title,
                okText = ok,
                message = msg.parseHtml(),
                onOkClicked = okListener,
                onCancelClicked = {

                }
            )
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Confirms removing a device. The message is taken from the
         * dialog__registered_device_title resource, and cancel is a no-op.
         */
        fun showRemoveDeviceDialog(
            fragmentManager: FragmentManager,
            res: Resources,
            okListener: Runnable
        ): DialogFragment {
            val title = res.getString(StringRes.dialog__remove_device__title)
            val ok = res.getString(StringRes.common__actions__confirm)
            val msg = res.getString(StringRes.dialog__registered_device_title)
            val dialog = ActionDialog(
                title = title,
                okText = ok,
                message = msg,
                onOkClicked = okListener,
                onCancelClicked = {

                }
            )
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Convenience overload that takes the fragment manager and resources from the activity and
         * delegates to the overload below.
         */
        fun showDeviceNotAvailable(
            activity: AppCompatActivity,
            okListener: Runnable,
            onCancelClicked: Runnable?
        ): DialogFragment {
            val fragmentManager = activity.supportFragmentManager
            val res = activity.resources
            return showDeviceNotAvailable(fragmentManager, res, okListener, onCancelClicked)
        }

        /**
         * Error dialog with a device-specific action. onCancelClicked may be null and is passed to
         * ActionDialog as it is, without the no-op substitution other builders use.
         */
        fun showDeviceNotAvailable(
            fragmentManager: FragmentManager,
            res: Resources,
            okListener: Runnable,
            onCancelClicked: Runnable?
        ): DialogFragment {
            val title = res.getString(StringRes.Error)
            val okText = res.getString(StringRes.device_not_available__action)
            val message = res.getString(StringRes.dialog__device_not_available_msg)

            val dialog = ActionDialog(
                title = title,
                okText = okText,
                message = message,
                onOkClicked = okListener,
                onCancelClicked = onCancelClicked
            )
            return showDialog(dialog, fragmentManager)
        }


        /**
         * Password prompt for leaving kiosk mode. The title and message are fixed literals rather
         * than resource lookups. It installs no text watcher, so OK's enabled state is left alone
         * until OK is pressed.
         */
        fun showKioskPasswordDialog(
            fragmentManager: FragmentManager,
            context: Context,
            passwordListener: TextInputCallback,
            onCancelClicked: Runnable?
        ): DialogFragment {
            val res = context.resources
            val allowLabel = res.getString(StringRes.common__actions__ok)
            val onCancelled = onCancelClicked ?: Runnable { }
            val dialog = ConfirmDialog2(
                title = "Disable Kiosk mode",
                okText = allowLabel,
                message = "Please enter password to disable Kiosk mode",
                onCancelled = onCancelled,
                viewBinder = object : ViewBinder {
                    override fun onBind(
                        inflater: LayoutInflater,
                        isolatedZone: ViewGroup,
                        ok: TextView,
                        dismiss: Runnable
                    ) {
                        // The same dialog_password layout serves showPasswordDialog, and both
                        // builders use the "PASSWORD_DIALOG" tag, so only one password prompt of
                        // either kind is shown at a time.
                        inflater.inflate(ResourceIdsGroupJ.dialog_password, isolatedZone)

                        // Find the EditText and toggle button
                        val editText = isolatedZone.findViewById<EditText>(ResourceIdsGroupH.password_edit_text)
                        editText.visibility = View.VISIBLE // Ensure it's visible
                        val toggleButton = isolatedZone.findViewById<View>(ResourceIdsGroupH.password_visibility)
                        // The toggle reveals the password text while touched, using the shared
                        // extension.
                        toggleButton.setRevealPasswordOnTouchListener(editText)
                        editText.showKeyboard()

                        // OK is disabled before onInput runs, so repeated taps cannot submit again
                        // while the listener checks the input. The listener gets two
                        // continuations: success hides the keyboard and then dismisses; failure
                        // shows the text as the field error and re-enables OK. If the listener
                        // calls neither, OK stays disabled.
                        val okWrapper: () -> Unit = {
                            ok.isEnabled = false
                            val pin = editText.text.toString()
                            passwordListener.onInput(pin, {
                                editText.hideSoftKeyboardEditText()
                                dismiss.run()
                            }, object : TextCallback {
                                override fun onText(text: String) {
                                    editText.error = text
                                    ok.isEnabled = true
                                }
                            })
                        }

                        ok.setOnClickListener { okWrapper() }

                        // The keyboard's Done action submits through the same path as OK.
                        // Returning true consumes every editor action, so other IME actions do
                        // nothing here.
                        editText.setOnEditorActionListener { _, actionId, _ ->
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                okWrapper()
                            }
                            true
                        }
                    }
                }
            )
            return showDialog(dialog, fragmentManager, "PASSWORD_DIALOG")
        }

        /**
         * Login prompt for either a PIN or a password, chosen by passwordType. OK stays disabled
         * until the entered text matches the type's pattern. Submission goes through
         * passwordListener, like the kiosk dialog.
         */
        fun showPasswordDialog(
            fragmentManager: FragmentManager,
            context: Context,
            useAdminLogin: Boolean,
            passwordType: PasswordType,
            passwordListener: TextInputCallback,
            onCancelClicked: Runnable?
        ): DialogFragment {
            val res = context.resources
            val message: String
            val fieldId: Int
            val regex: Regex
            val maxLength: Int

            // PIN: exactly four digits, with input capped at four characters so the pattern's
            // matching mode never has to reject a longer string. Every other type requires at
            // least six characters, and maxLength 0 means no length filter is added.
            if (passwordType == PasswordType.PIN) {
                message = res.getString(StringRes.dialog__login_pin__subtitle)
                fieldId = ResourceIdsGroupH.pin_edit_text
                regex = Regex("[0-9]{4}")
                maxLength = 4
            } else {
                message = res.getString(StringRes.dialog__login_password__subtitle)
                fieldId = ResourceIdsGroupH.password_edit_text
                regex = Regex(".{6,}")
                maxLength = 0
            }

            // useAdminLogin only switches the title; the field, pattern and flow are the same.
            val title = res.getString(if (useAdminLogin) StringRes.admin_login else StringRes.login)
            val allowLabel = res.getString(StringRes.common__actions__ok)
            val onCancelled = onCancelClicked ?: Runnable { }

            val dialog = ConfirmDialog2(
                title = title,
                okText = allowLabel,
                message = message,
                onCancelled = onCancelled,
                viewBinder = object : ViewBinder {
                    override fun onBind(
                        inflater: LayoutInflater,
                        isolatedZone: ViewGroup,
                        ok: TextView,
                        dismiss: Runnable
                    ) {
                        inflater.inflate(ResourceIdsGroupJ.dialog_password, isolatedZone)

                        // Find the EditText and toggle button
                        val editText = isolatedZone.findViewById<EditText>(fieldId)
                        editText.visibility = View.VISIBLE
                        val toggleButton = isolatedZone.findViewById<View>(ResourceIdsGroupH.password_visibility)
                        toggleButton.setRevealPasswordOnTouchListener(editText)
                        editText.showKeyboard()

                        if (maxLength > 0) {
                            // += on the filters array property assigns a new array with the
                            // LengthFilter appended, so filters already set on the field are kept.
                            editText.filters += InputFilter.LengthFilter(maxLength)
                        }

                        // Each text change re-tests the field against regex and sets OK
                        // accordingly. Example for a PIN: "123" disables OK and "1234" enables it.
                        editText.addTextChangedListener(
                            TextWatcherAdapter(
                                pattern = regex,
                                onAccepted = { ok.isEnabled = true },
                                onRejected = { ok.isEnabled = false }
                            )
                        )

                        // Starts disabled because the empty field matches neither pattern, and the
                        // watcher only reacts to later changes.
                        ok.isEnabled = false

                        // Same submit flow as the kiosk prompt: disable OK, hand the text to
                        // onInput, then dismiss on success or show the error and re-enable OK on
                        // failure.
                        val okWrapper: () -> Unit = {
                            ok.isEnabled = false
                            val pin = editText.text.toString()
                            passwordListener.onInput(pin, {
                                editText.hideSoftKeyboardEditText()
                                dismiss.run()
                            }, object : TextCallback{
                                override fun onText(text: String) {
                                    editText.error = text
                                    ok.isEnabled = true
                                }
                            })
                        }

                        ok.setOnClickListener { okWrapper() }

                        editText.setOnEditorActionListener { _, actionId, _ ->
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                okWrapper()
                            }
                            true
                        }
                    }
                }
            )
            return showDialog(dialog, fragmentManager, "PASSWORD_DIALOG")
        }

        /**
         * Browser HTTP-style login for hostName, prefilled with any stored user and password. No
         * validation is applied: OK passes both fields to onPair, possibly empty, and dismisses at
         * once, whatever the listener does.
         */
        fun showBrowserPasswordDialog(
            fragmentManager: FragmentManager,
            context: Context,
            hostName: String,
            user: String?,
            password: String?,
            passwordListener: PairCallback,
            onCancelClicked: Runnable?
        ): DialogFragment {
            val res = context.resources
            val title = res.getString(StringRes.dialog__browser_login__title)
            val allowLabel = res.getString(StringRes.common__actions__ok)
            val message = res.getString(StringRes.dialog__browser_login__message, hostName)
            val onCancelled = onCancelClicked ?: Runnable { }

            val dialog = ConfirmDialog2(
                title = title,
                okText = allowLabel,
                message = message,
                onCancelled = onCancelled,
                viewBinder = object : ViewBinder {
                    override fun onBind(
                        inflater: LayoutInflater,
                        isolatedZone: ViewGroup,
                        ok: TextView,
                        dismiss: Runnable
                    ) {
                        // The layout supplies separate username and password fields and its own
                        // reveal toggle.
                        inflater.inflate(ResourceIdsGroupJ.dialog_browser_login, isolatedZone)

                        // Find the username and password EditTexts and the toggle button (eye icon)
                        val usernameEditText = isolatedZone.findViewById<EditText>(ResourceIdsGroupH.browser_username_edit_text)
                        usernameEditText.setTextAndMoveCursorToEnd(user)

                        val passwordEditText = isolatedZone.findViewById<EditText>(ResourceIdsGroupH.browser_password_edit_text)
                        passwordEditText.setTextAndMoveCursorToEnd(password)

                        val toggleButton = isolatedZone.findViewById<View>(ResourceIdsGroupH.browser_password_visibility)
                        toggleButton.setRevealPasswordOnTouchListener(passwordEditText)

                        // Focus and keyboard go to the username field even when it is already
                        // prefilled.
                        usernameEditText.showKeyboard()

                        val okWrapper: () -> Unit = {
                            passwordListener.onPair(usernameEditText.text.toString(), passwordEditText.text.toString())
                            dismiss.run()
                        }

                        ok.setOnClickListener { okWrapper() }

                        // Done is handled only on the password field, which submits the pair; Done
                        // on the username field is left to the default handling.
                        passwordEditText.setOnEditorActionListener { _, actionId, _ ->
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                okWrapper()
                            }
                            true
                        }
                    }
                }
            )
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Info dialog whose content is two optional action buttons instead of OK. A null message
         * becomes an empty string, and cancel is a no-op.
         */
        fun showDialogWithButtons(
            fragmentManager: FragmentManager,
            context: Context,
            message: String?,
            onAction1Clicked: Runnable?,
            onAction2Clicked: Runnable?
        ): DialogFragment {
            val res = context.resources
            val title = res.getString(StringRes.dialog__generic__info__title)
            val text = message ?: ""
            val onCancelled = Runnable { }

            val dialog = ConfirmDialog2(
                title = title,
                okText = "",
                message = text,
                onCancelled = onCancelled,
                viewBinder = object : ViewBinder {
                    override fun onBind(
                        inflater: LayoutInflater,
                        isolatedZone: ViewGroup,
                        ok: TextView,
                        dismiss: Runnable
                    ) {
                        inflater.inflate(ResourceIdsGroupJ.dialog_buttons, isolatedZone)
                        // The stock OK button is hidden, so the layout's two buttons are the only
                        // actions besides cancel.
                        ok.visibility = View.GONE

                        // Locate the two action buttons in isolatedZone
                        val action1Button = isolatedZone.findViewById<View>(ResourceIdsGroupH.dialog_action1)
                        // A null action hides its button. Otherwise the click first runs dismiss
                        // and then the action, so the action runs after this dialog has been asked
                        // to close. With both actions null, neither button is shown.
                        if (onAction1Clicked == null) {
                            action1Button.visibility = View.GONE
                        } else {
                            action1Button.setOnClickListener {
                                dismiss.run()
                                onAction1Clicked.run()
                            }
                        }

                        val action2Button = isolatedZone.findViewById<View>(ResourceIdsGroupH.dialog_action2)
                        if (onAction2Clicked == null) {
                            action2Button.visibility = View.GONE
                        } else {
                            action2Button.setOnClickListener {
                                dismiss.run()
                                onAction2Clicked.run()
                            }
                        }
                    }
                }
            )
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Prompt for a device connection id, which then looks the device up and reports it through
         * onDeviceFoundListener. OK enables only while the text passes isValidHost.
         */
        fun showDeviceInputDialog(
            fragmentManager: FragmentManager,
            context: Context,
            onDeviceFoundListener: (DeviceWrapper) -> Unit
        ): DialogFragment {
            val res = context.resources
            val title = res.getString(StringRes.common__actions__add_device)
            val allowLabel = res.getString(StringRes.common__actions__add_device)
            val message = res.getString(StringRes.dialog__add_device__message)
            val onCancelled = Runnable { }

            val dialog = ConfirmDialog2(
                title = title,
                okText = allowLabel,
                message = message,
                onCancelled = onCancelled,
                viewBinder = object : ViewBinder {
                    override fun onBind(
                        inflater: LayoutInflater,
                        isolatedZone: ViewGroup,
                        ok: TextView,
                        dismiss: Runnable
                    ) {
                        inflater.inflate(ResourceIdsGroupJ.dialog_device_input, isolatedZone)

                        // Intercept OK to do device search and then call dismiss
                        val connectionId = isolatedZone.findViewById<EditText>(ResourceIdsGroupH.device_input_edit_text)
                        val search = isolatedZone.findViewById<ViewGroup>(ResourceIdsGroupH.device_search_loading)

                        connectionId.showKeyboard()
                        // INVISIBLE, unlike GONE, keeps a view's space in the layout; the input
                        // and the spinner swap between VISIBLE and INVISIBLE during a lookup.
                        search.visibility = View.INVISIBLE
                        connectionId.addTextChangedListener(ValidatingTextWatcher(
                            filter = { it.isValidHost() },
                            onAccepted = { ok.isEnabled = true },
                            onRejected = { ok.isEnabled = false }
                        ))

                        // Disabled until the watcher accepts the first valid host, since the field
                        // starts empty.
                        ok.isEnabled = false

                        // resolveConnectionId turns the field into a host and returns null to stop
                        // the search. A non-null host swaps the input for the spinner and starts
                        // startDeviceLookup, whose result is handled in the callback below.
                        val searchForDevice: () -> Unit = {
                            val companion = AddDeviceFragment.Companion
                            val host = companion.resolveConnectionId(ok, connectionId)
                            if(host != null) {
                                connectionId.visibility = View.INVISIBLE
                                search.visibility = View.VISIBLE

                                companion.startDeviceLookup(host) { device ->
                                    search.post {
                                        // Found: close the dialog, then report the device. Not
                                        // found: restore the input, show the not-found error on it
                                        // and focus it, so the user can edit and try again.
                                        if(device != null) {
                                            dismiss.run()
                                            onDeviceFoundListener(device)
                                        }
                                        else {
                                            search.visibility = View.INVISIBLE
                                            connectionId.visibility = View.VISIBLE
                                            connectionId.error = connectionId.resources.getString(StringRes.dialog__add_device__not_found)
                                            connectionId.requestFocus()
                                        }
                                    }
                                }
                            }
                        }

                        ok.setOnClickListener { searchForDevice() }

                        // Done on the field starts the same search as OK.
                        connectionId.setOnEditorActionListener { _, actionId, _ ->
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                searchForDevice()
                            }
                            true
                        }
                    }
                }
            )
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Permission-missing notice. OK is labelled as settings, but it only runs okListener;
         * opening settings is left to the caller.
         */
        fun showPermissionDeniedDialog(
            fragmentManager: FragmentManager,
            context: Context,
            okListener: Runnable,
            cancelListener: Runnable
        ): DialogFragment {
            val res = context.resources
            val title = res.getString(StringRes.dialog__permission_missing__title)
            val ok = res.getString(StringRes.common__actions__settings)
            val message = res.getString(StringRes.permission_denied_message)

            val dialog = ActionDialog(
                title = title,
                okText = ok,
                message = message,
                onOkClicked = okListener,
                onCancelClicked = cancelListener
            )
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Explains a permission before it is requested. description is a string resource id,
         * okListener runs on OK, and cancel is a no-op.
         */
        fun showDescriptionDialog(
            fragmentManager: FragmentManager,
            context: Context,
            description: Int,
            okListener: Runnable
        ): DialogFragment {
            val res = context.resources
            val title = res.getString(StringRes.dialog__permission__title)
            val okText = res.getString(StringRes.common__actions__ok)
            val msg = res.getString(description)
            val dialog = ActionDialog(
                title = title,
                onOkClicked = okListener,
                okText = okText,
                message = msg,
                onCancelClicked = {

                }
            )
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Permission-missing notice whose OK opens this app's details page in system settings
         * through openAppSettings, using the given context.
         */
        fun showPermissionDeniedWithSettings(fragmentManager: FragmentManager, context: Context): DialogFragment {
            val res = context.resources
            val title = res.getString(StringRes.dialog__permission_missing__title)
            val okText = res.getString(StringRes.common__actions__settings)
            val message = res.getString(StringRes.permission_denied_settings_message)
            val dialog = ActionDialog(
                title = title,
                okText = okText,
                message = message,
                onOkClicked = {
                    openAppSettings(context)
                },
                onCancelClicked = {

                }
            )
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Add or edit a WebRTC service. Edit mode is chosen when either name or url is non-empty,
         * because TextUtils.isEmpty is true for both null and "". Example: name "Main" with url
         * null gives the edit title and a Save button; both null gives add mode.
         */
        fun showModifyWebrtcServiceDialog(
            fragmentManager: FragmentManager,
            context: Context,
            name: String? = null,
            url: String? = null,
            listener: (String, String) -> Unit
        ): DialogFragment {
            val res = context.resources
            val title: String
            val message: String
            val okText: String

            if(TextUtils.isEmpty(name) && TextUtils.isEmpty(url)) {
                title = res.getString(StringRes.add_service_button)
                message = res.getString(StringRes.dialog__webrtc__add_service__subtitle)
                okText = res.getString(StringRes.add_service_button)
            }
            else {
                title = res.getString(StringRes.dialog__webrtc__edit_service__title)
                message = res.getString(StringRes.dialog__webrtc__edit_service__subtitle)
                okText = res.getString(StringRes.common__actions__save)
            }

            val dialog = ConfirmDialog2(
                title = title,
                okText = okText,
                message = message,
                onCancelled = {},
                viewBinder = object : ViewBinder {
                    override fun onBind(
                        inflater: LayoutInflater,
                        isolatedZone: ViewGroup,
                        ok: TextView,
                        dismiss: Runnable
                    ) {
                        inflater.inflate(ResourceIdsGroupJ.dialog_webrtc_service, isolatedZone)

                        val identification = isolatedZone.findViewById<EditText>(ResourceIdsGroupH.service_name_edit_text)
                        val urlEditText = isolatedZone.findViewById<EditText>(ResourceIdsGroupH.service_url_edit_text)

                        identification.showKeyboard()

                        // One flag per field; OK is enabled only while both are true. The flags
                        // are captured by the watchers and by okWrapper, so all of them see the
                        // same values.
                        var gotAbbreviation = false
                        var gotUrl = false
                        val updateButtonState: () -> Unit = {
                            ok.isEnabled = gotAbbreviation && gotUrl
                        }
                        ok.isEnabled = false

                        // Each watcher is attached before its field is prefilled, so setting an
                        // existing name or url fires the watcher and the flags reflect the
                        // prefilled values from the start.
                        identification.addTextChangedListener(
                            ValidatingTextWatcher(
                                filter = { it.isNotEmpty() },
                                onAccepted = { gotAbbreviation = true; updateButtonState() },
                                onRejected = { gotAbbreviation = false; updateButtonState() }
                            )
                        )
                        identification.setTextAndMoveCursorToEnd(name)

                        urlEditText.addTextChangedListener(
                            ValidatingTextWatcher(
                                filter = { it.isWebUrl() },
                                onAccepted = { gotUrl = true; updateButtonState() },
                                onRejected = { gotUrl = false; updateButtonState() }
                            )
                        )
                        urlEditText.setTextAndMoveCursorToEnd(url)

                        // Re-checks both flags because the Done path below can reach here while OK
                        // is disabled. Invalid input does nothing, and valid input reports name
                        // and url, hides the keyboard and dismisses.
                        val okWrapper: () -> Unit = {
                            if(gotAbbreviation && gotUrl) {
                                listener(identification.text.toString(), urlEditText.text.toString())
                                identification.hideSoftKeyboardEditText()
                                dismiss.run()
                            }
                        }

                        ok.setOnClickListener { okWrapper() }

                        // Done on the url field first marks each invalid field with its error,
                        // then tries to submit. Errors are shown only on this path, because the OK
                        // button cannot be pressed while input is invalid.
                        urlEditText.setOnEditorActionListener { _, actionId, _ ->
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                if(!gotAbbreviation) {
                                    identification.error = res.getString(StringRes.dialog__webrtc__invalid_service_name)
                                }
                                if(!gotUrl) {
                                    urlEditText.error = res.getString(StringRes.dialog__webrtc__invalid_service_url)
                                }
                                okWrapper()
                            }
                            true
                        }
                    }
                }
            )
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Error after failing to join a meeting. There is no OK action, and the possibly null
         * onCancelClicked is the only callback.
         */
        fun showMeetingFailedDialog(
            fragmentManager: FragmentManager,
            res: Resources,
            onCancelClicked: Runnable?
        ): DialogFragment {
            val title = res.getString(StringRes.Error)
            val message = res.getString(StringRes.meeting__connecting_to_meeting_failed)
            val oldDialog = ActionDialog(
                title = title,
                okText = null,
                message = message,
                onOkClicked = null,
                onCancelClicked = onCancelClicked
            )
            return showDialog(oldDialog, fragmentManager)
        }


        /**
         * Notice that the meeting ended. OK is a no-op, and the caller's callback goes to
         * onDismissed rather than to cancel, so it is tied to the dialog closing, not to a
         * specific button.
         */
        fun showMeetingEndedDialog(
            fragmentManager: FragmentManager,
            res: Resources,
            onCancelClicked: Runnable?
        ): DialogFragment {
            val title = res.getString(StringRes.dialog__generic__info__title)
            val okText = res.getString(StringRes.common__actions__ok)
            val message = res.getString(StringRes.zoom_meeting_has_ended)
            val oldDialog = ActionDialog(
                title = title,
                okText = okText,
                message = message,
                onOkClicked = {},
                onCancelClicked = null,
                onDismissed = onCancelClicked
            )
            return showDialog(oldDialog, fragmentManager)
        }

        /**
         * Bluetooth permission notice whose text depends on the platform level: API 31 (Android S)
         * and newer get their own message, older levels the legacy one. OK opens this app's
         * settings page.
         */
        fun showBluetoothPermissionDialog(fragmentManager: FragmentManager, context: Context): DialogFragment {
            val res = context.resources
            val message = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> res.getString(StringRes.permission_denied_message_api31)
                else -> res.getString(StringRes.permission_denied_message_legacy)
            }
            val title = res.getString(StringRes.dialog__permission_missing__title)
            val okText = res.getString(StringRes.common__actions__settings)
            val dialog = ActionDialog(
                title = title,
                okText = okText,
                message = message,
                onOkClicked = {
                    openAppSettings(context)
                },
                onCancelClicked = {

                }
            )
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Leave-meeting confirmation for a phone meeting. The title string doubles as the OK
         * label, and onOkClicked may be null.
         */
        fun showLeavePhoneMeetingDialog(
            fragmentManager: FragmentManager,
            res: Resources,
            onOkClicked: Runnable?
        ): DialogFragment {
            val title = res.getString(StringRes.dialog__meeting__leave__title)
            val okText = res.getString(StringRes.dialog__meeting__leave__title)
            val msg = res.getString(StringRes.dialog__meeting__leave__phone_message)
            val dialog = ActionDialog(
                title = title,
                okText = okText,
                message = msg,
                onOkClicked = onOkClicked,
                onCancelClicked = {

                }
            )
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Same as the phone variant except for the message resource.
         */
        fun showLeaveMeetingDialog(
            fragmentManager: FragmentManager,
            res: Resources,
            onOkClicked: Runnable?
        ): DialogFragment {
            val title = res.getString(StringRes.dialog__meeting__leave__title)
            val okText = res.getString(StringRes.dialog__meeting__leave__title)
            val msg = res.getString(StringRes.dialog__meeting__leave__message)
            val dialog = ActionDialog(
                title = title,
                okText = okText,
                message = msg,
                onOkClicked = onOkClicked,
                onCancelClicked = {

                }
            )
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Notice about capturing a private stream. Note that context comes before fragmentManager
         * here, unlike the other builders. Both listeners are required, and onDismissed is
         * explicitly null.
         */
        fun showPrivateStreamDialog(
            context: Context,
            fragmentManager: FragmentManager,
            okListener: Runnable,
            cancelListener: Runnable
        ): DialogFragment {
            val res = context.resources
            val title = res.getString(StringRes.dialog__generic__info__title)
            val ok = res.getString(StringRes.common__actions__ok)
            val message = res.getString(StringRes.capture_private_stream_msg)
            val dialog = ActionDialog(
                onOkClicked = okListener,
                onCancelClicked = cancelListener,
                title = title,
                okText = ok,
                message = message,
                onDismissed = null
            )
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Lets the user pick how to end a meeting from the offered options. The UI builder is
         * attached to the BuilderDialogFragment before it is shown, and it references that same
         * dialog to dismiss itself.
         */
        fun showEndMeetingDialog(
            fragmentManager: FragmentManager,
            endMeetingOptions: Array<EndMeetingOption>,
            listener: (EndMeetingOption) -> Unit
        ): DialogFragment {
            val dialog = BuilderDialogFragment()
            dialog.dialogUIBuilder = object: BaseDialogUi() {
                override fun styleTitle(titleTextView: TextView) {
                    titleTextView.setText(StringRes.end_meeting__title)
                }

                override fun styleOkButton(okButton: TextView) {
                    okButton.visibility = View.GONE
                }

                // Cancel only dismisses; the listener is not called for it.
                override fun styleCancelButton(button: TextView) {
                    button.setText(StringRes.common__actions__cancel)
                    button.setOnClickListener {
                        dialog.dismiss()
                    }
                }

                override fun inflateContent(oldContainer: ViewGroup, inflater: LayoutInflater) {
                    // attachToRoot true adds the layout to oldContainer, so the buttons can be
                    // found through it right after.
                    inflater.inflate(ResourceIdsGroupJ.dialog_end_meeting, oldContainer, true)

                    val leave = oldContainer.findViewById<View>(ResourceIdsGroupH.end_meeting_leave)
                    // An option missing from endMeetingOptions is hidden, but its click listener
                    // is still set. A GONE view receives no clicks, so it never fires. The
                    // listener runs before dismiss, the reverse of the order in
                    // showDialogWithButtons.
                    if(EndMeetingOption.LEAVE !in endMeetingOptions) {
                        leave.visibility = View.GONE
                    }
                    leave.setOnClickListener {
                        listener(EndMeetingOption.LEAVE)
                        dialog.dismiss()
                    }

                    val close = oldContainer.findViewById<View>(ResourceIdsGroupH.end_meeting_close)
                    if(EndMeetingOption.CLOSE !in endMeetingOptions) {
                        close.visibility = View.GONE
                    }
                    close.setOnClickListener {
                        listener(EndMeetingOption.CLOSE)
                        dialog.dismiss()
                    }
                }
            }
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Permission-missing notice built from msgId's text, a blank line and the settings hint.
         * OK opens this app's settings page.
         */
        fun showMissingPermissionDialog(fragmentManager: FragmentManager, context: Context, msgId: Int): DialogFragment {
            val res = context.resources
            val title = res.getString(StringRes.dialog__permission_missing__title)
            val okText = res.getString(StringRes.common__actions__settings)
            val msg = "${res.getString(msgId)}\n\n${res.getString(StringRes.permission__open_settings_hint)}"
            val dialog = ActionDialog(
                title = title,
                okText = okText,
                message = msg,
                onOkClicked = {
                    openAppSettings(context)
                },
                onCancelClicked = {

                }
            )
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Explains missing or denied permissions as one HTML message. Each applicable section adds
         * a <br> and its text after the base message and its own <br>. Example: only
         * ACCESS_FINE_LOCATION missing with hasDeniedBluetooth true gives
         * base<br><br>location<br>denied_bluetooth.
         */
        fun showPermissionDialog(
            fragmentManager: FragmentManager,
            res: Resources,
            okListener: Runnable,
            hasDeniedLocation: Boolean,
            hasDeniedBluetooth: Boolean,
            missingPermissions: Array<String>
        ): DialogFragment {
            val sb = StringBuilder()
            sb.append(res.getString(StringRes.dialog__permission__message))
            sb.append("<br>")
            // in on an Array uses equality, so either location permission, coarse or fine,
            // triggers the single location line, and likewise for the two Bluetooth permissions.
            if (Manifest.permission.ACCESS_COARSE_LOCATION in missingPermissions || Manifest.permission.ACCESS_FINE_LOCATION in missingPermissions) {
                sb.append("<br>")
                sb.append(res.getString(StringRes.dialog__permission__location))
            }
            if (Manifest.permission.BLUETOOTH_SCAN in missingPermissions || Manifest.permission.BLUETOOTH_CONNECT in missingPermissions) {
                sb.append("<br>")
                sb.append(res.getString(StringRes.dialog__permission__bluetooth))
            }
            // The denied flags are independent of missingPermissions, so a permission can add both
            // a missing line and a denied line.
            if (hasDeniedLocation) {
                sb.append("<br>")
                sb.append(res.getString(StringRes.dialog__permission__denied_location))
            }
            if (hasDeniedBluetooth) {
                sb.append("<br>")
                sb.append(res.getString(StringRes.dialog__permission__denied_bluetooth))
            }

            val title = res.getString(StringRes.dialog__permission__title)
            val ok = res.getString(StringRes.common__actions__ok)
            val dialog = ActionDialog(
                title = title,
                okText = ok,
                message = HtmlCompat.fromHtml(sb.toString(), 0),
                onOkClicked = okListener,
                onCancelClicked = {

                }
            )
            return showDialog(dialog, fragmentManager)
        }

        /**
         * Shows dialog under tag unless a fragment with that tag already exists and is not already
         * dismissed (a dismissed dialog runs its ok or cancel action before its removal is
         * committed, so a dialog that action shows would otherwise be dropped). In that case the
         * new dialog is dropped unshown and the existing one returned, so its callbacks stay
         * active, not the new ones. Most builders use the default tag and so share one slot. A
         * fragment under the tag that is not a DialogFragment makes the cast throw
         * ClassCastException.
         */
        private fun showDialog(dialog: DialogFragment, fragmentManager: FragmentManager, tag: String = "DialogTag"): DialogFragment {
            val existingDialog = fragmentManager.findFragmentByTag(tag)
            // || binds looser than &&, so this reads null || (resumed && not showing), and the
            // cast runs only for a non-null fragment. A DialogFragment without a Dialog yields
            // null rather than false, so it counts as live and is returned. A fragment that is not
            // resumed is also returned.
            return if (existingDialog == null || existingDialog.isResumed && (existingDialog as DialogFragment).dialog?.isShowing == false) {
                // show commits a fragment transaction that adds the new dialog under tag.
                dialog.show(fragmentManager, tag)
                dialog
            } else {
                existingDialog as DialogFragment
            }
        }

        /**
         * Builds the platform ConfirmDialog with the message and a confirm button. apply shows it
         * and still yields the dialog, so the caller can dismiss it.
         */
        private fun showSimpleDialog(
            context: Context,
            messageId: Int,
            okListener: DialogInterface.OnClickListener
        ): Dialog = ConfirmDialog(context).setMessageRes(messageId)
            .setPositiveButton(StringRes.common__actions__confirm, okListener).apply { show() }

        /**
         * Opens the system app-details settings screen of this app.
         */
        private fun openAppSettings(context: Context) {
            // The package: URI names which app's details page opens, here the calling context's
            // own package.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
            context.startActivity(intent)
        }

    }

    /**
     * Choices offered by showEndMeetingDialog. Each maps to one button in the end-meeting layout
     * and is handed back to its listener when that button is clicked.
     */
    enum class EndMeetingOption {
        LEAVE, CLOSE
    }
}
