/*
 * Runs the on-screen controls for office document windows (doc, ppt and xls types) and turns
 * scrolls and button taps into OfficeControl commands that go through the base handler's command
 * sink. attach stores the window type, and setup reads it later to pick page or worksheet
 * navigation and to decide whether the zoom buttons appear. This means attach must run before
 * setup: with no type stored yet, setup falls back to page navigation with zoom shown. On each
 * frame, updateInfo refreshes the base title and audio state and, for presentations only, the page
 * label. The displayed title is the document name from the office-specific block.
 */
package com.mitevo.phoenix.meeting.windowhandler;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.OfficeControl;
import com.mitevo.phoenix.commands.window.OfficeSpecificBlock;
import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.views.meeting.GestureImageView;

import app.command.CommandExecutor;
import app.resources.ResourceIdsGroupH;
import app.resources.ResourceIdsGroupJ;
import ui.click.VoidClickAction;

public class OfficeWindowHandler extends WindowHandler {
    private TextView pageLabel;
    /**
     * Stored once in attach and never updated afterwards, even though the base class replaces its
     * window on every stream frame.
     */
    private Window.TYPE windowType;

    @Override
    public void attach(Fragment fragment, Window window, CommandExecutor commandExecutor, GestureImageView gestureImageView, View view, TextView windowTitle, boolean showFullscreenButton) {
        super.attach(fragment, window, commandExecutor, gestureImageView, view, windowTitle, showFullscreenButton);
        this.windowType = window.getWindowType();
    }

    @Override
    protected void updateInfo(Window window, Bitmap window_image) {
        super.updateInfo(window, window_image);
        // Only presentations show page numbers. Page 3 of 12 reads "3/12". The cast requires the
        // window's specific block to be an OfficeSpecificBlock.
        if (this.windowType == Window.TYPE.OFFICE_PPT) {
            OfficeSpecificBlock specificData = (OfficeSpecificBlock) window.getSpecificBlock();
            pageLabel.setText(specificData.getCurrentPage() + "/" + specificData.getTotalPages());
        }
    }

    @Override
    public void onScrollDown() {
        // Each scroll callback sends its own direction: down, up, left and right.
        send(new OfficeControl(null, getWindow(), OfficeControl.ACTION.SCROLL_DOWN));
    }

    @Override
    public void onScrollUp() {
        send(new OfficeControl(null, getWindow(), OfficeControl.ACTION.SCROLL_UP));
    }

    @Override
    public void onScrollLeft() {
        send(new OfficeControl(null, getWindow(), OfficeControl.ACTION.SCROLL_LEFT));
    }

    @Override
    public void onScrollRight() {
        send(new OfficeControl(null, getWindow(), OfficeControl.ACTION.SCROLL_RIGHT));
    }

    @Override
    public void setup(ViewGroup container) {
        // inflate control icons
        LayoutInflater.from(container.getContext()).inflate(ResourceIdsGroupJ.office_window_controls, container, true);

        // Looked up after the office layout is inflated into the container. updateInfo writes to
        // it, so setup must have run before the first presentation frame.
        pageLabel = container.findViewById(ResourceIdsGroupH.window_control_page_text_view);

        // the commands depend on the window type
        OfficeControl.ACTION nextAction = windowType == Window.TYPE.OFFICE_XLS ? OfficeControl.ACTION.NEXT_WORKSHEET: OfficeControl.ACTION.NEXT_PAGE;
        // For OFFICE_XLS the buttons page through worksheets. Doc and ppt windows send NEXT_PAGE
        // and PREVIOUS_PAGE instead.
        OfficeControl.ACTION previousAction = windowType == Window.TYPE.OFFICE_XLS ? OfficeControl.ACTION.PREVIOUS_WORKSHEET : OfficeControl.ACTION.PREVIOUS_PAGE;

        // setup icons
        addControl(ResourceIdsGroupH.window_control_next_image_view, new VoidClickAction((__, w) -> nextCommand(nextAction, __, w)));
        // Both lambdas capture the action chosen above. They are registered before super.setup, so
        // they come ahead of the close and fullscreen binders in the refresh order.
        addControl(ResourceIdsGroupH.window_control_previous_image_view, new VoidClickAction((__, w) -> previousCommand(previousAction, __, w)));
        // Inflates the base controls and registers close, audio and fullscreen. It also sets the
        // audio view that updateInfo reads and applies hidesAudio, which here depends on the
        // stored window type.
        super.setup(container);

        // Zoom views are made visible explicitly. drawFrame refreshes only visible controls, so
        // this also brings their state into the per-frame refresh.
        if (windowType != Window.TYPE.OFFICE_PPT) {
            addControl(ResourceIdsGroupH.window_control_zoom_in_image_view, new VoidClickAction((__, w) -> zoomInCommand(__, w))).getView().setVisibility(View.VISIBLE);
            addControl(ResourceIdsGroupH.window_control_zoom_out_image_view, new VoidClickAction((__, w) -> zoomOutCommand(__, w))).getView().setVisibility(View.VISIBLE);
            addControl(ResourceIdsGroupH.window_control_full_width_image_view, new VoidClickAction((__, w) -> fullWidthCommand(__, w)));
            addControl(ResourceIdsGroupH.window_control_full_page_image_view, new VoidClickAction((__, w) -> fullPageCommand(__, w)));
        }
        else {
            // For presentations the full-page and full-width views are hidden and never registered
            // as controls.
            container.findViewById(ResourceIdsGroupH.window_control_full_page_image_view).setVisibility(View.GONE);
            container.findViewById(ResourceIdsGroupH.window_control_full_width_image_view).setVisibility(View.GONE);
        }
    }

    /**
     * Receives the navigation action chosen in setup. The Void parameter only matches the
     * two-argument shape of the VoidClickAction lambda.
     */
    private static Command nextCommand(OfficeControl.ACTION action, Void v, Window w) {
        return new OfficeControl(null, w, action);
    }

    private static Command previousCommand(OfficeControl.ACTION action, Void v, Window w) {
        return new OfficeControl(null, w, action);
    }

    private static Command zoomInCommand(Void v, Window w) {
        return new OfficeControl(null, w, OfficeControl.ACTION.ZOOM_IN);
    }

    private static Command zoomOutCommand(Void v, Window w) {
        return new OfficeControl(null, w, OfficeControl.ACTION.ZOOM_OUT);
    }

    private static Command fullWidthCommand(Void v, Window w) {
        return new OfficeControl(null, w, OfficeControl.ACTION.SET_ZOOM_FULL_WIDTH);
    }

    private static Command fullPageCommand(Void v, Window w) {
        return new OfficeControl(null, w, OfficeControl.ACTION.SET_ZOOM_FULL_PAGE);
    }

    @Override
    protected boolean hidesAudio() {
        // Presentations keep the audio control. Doc and xls windows hide it.
        return windowType != Window.TYPE.OFFICE_PPT;
    }

    @Override
    protected String getDisplayTitle(Window window) {
        // The cast requires an OfficeSpecificBlock. Unlike TitledWindowHandler, the name is read
        // from each frame's window.
        OfficeSpecificBlock data = (OfficeSpecificBlock) window.getSpecificBlock();
        return data.getDocumentName();
    }
}
