/*
 * Lets the user point and type in a remote window: each tap sends an absolute pointer event with
 * the raw tap position, and text typed into the pointer layout's field goes through the inherited
 * text-input handling.
 */
package com.mitevo.phoenix.meeting.windowhandler;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mitevo.phoenix.commands.EventControl;
import com.mitevo.phoenix.commands.window.Window;

import app.resources.ResourceIdsGroupH;
import app.resources.ResourceIdsGroupJ;

public class PointerWindowHandler extends TextInputWindowHandler {

    private EditText inputView;
    private boolean suppressClear = false;
    private Handler handler = new Handler();
    private Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            suppressClear = false;
        }
    };

    @Override
    public void onTap(int gestureX, int gestureY) {
        // Absolute pointer event goes out before the base tap handling.
        send(EventControl.Companion.create(null, getWindow(), EventControl.ACTION.POINTER_ABSOLUTE, gestureX, gestureY));

        super.onTap(gestureX, gestureY);
    }

    @Override
    public void setup(ViewGroup rootView) {
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        // Passing the root view attaches the inflated layout to it.
        inflater.inflate(ResourceIdsGroupJ.pointer_window, rootView);

        // Found before super.setup because the parent reads it through findInputField.
        inputView = rootView.findViewById(ResourceIdsGroupH.input_pointer);

        super.setup(rootView);
    }

    @Override
    public EditText findInputField() {
        return inputView;
    }

    @Override
    protected String getDisplayTitle(Window window) {
        // Pointer windows provide no title.
        return null;
    }
}
