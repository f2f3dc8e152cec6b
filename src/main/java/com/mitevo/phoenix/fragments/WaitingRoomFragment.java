/*
 * Shows a meeting's waiting room as a bottom dialog where waiting participants can be admitted or
 * denied, one by one or all at once. The first snapshot of the room arrives as JSON in the
 * arguments and is drawn in onViewCreated. After that the fragment listens to the activity's
 * Streamer, and each update is posted to the UI thread and merged through updateWaitingRoom. A
 * click records the chosen action and its time per participant id, sends a WaitingRoomControl
 * command to the active meeting window, and rebuilds the list so the pending action shows for up
 * to 15 seconds.
 */
package com.mitevo.phoenix.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.command.CommandExecutor;
import resources.R;

import com.google.gson.Gson;
import com.mitevo.phoenix.activities.MeetingActivity;
import com.mitevo.phoenix.adapters.WaitingRoomAdapter;
import com.mitevo.phoenix.commands.GetWaitingRoomCommand;
import com.mitevo.phoenix.commands.WaitingRoomControl;
import com.mitevo.phoenix.commands.window.Window;
import com.mitevo.phoenix.meeting.StreamData;
import com.mitevo.phoenix.meeting.Streamer;
import com.mitevo.phoenix.views.meeting.waitingroom.WaitingRoomFooter;
import com.mitevo.phoenix.views.meeting.waitingroom.WaitingRoomHeader;

import callbacks.WaitingRoomCallbacks;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaitingRoomFragment extends BaseDialogFragment implements Streamer.StreamListener, WaitingRoomCallbacks {
    /**
     * Keyed by participant id and always written and removed together with actionTimes. An entry
     * means that participant is already handled, which applyActionToAll relies on.
     */
    private final Map<String, WaitingRoomControl.ACTION> actionsByParticipant = new HashMap<>();
    /**
     * Millisecond timestamps from System.currentTimeMillis(). buildParticipantWrappers drops an id
     * from both maps once its entry is 15000 ms old.
     */
    private final Map<String, Long> actionTimes = new HashMap<>();
    private CommandExecutor commandSender;
    private WaitingRoomAdapter adapter;
    private WaitingRoomFooter footer;
    private WaitingRoomHeader header;
    private GetWaitingRoomCommand.WaitingRoom waitingRoom;
    private ViewGroup waitingRoomContainer;
    private StreamData streamData;
    private View bulkActionView;
    /**
     * Time the last update was applied. It starts at 0, so the first update always passes the rate
     * check.
     */
    private long lastUpdateTime;

    private static final String EXTRA_WAITING_ROOM = "extraWaitingRoom";

    // region StreamListener

    @Override
    public void onStreamData(StreamData streamData) {
        // The dialog closes itself when no meeting is active or the room is missing or empty.
        // Otherwise View.post runs the update on the UI thread, where the views may be touched.
        if (!streamData.isAnyMeetingActive() || streamData.getWaitingRoom() == null ||
            streamData.getWaitingRoom().getParticipants().isEmpty()) {
            dismiss();
        } else {
            waitingRoomContainer.post(() -> onStreamDataReceived(streamData));
        }
    }

    private void onStreamDataReceived(StreamData streamData) {
        // Stored first because sendAction reads it to pick the meeting window.
        this.streamData = streamData;
        updateWaitingRoom(streamData.getWaitingRoom());
    }

    // endregion StreamListener

    // region Callbacks

    @Override
    public void onAdmit(GetWaitingRoomCommand.WaitingRoom.Participant participant) {
        applyAction(participant, WaitingRoomControl.ACTION.ADMIT);
    }

    @Override
    public void onDeny(GetWaitingRoomCommand.WaitingRoom.Participant participant) {
        applyAction(participant, WaitingRoomControl.ACTION.DENY);
    }

    @Override
    public void onAdmitAll() {
        applyActionToAll(WaitingRoomControl.ACTION.ADMIT);
    }

    @Override
    public void onDenyAll() {
        applyActionToAll(WaitingRoomControl.ACTION.DENY);
    }

    // endregion Callbacks

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created before any view exists so onViewCreated can attach it. The
        // command sender comes from the host activity, which getCommandSender casts to
        // MeetingActivity.
        adapter = new WaitingRoomAdapter(this);
        commandSender = getCommandSender();
    }

    @Override
    public void onDestroyView() {
        // Removes the listener added at the end of onViewCreated, so no stream update reaches
        // views after they are gone.
        unregisterListener();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.view_waiting_room_background).setOnClickListener(this::onBackClicked);

        waitingRoomContainer = view.findViewById(R.id.waiting_room_container);
        RecyclerView participants = (com.mitevo.phoenix.views.RecyclerView) view.findViewById(R.id.rv_participants);
        participants.setLayoutManager(new LinearLayoutManager(getContext()));
        participants.setHasFixedSize(true);
        bulkActionView = view.findViewById(R.id.ll_bulk_action_buttons);
        participants.setAdapter(adapter);

        header = view.findViewById(R.id.waiting_room_header);
        header.setOnCloseListener(this::onCloseClicked);

        footer = view.findViewById(R.id.waiting_room_footer);
        footer.setOnWaitingRoomInteractionListener(this);

        // Draws the snapshot passed to newInstance before live updates are registered below.
        if (getArguments() != null) {
            String json = getArguments().getString(EXTRA_WAITING_ROOM);
            Gson gson = new Gson();
            GetWaitingRoomCommand.WaitingRoom data = gson.fromJson(json, GetWaitingRoomCommand.WaitingRoom.class);
            updateWaitingRoom(data);
        }

        registerListener();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onBackClicked(View view) {
        dismiss();
    }

    @Override
    protected float getWidthRatio() {
        // Full width and 90 percent of the height, anchored to the bottom of the screen.
        return 1f;
    }

    @Override
    protected float getHeightRatio() {
        return 0.9f;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void applyDefaultStyle() {
        setStyle(STYLE_NORMAL, R.style.WaitingRoomDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_waiting_room, container, false);
    }

    /**
     * Returns null while the fragment is not attached. The cast assumes the host is a
     * MeetingActivity.
     */
    private CommandExecutor getCommandSender() {
        MeetingActivity activity = (MeetingActivity) getActivity();
        if (activity == null) return null;
        return activity.getCommandExecutor();
    }

    /**
     * The room is stored as a Gson string, and onViewCreated decodes it with the same WaitingRoom
     * class.
     */
    public static WaitingRoomFragment newInstance(GetWaitingRoomCommand.WaitingRoom waitingRoomData) {
        WaitingRoomFragment fragment = new WaitingRoomFragment();

        Bundle args = new Bundle();
        Gson gson = new Gson();
        String json = gson.toJson(waitingRoomData);
        args.putString(EXTRA_WAITING_ROOM, json);
        fragment.setArguments(args);
        return fragment;
    }

    private void registerListener() {
        MeetingActivity activity = (MeetingActivity) getActivity();
        if (activity != null) {
            activity.getStreamer().addListener(this);
        }
    }

    private void unregisterListener() {
        MeetingActivity activity = (MeetingActivity) getActivity();
        if (activity != null) {
            activity.getStreamer().removeListener(this);
        }
    }

    /**
     * Picks the target window in the order Zoom, then Teams, then WebRTC, so if Zoom and Teams
     * both report active, the Zoom window gets the command. Nothing is sent before stream data has
     * arrived or when none of the three is active.
     */
    private void sendAction(String id, WaitingRoomControl.ACTION action) {
        Window window = null;

        if (streamData == null) {
            return;
        } else if (streamData.isZoomActive()) {
            window = streamData.getZoomWindow();
        } else if (streamData.isTeamsActive()) {
            window = streamData.getTeamsWindow();
        } else if (streamData.isWebRtcActive()) {
            window = streamData.getWebRtcWindow();
        } else {
            return;
        }

        commandSender.submit(new WaitingRoomControl(null, window, action, id));
    }

    private void applyAction(GetWaitingRoomCommand.WaitingRoom.Participant participant, WaitingRoomControl.ACTION action) {
        // Remember the action and when it was performed.
        actionsByParticipant.put(participant.getId(), action);
        actionTimes.put(participant.getId(), System.currentTimeMillis());

        sendAction(participant.getId(), action);

        refreshParticipants();

        Logger.log("%s: %s", action, participant);
    }

    private void applyActionToAll(WaitingRoomControl.ACTION action) {
        long now = System.currentTimeMillis();
        for (GetWaitingRoomCommand.WaitingRoom.Participant participant : waitingRoom.getParticipants()) {
            // Participants that already have a recorded action are skipped, so an earlier single
            // admit or deny is not sent again. For example, with three waiting and one already
            // admitted, two commands go out, all stamped with the same time.
            if (actionsByParticipant.containsKey(participant.getId())) continue;
            actionsByParticipant.put(participant.getId(), action);
            actionTimes.put(participant.getId(), now);
            sendAction(participant.getId(), action);
        }
        refreshParticipants();
        Logger.log("%s: %s", action, waitingRoom.getParticipants());
    }

    private void updateWaitingRoom(GetWaitingRoomCommand.WaitingRoom updated) {
        // The participant lists are compared with equals. An unchanged list that arrives 400 ms
        // after the last applied update is dropped. One that arrives after 1200 ms is drawn again,
        // which also lets expired actions disappear from the rows.
        boolean isNewData = waitingRoom == null || !updated.getParticipants().equals(waitingRoom.getParticipants());
        boolean isRateAllowed = System.currentTimeMillis() - lastUpdateTime > 1000;

        // Ignore updates if the participants are unchanged and less than a second has passed since the last update.
        if (!isNewData && !isRateAllowed) return;
        // Set only when an update is actually applied, so dropped updates do not push the next
        // allowed time further out.
        lastUpdateTime = System.currentTimeMillis();

        List<ParticipantWrapper> wrapped = buildParticipantWrappers(updated.getParticipants());

        // The adapter and the footer get the same wrapper list, so the pending actions they show
        // match.
        adapter.setParticipants(wrapped);
        footer.setParticipantWrappers(wrapped);

        // Bulk action buttons are only shown for more than one participant
        bulkActionView.setVisibility(updated.getParticipants().size() > 1 ? View.VISIBLE : View.GONE);

        // Stored after drawing. The next update compares against it, and refreshParticipants and
        // applyActionToAll read it.
        this.waitingRoom = updated;

        // Only update the header when the participants changed
        if (isNewData) {
            this.header.setParticipants(updated.getParticipants());
        }
    }

    /**
     * Wraps each participant and attaches its recorded action while that action is younger than
     * 15000 ms. Older entries are removed from both maps as a side effect. For example, an admit
     * made at t=0 still shows at t=14999 ms and is cleared at t=15000 ms.
     */
    private List<ParticipantWrapper> buildParticipantWrappers(List<GetWaitingRoomCommand.WaitingRoom.Participant> participants) {
        List<ParticipantWrapper> wrapped = new ArrayList<>();
        long now = System.currentTimeMillis();

        for (GetWaitingRoomCommand.WaitingRoom.Participant participant : participants) {
            ParticipantWrapper wrapper = new ParticipantWrapper(participant);
            Long actionTime = actionTimes.get(participant.getId());

            if (actionTime != null) {
                if (now - actionTime < 15000) {
                    wrapper.setAction(actionsByParticipant.get(participant.getId()));
                } else {
                    // Remove the action after the timeout.
                    actionTimes.remove(participant.getId());
                    actionsByParticipant.remove(participant.getId());
                }
            }

            wrapped.add(wrapper);
        }
        return wrapped;
    }

    private void refreshParticipants() {
        // Rebuilds from the last stored room without the one-second check, so a click shows up
        // immediately.
        List<ParticipantWrapper> wrapped = buildParticipantWrappers(waitingRoom.getParticipants());
        adapter.setParticipants(wrapped);
        footer.setParticipantWrappers(wrapped);
    }

    /**
     * Pairs a participant with its pending action. The action stays null when none is recorded or
     * it has expired.
     */
    public static class ParticipantWrapper {
        private final GetWaitingRoomCommand.WaitingRoom.Participant participant;
        private WaitingRoomControl.ACTION action;

        public ParticipantWrapper(GetWaitingRoomCommand.WaitingRoom.Participant participant) {
            this.participant = participant;
        }

        public GetWaitingRoomCommand.WaitingRoom.Participant getParticipant() {
            return participant;
        }

        public WaitingRoomControl.ACTION getAction() {
            return action;
        }

        public void setAction(WaitingRoomControl.ACTION action) {
            this.action = action;
        }
    }

}
