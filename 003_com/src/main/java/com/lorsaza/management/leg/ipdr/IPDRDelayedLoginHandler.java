/*
 * Drains two queues of login entries for one device on a background thread and passes them to
 * IPDRDataEngine.handleLoginData, flagged true for the primary queue and false for the retry
 * queue. Producers call addLoginData, which merges entries into the shared map and wakes the
 * thread through the loginData monitor. On each pass run copies and clears each map under its own
 * lock, then hands the entries over either in batches of querySize with a pause after each, or one
 * at a time. When both maps are empty the thread waits on loginData for the engine's retry wait
 * time.
 */
package com.lorsaza.management.leg.ipdr;

import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceQueryMngr;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

class IPDRDelayedLoginHandler implements Runnable{
	
	
	private static Logger logcat = Logger.getLogger(IPDRDelayedLoginHandler.class);

	IPDRDataEngine dataEngine = null;
	/**
	 * Pending entries by key; adding a key again before the thread drains it replaces the earlier
	 * value, since putAll overwrites.
	 */
	HashMap<String,Long> loginData = new HashMap<String,Long>();
	HashMap<String,Long> loginRetryData = new HashMap<String,Long>();
	
	/**
	 * Volatile so that a stopRunning call from another thread is seen by the loop, which checks it
	 * only between passes; a thread that is waiting may stay until its wait time ends.
	 */
	volatile boolean canRun = true;
	String deviceIp = null;
	int querySize = 0;
	boolean isBulkQueryEnabled=false;
	

	/**
	 * Batch size and bulk mode are read from the engine once, here; with a null engine they stay 0
	 * and false.
	 */
	public IPDRDelayedLoginHandler(IPDRDataEngine dataEngine, String deviceIp) {
		this.dataEngine = dataEngine;
		this.deviceIp =  deviceIp;
		if(dataEngine != null){
			querySize = dataEngine.getBulkquerysize();
			isBulkQueryEnabled = dataEngine.isEnable_bulk_query();
		}
	}
	
	public void addLoginData(HashMap<String,Long> loginDataList,boolean isPrimaryQueue){
		if(isPrimaryQueue){
			synchronized(loginData){
			loginData.putAll(loginDataList);
			logcat.debug(loginData);
			loginData.notifyAll();
			}
		}else{
			synchronized(loginRetryData){
			loginRetryData.putAll(loginDataList);
			logcat.debug(loginRetryData);
		  }
			// run waits on loginData for both queues, so retry additions must notify on that
			// monitor too, taken after the retry lock is released.
			synchronized(loginData){loginData.notifyAll();}
		}
		
	}
	
	public void stopRunning(){
		this.canRun = false;
	}
	
	private void logMessage(HashMap<String,Long> localLoginData,boolean isPrimary){
		StringBuilder sb = new StringBuilder("Handling login data from DelayedLoginHandler : ");
		sb.append(Thread.currentThread().getName());
		if(isPrimary)
			sb.append(" from PRIMARY queue");
		else
			sb.append(" from RETRY queue");
		sb.append(". Total data to be handled : ");
		sb.append(localLoginData.size());
		logcat.debug(sb.toString());
	}

	@Override
	public void run() {
		logcat.debug("********* Started running delyed login handler thread *********.");
		HashMap<String,Long> tempData = new HashMap<String,Long>();
		Iterator<String> localIter = null;
		String key = null;
		DeviceQueryMngr deviceQueryMngr = DeviceQueryMngr.getInstance();
		while(canRun){
			HashMap<String,Long> localLoginData = null;
			if(!loginData.isEmpty()){
				logcat.debug("********* Running delyed login handler thread *********. Size: "+loginData.size());
				// Copying and clearing under the lock blocks producers only for the copy, and
				// handleLoginData then runs without holding the lock.
				synchronized(loginData){
					logcat.debug("Inside the sync block of run method.");
					localLoginData = (HashMap<String, Long>) loginData.clone();
					loginData.clear();
				}
				localIter = localLoginData.keySet().iterator();
				if(isBulkQueryEnabled) {
					int i = 0;
					while(localIter.hasNext()){
						key = localIter.next();
						tempData.put(key, localLoginData.get(key));
						// A batch is sent when it reaches querySize or at the last entry: with
						// querySize 3 and 7 entries, calls go out at i=2, i=5 and i=6 with 3, 3
						// and 1 entries. With querySize 0 each entry is sent on its own.
						if(tempData.size() >= querySize || i == localLoginData.size()-1){
							try {
								dataEngine.handleLoginData(tempData,deviceIp,true);
								logcat.debug("Processing bulk delayed login.(Primary queue) for device " + deviceIp +". Data handling size" + tempData.size());
								sleepAfterLogin();
							}catch(Exception e){
								logcat.error("Error occured while processing bulk delayed login.(Primary queue) for device "+deviceIp);
								logcat.error("Error message: "+e.toString());
							}finally{
								// Runs even after a failure, so a failed batch is logged and then
								// dropped rather than retried here.
								logMessage(tempData,true);
								tempData.clear();
							}
						}
								
						i++;
					}
				}
				else {
					// Without bulk mode each entry goes to the engine alone, with no pause between
					// calls, and is logged only if the call succeeds.
					while(localIter.hasNext()){
						key = localIter.next();
						tempData.put(key, localLoginData.get(key));
						try{
							dataEngine.handleLoginData(tempData,deviceIp,true);
							logMessage(tempData,true);
						}catch(Exception e){
							logcat.error("***Error occured while processing delayed login.(Primary queue) for device "+deviceIp);
							logcat.error("Error message: "+e.toString());
						}finally{
							tempData.clear();
						}
					}
				}
				
				// Checked after the whole primary copy has been handed over; when the device is
				// listed, a query is started by its device name and the device is then removed
				// from the list.
				if(deviceQueryMngr.dynamicBGListContains(deviceIp)) {
					deviceQueryMngr.startQuery(DeviceContainer.getInstance().getDeviceName(deviceIp), false);
					deviceQueryMngr.removeDeviceFromDynamicBG(deviceIp);
				}
				
				
			}
			// Retry entries take the same two paths as primary ones, differing only in the false
			// flag and the log text.
			if(!loginRetryData.isEmpty()){
				synchronized(loginRetryData){
					logcat.debug("Inside the sync block of run method.");
					localLoginData = (HashMap<String, Long>) loginRetryData.clone();
					loginRetryData.clear();
				}
				localIter = localLoginData.keySet().iterator();
				if(isBulkQueryEnabled) {
					
					int i = 0;
					while(localIter.hasNext()){
						key = localIter.next();
						tempData.put(key, localLoginData.get(key));
						if(tempData.size() >= querySize || i == localLoginData.size()-1){
							try {
								dataEngine.handleLoginData(tempData, deviceIp, false);	
								logcat.debug("Processing bulk delayed login.(Retry queue) for device " + deviceIp +". Data handling size" + tempData.size());
								sleepAfterLogin();
							}catch(Exception e){
								logcat.error("Error occured while processing bulk delayed login.(Retry queue) for device "+deviceIp);
								logcat.error("Error message: "+e.toString());
							}finally{
								logMessage(tempData,false);
								tempData.clear();
							}
						}
								
						i++;
					}
				}
				else {
					while(localIter.hasNext()){
						key = localIter.next();
						tempData.put(key, localLoginData.get(key));
						try{
						dataEngine.handleLoginData(tempData,deviceIp,false);
						logMessage(tempData,false);
					}catch(Exception e){
						logcat.error("***Error occured while processing delayed login.(Retry queue) for device "+deviceIp);
						logcat.error("Error message: "+e.toString());
					}finally{
						tempData.clear();
					}
					}
				}
			}
			synchronized(loginData){
				try {
					// A retry or primary addition made between this check and the wait is not
					// missed, since its notify needs this same lock, which wait releases.
					if(loginData.isEmpty() && loginRetryData.isEmpty()){
						loginData.wait(dataEngine.getRetryQueryDataWaitTime());
					}
				} catch (InterruptedException e) {
					logcat.error("InterruptedException occured" +e.getMessage());
				}
			}
		}
		
	}
	
	
	/**
	 * Called only after the engine accepted a batch, so a failed batch skips the pause; an
	 * interrupt is logged and swallowed.
	 */
	private void sleepAfterLogin(){
		try {
			Thread.sleep(IPDRLegMBean.getBulkQueryTimeInterval());
		} catch (InterruptedException e) {
			logcat.error("Thread interrupted at SNMP quey " + Thread.currentThread().getName() + " :" + e.getStackTrace());
		}
	}
	public int getQuerySize() {
		return querySize;
	}

	/**
	 * Takes effect at the next batch-size comparison in run.
	 */
	public void setQuerySize(int querySize) {
		this.querySize = querySize;
	}
	
	
}
