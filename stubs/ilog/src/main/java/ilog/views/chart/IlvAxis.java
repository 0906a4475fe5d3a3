/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart;

/**
 * An axis of a chart; a reversed axis runs from its maximum to its minimum.
 */
public class IlvAxis {

    public static final double MIN_VALUE = -Double.MAX_VALUE;

    public static final double MAX_VALUE = Double.MAX_VALUE;

    private boolean reversed = false;

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }
}
