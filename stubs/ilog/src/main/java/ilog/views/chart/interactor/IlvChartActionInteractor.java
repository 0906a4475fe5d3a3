/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart.interactor;

import ilog.views.chart.IlvChartInteractor;

/**
 * Keyboard actions on a chart; this stand-in binds none.
 */
public class IlvChartActionInteractor extends IlvChartInteractor {
}
