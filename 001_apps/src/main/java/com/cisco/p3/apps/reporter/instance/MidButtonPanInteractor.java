package com.cisco.p3.apps.reporter.instance;

import ilog.views.chart.interactor.IlvChartPanInteractor;

import java.awt.event.MouseEvent;

/**
 * Enables panning with the middle mouse button.
 */

public class MidButtonPanInteractor extends IlvChartPanInteractor {

	/**
	 * BUTTON2_DOWN_MASK is the middle mouse button, so panning happens only while it is held.
	 */
	public MidButtonPanInteractor() {
		super(MouseEvent.BUTTON2_DOWN_MASK);
	}
}
