/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart.event;

import ilog.views.chart.IlvLegend;
import ilog.views.chart.IlvLegendItem;

import java.util.EventObject;

/**
 * Something happened on a legend, or on one of its items (the item may be null).
 */
public class LegendEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public LegendEvent(IlvLegend source, IlvLegendItem item) {
        super(source);
    }
}
