/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.util.css;

/**
 * The model a style sheet is applied to; the stand-in's charts pass none.
 */
public interface IlvCSSModel {
}
