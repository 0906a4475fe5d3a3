/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart;

import java.text.DecimalFormat;

/**
 * Where the ticks of a scale go and how their values are written.
 */
public class IlvStepsDefinition {

    public String computeLabel(double value) {
        return new DecimalFormat("#,##0.##").format(value);
    }
}
