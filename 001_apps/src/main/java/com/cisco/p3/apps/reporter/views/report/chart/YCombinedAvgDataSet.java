package com.cisco.p3.apps.reporter.views.report.chart;

/**
 * This class implements a data set that is the average of several data sets.
 */
public class YCombinedAvgDataSet extends YCombinedOperatorDataSet {

	private static final long serialVersionUID = -2876960031935229109L;

	public YCombinedAvgDataSet(String name) {
		super(name);
	}

	@Override
	public double getData(double[] val) {
		// With no values this returns 0 rather than 0/0, which would be NaN. Example: {2, 4, 9}
		// gives 5.
		if (val.length == 0){
			return 0;
		}
		int size = val.length;
		double sum = 0;
		for (int i = 0; i < size; i++){
			sum+=val[i];
		}
		return sum/size;
	}

}
