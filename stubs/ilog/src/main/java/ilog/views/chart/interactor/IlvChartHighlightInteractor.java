/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart.interactor;

import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvDisplayPoint;

import java.awt.event.MouseEvent;

/**
 * Highlights the point under the mouse: doIt is called with the point nearest to it.
 */
public class IlvChartHighlightInteractor extends IlvChartInteractor {

    private int pickingMode = 0;

    public void setPickingMode(int pickingMode) {
        this.pickingMode = pickingMode;
    }

    @Override
    protected void mouseMoved(MouseEvent event) {
        IlvDisplayPoint point = getChart().pick(event.getX(), event.getY(), pickingMode == 1);
        if (point != null) {
            doIt(point, true, event);
        }
    }

    protected void doIt(IlvDisplayPoint point, boolean highlight, MouseEvent event) {
        getChart().getChartArea().repaint();
    }
}
