/*
 * Stand-in for the commercial chart library (ilog.views.*): see IlvDataSet.
 */
package ilog.views.chart.data;

/**
 * A copy of the points of a data set, with the indices they have in it.
 */
public class IlvDataPoints {

    private int[] indices;

    private double[] xs;

    private double[] ys;

    public IlvDataPoints(IlvDataSet set) {
        int n = set.getDataCount();
        indices = new int[n];
        xs = new double[n];
        ys = new double[n];
        for (int i = 0; i < n; i++) {
            indices[i] = i;
            xs[i] = set.getXData(i);
            ys[i] = set.getYData(i);
        }
    }

    public int[] getIndices() {
        return indices;
    }

    /** The x value at the data set index idx. */
    public double getX(int idx) {
        return xs[idx];
    }

    /** The y value at the data set index idx. */
    public double getY(int idx) {
        return ys[idx];
    }

    public double[] getYValuesClone() {
        return ys.clone();
    }

    public void dispose() {
        indices = new int[0];
        xs = new double[0];
        ys = new double[0];
    }
}
