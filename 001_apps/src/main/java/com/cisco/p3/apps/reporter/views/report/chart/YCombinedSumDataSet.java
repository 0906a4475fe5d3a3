package com.cisco.p3.apps.reporter.views.report.chart;

/**
 * This class implements a data set that is the sum of several data set.
 */
public class YCombinedSumDataSet extends YCombinedOperatorDataSet {

	private static final long serialVersionUID = -5L;

	public YCombinedSumDataSet(String name) {
		super(name);
	}

	@Override
	public double getData(double[] val) {
		// An empty array sums to 0. Example: {2, 4, 9} gives 15.
		double sum = 0;
		int size = val.length;
		for (int i = 0; i < size; i++){
			sum+=val[i];
		}
		return sum;
	}

}
