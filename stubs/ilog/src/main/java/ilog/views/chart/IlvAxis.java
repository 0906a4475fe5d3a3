/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart;

/**
 * An axis of a chart; it runs from its minimum to its maximum.
 */
public class IlvAxis {

    public static final double MIN_VALUE = -Double.MAX_VALUE;

    public static final double MAX_VALUE = Double.MAX_VALUE;

    public boolean isReversed() {
        return false;
    }
}
