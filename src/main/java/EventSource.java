/*
 * Base for objects that take colon-separated text commands and keep a list of listeners.
 * dispatchMessage splits a message on ':' and passes the pieces to the subclass's handleParams.
 * addListener creates the list on first use and skips an entry already present, and
 * notifyListeners calls onNotify on each listener with this object as the source.
 */
import java.util.Vector;

public abstract class EventSource {
    /**
     * Stays null until the first addListener call, which is why removal and notification check for
     * null first.
     */
    private Vector listeners;

    public final Object dispatchMessage(String msg) {
        return handleParams(StringTable.split(msg, ':'));
    }

    public abstract Object handleParams(String[] args);

    public final void addListener(EventSource listener) {
        if (listeners == null) {
            listeners = new Vector();
        }
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public final void removeListener(EventSource listener) {
        if (listeners != null) {
            listeners.removeElement(listener);
        }
    }

    /**
     * The code argument is not passed on; each listener's onNotify receives only this source
     * object.
     */
    public final void notifyListeners(int code) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                final EventSource handler = (EventSource) listeners.elementAt(i);
                handler.onNotify(this);
            }
            return;
        }
    }

    public abstract void onNotify(Object source);
}
