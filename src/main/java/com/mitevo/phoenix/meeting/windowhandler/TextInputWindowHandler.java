/*
 * Mirrors typing in a local text field to a remote window as key events. Setup asks for the remote
 * keyboard layout and picks the matching key mapping, then hooks the field from findInputField:
 * editor actions send Return, a key-up of Delete sends Back, and each text change is replayed as
 * key presses before the field is cleared again. Subclasses must have their field ready before
 * calling this setup.
 */
package com.mitevo.phoenix.meeting.windowhandler;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.EventControl;
import com.mitevo.phoenix.commands.KeyboardLayout;
import com.mitevo.phoenix.commands.keymapping.KeyMapping;

public abstract class TextInputWindowHandler extends WindowHandler implements TextView.OnEditorActionListener {

    /**
     * German mapping until the layout reply says otherwise.
     */
    private KeyMapping.KeyMappingImpl keyMapping = KeyMapping.de;

    private EditText inputField;

    abstract protected EditText findInputField();

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        send(EventControl.Companion.keyHitAndRelease(getWindow(), keyMapping.RETURN));
        // Returning true consumes the editor action.
        return true;
    }

    private boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                    send(EventControl.Companion.keyHitAndRelease(getWindow(), keyMapping.BACK));
                    break;
            }
        }

        // Returns false so the field still gets the key; since the watcher empties the field after
        // each change, a Delete on the empty field changes no text, and this listener is what
        // sends Back.
        return false;
    }

    protected void setupTextInput() {
        send(new KeyboardLayout(new Command.SimpleCallback() {
            public void applyLanguage(KeyboardLayout.Language language) {
                // Any language other than DE falls back to the English mapping.
                if (language == KeyboardLayout.Language.DE) {
                    keyMapping = KeyMapping.de;
                } else {
                    keyMapping = KeyMapping.en;
                }
            }

            @Override
            public void onResult(Object object) {
                applyLanguage((KeyboardLayout.Language) object);
            }
        }));

        inputField = findInputField();
        inputField.setOnEditorActionListener(this);

        inputField.setOnKeyListener((view, keyCode, keyEvent) -> onKey(view, keyCode, keyEvent));
        inputField.addTextChangedListener(new TextWatcher() {
            boolean ignoreChanged = false;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (ignoreChanged) {
                    return;
                }

                // A pure deletion sends one Back per removed character; when text is replaced,
                // only the inserted characters are sent.
                if (count == 0) {
                    for (int i = 0; i < before; i++) {
                        send(EventControl.Companion.keyHitAndRelease(getWindow(), keyMapping.BACK));
                    }
                } else {
                    for (int i = 0; i < count; i++) {
                        char c = charSequence.charAt(start++);
                        Command[] commands = keyMapping.getCommand(getWindow(), c);
                        // Characters without a mapping yield an empty array and send nothing.
                        if (commands.length > 0) {
                            send(commands);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (ignoreChanged) {
                    ignoreChanged = false;
                } else {
                    // Clearing the field fires the watcher again; the flag makes that pass skip
                    // sending and is reset in its own afterTextChanged. For example typing "a":
                    // one key is sent, the field is cleared, the clearing's change is ignored, and
                    // the flag returns to false.
                    ignoreChanged = true;
                    inputField.setText(null);
                }
            }
        });
    }

    @Override
    protected void setup(ViewGroup rootView) {
        super.setup(rootView);

        setupTextInput();
    }

}
