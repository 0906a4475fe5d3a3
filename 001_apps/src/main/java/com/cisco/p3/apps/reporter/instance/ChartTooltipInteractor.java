package com.cisco.p3.apps.reporter.instance;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.interactor.IlvChartHighlightInteractor;

import java.awt.event.MouseEvent;

/**
 * An interactor that display tooltip information when hovering over the chart.
 * 
 */
public final class ChartTooltipInteractor extends IlvChartHighlightInteractor {

    private final IlvChart chart;

    /**
     * Constructor
     * 
     * @param chart
     *            the chart for which that interactor applies.
     */
    public ChartTooltipInteractor(IlvChart chart) {
        this.chart = chart;
        // Set once at construction, before any highlight reaches doIt.
        super.setPickingMode(1);
    }

    /**
     * Generate a tooltip label about the category.
     * 
     * @param chart
     *            the chart containing the point.
     * @param dp
     *            the highlighted point.
     * @return the category label.
     */
    private String createCategoryLabel(IlvChart chart, IlvDisplayPoint dp) {
        IlvDataSet ds = dp.getDataSet();
        // Data sets without explicit X values get no category line; null makes createToolTipText
        // leave that line out.
        if (ds instanceof IlvDefaultDataSet && !((IlvDefaultDataSet) ds).isUsingXValues())
            return null;
        double value = dp.getXData();
        // An X value of exactly 0.0 also gives no category line, so such a point shows only the
        // data set name and value.
        if (value == 0.0)
            return null;
        return chart.formatXValue(value);
    }

    /**
     * Generate a tooltip label about the data value.
     * 
     * @param chart
     *            the chart containing the point.
     * @param dp
     *            the highlighted point.
     * @return the tooltip label.
     */
    private String createDataLabel(IlvChart chart, IlvDisplayPoint dp) {
        // The value text comes from the point's renderer, so it matches the data label drawn on
        // the chart.
        String valueString = createValueLabel(dp);
        String unitsString = createUnitsLabel(chart);

        // Returns the string to be displayed in the tooltip about
        // the data value with the unit indicated on the Y axis.
        if (unitsString == null)
            return valueString;
        // For example, a Y scale title "Bytes" and value "42" give "Bytes: 42".
        return unitsString + ": " + valueString;
    }

    /**
     * Generate a tooltip label about the dataset.
     * 
     * @param dp
     *            the highlighted point.
     * @return the dataset label.
     */
    private String createDataSetNameLabel(IlvDisplayPoint dp) {
        IlvDataSet ds = dp.getDataSet();
        String label = ds.getName();
        return label;
    }

    /**
     * Generate the complete tooltip text.
     * 
     * @param chart
     *            the chart containing the point.
     * @param dp
     *            the highlighted point.
     * @return the complete tooltip text.
     */
    private String createToolTipText(IlvChart chart, IlvDisplayPoint dp) {

        String categoryLabel = createCategoryLabel(chart, dp);

        String datasetNameLabel = createDataSetNameLabel(dp);

        String dataLabel = createDataLabel(chart, dp);

        // The HTML lets Swing render a bold name and line breaks. For example: "<html><b>Series
        // A</b><br>Jan<br>Bytes: 42<br>".
        StringBuffer buffer = new StringBuffer("<html>");
        buffer.append("<b>" + datasetNameLabel + "</b><br>");
        // The category line is optional; the name and data lines are always appended.
        if (categoryLabel != null)
            buffer.append(categoryLabel + "<br>");
        buffer.append(dataLabel + "<br>");

        return buffer.toString();
    }

    /**
     * Generate a tooltip label about the units of the data.
     * 
     * @param chart
     *            the chart containing the point.
     * @return the units label.
     */
    private String createUnitsLabel(IlvChart chart) {
        String unitsString = chart.getYScaleTitle();
        return unitsString;
    }

    /**
     * Generate a tooltip label about the data value.
     * 
     * @param dp
     *            the highlighted point.
     * @return the value label.
     */
    private String createValueLabel(IlvDisplayPoint dp) {
        return dp.getRenderer().computeDataLabel(dp);
    }

    @Override
    protected void doIt(IlvDisplayPoint dp, boolean flag, MouseEvent event) {
        // Create the tooltip text about the data point.
        String tooltipText = createToolTipText(chart, dp);
        // The text is replaced on every highlight, and the chart area shows it as its tooltip. The
        // superclass call keeps the standard highlight behaviour.
        chart.getChartArea().setToolTipText(tooltipText);
        super.doIt(dp, flag, event);
    }
}
