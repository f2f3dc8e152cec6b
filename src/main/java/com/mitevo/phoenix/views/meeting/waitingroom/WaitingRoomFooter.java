/*
 * Footer for the waiting room. Its buttons forward bulk decisions to a WaitingRoomCallbacks
 * listener. setParticipantWrappers shows the group button for more than one wrapper and the solo
 * button otherwise. It also enables the invite, cancel and group buttons only while at least one
 * wrapper has no action. Invite and group clicks both call onAdmitAll, and cancel calls onDenyAll.
 * The solo button gets no click handler here. The listener must be set through
 * setOnWaitingRoomInteractionListener before any of these buttons is clicked.
 */
package com.mitevo.phoenix.views.meeting.waitingroom;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.mitevo.phoenix.fragments.WaitingRoomFragment.ParticipantWrapper;

import callbacks.WaitingRoomCallbacks;

import java.util.List;

import app.resources.ResourceIdsGroupH;
import app.resources.ResourceIdsGroupJ;

public class WaitingRoomFooter extends FrameLayout {
    private View soloButton;
    private View inviteButton;
    private View groupButton;
    private View cancelButton;
    /**
     * Null until setOnWaitingRoomInteractionListener runs. A click before then dereferences null.
     */
    private WaitingRoomCallbacks listener;


    public WaitingRoomFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext())
                .inflate(ResourceIdsGroupJ.waitingRoomFooter, this);
        setLayoutTransition(new LayoutTransition());
        soloButton = findViewById(ResourceIdsGroupH.waitingRoomSolo);
        inviteButton = findViewById(ResourceIdsGroupH.waitingRoomInvite);
        groupButton = findViewById(ResourceIdsGroupH.waitingRoomGroup);
        cancelButton = findViewById(ResourceIdsGroupH.waitingRoomCancel);

        inviteButton.setOnClickListener(v -> onInviteClick(v));
        groupButton.setOnClickListener(v -> onGroupClick(v));
        cancelButton.setOnClickListener(v -> onCancelClick(v));
    }

    /**
     * Counts wrappers whose action is non-null. Example: 3 wrappers with 2 assigned gives 2 != 3,
     * so true. An empty list gives 0 == 0, so false.
     */
    public boolean hasUnassignedParticipant(List<ParticipantWrapper> item) {
        int assigned = 0;
        for (ParticipantWrapper wrapper : item)
            if (wrapper.getAction() != null)
                assigned++;
        return assigned != item.size();
    }

    public void setParticipantWrappers(List<ParticipantWrapper> item) {
        // Zero or one wrapper takes the solo branch.
        if (item.size() > 1) {
            soloButton.setVisibility(GONE);
            groupButton.setVisibility(VISIBLE);
        } else {
            soloButton.setVisibility(VISIBLE);
            groupButton.setVisibility(GONE);
        }

        boolean hasUnassignedParticipant = hasUnassignedParticipant(item);
        // The solo button's enabled state is never changed here.
        inviteButton.setEnabled(hasUnassignedParticipant);
        cancelButton.setEnabled(hasUnassignedParticipant);
        groupButton.setEnabled(hasUnassignedParticipant);
    }

    private void onInviteClick(View view) {
        // Admits everyone in one call; no per-participant choice is passed.
        listener.onAdmitAll();
    }

    private void onGroupClick(View view) {
        // Group clicks fire the same onAdmitAll callback as invite clicks.
        listener.onAdmitAll();
    }

    private void onCancelClick(View view) {
        // Denies everyone in one call.
        listener.onDenyAll();
    }

    public void setOnWaitingRoomInteractionListener(WaitingRoomCallbacks listener) {
        this.listener = listener;
    }
}
