package com.cisco.p3.apps.reporter.views.report.chart;

import ilog.views.chart.IlvLegend;
import ilog.views.chart.IlvLegendItem;

import java.util.Stack;

/**
 * This is API class for legend for all chart types that should be reverted.
 */
public abstract class EnhancedAbstractRevertLegend extends IlvLegend {

	private static final long serialVersionUID = -2557172859798376239L;
	// represent if to revert or not.
	private boolean shouldRevert = false;
	// represent the stack that the revert will be accuired from.
	private Stack<IlvLegendItem> myStack = new Stack<IlvLegendItem>();

	/**
	 * The constructor.
	 * @param aShouldRevert - set if to revert or not.
	 */
	protected EnhancedAbstractRevertLegend(boolean aShouldRevert) {
		super();
		shouldRevert = aShouldRevert;
	}

	/**
	 * Add an item to the revert - real add.
	 * @param item - the legend item.
	 */
	protected abstract void realAddLegendItem(IlvLegendItem item);

	/**
	 * Add an item to the revert
	 * @param item - the legend item.
	 */
	@Override
	public void addLegendItem(IlvLegendItem item) {
		// While reverting, items are only held and appear when submit() is called.
		if (shouldRevert) {
			// we should reverse the data sets.
			myStack.push(item);
		} else {
			super.addLegendItem(item);
			realAddLegendItem(item);
		}
	}

	/**
	 * Submitting the reverting of all the data sets.
	 */
	public void submit() {
		// Popping adds items in reverse arrival order: A, B, C are added as C, B, A. On a
		// non-reverting legend the stack is empty and nothing happens.
		while (!myStack.isEmpty()) {
			IlvLegendItem tmp = myStack.pop();
			super.addLegendItem(tmp);
			realAddLegendItem(tmp);
		}
	}
}
