/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart;

import java.awt.Color;

/**
 * How a data set is drawn: a stroke colour, a fill colour and whether shapes are filled.
 */
public class IlvStyle {

    private final Color strokeColor;

    private final Color fillColor;

    private boolean fillOn = true;

    public IlvStyle(Color strokeColor, Color fillColor) {
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
    }

    public Color getStrokeColor() {
        return strokeColor;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public boolean isFillOn() {
        return fillOn;
    }

    public void setFillOn(boolean fillOn) {
        this.fillOn = fillOn;
    }

    /** The colour the data set is seen in. */
    Color getColor() {
        return fillOn ? fillColor : strokeColor;
    }
}
