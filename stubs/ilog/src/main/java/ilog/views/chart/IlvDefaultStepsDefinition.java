/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart;

/**
 * Steps for plain numbers.
 */
public class IlvDefaultStepsDefinition extends IlvStepsDefinition {
}
