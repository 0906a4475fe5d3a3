package com.lorsaza.management.framework.ipdr.api;

import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.ipdr.api.CollectorManager;

/**
 * Announces the IPDR records that the collector (or the SNMP trap receiver) receives to its
 * observers, each batch as a list of records, a record a map of IPDR field name to value.
 */
public class IPDRMessageNotifier extends Observable implements CollectorManager.RecordHandler
{
	public void handleRecords(List<Map<String, String>> records)
	{
		setChanged();
		notifyObservers(records);
	}
}
