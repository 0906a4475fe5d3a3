/*
 * Ranks a chart data set by the area under its line, so larger areas sort first. The constructor
 * computes the area once, so later changes to the data set do not change the ranking.
 */
package com.cisco.p3.apps.reporter.views.report.chart;

import ilog.views.chart.data.IlvDataSet;

class DataSetOrder implements Comparable {

	private IlvDataSet myDataSet = null;
	private double mySum = 0d;
	
	DataSetOrder(IlvDataSet ds) {
		myDataSet = ds;
		initSum();
		
	}
	
	private void initSum() {
		
		int length = myDataSet.getDataCount();
		double xPrev = 0d;
		double xCurr = 0d;
		double yPrev = 0d;
		double yCurr = 0d;
		double sum = 0d;
		double delta = 0d;
		
		// Each pair of neighbouring points adds one trapezoid: (0,2) then (2,4) gives delta 2 and
		// area 6. Fewer than two points leave the sum at 0.
		for (int i = 0; i < length; i++) {
			
			if (i == 0) {
			
				yPrev = myDataSet.getYData(i);
				xPrev = myDataSet.getXData(i);
			}
			else {
				
				xCurr = myDataSet.getXData(i);
				yCurr = myDataSet.getYData(i);
				delta = xCurr - xPrev;
				
				sum += getSum(delta, yPrev, yCurr);
				
				yPrev = myDataSet.getYData(i);
				xPrev = myDataSet.getXData(i);
			}
				
		}
		
		mySum = sum;
	}
	
	private double getSum(double base, double y1, double y2) {
		
		double sum = 0d;
		
		// Rectangle under the lower y plus the triangle above it, which equals (y1+y2)/2*base.
		sum = Math.min(y1, y2) * base;
		sum += Math.abs(y1 - y2) * base / 2;
		
		return sum;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object arg0) {
		if (arg0 instanceof DataSetOrder) {

			DataSetOrder ds = (DataSetOrder) arg0;

			// Reversed arguments make larger sums sort first; non-DataSetOrder objects compare as
			// equal.
			return Double.compare(ds.mySum, mySum);
		} else {
			return 0;
		}
	}
	
	public final IlvDataSet getMyDataSet() {
		return myDataSet;
	}

}
