package meetingstatus;

import com.mitevo.phoenix.commands.ZoomStatus;

/**
 * Tells a Zoom error once, when the status turns to ERROR; while paused nothing counts.
 */
public class ZoomErrorDetector {
    private ZoomStatus.STATUS last;
    private boolean paused;

    public boolean isError(ZoomStatus zoomStatus) {
        ZoomStatus.STATUS previous = last;
        last = zoomStatus.getStatus();
        return !paused && last == ZoomStatus.STATUS.ERROR && previous != ZoomStatus.STATUS.ERROR;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
