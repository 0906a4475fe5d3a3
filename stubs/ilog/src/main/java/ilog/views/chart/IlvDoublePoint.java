/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart;

public class IlvDoublePoint {

    public double x;

    public double y;

    public IlvDoublePoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
