/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart;

/**
 * Points that a chart can turn from data into display coordinates (IlvChart.toDisplay).
 */
public class IlvDoublePoints {

    double[] xs;

    double[] ys;

    public IlvDoublePoints(double x, double y) {
        xs = new double[] { x };
        ys = new double[] { y };
    }

    public double getX(int idx) {
        return xs[idx];
    }

    public double getY(int idx) {
        return ys[idx];
    }
}
