/*
 * Drives a remote browser window: a toolbar of buttons that each send a BrowserControl action,
 * scroll gestures mapped to scroll actions, a URL dialog, and the text input inherited from the
 * text-input handler. Setup inflates the header and toolbar, wires the buttons, and must assign
 * the input field before calling the parent setup, which reads it through findInputField. Each
 * info update re-reads the window's browser block to switch between PDF controls and the text
 * field, refresh the page counter, show the root view while busy and mark the keyboard toggle.
 * attach must run before the URL button is used, because the dialog is shown from the stored
 * fragment.
 */
package com.mitevo.phoenix.meeting.windowhandler;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mitevo.phoenix.commands.BrowserControl;
import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.window.BrowserSpecificBlock;
import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.utils.ViewUtils;
import com.mitevo.phoenix.views.meeting.GestureImageView;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIdsGroupH;
import app.resources.ResourceIdsGroupJ;

import app.command.CommandExecutor;

import dialog.UrlDialog;

import ui.click.VoidClickAction;

public class BrowserWindowHandler extends TextInputWindowHandler {

    /**
     * Views shown only while the remote window displays a PDF; filled in setup and toggled as a
     * group by updatePdfState.
     */
    private final List pdfViews = new ArrayList();
    private EditText inputField3;
    private TextView pageIndicator;
    private ImageView keyboardToggle;
    private Fragment fragment2;
    /**
     * Starts true; setup applies the real value unconditionally through updatePdfState(true).
     */
    private boolean pdfActive = true;

    @Override
    protected String getDisplayTitle(Window window) {
        BrowserSpecificBlock specific = (BrowserSpecificBlock) window.getSpecificBlock();

        return specific.getTitle();
    }

    /**
     * The click-action builders ignore their first argument; the instance ones target getWindow(),
     * while the static ones below target the window passed in.
     */
    private Command zoomOutCommand(Void aVoid, Window s) {
        return new BrowserControl(null, getWindow(), BrowserControl.ACTION.ZOOM_OUT);
    }

    private void showUrlDialog() {
        UrlDialog urlDialog = new UrlDialog();

        urlDialog.setListener(new UrlDialogListener(this));
        // Needs attach to have stored the fragment first; the dialog is hosted by its child
        // fragment manager under the tag "url".
        urlDialog.show(fragment2.getChildFragmentManager(), "url");
    }

    private Command reloadCommand(Void aVoid, Window s) {
        return new BrowserControl(null, getWindow(), BrowserControl.ACTION.RELOAD);
    }

    private Command backCommand(Void param, Window window) {
        return new BrowserControl(null, getWindow(), BrowserControl.ACTION.BACK);
    }

    private Command forwardCommand(Void ignored, Window w) {
        return new BrowserControl(null, getWindow(), BrowserControl.ACTION.FORWARD);
    }

    private Command zoomInCommand(Void ignored, Window w) {
        return new BrowserControl(null, getWindow(), BrowserControl.ACTION.ZOOM_IN);
    }

    /**
     * Builds the full-width zoom action; it is bound to the full-width zoom button.
     */
    private static Command createCloseCommand(Void ignored, Window dst) {
        return new BrowserControl(null, dst, BrowserControl.ACTION.SET_ZOOM_FULL_WIDTH);
    }

    private static Command setFullPageCommand(Void ignored, Window dst) {
        return new BrowserControl(null, dst, BrowserControl.ACTION.SET_ZOOM_FULL_PAGE);
    }

    private static Command nextPageCommand(Void ignored, Window dst) {
        return new BrowserControl(null, dst, BrowserControl.ACTION.NEXT_PAGE);
    }

    private static Command previousPageCommand(Void ignored, Window dst) {
        return new BrowserControl(null, dst, BrowserControl.ACTION.PREVIOUS_PAGE);
    }

    private Command homeCommand(Void ignored, Window dst) {
        return new BrowserControl(null, getWindow(), BrowserControl.ACTION.HOME);
    }

    /**
     * With onInit false the views are touched only when the PDF flag flips; with true they are set
     * regardless. The text field and the PDF views are set to opposite visibilities.
     */
    private void updatePdfState(boolean onInit) {
        BrowserSpecificBlock info = (BrowserSpecificBlock) getWindow().getSpecificBlock();

        if (onInit || info.isPdfActive() != pdfActive) {
            pdfActive = info.isPdfActive();

            inputField3.setVisibility(pdfActive ? View.GONE : View.VISIBLE);
            for (Object pdfView : pdfViews) {
                ((View) pdfView).setVisibility(pdfActive ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void attach(Fragment fragment, Window window, CommandExecutor cmdExecutor, GestureImageView view,
                       View rootView, TextView titleView, boolean focused) {
        super.attach(fragment, window, cmdExecutor, view, rootView, titleView, focused);
        // Kept to host the URL dialog.
        fragment2 = fragment;
    }

    @Override
    protected void updateInfo(Window window, Bitmap thumbnail) {
        super.updateInfo(window, thumbnail);

        // Runs before the page text so pdfActive reflects this update.
        updatePdfState(false);
        BrowserSpecificBlock bsb = (BrowserSpecificBlock) window.getSpecificBlock();

        if (pdfActive) {
            // Shows the page as current/total, for example page 3 of 12 becomes "3/12".
            pageIndicator.setText(bsb.getPageOfPdf() + "/" + bsb.getTotalPdfPage());
        }

        // The root view is visible only while the block reports busy.
        getRootView().setVisibility(bsb.isBusy() ? View.VISIBLE : View.GONE);

        keyboardToggle.setActivated(bsb.getInputType());
    }

    @Override
    public void onScrollDown() {
        send(new BrowserControl(null, getWindow(), BrowserControl.ACTION.SCROLL_DOWN));
    }

    @Override
    public void onScrollUp() {
        send(new BrowserControl(null, getWindow(), BrowserControl.ACTION.SCROLL_UP));
    }

    @Override
    public void onScrollLeft() {
        send(new BrowserControl(null, getWindow(), BrowserControl.ACTION.SCROLL_LEFT));
    }

    @Override
    public void onScrollRight() {
        send(new BrowserControl(null, getWindow(), BrowserControl.ACTION.SCROLL_RIGHT));
    }

    @Override
    public void setup(ViewGroup rootView) {
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        inflater.inflate(ResourceIdsGroupJ.browser_header, rootView, true);

        // Views with the zoom ids are removed first; the zoom buttons are bound again after
        // super.setup and forced visible.
        rootView.removeView(rootView.findViewById(ResourceIdsGroupH.button_zoom_in));
        rootView.removeView(rootView.findViewById(ResourceIdsGroupH.button_zoom_out));

        inflater = LayoutInflater.from(rootView.getContext());
        inflater.inflate(ResourceIdsGroupJ.browser_toolbar, rootView, true);

        inputField3  = rootView.findViewById(ResourceIdsGroupH.input_text);
        // After 100 ms focusInput hides the keyboard for this field.
        inputField3.postDelayed(this::focusInput, 100);

        pdfViews.clear();

        // Each PDF control's view is collected so updatePdfState can toggle them together with the
        // page text.
        pdfViews.add(addControl(ResourceIdsGroupH.button_zoom_full_width, new VoidClickAction(BrowserWindowHandler::createCloseCommand)).getView());
        pdfViews.add(addControl(ResourceIdsGroupH.button_zoom_full_page, new VoidClickAction(BrowserWindowHandler::setFullPageCommand)).getView());
        pdfViews.add(addControl(ResourceIdsGroupH.button_next_page, new VoidClickAction(BrowserWindowHandler::nextPageCommand)).getView());
        pdfViews.add(addControl(ResourceIdsGroupH.button_previous_page, new VoidClickAction(BrowserWindowHandler::previousPageCommand)).getView());
        pdfViews.add(pageIndicator = rootView.findViewById(ResourceIdsGroupH.text_page));

        addControl(ResourceIdsGroupH.button_home, new VoidClickAction(this::homeCommand));
        addControl(ResourceIdsGroupH.button_reload, new VoidClickAction(this::reloadCommand));

        addControl(ResourceIdsGroupH.button_back, new VoidClickAction(this::backCommand));
        addControl(ResourceIdsGroupH.button_forward, new VoidClickAction(this::forwardCommand));

        // Must follow filling pdfViews, otherwise the first visibility pass would miss them.
        updatePdfState(true);

        // The input field is assigned above because the parent setup calls findInputField during
        // setupTextInput.
        super.setup(rootView);

        addControl(ResourceIdsGroupH.button_zoom_in, new VoidClickAction(this::zoomInCommand)).getView().setVisibility(View.VISIBLE);
        addControl(ResourceIdsGroupH.button_zoom_out, new VoidClickAction(this::zoomOutCommand)).getView().setVisibility(View.VISIBLE);

        bindClick(rootView, ResourceIdsGroupH.button_url, this::showUrlDialog);

        // clearInput focuses the field and shows the keyboard; the returned view is kept so
        // updateInfo can set its activated state from the input type.
        keyboardToggle = bindClick(rootView, ResourceIdsGroupH.button_keyboard, this::clearInput);
    }

    /**
     * Package-level access to the input field for UrlDialogListener.
     */
    static EditText getInputField(BrowserWindowHandler handler) {
        return handler.inputField3;
    }

    private void focusInput() {
        ViewUtils.hideKeyboard(inputField3);
    }

    private void clearInput() {
        ViewUtils.requestFocusAndShowKeyboard(inputField3);
    }

    @Override
    public EditText findInputField() {
        return inputField3;
    }

}
