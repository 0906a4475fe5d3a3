/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;

/**
 * A point of a data set as a renderer draws it.
 */
public class IlvDisplayPoint {

    private final IlvChartRenderer renderer;

    private final IlvDataSet dataSet;

    private final int index;

    public IlvDisplayPoint(IlvChartRenderer renderer, IlvDataSet dataSet, int index) {
        this.renderer = renderer;
        this.dataSet = dataSet;
        this.index = index;
    }

    public IlvChartRenderer getRenderer() {
        return renderer;
    }

    public IlvDataSet getDataSet() {
        return dataSet;
    }

    public int getIndex() {
        return index;
    }

    public double getXData() {
        return dataSet.getXData(index);
    }

    public double getYData() {
        return dataSet.getYData(index);
    }
}
