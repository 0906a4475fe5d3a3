/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;

import java.text.DecimalFormat;

/**
 * Draws the data sets of a chart: holds one style per data set and, for charts coloured by point, one per point
 * of the first data set.
 */
public class IlvChartRenderer {

    private final IlvChart chart;

    private IlvStyle[] styles = new IlvStyle[0];

    private IlvStyle[] pointStyles = new IlvStyle[0];

    protected IlvChartRenderer(IlvChart chart) {
        this.chart = chart;
    }

    public IlvStyle[] getStyles() {
        return styles.clone();
    }

    public void setStyles(IlvStyle[] newStyles) {
        styles = newStyles.clone();
        chart.stylesChanged();
    }

    public IlvStyle getStyle(int idx) {
        return styles[idx];
    }

    /** The style of one point of a data set: its own one for the first set when there is one, else the set's. */
    public IlvStyle getStyle(IlvDataSet set, int idx) {
        if (idx < pointStyles.length && chart.getDataSource().getDataSetCount() > 0
                && chart.getDataSource().getDataSet(0) == set) {
            return pointStyles[idx];
        }
        for (int i = 0; i < chart.getDataSource().getDataSetCount(); i++) {
            if (chart.getDataSource().getDataSet(i) == set) {
                return styles[i];
            }
        }
        return styles[0];
    }

    /** The style of the data set of that name, or null. */
    IlvStyle getStyle(String name) {
        IlvDataSet[] sets = chart.getDataSource().getDataSets();
        for (int i = 0; i < sets.length && i < styles.length; i++) {
            if (name.equals(sets[i].getName())) {
                return styles[i];
            }
        }
        return null;
    }

    public String computeDataLabel(IlvDisplayPoint point) {
        return new DecimalFormat("#,##0.##").format(point.getYData());
    }

    void initStyles(IlvStyle[] setStyles, IlvStyle[] newPointStyles) {
        styles = setStyles;
        pointStyles = newPointStyles;
    }

    boolean hasPointStyles() {
        return pointStyles.length > 0;
    }
}
