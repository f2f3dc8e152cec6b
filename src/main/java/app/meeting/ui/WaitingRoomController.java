/*
 * Shows a loading dialog while stream updates report the waiting room and dismisses it once they
 * no longer do.
 */
package app.meeting.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.dialogs.LoadingDialog;
import com.mitevo.phoenix.meeting.StreamData;
import com.mitevo.phoenix.views.meeting.StreamDataListener;

public class WaitingRoomController implements StreamDataListener {

    private final Context context;
    private final WaitingRoomListener listener;

    /**
     * Non-null exactly while this controller's dialog is showing.
     */
    private Dialog waitingRoomDialog;

    public WaitingRoomController(Context context, WaitingRoomListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onStreamData(StreamData data) {
        if (data.inWaitingroom()) {
            // Repeated waiting-room updates reuse the dialog that is showing instead of stacking
            // new ones.
            if (waitingRoomDialog == null) {
                // The lambda captures the StreamData from the update that created the dialog, so
                // the listener gets that snapshot and not later updates.
                waitingRoomDialog = new LoadingDialog(context, di -> {
                    this.notifyListener(data, di);
                });
                waitingRoomDialog.show();
            }
        } else {
            if (waitingRoomDialog != null) {
                waitingRoomDialog.dismiss();
                waitingRoomDialog = null;
            }
        }
    }

    private void notifyListener(StreamData data, DialogInterface dialog) {
        listener.onAction(data, null);
    }

    public interface WaitingRoomListener {
        void onAction(StreamData data, Command.Callback vssCallback);
    }
}
