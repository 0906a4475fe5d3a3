/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart;

import java.awt.event.MouseEvent;

/**
 * Handles the mouse and keys on the plot area of a chart it was added to.
 */
public abstract class IlvChartInteractor {

    private IlvChart chart;

    protected IlvChart getChart() {
        return chart;
    }

    void setChart(IlvChart chart) {
        this.chart = chart;
    }

    /** The mouse moved over the plot area. */
    protected void mouseMoved(MouseEvent event) {
    }
}
