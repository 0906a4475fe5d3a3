/*
 * Chart legend that, after each mouse release on it, queues a task on the Swing event thread. That
 * task waits GRACE_TIME milliseconds and then fires a refresh event naming this legend to the
 * legend's listeners.
 */
package com.cisco.p3.apps.reporter.views.report.chart;

import ilog.views.chart.IlvLegend;
import ilog.views.chart.IlvLegendItem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class EnhancedRevetLegend extends EnhancedAbstractRevertLegend {
	
	private final static int GRACE_TIME = 50;
	
	private static final long serialVersionUID = 166885245321959396L;
	/**
	 * Holds this legend so the nested Runnable can pass the legend itself, since inside the inner
	 * classes this names the Runnable instead.
	 */
	private IlvLegend mySelfRef = null;

	public EnhancedRevetLegend(boolean isRevert) {
		super(isRevert);
		mySelfRef = this;
		addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseReleased(MouseEvent mouseEvent) {
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(GRACE_TIME);
						} catch (InterruptedException e) {
						}
						EnhancedLegendEvent event = EnhancedLegendEvent.createRefreshIlvLegendEvent(mySelfRef);
						fireLegendEvent(event);		
					}
				});
			}
		});
	}

	protected void realAddLegendItem(IlvLegendItem ilvlegenditem) {
	}
}
