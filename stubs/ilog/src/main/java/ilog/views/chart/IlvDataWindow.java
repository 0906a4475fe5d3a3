/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart;

/**
 * The range of data a chart shows; the stand-in's charts hand none to their decorations.
 */
public class IlvDataWindow {
}
