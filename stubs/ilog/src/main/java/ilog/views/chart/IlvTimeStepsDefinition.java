/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart;

import java.util.Date;

/**
 * Steps for times in milliseconds since the epoch.
 */
public class IlvTimeStepsDefinition extends IlvStepsDefinition {

    @Override
    public String computeLabel(double value) {
        return new Date((long) value).toString();
    }
}
