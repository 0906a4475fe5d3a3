/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart.action;

import ilog.views.chart.IlvChart;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows all the data of a chart again; the stand-in's charts always show all of it, so this repaints.
 */
public class IlvChartFitAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private IlvChart chart = null;

    public IlvChartFitAction(String name) {
        super(name);
    }

    public void setChart(IlvChart chart) {
        this.chart = chart;
    }

    public void actionPerformed(ActionEvent event) {
        if (chart != null) {
            chart.revalidate();
            chart.repaint();
        }
    }
}
