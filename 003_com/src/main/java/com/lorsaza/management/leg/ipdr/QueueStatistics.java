/*
 * Holds six named counters for one query queue of a device, all created under one name prefix, and
 * renders them as a text report. The counters are public fields for other code to update; toString
 * only reads them through getCounter.
 */
package com.lorsaza.management.leg.ipdr;

import com.lorsaza.management.framework.agent.SyncStatsVar;

/**
 * The counters of one SNMP BG query queue (primary or retry) of a device.
 */
public class QueueStatistics {

	/**
	 * Label of the queue: it forms every counter name and heads the toString report.
	 */
	private String name;
	/**
	 * Kept only for getDeviceIp; it is not part of any counter name.
	 */
	private String deviceIp;

	public SyncStatsVar numberOfMessagesProcessed;
	public SyncStatsVar totalUpDownVlinkIdMissing;
	public SyncStatsVar totalSuccessfulMappingRetrieved;
	public SyncStatsVar totalUpvlinkIdMappingsMissing;
	public SyncStatsVar totalDownvlinkIdMappingsMissing;
	public SyncStatsVar totalMessagesAddedInQueue;

	public QueueStatistics(String name, String deviceIp) {
		this.name = name;
		this.deviceIp = deviceIp;
		// Every counter name is this prefix plus a fixed suffix, so name "Primary" yields
		// "IPDRLeg.Primary.messagesProcessed", "IPDRLeg.Primary.upDownVlinkIdMissing" and so on.
		String prefix = "IPDRLeg." + name + '.';
		numberOfMessagesProcessed = new SyncStatsVar(prefix + "messagesProcessed");
		totalUpDownVlinkIdMissing = new SyncStatsVar(prefix + "upDownVlinkIdMissing");
		totalSuccessfulMappingRetrieved = new SyncStatsVar(prefix + "successfulMappingRetrieved");
		totalUpvlinkIdMappingsMissing = new SyncStatsVar(prefix + "upVlinkIdMissing");
		totalDownvlinkIdMappingsMissing = new SyncStatsVar(prefix + "downVlinkIdMissing");
		totalMessagesAddedInQueue = new SyncStatsVar(prefix + "messagesAddedInQueue");
	}

	public String getDeviceIp() {
		return deviceIp;
	}

	/**
	 * Lists the counters in a fixed order, reading each value separately as it is appended, so
	 * with concurrent updates the lines may come from slightly different moments.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(name).append(" Statistics:\n");
		sb.append("\tMessages added in queue             : ").append(totalMessagesAddedInQueue.getCounter()).append('\n');
		sb.append("\tMessages processed                  : ").append(numberOfMessagesProcessed.getCounter()).append('\n');
		sb.append("\tSuccessful mappings retrieved       : ").append(totalSuccessfulMappingRetrieved.getCounter()).append('\n');
		sb.append("\tUp and down vlink ids missing       : ").append(totalUpDownVlinkIdMissing.getCounter()).append('\n');
		sb.append("\tUp vlink id missing                 : ").append(totalUpvlinkIdMappingsMissing.getCounter()).append('\n');
		sb.append("\tDown vlink id missing               : ").append(totalDownvlinkIdMappingsMissing.getCounter());
		return sb.toString();
	}
}
