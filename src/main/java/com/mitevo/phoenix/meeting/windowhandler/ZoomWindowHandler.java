/*
 * Reuses the browser handler for zoom windows but strips it down: after the browser setup runs,
 * navigation buttons, the text field and the zoom buttons are hidden. The zoom view starts hidden,
 * and each drawn frame shows it only when the stream data carries a zoom window.
 */
package com.mitevo.phoenix.meeting.windowhandler;

import android.view.View;
import android.view.ViewGroup;

import com.mitevo.phoenix.commands.BrowserControl;
import com.mitevo.phoenix.meeting.StreamData;

import app.resources.ResourceIdsGroupH;

public class ZoomWindowHandler extends BrowserWindowHandler {

    private View zoomView;

    /**
     * Each scroll direction sends the matching BrowserControl scroll action for this window.
     */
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
        // Must run first, since the browser setup makes the zoom buttons visible and the hides
        // below have to come after it.
        super.setup(rootView);
        // hide browser navigation controls and text input
        rootView.findViewById(ResourceIdsGroupH.button_home).setVisibility(View.GONE);
        rootView.findViewById(ResourceIdsGroupH.button_reload).setVisibility(View.GONE);
        rootView.findViewById(ResourceIdsGroupH.button_back).setVisibility(View.GONE);
        rootView.findViewById(ResourceIdsGroupH.button_forward).setVisibility(View.GONE);
        rootView.findViewById(ResourceIdsGroupH.input_text).setVisibility(View.GONE);

        // handle zoom view visibility onFrameDrawn
        zoomView = rootView.findViewById(ResourceIdsGroupH.zoom_view);
        // Stays hidden until onFrameDrawn sees a zoom window.
        zoomView.setVisibility(View.GONE);

        // hide zoom buttons
        rootView.findViewById(ResourceIdsGroupH.button_zoom_in).setVisibility(View.GONE);
        rootView.findViewById(ResourceIdsGroupH.button_zoom_out).setVisibility(View.GONE);
    }

    @Override
    protected void onFrameDrawn(StreamData streamData) {
        // handle zoom view visibility
        zoomView.setVisibility(streamData.getZoomWindow() == null ? View.GONE : View.VISIBLE);
    }
}
