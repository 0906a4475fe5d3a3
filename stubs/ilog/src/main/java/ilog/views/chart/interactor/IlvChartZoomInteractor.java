/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart.interactor;

import ilog.views.chart.IlvChartInteractor;

/**
 * Zooms a chart with the mouse; this stand-in keeps the settings only.
 */
public class IlvChartZoomInteractor extends IlvChartInteractor {

    private boolean yZoomAllowed = true;

    public boolean isYZoomAllowed() {
        return yZoomAllowed;
    }

    public void setYZoomAllowed(boolean yZoomAllowed) {
        this.yZoomAllowed = yZoomAllowed;
    }
}
