/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart.event;

import java.util.EventListener;

public interface LegendListener extends EventListener {

    void itemClicked(LegendEvent event);
}
