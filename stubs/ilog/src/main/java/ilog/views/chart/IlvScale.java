/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart;

/**
 * A scale of a chart: its steps definition and where the other axis crosses it.
 */
public class IlvScale {

    private IlvStepsDefinition stepsDefinition = null;

    private double crossing = IlvAxis.MIN_VALUE;

    public IlvStepsDefinition getStepsDefinition() {
        return stepsDefinition;
    }

    public void setStepsDefinition(IlvStepsDefinition stepsDefinition) {
        this.stepsDefinition = stepsDefinition;
    }

    public double getCrossing() {
        return crossing;
    }

    public void setCrossing(double crossing) {
        this.crossing = crossing;
    }
}
