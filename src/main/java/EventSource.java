import java.util.Vector;

public abstract class EventSource {
    private Vector listeners;

    /**
     * Splits the message on ':'. The first field is taken as the command.
     */
    public final Object dispatchMessage(String msg) {
        final String[] args = StringTable.split(msg, ':');
        return handleParams(args);
    }

    public abstract Object handleParams(String[] args);

    /**
     * Lazily created. Adding the same listener twice has no effect.
     */
    public final void addListener(EventSource l) {
        if (listeners == null) {
            listeners = new Vector();
        }
        if (!listeners.contains(l)) {
            listeners.addElement(l);
        }
    }

    public final void removeListener(EventSource l) {
        if (listeners != null) {
            listeners.removeElement(l);
        }
    }

    /**
     * code is ignored. Every listener receives this source object.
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
