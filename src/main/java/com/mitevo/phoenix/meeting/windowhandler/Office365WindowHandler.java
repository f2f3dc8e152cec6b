/*
 * Handles Office 365 windows with the browser toolbar minus its home and URL buttons, sending
 * Office365Control actions for navigation, zoom and scrolling. Setup inflates the toolbar, assigns
 * the text field before the parent setup reads it through findInputField, and binds zoom buttons
 * after that setup, forcing them visible. Info updates show the root view while the window is busy
 * and mark the keyboard button from the input type. Whiteboard windows switch to plain move
 * gestures, and the handler reports that it hides audio.
 */
package com.mitevo.phoenix.meeting.windowhandler;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.Office365Control;
import com.mitevo.phoenix.commands.window.BrowserSpecificBlock;
import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.utils.ViewUtils;
import com.mitevo.phoenix.views.meeting.GestureImageView;

import app.resources.ResourceIdsGroupH;
import app.resources.ResourceIdsGroupJ;

import ui.click.VoidClickAction;

public class Office365WindowHandler extends TextInputWindowHandler {
    private EditText inputField4;
    private View clearButton;

    @Override
    protected void updateInfo(Window window, Bitmap thumbnail) {
        super.updateInfo(window, thumbnail);

        BrowserSpecificBlock specific = (BrowserSpecificBlock) window.getSpecificBlock();

        // The root view is visible only while the browser block reports busy.
        getRootView().setVisibility(specific.isBusy() ? View.VISIBLE : View.GONE);
        clearButton.setActivated(specific.getInputType());
    }

    @Override
    protected String getDisplayTitle(Window w) {
        BrowserSpecificBlock specific = (BrowserSpecificBlock) w.getSpecificBlock();

        return specific.getTitle();
    }

    @Override
    public void onScrollDown() {
        send(new Office365Control(null, getWindow(), Office365Control.ACTION.SCROLL_DOWN));
    }

    @Override
    public void onScrollUp() {
        send(new Office365Control(null, getWindow(), Office365Control.ACTION.SCROLL_UP));
    }

    @Override
    public void onScrollLeft() {
        send(new Office365Control(null, getWindow(), Office365Control.ACTION.SCROLL_LEFT));
    }

    @Override
    public void onScrollRight() {
        send(new Office365Control(null, getWindow(), Office365Control.ACTION.SCROLL_RIGHT));
    }

    @Override
    public void setup(ViewGroup rootView) {
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        inflater.inflate(ResourceIdsGroupJ.browser_toolbar, rootView, true);

        // Assigned before super.setup, which reaches this field through findInputField.
        inputField4 = rootView.findViewById(ResourceIdsGroupH.input_text);

        rootView.findViewById(ResourceIdsGroupH.button_home).setVisibility(View.GONE);
        rootView.findViewById(ResourceIdsGroupH.button_url).setVisibility(View.GONE);

        addControl(ResourceIdsGroupH.button_back, new VoidClickAction(Office365WindowHandler::backCommand));
        // The forward button uses createCloseCommand, which builds the FORWARD action.
        addControl(ResourceIdsGroupH.button_forward, new VoidClickAction(Office365WindowHandler::createCloseCommand));
        addControl(ResourceIdsGroupH.button_reload, new VoidClickAction(Office365WindowHandler::reloadCommand));

        super.setup(rootView);

        // Bound after the parent setup and made visible explicitly.
        addControl(ResourceIdsGroupH.button_zoom_in, new VoidClickAction(Office365WindowHandler::zoomInCommand)).getView().setVisibility(View.VISIBLE);
        addControl(ResourceIdsGroupH.button_zoom_out, new VoidClickAction(Office365WindowHandler::zoomOutCommand)).getView().setVisibility(View.VISIBLE);

        // clearInput focuses the field and shows the keyboard; the button is kept so updateInfo
        // can set its activated state.
        clearButton = bindClick(rootView, ResourceIdsGroupH.button_keyboard, this::clearInput);
    }

    @Override
    protected GestureImageView.GESTURE_TYPE getGestureType() {
        // Only the whiteboard variant uses MOVE gestures; every other Office 365 window keeps the
        // parent's gesture type.
        return getWindow().getWindowType() == Window.TYPE.OFFICE_365_WHITEBOARD ? GestureImageView.GESTURE_TYPE.MOVE : super.getGestureType();
    }

    /**
     * The static builders ignore the first argument and target the window they are given.
     */
    private static Command createCloseCommand(Void param, Window dst) {
        return new Office365Control(null, dst, Office365Control.ACTION.FORWARD);
    }

    private static Command backCommand(Void param, Window dst) {
        return new Office365Control(null, dst, Office365Control.ACTION.BACK);
    }

    private static Command reloadCommand(Void param, Window dst) {
        return new Office365Control(null, dst, Office365Control.ACTION.RELOAD);
    }

    private static Command zoomInCommand(Void param, Window dst) {
        return new Office365Control(null, dst, Office365Control.ACTION.ZOOM_IN);
    }

    private static Command zoomOutCommand(Void param, Window dst) {
        return new Office365Control(null, dst, Office365Control.ACTION.ZOOM_OUT);
    }

    private void clearInput() {
        ViewUtils.requestFocusAndShowKeyboard(inputField4);
    }

    @Override
    protected boolean hidesAudio() {
        return true;
    }

    @Override
    protected EditText findInputField() {
        return inputField4;
    }

}
