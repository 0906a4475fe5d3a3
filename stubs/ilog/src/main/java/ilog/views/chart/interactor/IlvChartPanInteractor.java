/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart.interactor;

import ilog.views.chart.IlvChartInteractor;

/**
 * Pans a chart while the given mouse buttons are held; this stand-in keeps the settings only.
 */
public class IlvChartPanInteractor extends IlvChartInteractor {

    private boolean yPanAllowed = true;

    /** The mouse buttons are ignored, since this stand-in doesn't pan. */
    public IlvChartPanInteractor(int mouseMask) {
    }

    public boolean isYPanAllowed() {
        return yPanAllowed;
    }

    public void setYPanAllowed(boolean yPanAllowed) {
        this.yPanAllowed = yPanAllowed;
    }
}
