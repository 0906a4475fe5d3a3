/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;

import java.util.HashSet;
import java.util.Set;

/**
 * The renderer of a pie chart; exploded slices are drawn apart from the others.
 */
public class IlvSinglePieRenderer extends IlvChartRenderer {

    private final Set<Integer> exploded = new HashSet<Integer>();

    public IlvSinglePieRenderer(IlvChart chart) {
        super(chart);
    }

    public void setExploded(int idx, boolean on) {
        if (on) {
            exploded.add(idx);
        } else {
            exploded.remove(idx);
        }
    }

    public boolean isExploded(int idx) {
        return exploded.contains(idx);
    }
}
