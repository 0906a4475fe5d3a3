/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart.event;

import ilog.views.chart.IlvLegend;

import java.util.EventObject;

/**
 * A legend was placed at another position of its chart.
 */
public class LegendDockingEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public LegendDockingEvent(IlvLegend legend) {
        super(legend);
    }
}
