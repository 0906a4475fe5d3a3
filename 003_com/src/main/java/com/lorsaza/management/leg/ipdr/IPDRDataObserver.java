package com.lorsaza.management.leg.ipdr;

import com.lorsaza.management.framework.ipdr.api.IPDRMessageNotifier;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Hands the IPDR records that the notifier announces to the LEG of the engine (parseMap), which
 * filters them (SAMIS filtering) or queues them per CMTS for the engine; the settings given here
 * are the LEG's.
 */
public class IPDRDataObserver implements Observer {

	private IPDRDataEngine ipdrEngine;

	public IPDRDataObserver(IPDRMessageNotifier notifier,
			IPDRDataEngine ipdrEngine, boolean samisFiltering,
			int samisPeriodic, int queueSize) {
		this.ipdrEngine = ipdrEngine;
	}

	/**
	 * @param records the records, each a map of IPDR field name to value
	 */
	public void update(Observable notifier, Object records) {
		ipdrEngine.legMBean.parseMap((List<Map<String, String>>) records, ipdrEngine);
	}
}
