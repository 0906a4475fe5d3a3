package com.cisco.p3.apps.reporter.views.report.chart;

import com.cisco.p3.apps.reporter.views.report.ChartAllowedRenderers;

import ilog.views.chart.IlvChart;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.data.IlvDefaultDataSource;

import java.util.Arrays;

/**
 * This class hold the utilities for the data sets
 * 
 */
public final class DataSetUtils {

	private DataSetUtils() {
		// do nothing
	}

	/**
	 * Sort the data sets according to their DataSetOrder.
	 * 
	 * @param dataSets -
	 *            the data sets
	 */
	public static void sort(IlvDataSet[] dataSets) {
		// The order comes from DataSetOrder's natural ordering. The caller's array is overwritten
		// in place.
		DataSetOrder[] orders = new DataSetOrder[dataSets.length];
		int max = dataSets.length;
		for (int i = 0; i < max; i++) {
			orders[i] = new DataSetOrder(dataSets[i]);
		}
		Arrays.sort(orders);
		for (int i = 0; i < max; i++) {
			dataSets[i] = orders[i].getMyDataSet();
		}
	}

	/**
	 * Revert the order of the data sets in the data source according to some rule.
	 * @param dataSource - the data source to work on.
	 * @param chart - the chart to check the rule.
	 * @return the reverted data source.
	 */
	public static IlvDataSource revert(IlvDataSource dataSource, IlvChart chart) {
		// When no reversal applies, the same source is returned; otherwise a new source.
		if (!shouldRevert(chart)) {
			return dataSource;
		}
		IlvDataSet[] dataSets = new IlvDataSet[dataSource.getDataSetCount()];
		int max = dataSets.length;
		for (int i = 0; i < max; i++) {
			// With 3 data sets, set 0 goes to slot 2, set 1 stays at 1 and set 2 goes to 0.
			dataSets[max - i - 1] = dataSource.getDataSet(i);
		}
		return new IlvDefaultDataSource(dataSets);
	}

	/**
	 * The rule for whether to revert data sets or not: stacked charts are reverted.
	 * @param chart - chart chart to work on.
	 * 
	 * @return boolean - if revert return true.
	 */
	public static boolean shouldRevert(IlvChart chart) {
		if (chart == null)
			return false;
		// Only stacked rendering types are reversed. A null chart is never reversed.
		return ChartAllowedRenderers.isStackedType(chart.getRenderingType());
	}

}
