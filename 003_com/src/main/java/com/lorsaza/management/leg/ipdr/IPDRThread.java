package com.lorsaza.management.leg.ipdr;

import com.lorsaza.management.common.threads.ObjectFIFO;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Handles the IPDR records of one CMTS in their order, on a thread of its own, from a queue of
 * the given size; a record that finds the queue full is dropped.
 */
class IPDRThread implements Runnable {

	private static Logger logcat = Logger.getLogger(IPDRThread.class);

	private String cmtsIp;
	private IPDRDataEngine engine;
	private ObjectFIFO queue;

	public IPDRThread(String cmtsIp, IPDRDataEngine engine, int queueSize) {
		this.cmtsIp = cmtsIp;
		this.engine = engine;
		queue = new ObjectFIFO(queueSize, true);
		Thread thread = new Thread(this, "IPDRThread_" + cmtsIp);
		thread.setDaemon(true);
		thread.start();
	}

	public void insertDataToQueue(HashMap ipdrData) {
		try {
			if (!queue.add(ipdrData, 0)) {
				logcat.error("IPDR queue of CMTS " + cmtsIp + " is full, dropping " + ipdrData);
			}
		} catch (InterruptedException e) {
			logcat.error("Interrupted while queuing IPDR data of CMTS " + cmtsIp);
		}
	}

	public void run() {
		while (true) {
			try {
				engine.internalHandle((HashMap) queue.remove(), true);
			} catch (InterruptedException e) {
				logcat.error("IPDR thread of CMTS " + cmtsIp + " interrupted");
				return;
			} catch (Exception e) {
				logcat.error("Failed to handle IPDR data of CMTS " + cmtsIp, e);
			}
		}
	}
}
