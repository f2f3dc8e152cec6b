/*
 * Turns raw touch strokes on an annotation window into drawing commands for the remote side. A
 * touch-down opens the annotation session and picks a pen, each move sends a paint point mapped
 * from view pixels to the 1920x1080 video space, and touch-up sends the finishing point. Moves
 * pass through a limiter that is reset at the start of each stroke, so a move event produces a
 * command only when the limiter allows it.
 */
package com.mitevo.phoenix.meeting.windowhandler;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.mitevo.phoenix.commands.AnnotationControl;
import com.mitevo.phoenix.commands.AnnotationPaintControl;
import com.mitevo.phoenix.commands.AnnotationSettingsControl;
import com.mitevo.phoenix.views.meeting.GestureImageView;
import com.mitevo.phoenix.views.meeting.PendingCommandLimiter;

import app.resources.ResourceIdsGroupH;

public class AnnotationWindowHandler extends TitledWindowHandler {

    /**
     * Gates move events: a paint command is built only when tryAcquire succeeds, and the limiter
     * itself is handed to that command.
     */
    private final PendingCommandLimiter strokeState = new PendingCommandLimiter();

    private final int[] mappedPoint = new int[2];
    private float viewWidth, viewHeight;
    /**
     * Ratios from view size to video size, cached together with the view size they were computed
     * for.
     */
    private float scaleX, scaleY;

    // maps view coordinates to 1920x1080 video coordinates
    private void mapToVideo(int gestureX, int gestureY, int[] out) {
        updateScale(getGestureView());
        out[0] = (int) (gestureX * scaleX);
        out[1] = (int) (gestureY * scaleY);
    }

    private void updateScale(View annotationView) {
        if ((viewWidth != annotationView.getWidth()) || (viewHeight != annotationView.getHeight())) {
            viewWidth = annotationView.getWidth();
            viewHeight = annotationView.getHeight();

            // Recomputed only when the view size changes; for example a 960x540 view gives scales
            // 2.0 and 2.0, so a touch at (100, 50) maps to (200, 100), with the int cast dropping
            // any fraction.
            scaleX = 1920.0F / viewWidth;
            scaleY = 1080.0F / viewHeight;
        }
    }

    @Override
    protected GestureImageView.GESTURE_TYPE getGestureType() {
        return GestureImageView.GESTURE_TYPE.MOVE_RAW;
    }

    @Override
    public void onTouchDown(int startX, int startY) {
        // Each stroke starts with fresh limiter state before the connect and the pen settings go
        // out, in that order.
        strokeState.reset();

        send(new AnnotationControl(getWindow(), AnnotationControl.CONTROL.CONNECT));
        send(new AnnotationSettingsControl(getWindow(), AnnotationSettingsControl.TOOL.PEN,
                Color.argb(255, 254, 65, 97), 5));
    }

    @Override
    public void onTouchUp(int gestureX, int gestureY) {
        // The final point is sent unconditionally, not gated by the limiter, and with null in its
        // place.
        strokeState.clearPending();

        mapToVideo(gestureX, gestureY, mappedPoint);
        send(AnnotationPaintControl.finished(getWindow(), mappedPoint[0], mappedPoint[1], null));
    }

    @Override
    public void onTouchMove(int gestureX, int gestureY) {
        if (strokeState.tryAcquire()) {
            mapToVideo(gestureX, gestureY, mappedPoint);
            send(AnnotationPaintControl.paint(getWindow(), mappedPoint[0], mappedPoint[1], strokeState));
        }
    }

    @Override
    public void setup(ViewGroup rootView) {
        super.setup(rootView);

        View header = rootView.findViewById(ResourceIdsGroupH.header);
        // This window type shows no title header.
        header.setVisibility(View.GONE);
    }
}
