/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart.graphic;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvDoublePoint;
import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvStyle;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A line across the plot at a value of an axis (-1 the x axis, 0 the y axis), with a text label.
 */
public class IlvThresholdIndicator {

    private final int axisIndex;

    private double value;

    private String text;

    private boolean annotationVisible = true;

    private IlvLabelRenderer labelRenderer = new IlvLabelRenderer();

    private IlvStyle style = new IlvStyle(Color.RED, Color.RED);

    private IlvChart chart = null;

    public IlvThresholdIndicator(int axisIndex, double value, String text, String[] properties) {
        this.axisIndex = axisIndex;
        this.value = value;
        this.text = text;
    }

    public int getAxisIndex() {
        return axisIndex;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
        if (chart != null) {
            chart.repaint();
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The stand-in's indicators are not dragged, so this is kept for callers only. */
    public void setInteractive(boolean interactive) {
    }

    public void setAnnotationVisible(boolean visible) {
        annotationVisible = visible;
    }

    public void setLabelRenderer(IlvLabelRenderer renderer) {
        labelRenderer = renderer;
    }

    public void setStyle(IlvStyle style) {
        this.style = style;
    }

    public IlvChart getChart() {
        return chart;
    }

    /** Called by the chart the indicator is added to. */
    public void setChart(IlvChart newChart) {
        IlvChart old = chart;
        chart = newChart;
        chartConnected(old, newChart);
    }

    protected void chartConnected(IlvChart oldChart, IlvChart newChart) {
    }

    public void beforeDraw(Graphics g) {
    }

    /** Draws the line over the data, and its label where computeLabelLocation puts it. */
    public void afterDraw(Graphics g) {
        IlvDoublePoints from = new IlvDoublePoints(axisIndex < 0 ? value : -Double.MAX_VALUE, axisIndex < 0 ? 0 : value);
        chart.toDisplay(from);
        g.setColor(style.getStrokeColor());
        if (axisIndex < 0) {
            g.drawLine((int) from.getX(0), 0, (int) from.getX(0), chart.getChartArea().getHeight());
        } else {
            g.drawLine(0, (int) from.getY(0), chart.getChartArea().getWidth(), (int) from.getY(0));
        }
        if (annotationVisible && text != null && !text.isEmpty()) {
            IlvDoublePoint at = computeLabelLocation(null);
            labelRenderer.paintLabel(g, text, (int) at.x, (int) at.y);
        }
    }

    /** Where the label goes, in display coordinates: by default at the start of the line. */
    protected IlvDoublePoint computeLabelLocation(IlvDataWindow window) {
        IlvDoublePoints p = new IlvDoublePoints(value, value);
        chart.toDisplay(p);
        return axisIndex < 0 ? new IlvDoublePoint(p.getX(0) + 4, 4) : new IlvDoublePoint(4, p.getY(0) - 4);
    }
}
