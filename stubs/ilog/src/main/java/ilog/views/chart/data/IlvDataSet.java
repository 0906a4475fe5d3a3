/*
 * Stand-in for the commercial chart library (ilog.views.*), which can't be had: only the members the report
 * viewer calls, doing their work in plain Java and Swing.
 */
package ilog.views.chart.data;

/**
 * A named series of (x, y) points with optional labels and properties.
 */
public interface IlvDataSet {

    String getName();

    int getDataCount();

    double getXData(int idx);

    double getYData(int idx);

    /** The label of a point, or null when the set has none. */
    String getDataLabel(int idx);

    /** A copy of the points. */
    IlvDataPoints getData();

    Object getProperty(String key);

    void addData(double x, double y);
}
