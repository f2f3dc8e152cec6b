/*
 * Shows a participant list as a row of overlapping avatars. With two or more participants, up to
 * three ringed avatars are stacked with a growing left margin. A fourth ringed avatar shows "+N"
 * for the rest. A single participant gets one plain avatar with no ring. Each call rebuilds the
 * children, and the LayoutTransition animates the changes.
 */
package com.mitevo.phoenix.views.meeting.waitingroom;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mitevo.phoenix.commands.GetWaitingRoomCommand.WaitingRoom.Participant;

import java.util.List;

import app.resources.ResourceIdsGroupF;

public class Avatars extends FrameLayout {
    private int avatarSpacing;

    public Avatars(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    private void initView() {
        setLayoutTransition(new LayoutTransition());

        avatarSpacing = getResources().getDimensionPixelSize(ResourceIdsGroupF.avatarSpacing);
    }

    public void setParticipants(List<Participant> participants) {
        int x = 0;

        // Clears the old avatars so repeated calls replace the row instead of appending to it.
        removeAllViews();

        if (participants.size() > 1) {
            for (int i = 0; i < participants.size() && i < 3; i++) {
                Avatar a = new Avatar(getContext());
                a.setParticipant(participants.get(i));
                a.setShowRing(true);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.leftMargin = x;

                // Later children draw over earlier ones, so each avatar overlaps the one to its
                // left.
                addView(a, lp);

                // Example: an avatarSpacing of 40 gives margins 0, 20 and 40, and the "+N" avatar
                // goes at 60.
                x += (int) (avatarSpacing * 0.5f);
            }

            if (participants.size() > 3) {
                Avatar a = new Avatar(getContext());
                // Example: 5 participants show "+2". Counts above 1002 all show "+999".
                a.setMore("+" + Math.min(participants.size() - 3, 999));
                a.setShowRing(true);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.leftMargin = x;
                addView(a, lp);
            }
        } else {
            // Requires at least one participant; an empty list makes get(0) throw
            // IndexOutOfBoundsException.
            Avatar a = new Avatar(getContext());
            a.setParticipant(participants.get(0));
            addView(a);
        }
    }
}
