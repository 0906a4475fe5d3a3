package com.lorsaza.apps.engage.policy.convertors;

import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scabb.client.ui.security.DetectorItem;
import com.cisco.scabb.client.ui.security.DetectorRepository;
import com.cisco.scabb.client.ui.security.mng.AnomalyAttackManager;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.SeAttackApi;
import com.lorsaza.apps.engage.policy.SeAttackTypesApi;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * AnomalyAttackDetectorConvetor converts the anomaly detectors in the repository
 * to attack filters in the SE. Since the attack filters are of a fixed amount it
 * is necessary to make an equivalence between attack detectors types
 * and attack filter ID's.
 *
 *
 */
public class AnomalyAttackDetectorConvetor {

	/**
	 * Per-protocol limit, checked on the array returned by createPortsFromList.
	 */
	private static int MAX_PORTS = 15;
	/**
	 * The detector at this index only gets per-item alarm, notification, action and threshold
	 * settings.
	 */
	private static int DEFAULT_DETECTOR_INDEX = 0;

	/**
	 * Maps an IP-list key to the ACL id (Long) created for it.
	 */
	HashMap accessListMap = null;
	/**
	 * ACL ids not yet assigned. Ids are taken from the front.
	 */
	ArrayList availableAccessList = null;
	Api api = null;
	/**
	 * Stays -1 until getAvailableAccessLists reserves an id.
	 */
	long defaultEmptyAclIndex = -1;
	DetectorRepository repository = null;
	boolean attackDetectorsEnabled;
	private boolean allAttackFiltersEnabled;

	public AnomalyAttackDetectorConvetor(DetectorRepository repository,boolean attackDetectorsEnabled, boolean allAttackFiltersEnabled){
		this.repository = repository;
		this.attackDetectorsEnabled = attackDetectorsEnabled;
		this.allAttackFiltersEnabled = allAttackFiltersEnabled;
		accessListMap = new HashMap();
	}
	/**
	 * Resets all of the detectors to the default configuration.
	 *
	 *
	 * @throws WrapperException
	 */
	private void resetDetectors() throws WrapperException{
		SeAttackApi.resetAllDetectorsToDefault(api,0);
	}
	/**
	 * Resets all of the access list to an empty configuration.
	 *
	 *
	 * @throws WrapperException
	 */
	private void resetAccessLists() throws WrapperException{
		// Runs after getAvailableAccessLists has taken the reserved id out of the list, so that id
		// is not removed here.
		long aclId = -1;
		for(int i=0;i<availableAccessList.size();i++){
			aclId = ((Long)availableAccessList.get(i)).longValue();
			SeAttackApi.removeAcl(api,aclId);
		}
	}
	/**
	 * Converts all of the detectors in the repository to attack filters.
	 * The first detector keeps index 0; the following detectors get indexes
	 * in reverse order of their position in the repository.
	 * The detector-level settings are not applied to the DEFAULT_DETECTOR_INDEX detector.
	 *
	 * @param sePlatformData
	 * @param batch
	 * @throws WrapperException
	 * @throws ApplyException
	 */
	public void convert(SePlatformData sePlatformData, Batch batch) throws WrapperException, ApplyException{
		// Must be set first, because getAvailableAccessLists already sends removeAcl through api.
		this.api = new BatchApiDispatcher(batch);
		getAvailableAccessLists(sePlatformData);
		// ACLs and detectors are reset before the enabled check, so disabling still clears the
		// previous configuration.
		resetAccessLists();
		resetDetectors();
		if (!attackDetectorsEnabled) {
			enableAllAttacks(false);
			return;
		}
  		// Enabling everything up front means the per-detector loop can only add enables, never
  		// remove them.
  		if (allAttackFiltersEnabled) {
  			enableAllAttacks(true);
 		}
		List detectors = repository.getDetectors();
		int detectorsListSize = detectors.size();
		int detectorIndex;
		for(int i=0;i<detectorsListSize;i++){
			// First detector stays at 0, the rest are numbered descending from the end
			detectorIndex = ((i == 0)? i: detectorsListSize-i);
			Detector detector = (Detector)detectors.get(i);

			if (detectorIndex != DEFAULT_DETECTOR_INDEX) {
				long aclIndex;

				SeAttackApi.setDetectorEnabled(api, 0, detectorIndex, true);
				SeAttackApi.setDetectorsComment(api, 0, detectorIndex, detector.getName());

				//Setting the detector ip addresses
				List ipList= null;
				if(detector.getIpList()!=null)
					ipList = detector.getIpList();
				// A detector with no IPs gets the reserved empty ACL.
				aclIndex = defaultEmptyAclIndex;
				if(ipList != null && ipList.size() != 0)
					aclIndex = getAccessList(ipList);
				SeAttackApi.setDetectorAcl(api, 0, detectorIndex, aclIndex);

				//Setting the detector ports that need to be monitored
				List portsList = null;
				if(detector.getTcpPorts() != null)
					portsList = detector.getTcpPorts();
				if(portsList != null && portsList.size() != 0){
					short[] ports = AnomalyAttackManager.createPortsFromList(portsList);
					if(ports.length > MAX_PORTS)
						throw new ApplyException("Failed applying anomaly detector - detector " + detector.getName() + " has more TCP ports than the maximum " + MAX_PORTS);
					// true marks the TCP list, false the UDP list below.
					SeAttackApi.setDetectorPorts(api, 0, detectorIndex, true, ports);
				}

				portsList = null;
				if(detector.getUdpPorts() != null)
					portsList = detector.getUdpPorts();
				if(portsList != null && portsList.size() != 0){
					short[] ports = AnomalyAttackManager.createPortsFromList(portsList);
					if(ports.length > MAX_PORTS)
						throw new ApplyException("Failed applying anomaly detector - detector " + detector.getName() + " has more UDP ports than the maximum " + MAX_PORTS);
					SeAttackApi.setDetectorPorts(api, 0, detectorIndex, false, ports);
				}
			}//end if detector = 0

			//Iterate over the attack detectors and add the attack signatures(detector Items)
			List detectorItems = detector.getDetectorItems();
			for(int j=0;j<detectorItems.size();j++){
				DetectorItem item = (DetectorItem)detectorItems.get(j);
				final int attackType = getAttackType(item);

				// Items of the index-0 detector do not enable their attack type.
				if (detectorIndex != DEFAULT_DETECTOR_INDEX) {
					// enable the attack type only if the detector is not the first on the list
					SeAttackApi.setEnabled(api, 0, attackType, true);
				}

				// 0 leaves the setting untouched. 1 sets true, and any other nonzero value sets
				// false.
				int value = item.getAllertUser().getValue();
				if(value != 0)
					SeAttackApi.setDetectorAlarm(api, 0, detectorIndex, attackType, value == 1);

				value = item.getNotifySubscriber().getValue();
				if(value != 0)
					SeAttackApi.setDetectorSubNotif(api, 0, detectorIndex, attackType, value == 1);

				value = item.getBlockAttack().getValue();
				// Action is 1 only for value 1, otherwise 0.
				if(value != 0)
					SeAttackApi.setDetectorAction(api, 0, detectorIndex, attackType, (value == 1)?1:0);
				if(!item.isUseDefaultDetectionParams()){
					SeAttackApi.setDetectorThresh(api, 0, detectorIndex, attackType,item.getSessionRate(),item.getSuspectedSessionRate(),item.getSuspectedSessionRatio());
				}

			}//end of for detectorItem
		}//end of for Detectors iteration
	}
	/**
	 * enable or disable all of the detection types according to the given argument
	 * @param enable
	 * @throws WrapperException
	 */
	private void enableAllAttacks(boolean enable ) throws WrapperException{
		SeAttackTypesApi seAttackType ;
		Iterator iterator = SeAttackTypesApi.ALL_TYPES.iterator();
		while(iterator.hasNext()){
			seAttackType = (SeAttackTypesApi)iterator.next();
			final int attackTypeCode = SeAttackTypesApi.getAttackTypeCode(seAttackType);
			SeAttackApi.setEnabled(api, 0, attackTypeCode, enable);
		}
	}

	/**
	 * Translates the detectorItem to the equivalent attack code in the SE, based on the
	 * attack initiating side,protocol and attack type.
	 *
	 * @param entry
	 * @return
	 */
	private int getAttackType(DetectorItem entry){
		//Attack initiating side:
		SeAttackTypesApi.InitSides initSides =  (entry.getAttackInitiatingSide().getValue() == 0)? SeAttackTypesApi.InitSides.SUBSCRIBERS : SeAttackTypesApi.InitSides.NETWORK;

		//Attack Type:
		SeAttackTypesApi.AttackTypes type = SeAttackTypesApi.AttackTypes.ONE_TO_MANY ;
		// 0..2 select the type, and any other value keeps ONE_TO_MANY. The initiating side above
		// is SUBSCRIBERS only for 0.
		int value = entry.getAttackType().getValue();
		if(value == 0)
			type = SeAttackTypesApi.AttackTypes.ONE_TO_MANY;
		else if(value == 1)
			type = SeAttackTypesApi.AttackTypes.ONE_TO_ONE;
		else if(value == 2)
			type = SeAttackTypesApi.AttackTypes.MANY_TO_ONE;

		//current detector attack protocol:
		SeAttackTypesApi.AttackProtocols protocol =  SeAttackTypesApi.AttackProtocols.ICMP ;
		// Values outside 0..5 keep ICMP.
		value = entry.getAttackProtocol().getValue();
		if(value == 4)
			protocol = SeAttackTypesApi.AttackProtocols.ICMP;
		else if(value == 5)
			protocol = SeAttackTypesApi.AttackProtocols.OTHER ;
		else if(value == 0)
			protocol = SeAttackTypesApi.AttackProtocols.TCP ;
		else if(value == 2)
			protocol = SeAttackTypesApi.AttackProtocols.TCP_PORT;
		else if(value == 1)
			protocol = SeAttackTypesApi.AttackProtocols.UDP ;
		else if(value == 3)
			protocol = SeAttackTypesApi.AttackProtocols.UDP_PORT;

		final int attackType = SeAttackTypesApi.getAttackTypeCode(
				initSides,
				type,
				protocol);
		return attackType;
	}
	/**
	 * Retrieves a list of all of the available access lists(IP lists) from the SE
	 * and removes all of their content.
	 * also we keep a empty access list to be corresponded to a detector that is
	 * the DEFAULT_DETECTOR_INDEX detector.
	 *
	 * @param sePlatformData
	 * @throws WrapperException
	 */
	private void getAvailableAccessLists(SePlatformData sePlatformData) throws WrapperException{
		// Cleared on every convert so that ACL ids from an earlier run are not reused.
		accessListMap.clear();
		availableAccessList = sePlatformData.getAvailableAccessList();
		long aclIndex = -1;
		for(int i=0;i<availableAccessList.size();i++){
			aclIndex = ((Long)availableAccessList.get(i)).longValue();
			SeAttackApi.removeAcl(api,aclIndex);
		}
		// Every listed ACL was emptied just above, so the first id is reserved empty. An empty
		// list throws IndexOutOfBoundsException here.
		final Long defaultEmptyAclListLongValue = (Long)availableAccessList.remove(0);//saving one empty ACL for the DEFAULT_DETECTOR_INDEX detector
		defaultEmptyAclIndex = defaultEmptyAclListLongValue.longValue();
		// createIpListMapId returns "" only for an empty list.
		accessListMap.put("",defaultEmptyAclListLongValue);
	}
	/**
	 * Used to return a access list that corresponds to the given IP List.
	 * If a access list with the given IP list has not yet been created then it is
	 * created.
	 *
	 * @param ipList
	 * @return
	 * @throws ApplyException
	 * @throws WrapperException
	 */
	private long getAccessList(List ipList) throws ApplyException, WrapperException{
		final String mapId = createIpListMapId(ipList);
		if(accessListMap.containsKey(mapId)){
			return ((Long)accessListMap.get(mapId)).longValue();
		}else{
			return createAccessList(ipList,mapId);
		}
	}
	/**
	 * Create a access list by adding the IP addresses in the list one by one to it.
	 *
	 * @param ipList
	 * @param mapId
	 * @return
	 * @throws ApplyException
	 * @throws WrapperException
	 */
	private long createAccessList(List ipList,String mapId) throws ApplyException, WrapperException{
		long accessListIndex = -1;

		// Each distinct IP list consumes one ACL. Running out fails the whole conversion.
		if(availableAccessList.isEmpty()){
			throw new ApplyException("There are not enough access lists available");
		}else{
			Long id = (Long)availableAccessList.remove(0);
			accessListIndex = id.longValue();
			IPRange range = null;
			for(int i=0;i<ipList.size();i++){
				range = (IPRange)ipList.get(i);
				long ip = range.getIpAddr();
				// Inverts the mask. Example: 0xFFFFFF00 becomes 0x000000FF.
				long mask = 0xFFFFFFFFl - range.getIpMask();
				SeAttackApi.addIpToAcl(api,accessListIndex,ip,mask);
			}
			// Cached only after every IP has been added. A failure midway leaves the id out of
			// both the map and the available list.
			accessListMap.put(mapId,id);
		}

		return accessListIndex;
	}
	/**
	 * Create a unique key for the IP list
	 *
	 * @param ipList
	 * @return
	 */
	private String createIpListMapId(List ipList){
		String mapId = "";
		for(int i=0;i<ipList.size();i++){
			IPRange range = (IPRange)ipList.get(i);
			// The key depends on order and IPRange.toString, so the same ranges in another order
			// get a separate ACL.
			mapId += range.toString() + ";";
		}
		return mapId;
	}
}
