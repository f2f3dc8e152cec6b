/*
 * Shows waiting-room participants in a RecyclerView, each row with a name, an avatar and approve
 * and deny buttons. setParticipants swaps in a whole new list; after the first time, it uses
 * DiffUtil to update only the rows whose participant id, name or recorded action changed. Binding
 * puts the Participant on both buttons as a tag, and the shared click listeners read it back and
 * pass it to the WaitingRoomCallbacks given at construction. Once a participant has an action
 * recorded, both of its buttons are disabled.
 */
package com.mitevo.phoenix.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevo.phoenix.commands.GetWaitingRoomCommand;
import com.mitevo.phoenix.fragments.WaitingRoomFragment;
import com.mitevo.phoenix.views.meeting.waitingroom.Avatar;

import java.util.List;

import callbacks.WaitingRoomCallbacks;
import resources.Ids;
import resources.Layouts;

public class WaitingRoomAdapter extends RecyclerView.Adapter {

    /**
     * Holds ParticipantWrapper entries. It is null until setParticipants is called, and
     * getItemCount reads its size directly, so setParticipants must run before the list is laid
     * out.
     */
    private List participants;
    private WaitingRoomCallbacks callback;

    /**
     * One listener of each kind is shared by all rows, and the tag set in bindParticipant tells it
     * which participant was tapped.
     */
    private final View.OnClickListener approveListener = v -> onApprove(v);
    private final View.OnClickListener denyListener = v -> onDeny(v);

    public WaitingRoomAdapter(WaitingRoomCallbacks callback) {
        this.callback = callback;
    }

    /**
     * The buttons get the inner Participant as their tag, not its wrapper, because onApprove and
     * onDeny cast the tag to Participant.
     */
    public void bindParticipant(WaitingRoomViewHolder vh, int index) {
        final WaitingRoomFragment.ParticipantWrapper p = (WaitingRoomFragment.ParticipantWrapper) participants.get(index);
        final GetWaitingRoomCommand.WaitingRoom.Participant participant = p.getParticipant();
        // Set participant as tag for clickable views
        WaitingRoomViewHolder.getApproveView(vh).setTag(participant);
        WaitingRoomViewHolder.getDenyView(vh).setTag(participant);
        // Set views
        WaitingRoomViewHolder.getNameText(vh).setText(participant.getName());
        WaitingRoomViewHolder.getAvatar(vh).setParticipant(participant);
        // Disable if already touched
        WaitingRoomViewHolder.getApproveView(vh).setEnabled(p.getAction() == null);
        WaitingRoomViewHolder.getDenyView(vh).setEnabled(p.getAction() == null);
    }

    @Override
    public WaitingRoomAdapter.WaitingRoomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(Layouts.participantItem, viewGroup, false);
        WaitingRoomViewHolder vh = new WaitingRoomViewHolder(v);
        WaitingRoomViewHolder.setDenyView(vh, v.findViewById(Ids.participantDeny));
        WaitingRoomViewHolder.setApproveView(vh, v.findViewById(Ids.participantApprove));
        WaitingRoomViewHolder.setNameText(vh, v.findViewById(Ids.participantName));
        WaitingRoomViewHolder.setAvatar(vh, v.findViewById(Ids.participantAvatar));

        WaitingRoomViewHolder.getDenyView(vh).setOnClickListener(denyListener);
        WaitingRoomViewHolder.getApproveView(vh).setOnClickListener(approveListener);

        return vh;
    }

    /**
     * The first call has no old list to compare with, so it refreshes everything; later calls diff
     * the old list against the new one and dispatch only the changes. The new list is used as
     * given, not copied.
     */
    public void setParticipants(List participants) {
        List old = this.participants;
        this.participants = participants;
        if (old != null) {
            diffParticipants(old, this.participants).dispatchUpdatesTo(this);
        } else {
            notifyDataSetChanged();
        }
    }

    private DiffUtil.DiffResult diffParticipants(final List oldList, final List newList) {
        return DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            // A row is rebound when its name or its recorded action differs, and the action
            // decides whether the buttons are enabled.
            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Check if name changed
                final WaitingRoomFragment.ParticipantWrapper oldP = (WaitingRoomFragment.ParticipantWrapper) oldList.get(oldItemPosition);
                final WaitingRoomFragment.ParticipantWrapper newP = (WaitingRoomFragment.ParticipantWrapper) newList.get(newItemPosition);
                if (!TextUtils.equals(oldP.getParticipant().getName(), newP.getParticipant().getName())) {
                    return false;
                }
                // Check if already touched
                return oldP.getAction() == newP.getAction();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Get the ids of user and compare if still the same
                final String oldId = ((WaitingRoomFragment.ParticipantWrapper) oldList.get(oldItemPosition)).getParticipant().getId();
                final String newId = ((WaitingRoomFragment.ParticipantWrapper) newList.get(newItemPosition)).getParticipant().getId();
                // TextUtils.equals treats two null ids as equal, so rows also match when both ids
                // are missing.
                return TextUtils.equals(oldId, newId);
            }
        });
    }

    /**
     * Both handlers pass the tag set by bindParticipant straight to the callback, and a button
     * that was never bound has a null tag.
     */
    private void onApprove(View v) {
        callback.onAdmit((GetWaitingRoomCommand.WaitingRoom.Participant) v.getTag());
    }

    private void onDeny(View v) {
        callback.onDeny((GetWaitingRoomCommand.WaitingRoom.Participant) v.getTag());
    }

    @Override
    public int getItemCount() {
        return participants.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindParticipant((WaitingRoomViewHolder) viewHolder, i);
    }

    /**
     * The fields start null and are filled by onCreateViewHolder through the static setters, and
     * the static getters give the adapter access to them.
     */
    public static class WaitingRoomViewHolder extends RecyclerView.ViewHolder {

        private Avatar avatar;
        private TextView nameText;
        private View denyView;
        private View approveView;

        WaitingRoomViewHolder(View v) {
            super(v);
        }

        static View getDenyView(WaitingRoomViewHolder viewHolder) {
            return viewHolder.denyView;
        }

        static Avatar getAvatar(WaitingRoomViewHolder viewHolder) {
            return viewHolder.avatar;
        }

        static TextView getNameText(WaitingRoomViewHolder viewHolder) {
            return viewHolder.nameText;
        }

        static View getApproveView(WaitingRoomViewHolder viewHolder) {
            return viewHolder.approveView;
        }

        static void setDenyView(WaitingRoomViewHolder viewHolder, View view) {
            viewHolder.denyView = view;
        }

        static void setAvatar(WaitingRoomViewHolder viewHolder, Avatar avatar2) {
            viewHolder.avatar = avatar2;
        }

        static void setNameText(WaitingRoomViewHolder viewHolder, TextView textView) {
            viewHolder.nameText = textView;
        }

        static void setApproveView(WaitingRoomViewHolder viewHolder, View view) {
            viewHolder.approveView = view;
        }
    }
    }
