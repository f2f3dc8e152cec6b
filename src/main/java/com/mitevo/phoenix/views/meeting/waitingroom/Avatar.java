/*
 * Circular avatar view. It paints a filled circle, with an optional ring, behind an inflated
 * layout that shows either a participant's initials or a "more" text. setParticipant picks the
 * initials and a grey shade derived from the participant's name and id. setMore swaps in the count
 * text and keeps whatever colour was last set. The circles are drawn in onDraw, which
 * setWillNotDraw(false) enables, so the child text views draw on top of them.
 */
package com.mitevo.phoenix.views.meeting.waitingroom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mitevo.phoenix.commands.GetWaitingRoomCommand.WaitingRoom.Participant;

import app.resources.ResourceIdsGroupE;
import app.resources.ResourceIdsGroupF;
import app.resources.ResourceIdsGroupH;
import app.resources.ResourceIdsGroupJ;

public class Avatar extends FrameLayout {
    private TextView initialsView;
    private TextView moreView;
    private Paint backgroundPaint;
    private Paint ringPaint;
    private boolean showRing;
    private int ringWidth;

    public Avatar(Context context) {
        super(context);
        initView();
    }

    private int colorFor(Participant participant) {
        // Example: a hash of 12345 gives 45+100 = 145, so rgb(145,145,145). Most hashes land in
        // the range 100–199. Math.abs(Integer.MIN_VALUE) stays negative, and -48 % ... gives 52
        // for that one value.
        int hash = Math.abs((participant.getName() + participant.getId()).hashCode());

        hash = (hash % 100) + 100;

        return Color.rgb(hash, hash, hash);
    }

    private String initialsFor(Participant participant) {
        // The name is split on single spaces after trimming. An empty name gives [""], so the next
        // check returns "". Examples: "Foo Bar Baz" gives "FB", "Foo" gives "FF", and "Fo" gives
        // "F".
        String[] nameParts = participant.getName().trim().split(" ");
        if (nameParts.length == 0 || nameParts[0].isEmpty())
            return "";

        if (nameParts.length > 1) {
            return "" + nameParts[0].charAt(0) + nameParts[nameParts.length - 1].charAt(0);
        } else {
            if (nameParts[0].length() > 2) {
                return "" + nameParts[0].charAt(0) + nameParts[0].charAt(0);
            } else {
                return "" + nameParts[0].charAt(0);
            }
        }
    }

    private void initView() {
        LayoutInflater.from(getContext())
                .inflate(ResourceIdsGroupJ.avatar, this);

        initialsView = findViewById(ResourceIdsGroupH.avatarInitials);
        moreView = findViewById(ResourceIdsGroupH.avatarMore);

        // Without this, a FrameLayout skips onDraw and no circle would appear.
        setWillNotDraw(false);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Neutral grey used until setParticipant supplies a per-participant shade.
        backgroundPaint.setColor(Color.rgb(124, 124, 128));
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(ContextCompat.getColor(getContext(), ResourceIdsGroupE.avatarRing));
        ringWidth = getResources().getDimensionPixelSize(ResourceIdsGroupF.avatarRingWidth);
    }

    /**
     * Only the text views change. The background keeps its previous colour.
     */
    public void setMore(String more) {
        initialsView.setVisibility(GONE);
        moreView.setVisibility(VISIBLE);
        moreView.setText(more);
    }

    public void setParticipant(Participant participant) {
        moreView.setVisibility(GONE);
        initialsView.setVisibility(VISIBLE);
        initialsView.setText(initialsFor(participant));
        backgroundPaint.setColor(colorFor(participant));
    }

    public Avatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * No invalidate is called, so the change shows on the next redraw.
     */
    public void setShowRing(boolean showRing) {
        this.showRing = showRing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both centre coordinates and the radius come from the width, so the circle assumes a
        // square view.
        float cx = getWidth() / 2f;
        float radius;

        if (showRing) {
            //  Draw the background ring
            radius = cx;
            canvas.drawCircle(cx, cx, radius, ringPaint);

            // The fill is inset by ringWidth so the ring shows as a band. Example: width 100 and
            // ringWidth 4 give a ring radius of 50 and a fill radius of 46.
            radius = (cx - ringWidth);
        } else {
            radius = cx;
        }

        canvas.drawCircle(cx, cx, radius, backgroundPaint);

        // Children are drawn later in dispatchDraw, after these circles, so the initials appear on
        // top.
        super.onDraw(canvas);
    }
}
