/*
 * Stand-in for the commercial chart library (ilog.views.*): see IlvDataSet.
 */
package ilog.views.chart.data;

import java.util.Arrays;

/**
 * A data set that stores its points. Without x values, the x of a point is its index.
 */
public class IlvDefaultDataSet extends IlvAbstractDataSet {

    private double[] xs;

    private double[] ys;

    private String[] labels = null;

    private int count = 0;

    private final boolean usingXValues;

    public IlvDefaultDataSet(String name) {
        this(name, 10, true);
    }

    public IlvDefaultDataSet(String name, int capacity, boolean useXValues) {
        setName(name);
        usingXValues = useXValues;
        xs = new double[Math.max(capacity, 1)];
        ys = new double[Math.max(capacity, 1)];
    }

    public int getDataCount() {
        return count;
    }

    public double getXData(int idx) {
        return usingXValues ? xs[idx] : idx;
    }

    public double getYData(int idx) {
        return ys[idx];
    }

    @Override
    public String getDataLabel(int idx) {
        return (labels != null && idx < labels.length) ? labels[idx] : null;
    }

    @Override
    public void addData(double x, double y) {
        addData(x, y, null);
    }

    /** Appends a point; the label is kept once setDataLabels has been called. */
    public void addData(double x, double y, String label) {
        if (count == ys.length) {
            xs = Arrays.copyOf(xs, count * 2);
            ys = Arrays.copyOf(ys, count * 2);
        }
        xs[count] = x;
        ys[count] = y;
        if (labels != null) {
            labels = Arrays.copyOf(labels, count + 1);
            labels[count] = label;
        }
        count++;
        fireDataChangedEvent(0, count - 1, count - 1);
    }

    @Override
    public void setData(int idx, double x, double y) {
        xs[idx] = x;
        ys[idx] = y;
        fireDataChangedEvent(0, idx, idx);
    }

    /** Sets the labels of the points; an empty array switches labels on for the points added later. */
    public void setDataLabels(String[] newLabels) {
        labels = (newLabels == null) ? null : newLabels.clone();
        fireDataChangedEvent(0, 0, count - 1);
    }

    public boolean isUsingXValues() {
        return usingXValues;
    }

    public boolean isXValuesSorted() {
        for (int i = 1; i < count; i++) {
            if (getXData(i) < getXData(i - 1)) {
                return false;
            }
        }
        return true;
    }
}
