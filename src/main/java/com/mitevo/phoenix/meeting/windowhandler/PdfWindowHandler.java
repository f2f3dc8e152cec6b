/*
 * Runs the controls for PDF windows: page, zoom and scroll input become PdfControl commands, and
 * each frame updates a "current/total" page label. Extends TitledWindowHandler, so the displayed
 * title is the one resolved once at attach. setup inflates the PDF controls and then a
 * PDF-specific base layout through setupControls. That call registers close and fullscreen and
 * sets the audio view, which is always hidden here. Touch down, move and up are suppressed, while
 * taps still reach the base handler.
 */
package com.mitevo.phoenix.meeting.windowhandler;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.PdfControl;
import com.mitevo.phoenix.commands.window.PdfSpecificBlock;
import com.mitevo.phoenix.commands.window.Window;

import app.resources.ResourceIdsGroupH;
import app.resources.ResourceIdsGroupJ;
import ui.click.VoidClickAction;

public class PdfWindowHandler extends TitledWindowHandler {
    private TextView pageLabel;

    @Override
    protected void updateInfo(Window window, Bitmap window_image) {
        super.updateInfo(window, window_image);
        PdfSpecificBlock specificData = (PdfSpecificBlock) window.getSpecificBlock();
        // Requires setup to have assigned pageLabel before the first frame. Page 5 of 20 displays
        // as "5/20".
        pageLabel.setText(specificData.getCurrentPage() + "/" + specificData.getTotalPages());
    }

    @Override
    protected boolean hidesAudio() {
        // Evaluated in setupControls, so the audio view is hidden for every PDF window.
        return true;
    }

    /**
     * Touch down, move and up send no touch events for PDFs. onTap is not overridden, so a tap
     * still sends a click.
     */
    @Override
    public void onTouchDown(int x, int y) {
    }

    @Override
    public void onTouchUp(int x, int y) {
    }

    @Override
    public void onTouchMove(int x, int y) {
    }

    @Override
    public void onScrollDown() {
        // Same scroll mapping as office windows: each scroll callback sends its own direction.
        send(new PdfControl(null, getWindow(), PdfControl.ACTION.SCROLL_DOWN));
    }

    @Override
    public void onScrollUp() {
        send(new PdfControl(null, getWindow(), PdfControl.ACTION.SCROLL_UP));
    }

    @Override
    public void onScrollLeft() {
        send(new PdfControl(null, getWindow(), PdfControl.ACTION.SCROLL_LEFT));
    }

    @Override
    public void onScrollRight() {
        send(new PdfControl(null, getWindow(), PdfControl.ACTION.SCROLL_RIGHT));
    }

    @Override
    public void setup(ViewGroup container) {
        LayoutInflater.from(container.getContext()).inflate(ResourceIdsGroupJ.pdf_window_controls, container, true);
        // Uses the PDF-specific base layout instead of calling super.setup, which would inflate
        // the generic base controls.
        super.setupControls(container, ResourceIdsGroupJ.pdf_window_base_controls);

        // Looked up after both layouts are inflated, so the view can come from either one.
        pageLabel = container.findViewById(ResourceIdsGroupH.pdf_control_page_text_view);

        // setup icons
        addControl(ResourceIdsGroupH.pdf_control_full_width_image_view, new VoidClickAction(false) {
            @Override
            public Command createVoidCommand(Void v, Window window) {
                return new PdfControl(null, PdfWindowHandler.this.getWindow(), PdfControl.ACTION.SET_ZOOM_FULL_WIDTH);
            }
        });
        addControl(ResourceIdsGroupH.pdf_control_full_page_image_view, new VoidClickAction(false) {

            @Override
            public Command createVoidCommand(Void v, Window window) {
                return new PdfControl(null, PdfWindowHandler.this.getWindow(), PdfControl.ACTION.SET_ZOOM_FULL_PAGE);
            }
        });
        addControl(ResourceIdsGroupH.pdf_control_next_image_view, new VoidClickAction(false) {

            @Override
            public Command createVoidCommand(Void v, Window window) {
                return new PdfControl(null, PdfWindowHandler.this.getWindow(), PdfControl.ACTION.NEXT_PAGE);
            }
        });
        addControl(ResourceIdsGroupH.pdf_control_previous_image_view, new VoidClickAction(false) {

            @Override
            public Command createVoidCommand(Void v, Window window) {
                return new PdfControl(null, PdfWindowHandler.this.getWindow(), PdfControl.ACTION.PREVIOUS_PAGE);
            }
        });
        // The zoom buttons use the shared window_control ids. They are forced visible so drawFrame
        // includes them when refreshing control state.
        addControl(ResourceIdsGroupH.window_control_zoom_in_image_view, new VoidClickAction(false) {

            @Override
            public Command createVoidCommand(Void v, Window window) {
                return new PdfControl(null, PdfWindowHandler.this.getWindow(), PdfControl.ACTION.ZOOM_IN);
            }
        }).getView().setVisibility(View.VISIBLE);
        addControl(ResourceIdsGroupH.window_control_zoom_out_image_view, new VoidClickAction(false) {

            @Override
            public Command createVoidCommand(Void v, Window window) {
                return new PdfControl(null, PdfWindowHandler.this.getWindow(), PdfControl.ACTION.ZOOM_OUT);
            }
        }).getView().setVisibility(View.VISIBLE);
    }
}
