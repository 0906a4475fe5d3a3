package com.cisco.p3.apps.reporter.instance;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvDoublePoint;
import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataPoints;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.graphic.IlvThresholdIndicator;

import java.awt.Graphics;
import java.text.MessageFormat;

/**
 * An XYDataIndicator provides synchronized two-axis interaction.
 * Any dragging change to the primary axis is synchronized with the secondary axis.
 * Any dragging change to the secondary axis is synchronized with the primary axis.
 * @see ilog.views.chart.graphic.IlvThresholdIndicator
 */
public class XYDataIndicator extends IlvThresholdIndicator 
{
	/**
	 * Plain holder: nothing shown in this class reads or writes xval except its getter and setter.
	 */
	private double xval;
    /**
     * Stays false until the first afterDraw, which is when the y indicator is first matched to the
     * x value.
     */
    private boolean init = false;
    private boolean inverseXpercent = false;
    private String pattern = "({0},{1})";   // label format
    /**
     * Re-entry guard for updateIndicators. Each indicator's setValue triggers a sync of the other,
     * so without it the two would keep calling each other.
     */
    private boolean updating = false;

    /**
     * The secondary Y indicator is the only one to show a label
     */
    IlvThresholdIndicator yAxisIndicator = new IlvThresholdIndicator(yaxisIndex, -1, text, property) 
    {
        // Any change to the y value moves the x indicator to the x of the data point whose y is
        // nearest.
        public void setValue(double value) {
            super.setValue(value);
            updateXfromY();
        }

        // Anchors the label 20 pixels left of and above the display point at (x indicator value,
        // this y value).
        protected IlvDoublePoint computeLabelLocation(IlvDataWindow dw) 
        {
            //
            // Locate the label near the point given by the x indicator value and this y value
            // 
            IlvDoublePoints p = new IlvDoublePoints(XYDataIndicator.this.getValue(), getValue());

            getChart().toDisplay(p);
            return new IlvDoublePoint(p.getX(0)-20, p.getY(0)-20);
        }
    };

    private static String [] property = {"value"};
    private static String text = "";
    private static int xaxisIndex = -1;    // a legit value corresponding to a chart's x axis
    private static int yaxisIndex = 0;    // a legit value corresponding to a chart's y axis
    
    /**
     * Construct with default xaxis and text
     * @param value
     */
    public XYDataIndicator(double value) 
    {
        // Only the x indicator is interactive. The y indicator cannot be dragged and just follows
        // the data.
        super(xaxisIndex, value, text, property);
        setInteractive(true);
        setAnnotationVisible(false);
        yAxisIndicator.setInteractive(false);
        yAxisIndicator.setAnnotationVisible(false);
    }
    
    /**
     * draw xaxis and y axis indicators
     */
    public void afterDraw(Graphics g) {
        // The first draw is the earliest point here where a chart is known to be connected, which
        // getDataPoints needs.
        if (!init) {
            init = true;
            // now init the y value based on x value
            updateYfromX();
        }
        // The y indicator is drawn right after this one so both lines are painted together.
        super.afterDraw(g);
        yAxisIndicator.afterDraw(g);
    }

    // sync graphics states
    public void beforeDraw(Graphics g) {
        super.beforeDraw(g);
        yAxisIndicator.beforeDraw(g);
    }

    public String getPattern() {
        return pattern;
    }

    public double getXval()
	{
		return xval;
	}

	public boolean isInverseXpercent() {
        return inverseXpercent;
    }

    /**
     * Invert the x axis percent display, e.g. 20% is shown as 80
     * @param inversePercent
     */
    public void setInverseXpercent(boolean inversePercent) {
        this.inverseXpercent = inversePercent;
    }

    /**
     * Proxy rendering
     * @see IlvThresholdIndicator#setLabelRenderer(IlvLabelRenderer)
     */
    public void setLabelRenderer(IlvLabelRenderer renderer) {
        super.setLabelRenderer(renderer);
        // The same renderer goes to both indicators so the x and y lines look alike.
        yAxisIndicator.setLabelRenderer(renderer);
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }


    /**
     * Proxy to xaxis and y axis indicators
     * @see IlvThresholdIndicator#setStyle(IlvStyle)
     */
    public void setStyle(IlvStyle style) {
        super.setStyle(style);
        // The same style goes to both indicators so the x and y lines look alike.
        yAxisIndicator.setStyle(style);
    }

    
    /**
     * Update y indicator when x value changes
     * @see IlvThresholdIndicator#setValue(double)
     */
    public void setValue(double value) {
        // The x value is kept exactly as given. Only the y indicator snaps to the nearest data
        // point.
        super.setValue(value);
        updateYfromX();
    }

	public void setXval(double xval)
	{
		this.xval = xval;
	}

	/**
     *  search linearly for it
     * this is for regular data points
     * if there are no points, returns index = 0
     * @param axisIndex no index of axis of value
     * @param value
     * @param dataPoints
     * @return index of data point closest to the value
     */
    private int findPointNearestToValue(int axisIndex, double value, IlvDataPoints dataPoints) 
    {
        // With no points, the loop never runs and 0 is returned.
        int index = 0;
        // A value of -1 means no distance has been recorded yet.
        double distance = -1.0;

        int [] indices = dataPoints.getIndices();

        for (int i=0; i<indices.length; i++) {
            int ii = indices[i];
            double d = getPointData(dataPoints, axisIndex, ii);

            // compute distance from data
            d = Math.abs(d-value);

            // The strict < keeps the first of tied points. For y values 1, 4, 6 and a target of 5,
            // the distances are 4, 1, 1, so the point with 4 wins.
            if (distance<0 || d<distance) {
                distance = d;
                index = ii;
            }
        }
        return index;
    }
    
    
    private IlvDataPoints getDataPoints() 
    {
        IlvChart chart = getChart();
        // Only the first data set is used for syncing. If it is absent, null is returned and no
        // sync happens.
        IlvDataSet ds = chart.getDataSource().getDataSet(0);
        if (ds!=null) {
            return ds.getData();
        } else {
            return null;
        }
    }

    
    /**
     * Get value for point from points (doesn't matter what real axis they are using)
     * @param dataPoints
     * @param axisIndex request the value for this index index
     * @param index
     * @return
     */
    private double getPointData(IlvDataPoints dataPoints, int axisIndex, int index) {
        double d;
        // Maps the x axis index (-1) to X coordinates and the y axis index (0) to Y. Any other
        // axis index throws.
        if (axisIndex==xaxisIndex) {
            d = dataPoints.getX(index);
        } else if (axisIndex==yaxisIndex) {
            d= dataPoints.getY(index);
        } else {
            throw new IllegalArgumentException("axisIs=" + axisIndex);
        }
        return d;
    }
    
    
    /**
     * Synchronize the value of one indicator to another
     * @param from
     * @param to
     */
    private void updateIndicators(IlvThresholdIndicator from, IlvThresholdIndicator to) 
    {
        if (updating) {
            return;
        }
        updating = true;

        int fromIndex = from.getAxisIndex();
        int toIndex = to.getAxisIndex();

        // With no data set, neither value changes and the label is not rebuilt.
        IlvDataPoints dataPoints = getDataPoints();
        if (dataPoints!=null) {
            int index = findPointNearestToValue(fromIndex, from.getValue(), dataPoints);
            double d = getPointData(dataPoints, toIndex, index);
            to.setValue(d);
            updateLabel();
        }
        // Clearing the flag here lets the next sync, in either direction, run.
        updating = false;
    }

    /**
     * Update the y axis label
     */
    private void updateLabel() 
    {
        // For label we will use info on std line and y axis indicator
        double xx;
        if (inverseXpercent) {
            // For example, an x value of 20 is shown as 80.
            xx = 100.0 - getValue();
        } else {
            xx = getValue();
        }
        // With the default pattern, x = 80 and y = 3.5 give "(80,3.5)". The numbers are formatted
        // for the default locale.
        String label = MessageFormat.format(getPattern(), new Object [] {new Double(xx), new Double(yAxisIndicator.getValue())});
        yAxisIndicator.setText(label);
    }
    
    /**
     * Whenever y value changes, update x indicator
     */
    private void updateXfromY() 
    {
        updateIndicators(yAxisIndicator, this);
    }
    
    /**
     * Whenever x value changes, update y indicator
     */
    private void updateYfromX() 
    {
        updateIndicators(this, yAxisIndicator);
    }
    
    /**
     * Add the y axis indicator to the newly connected chart
     */
    protected void chartConnected(IlvChart oldChart, IlvChart newChart) 
    {
        super.chartConnected(oldChart, newChart);
        if (oldChart!=null) {
            oldChart.removeDecoration(yAxisIndicator);
        }
        if (newChart!=null) {
            // The y indicator is attached as a decoration of the chart it will draw on.
            newChart.addDecoration(yAxisIndicator);
        }
    }
}
