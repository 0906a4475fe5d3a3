/*
 * Stand-in for the commercial chart library (ilog.views.*): see IlvDataSet.
 */
package ilog.views.chart.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the data sets: name, properties and change notification; subclasses hold the points.
 */
public abstract class IlvAbstractDataSet implements IlvDataSet {

    private String name;

    private HashMap<String, Object> properties = new HashMap<String, Object>();

    private int batchDepth = 0;

    private final List<Runnable> changeListeners = new ArrayList<Runnable>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataLabel(int idx) {
        return null;
    }

    public IlvDataPoints getData() {
        return new IlvDataPoints(this);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void putProperty(String key, Object value, boolean notify) {
        properties.put(key, value);
        if (notify) {
            fireDataChangedEvent(0, 0, getDataCount() - 1);
        }
    }

    /** Points can't be added to a set that computes them. */
    public void addData(double x, double y) {
        throw new UnsupportedOperationException(getClass().getName() + " is read-only");
    }

    public void setData(int idx, double x, double y) {
        throw new UnsupportedOperationException(getClass().getName() + " is read-only");
    }

    /** Holds change notifications back until the matching endBatch. */
    public void startBatch() {
        batchDepth++;
    }

    public void endBatch() {
        if (--batchDepth == 0) {
            fireDataChangedEvent(0, 0, getDataCount() - 1);
        }
    }

    /** Tells the charts that show this set that points from first to last changed (type is kept for callers). */
    public void fireDataChangedEvent(int type, int first, int last) {
        if (batchDepth > 0) {
            return;
        }
        for (Runnable listener : new ArrayList<Runnable>(changeListeners)) {
            listener.run();
        }
    }

    /** Called by a chart that shows this set. */
    public void addChangeListener(Runnable listener) {
        if (!changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }
}
