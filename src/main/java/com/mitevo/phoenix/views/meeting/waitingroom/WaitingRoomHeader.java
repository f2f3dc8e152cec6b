/*
 * Header for the waiting room. It shows the participants' avatars, a title and, for groups, a
 * subtitle listing names. setParticipants fills the Avatars child, then picks either the group
 * title with a names subtitle or the single participant's name followed by the single title, with
 * the subtitle hidden. The close button is inflated here but gets its behaviour only from
 * setOnCloseListener. setParticipants needs a non-empty list.
 */
package com.mitevo.phoenix.views.meeting.waitingroom;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.mitevo.phoenix.commands.GetWaitingRoomCommand.WaitingRoom.Participant;

import java.util.List;

import app.resources.ResourceIdsGroupH;
import app.resources.ResourceIdsGroupJ;
import app.resources.StringRes;

public class WaitingRoomHeader extends LinearLayout {
    private Avatars avatars;
    private TextView titleView;
    private TextView subtitleView;
    private View closeButton;

    public WaitingRoomHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The Joiner and the string concatenation render participants through toString(); only the
     * one-participant case uses getName(). Example with four participants A, B, C and D: "A, B and
     * 2 others", with "and" and "others" taken from resources. With two participants the result is
     * "A and B".
     */
    private String buildNamesText(Resources resources, List<Participant> participants) {
        String and = " " + resources.getString(StringRes.waitingRoomAnd) + " ";
        if (participants.size() > 2) {
            return Joiner.on(", ")
                    .join(participants.subList(0, 2)) + and +
                    (participants.size() - 2) + " "
                    + resources.getString(StringRes.waitingRoomOthers);
        } else if (participants.size() > 1) {
            return Joiner.on(", ")
                    .join(participants.subList(0, participants.size() - 1))
                    + and +
                    participants.get(participants.size() - 1);
        }
        // Reached for a list of size 0 or 1. An empty list throws IndexOutOfBoundsException.
        return participants.get(0).getName();
    }

    private void initView() {
        LayoutInflater.from(getContext())
                .inflate(ResourceIdsGroupJ.waitingRoomHeader, this);


        titleView = findViewById(ResourceIdsGroupH.waitingRoomTitle);
        subtitleView = findViewById(ResourceIdsGroupH.waitingRoomSubtitle);
        avatars = findViewById(ResourceIdsGroupH.waitingRoomAvatars);
        closeButton = findViewById(ResourceIdsGroupH.waitingRoomClose);
    }

    public void setParticipants(List<Participant> participants) {
        // Avatars applies its own layout rules, including its own check on the list size.
        avatars.setParticipants(participants);

        //  Set headline text
        if (participants.size() > 1) {
            // Passes the string resource id, so the text comes from resources.
            titleView.setText(StringRes.waitingRoomTitleGroup);

            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(buildNamesText(titleView.getResources(), participants));
        } else {
            // Example: a participant named "Foo" gives "Foo " followed by the single-participant
            // title string.
            titleView.setText(participants.get(0).getName() + " " + titleView.getResources().getString(StringRes.waitingRoomTitleSingle));

            subtitleView.setVisibility(GONE);
        }
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
