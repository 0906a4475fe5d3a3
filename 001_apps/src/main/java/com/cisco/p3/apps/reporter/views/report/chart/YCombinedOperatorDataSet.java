package com.cisco.p3.apps.reporter.views.report.chart;

/**
 * This class implements a data set whose Y values combine the Y values of
 * several data sets through an operator.
 */
public abstract class YCombinedOperatorDataSet extends YMyCombinedDataSet {
	
	
	private static final long serialVersionUID = -9L;

	protected YCombinedOperatorDataSet(String name) {
		super(name);
	}
	
	/**
	 * Returns the X position of the point of index <code>idx</code>, taken from
	 * the first data set. All data sets in the set should have the same X values.
	 */
	@Override
	public double getXData(int idx) {
		return getDataSet(0).getXData(idx);
	}

	
	/**
	 * Receives one Y value per data set, in the order the sets were added. The array length equals
	 * the data set count and may be 0.
	 */
	public abstract double getData(double[] val);
	
	/**
	 * Returns the Y value of the point of index <code>idx</code>. This method
	 * applies {@link #getData(double[])} to the Y values of the same indexed
	 * points of all data sets in this data set, or returns 0 when zeroed.
	 */
	@Override
	public double getYData(int idx) {
		// A zeroed set reports 0 at every index without reading the underlying sets.
		if (isZeroed){
			return 0;
		}
		int count = getDataSetCount();
		double[] val = new double[count];
		
		for (int i = 0; i < count; ++i) {
			val[i] = getDataSet(i).getYData(idx);
		}
		return getData(val);
	}
}
