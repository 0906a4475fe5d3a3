package com.cisco.p3.apps.reporter.instance;

import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.graphic.IlvDataLabelAnnotation;

/**
 * A data label annotation that includes a category.
 * <p>
 * Points with a zero Y value get no label.
 * 
 */
public class PieDataLabelAnnotation extends IlvDataLabelAnnotation {

    /**
     * Constructor
     * 
     * @param renderer
     *            the renderer this annotation applies to.
     */
    public PieDataLabelAnnotation(IlvLabelRenderer renderer) {
        super(renderer);
    }

    @Override
    protected String computeText(IlvDisplayPoint dp) {
        // An explicitly set text always wins; a label is computed only when none is set.
        String text = getText();
        if (text == null) {
            String categoryLabel = null;
            // A zero slice keeps text null, so no label is drawn for it.
            if (dp.getYData() != 0.0) {
                categoryLabel = dp.getDataSet().getDataLabel(dp.getIndex());
                String valueLabel = dp.getRenderer().computeDataLabel(dp);
                // For example, category "Disk" with value label "40%" gives "Disk (40%)".
                text = categoryLabel + " (" + valueLabel + ")";
            }
            return text;
        }
        return text;
    }

}
