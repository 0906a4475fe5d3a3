/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart.graphic;

import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLabelRenderer;

/**
 * A label beside a data point: its fixed text, or else the text computed for the point.
 */
public class IlvDataLabelAnnotation {

    private final IlvLabelRenderer labelRenderer;

    private final String text = null;

    public IlvDataLabelAnnotation(IlvLabelRenderer labelRenderer) {
        this.labelRenderer = labelRenderer;
    }

    public String getText() {
        return text;
    }

    protected String computeText(IlvDisplayPoint point) {
        return point.getRenderer().computeDataLabel(point);
    }
}
