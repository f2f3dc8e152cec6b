package callbacks;

import com.mitevo.phoenix.commands.GetWaitingRoomCommand;

/**
 * Decisions on the people in a meeting's waiting room.
 */
public interface WaitingRoomCallbacks {
    void onAdmit(GetWaitingRoomCommand.WaitingRoom.Participant participant);

    void onDeny(GetWaitingRoomCommand.WaitingRoom.Participant participant);

    void onAdmitAll();

    void onDenyAll();
}
