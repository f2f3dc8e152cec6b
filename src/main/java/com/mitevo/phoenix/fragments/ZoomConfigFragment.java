/*
 * Form for entering a Zoom meeting id, password and display name, shown either as a dialog or as
 * an embedded view depending on the "isDialog" argument. onCreate reads the arguments, moves
 * meeting ids stored in the preferences into the saved credentials list, and dismisses itself when
 * no listener can be found. onViewCreated pre-fills the fields from the stored credentials for the
 * current mode, reformats the meeting id on every edit, and shows the saved-meetings spinner only
 * in join mode inside a dialog. Save, or Done in the password field, validates the id, updates the
 * saved list in join mode, stores the credentials and, in dialog mode, reports them to the
 * listener.
 */
package com.mitevo.phoenix.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import resources.IdRes;
import resources.LayoutRes;
import app.resources.StringRes;

import com.mitevo.phoenix.activities.ZoomConfigListener;
import com.mitevo.phoenix.dialogs.DialogFactory;
import com.mitevo.phoenix.meeting.zoom.ZoomCredentials;
import com.mitevo.phoenix.meeting.zoom.ZoomCredentialsList;
import com.mitevo.phoenix.utils.AppPreferences;
import com.mitevo.phoenix.utils.MeetingUrlUtils;

import java.util.ArrayList;
import java.util.List;

public class ZoomConfigFragment extends SharedDialogFragment {

    private EditText meetingIdField, passwordField, nameField;

    private Spinner savedSpinner;

    private ZoomConfigListener listener;

    private boolean isDialog;
    private boolean isJoinMeeting;

    private void bindClearButton(final ZoomCredentials zoomCredentials, final View parent) {
        final View clearButton = parent.findViewById(IdRes.clearButton);

        // The clear button is offered only outside dialog mode and only when something is stored:
        // null credentials, or credentials whose three fields are all empty, hide it.
        if (isDialog || zoomCredentials == null ||
                (TextUtils.isEmpty(zoomCredentials.getMeetingId()) &&
                TextUtils.isEmpty(zoomCredentials.getName()) &&
                TextUtils.isEmpty(zoomCredentials.getPassword())))
        {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setOnClickListener(this::confirmDelete);
        }
    }

    private void populateSavedSpinner() {
        final ZoomCredentialsList savedCredentials =
                ZoomCredentialsList.get(getContext());

        // With no saved list or an empty one, the spinner is hidden and no adapter is set.
        if (savedCredentials == null || savedCredentials.getZoomCredentials().isEmpty()) {
            savedSpinner.setVisibility(View.GONE);

            return;
        }

        final List<String> credentials =
                new ArrayList<>(savedCredentials.getZoomCredentials().size());

        // Labels are added in list order, so a spinner position indexes straight back into
        // savedCredentials in onItemSelected.
        for (ZoomCredentials zoomCredentials : savedCredentials.getZoomCredentials()) {
            credentials.add(zoomCredentials.getMeetingId());
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                LayoutRes.spinnerItem, credentials);
        savedSpinner.setAdapter(adapter);
        savedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clear the spinner's own label, the selection goes into the fields
                ((TextView) view).setText(null);

                final ZoomCredentials zoomCredentials =
                    savedCredentials.getZoomCredentials().get(position);

                // The stored id is passed through formatMeetingId so it looks the same as typed
                // input; setting it still runs the text watcher, which reformats it from its
                // digits.
                meetingIdField.setText(MeetingUrlUtils.formatMeetingId(zoomCredentials.getMeetingId()));
                nameField.setText(zoomCredentials.getName());
                passwordField.setText(zoomCredentials.getPassword());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void deleteSavedCredentials(final DialogInterface v, final int which) {
        // The delete runs for the current mode only, as chosen by isJoinMeeting.
        ZoomCredentials.delete(getContext(), isJoinMeeting);

        finishWithoutMessage();
    }

    /**
     * Show a confirmation when the user taps on the delete button
     * @param v the view that caused the event
     */
    private void confirmDelete(final View v) {
        if (getContext() == null) {
            return;
        }

        // Deletion waits for the OK of the confirmation dialog; without a context no dialog is
        // shown and nothing is deleted.
        DialogFactory.Companion.showOkDialog(getContext(),
                (dialog, which) -> deleteSavedCredentials(dialog, which));
    }

    /**
     * Move meeting ids kept in the preferences into the saved credentials list
     */
    private void loadSavedCredentials() {
        if (getContext() == null) {
            return;
        }

        final AppPreferences appPreferences = AppPreferences.getInstance(getContext());

        // Returning early when no ids are kept leaves the saved list untouched.
        if (!appPreferences.hasZoomMeetingIds()) {
            return;
        }

        ZoomCredentialsList credentialsList =
                ZoomCredentialsList.get(getContext());

        if (credentialsList == null) {
            credentialsList = new ZoomCredentialsList();
        }

        final List<String> ids = appPreferences.getZoomMeetingIds();

        // Each moved id becomes an entry with a null password and name, appended after any entries
        // already saved; no check against duplicate meeting ids is made here.
        for (final String s : ids) {
            credentialsList.getZoomCredentials()
                    .add(new ZoomCredentials(s, null, null));
        }

        // Clearing the preference ids before the list is written means the next onCreate finds
        // nothing to move, so the move happens only once.
        appPreferences.clearZoomMeetingIds();
        credentialsList.set(getContext());
    }

    /**
     * Show the Zoom configuration dialog
     * @param manager the fragment manager to show the dialog with
     * @param isJoinMeeting true if the user configures join meeting, false otherwise
     * @param listener receives the configured credentials
     */
    public static void showZoomConfig(final FragmentManager manager,
                                      final boolean isJoinMeeting,
                                      final ZoomConfigListener listener) {
        // The listener is set directly on the new instance; when that field is null, getListener
        // falls back to the hosting activity.
        final Bundle arguments = SharedDialogFragment.dialogArgs(true);
        arguments.putBoolean("isJoinMeeting", isJoinMeeting);

        final ZoomConfigFragment fragment = new ZoomConfigFragment();
        fragment.listener = listener;
        fragment.setArguments(arguments);

        fragment.show(manager, "configureZoom");
    }

    /**
     * Verify that the meeting id has been entered correctly
     * @return true if valid, false otherwise
     */
    private boolean validateMeetingId() {
        // The text is checked for emptiness first, so isValidMeetingId is only called on non-empty
        // input.
        final boolean valid = !TextUtils.isEmpty(meetingIdField.getText()) &&
                MeetingUrlUtils.isValidMeetingId(meetingIdField.getText().toString());

        if (!valid) {
            // On failure the error is shown on the field and focus moves there, and
            // saveCredentials stops without storing anything.
            meetingIdField.setError(getResources().getString(StringRes.invalidMeetingId));
            meetingIdField.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Validate and save the zoom credentials; in dialog mode the listener is informed
     */
    private void saveCredentials() {
         if (!validateMeetingId()) {
             return;
         }

        // Spaces are removed before storing, so "123 456 789" is kept as "123456789".
        final String meetingId = meetingIdField.getText()
                .toString()
                .replace(" ", "");

        final ZoomCredentials zoomCredentials = new ZoomCredentials(meetingId,
                passwordField.getText().toString(), nameField.getText().toString());

        boolean finish = true;

        // In join mode the form stays open after saving, because finish is turned off here.
        if (isJoinMeeting) {
            finish = false;

            /*
             * The entered credentials replace any saved entry with the same
             * meeting id and move to the front of the saved list.
             */
            ZoomCredentialsList credentialsList =
                    ZoomCredentialsList.get(getContext());

            if (credentialsList == null) {
                credentialsList = new ZoomCredentialsList();
            }

            // Breaking right after the remove ends the iteration before the modified list is
            // iterated again, which would otherwise throw a ConcurrentModificationException.
            for (final ZoomCredentials credentials
                    : credentialsList.getZoomCredentials()) {
                if (TextUtils.equals(zoomCredentials.getMeetingId(), credentials.getMeetingId())) {
                    credentialsList.getZoomCredentials()
                            .remove(credentials);
                    break;
                }
            }

            // Adding at index 0 puts the most recently used meeting first in the spinner.
            credentialsList.getZoomCredentials()
                    .add(0, zoomCredentials);

            credentialsList.set(getContext());
        }

        if (isDialog) {
            // The listener's second argument is true only when the form is not in join mode.
            zoomCredentials.set(getContext(), isJoinMeeting);
            // Inform the listener about the credentials
            getListener().onZoomCredentialsSet(zoomCredentials, !isJoinMeeting);
        } else {
            // Outside dialog mode the credentials are always stored with false, whatever
            // isJoinMeeting says.
            zoomCredentials.set(getContext(), false);
        }

        if (finish) {
            finishWithoutMessage();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments make both flags false, so the form shows as an embedded, non-join
        // view.
        isDialog = getArguments() != null && getArguments().getBoolean("isDialog");
        isJoinMeeting = getArguments() != null && getArguments().getBoolean("isJoinMeeting");

        // This decides whether DialogFragment wraps the view in a dialog or lets it be placed in a
        // container.
        setShowsDialog(isDialog);

        loadSavedCredentials();

        if (getListener() == null) {
            // Without a listener there is nobody to report the credentials to
            dismiss();
        }
    }

    /**
     * An explicitly set listener wins over an activity that implements ZoomConfigListener; null
     * means neither is available.
     */
    protected ZoomConfigListener getListener() {
        if (listener != null) {
            return listener;
        }

        final FragmentActivity activity = getActivity();

        if (activity instanceof ZoomConfigListener) {
            return (ZoomConfigListener) activity;
        }

        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        meetingIdField = view.findViewById(IdRes.meetingIdInput);

        passwordField = view.findViewById(IdRes.passwordInput);
        nameField = view.findViewById(IdRes.nameInput);
        savedSpinner = view.findViewById(IdRes.savedMeetingsSpinner);
        // Pressing Done on the keyboard in the password field saves just like the save button.
        passwordField.setOnEditorActionListener((v, actionId, event) ->
                handleEditorAction(v, actionId, event));

        addMeetingIdFormatter();

        final ZoomCredentials zoomCredentials =
                ZoomCredentials.get(getContext(), isJoinMeeting);

        if (zoomCredentials != null) {
            if (zoomCredentials.getMeetingId() != null) {
                meetingIdField.setText(zoomCredentials.getMeetingId());
                // Placing the cursor at the end of the pre-filled text lets the user continue
                // typing after it.
                meetingIdField.setSelection(meetingIdField.getText().length());
            }

            if (zoomCredentials.getPassword() != null) {
                passwordField.setText(zoomCredentials.getPassword());
                passwordField.setSelection(passwordField.getText().length());
            }

            if (zoomCredentials.getName() != null) {
                nameField.setText(zoomCredentials.getName());
                nameField.setSelection(nameField.getText().length());
            }
        }

        final TextView saveButton = view.findViewById(IdRes.saveButton);
        final View cancelButton = view.findViewById(IdRes.cancelButton);

        bindClearButton(zoomCredentials, view);

        saveButton.setOnClickListener(this::onSaveClicked);

        // Only dialog mode has a working cancel button, and its save label depends on join mode.
        if (isDialog) {
            cancelButton.setOnClickListener(this::onCancelClicked);

            if (isJoinMeeting) {
                saveButton.setText(StringRes.joinButtonLabel);
            } else {
                saveButton.setText(StringRes.dialogButtonLabel);
            }
        } else {
            saveButton.setText(StringRes.saveButtonLabel);

            // Embedded, the save button shrinks to its text instead of the width set in the
            // layout.
            saveButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            saveButton.requestLayout();

            cancelButton.setVisibility(View.GONE);
        }

        // The spinner is filled only in join mode inside a dialog and hidden in every other case.
        if (isDialog && isJoinMeeting) {
            populateSavedSpinner();
        } else {
            savedSpinner.setVisibility(View.GONE);
        }
    }

    private void addMeetingIdFormatter() {
        meetingIdField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself before rewriting the text, because setText would
                // otherwise call afterTextChanged again and recurse.
                meetingIdField.removeTextChangedListener(this);

                // Every character except digits is stripped before formatting, so input such as
                // "12a3" is formatted from "123".
                meetingIdField.setText(
                        MeetingUrlUtils.formatMeetingId(
                                s.toString()
                                        .replaceAll("[^0-9]", "")));

                meetingIdField.addTextChangedListener(this);

                if (meetingIdField.getText() != null) {
                    // Rewriting the text resets the cursor, so it is moved back to the end to keep
                    // typing natural.
                    meetingIdField.setSelection(meetingIdField.getText().length());
                }
            }
        });
    }

    private boolean handleEditorAction(final TextView v, final int action, final KeyEvent e) {
        // Returning true consumes the Done action; any other action returns false and is left to
        // the default handling.
        if (action == EditorInfo.IME_ACTION_DONE) {
            saveCredentials();

            return true;
        }

        return false;
    }

    private void onSaveClicked(View v) {
        saveCredentials();
    }

    private void onCancelClicked(final View v) {
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                   @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(LayoutRes.zoomConfigFragment, container, false);
    }
}
