/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart.event;

import ilog.views.chart.IlvChartRenderer;

import java.util.EventObject;

/**
 * A chart got a new renderer.
 */
public class ChartRendererEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final IlvChartRenderer renderer;

    public ChartRendererEvent(Object chart, IlvChartRenderer renderer) {
        super(chart);
        this.renderer = renderer;
    }

    public IlvChartRenderer getRenderer() {
        return renderer;
    }
}
