/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart.event;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * A list of listeners that can be walked while listeners are added or removed.
 */
public class IlvListenerList {

    private final ArrayList<EventListener> listeners = new ArrayList<EventListener>();

    public synchronized void add(EventListener listener) {
        listeners.add(listener);
    }

    public synchronized void remove(EventListener listener) {
        listeners.remove(listener);
    }

    /** A copy of the listeners, in the order they were added. */
    public synchronized Object[] getListenerList() {
        return listeners.toArray();
    }
}
