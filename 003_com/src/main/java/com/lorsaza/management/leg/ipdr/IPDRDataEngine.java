/*
 * Turns IPDR records, each a map from field name to string value, into subscriber login and logout
 * calls on the SMM MBean, and holds back subscribers whose up/down vlink ids are not yet known. A
 * record enters through internalHandle, waits in checkIfLegIsBlocked while handling is paused, is
 * sorted by its RecType into login, interim or logout, and then goes to handleLoginData or
 * handleLogoutData, which build SubscriberLoginData and invoke the SMM through mbeanServer.
 * Subscribers without vlink ids go into per-device primary or retry maps of subscriber id to time.
 * loginDelayedIPDRMessages drains these maps periodically and hands each batch to one
 * IPDRDelayedLoginHandler thread per device. Counters, the known giaddr set, the queue maps and
 * the pause flag are shared by collector threads, handler threads and management setters, so the
 * constructor that builds the queue maps must run and init must set the SMM session before records
 * arrive.
 */
package com.lorsaza.management.leg.ipdr;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.snmp.cable.SNMPQueryBrowserContainer;
import com.lorsaza.management.framework.snmp.cable.SnmpQueryBrowser;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberAttributesLoginData;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.smm.SubscriberProperty;
import com.lanravo.vlink.DeviceGiaddInfo;
import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceDoesNotExistException;
import com.sun.jdmk.ProxyHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * This class is performing all login/logout related operations, mappings related operations
 * for the received IPDR messages.
 */
public class IPDRDataEngine {

	/**
	 * When true, handleLoginData tracks each new CMTS address in knownGiaddr and asks the MBean to
	 * set mappings for it the first time it is seen.
	 */
	private boolean isVlinkAssociationRequired = false;

	private boolean isSM = false;

	/**
	 * Only written by its setter in this class; no branch here reads it.
	 */
	private boolean isDynamicDeviceCreationEnabled = false;

	/**
	 * Starts true and can be changed through its setter; no branch in this class reads it.
	 */
	private boolean isBlockGiaddrFeatureEnable = true;

	/**
	 * Turns IPDR data into package and vlink properties: one convert overload fills a
	 * SubscriberLoginData for a single record, the other returns vlink ids for a batch of queued
	 * subscriber ids.
	 */
	private SubscriberLogonCustomizer pkgHandler = null;

	/**
	 * Target of every SMM invoke (login, logout, getSubscriber, getSubcriberNames); it is null
	 * when the one-argument or no-argument constructor is used.
	 */
	private MBeanServer mbeanServer = null;

	/**
	 * While false, collector threads are blocked before handling IPDR messages.
	 */
	private volatile boolean handleIPDRMessages = true;

	/**
	 * SNMP timeout.
	 */
	private long snmp_timeout = 0;

	/**
	 * When set, logins with missing up/down vlink ids are added to the SNMP BG retry queue.
	 */
	public static boolean snmp_for_BG = false;

	/**
	 * SNMPTrapEnabled on the collector, for processing mapping after receiving SNMP trap.
	 */
	public static boolean isSNMPTrapEnabled = false;

	/**
	 * Whether bulk query is enabled
	 */
	private boolean enable_bulk_query = false;

	/**
	 * bulk query size
	 */
	private int bulk_query_size = 20;

	/**
	 * Time Interval for bulk query delayed queue
	 */
	public long bulk_query_time_interval = 1000;
	/**
	 * Time interval used when querying up/down vlink ids for a partial set of subscribers.
	 */
	public int time_interval_to_query_partial_vlink_subs = 0;
	
	/**
	 * Time interval to retry query completed with data.
	 */
	public long retry_query_data_wait_time = 15 * 60000; //15 minutes

	/**
	 * Devices for which the subscriber IP is not sent to SCMS.
	 */
	private Set<String> ignoreIpDevices = new HashSet<String>();
	/**
	 * Devices for which logout messages are not processed (together with ignoreIpDevices).
	 */
	private Set<String> ignoreIpDevices_Logout = new HashSet<String>();
	/**
	 * IPv6 prefix per device IP.
	 */
	private Map<String, String> ipv6Prefixes = new HashMap<String, String>();
	/**
	 * true/false
	 */
	private boolean enable_ipv6 = false;
	/**
	 * bg query on cpe
	 */
	public static boolean enable_bg_query_on_cpe = false;

	/**
	 * This IP addresses list is ignored while logging in subscribers.
	 */
	private ArrayList<String> ignoreSubscribeIPv4List = new ArrayList<String>();
	
	/**
	 * This IPv6 addresses list is ignored while logging in subscribers.
	 */	
	private ArrayList<String> ignoreSubscribeIPv6List = new ArrayList<String>();

	/**
	 * Supplies the configuration read on each record: cmMode, the subscriber-id field list and
	 * separator, the per-CMTS domain and IP-key tables, the aging timeout and the log flags.
	 */
	IPDRLegMBean legMBean = null;

	private final String REC_TYPE = "RecType";

	private final String IP_ADDRESS = "CmIpv4Addr";

	private final String CPE_IP_ADDRESS = "CpeIpv4Addr";
	
	private final String CM_IPV6_ADDRESS = "CmIpv6Addr";
	
	private final String CPE_IPV6_ADDRESS = "CpeIpv6Addr";

	private final String MAC_DOMAIN = "CMMacAddress";

	private static final String IPV6_PREFIX_SEPARATOR = "/";
	
	public static final String QUEUE_KEY = "inqueue";
	
	public static final String PRIMARY_QUEUE = "primary_queue";

	public static final String RETRY_QUEUE = "retry_queue";
	
	/**
	 * Property names checked both on a Subscriber (CPE branch, queued login) and in
	 * subData.propertyKeys (BG queue test); a value that is missing or "0" counts as no vlink id.
	 */
	public static final String UP_VLINK_POLICY_NAME = "upVlinkId";
	
	public static final String DOWN_VLINK_POLICY_NAME = "downVlinkId";	

	private static Logger logcat = Logger.getLogger(IPDRDataEngine.class);

	/**
	 * Statistic variables
	 */
	private StatsVar receivedMessages = new StatsVar(STATS_RECEIVED_MESSAGES);

	private StatsVar invalidMessages = new StatsVar(STATS_INVALID_MESSAGES);

	private StatsVar noSubIdOptionMessages = new StatsVar(
		STATS_NO_SUBID_MESSAGES);

	private StatsVar loginMessages = new StatsVar(STATS_LOGIN_MESSAGES);

	private StatsVar interimMessages = new StatsVar(STATS_INTERIM_MESSAGES);

	private StatsVar logoutMessages = new StatsVar(STATS_LOGOUT_MESSAGES);

	private StatsVar loginErrorMessages = new StatsVar(STATS_LOGIN_ERROR_MESSAGES);

	private StatsVar logoutErrorMessages = new StatsVar(
		STATS_LOGOUT_ERROR_MESSAGES);

	private StatsVar cmStatusLoginMessages = new StatsVar(
		STATS_CM_STATUS_LOGIN_MESSAGES);

	private StatsVar cmStatusLogoutMessages = new StatsVar(
		STATS_CM_STATUS_LOGOUT_MESSAGES);
	
	private StatsVar samisLoginMessages = new StatsVar(
			STATS_SAMIS_LOGIN_MESSAGES);
	
	private StatsVar cpeLoginMessages = new StatsVar(
			STATS_CPE_TYPE_LOGIN_MESSAGES);
	
	private StatsVar cpeLogoutMessages = new StatsVar(
			STATS_CPE_TYPE_LOGOUT_MESSAGES);

	/**
	 * Stats related constants
	 */
	public static final String STATS_IPDR_LEG = "IPDRLeg";

	public static final String STATS_RECEIVED_MESSAGES = "IPDRLeg.receivedMessages";

	public static final String STATS_INVALID_MESSAGES = "IPDRLeg.invalidMessages";

	public static final String STATS_NO_SUBID_MESSAGES = "IPDRLeg.noSubIdOptionMessages";

	public static final String STATS_LOGIN_MESSAGES = "IPDRLeg.loginMessages";

	public static final String STATS_LOGOUT_MESSAGES = "IPDRLeg.logoutMessages";

	public static final String STATS_LOGIN_ERROR_MESSAGES = "IPDRLeg.loginErrorMessages";

	public static final String STATS_LOGOUT_ERROR_MESSAGES = "IPDRLeg.logoutErrorMessages";

	public static final String STATS_INTERIM_MESSAGES = "IPDRLeg.interimMessages";

	public static final String STATS_CM_STATUS_LOGOUT_MESSAGES = "IPDRLeg.cmStatusLogOutMessages";

	public static final String STATS_CM_STATUS_LOGIN_MESSAGES = "IPDRLeg.cmStatusLoginMessages";

	public static final String STATS_CPE_TYPE_LOGOUT_MESSAGES = "IPDRLeg.cpeStatusLogOutMessages";

	public static final String STATS_CPE_TYPE_LOGIN_MESSAGES = "IPDRLeg.cpeStatusLoginMessages";	
	
	public static final String STATS_SAMIS_LOGIN_MESSAGES = "IPDRLeg.samisLoginMessages";
	
	/**
	 * Field name that holds the subscriber IPv4 address: CmIpv4Addr in CM mode and CpeIpv4Addr
	 * otherwise; a per-CMTS entry in subIp_CMTS overrides it for each record.
	 */
	String ip_key;

	String  ipv6_key;
 
	/**
	 * Object FIFO for storing incoming IPDR messages.
	 */
	ObjectFIFO objectFIFO;

	private ProxyHandler ph;
	
	/**
	 * Sets only the MBean; the FIFO, queue maps, statistics map and key names stay null, so paths
	 * that queue or log in need the full constructor.
	 */
	public IPDRDataEngine(IPDRLegMBean legMBean) {
		this.legMBean = legMBean;
	}
	
	/**
	 * Full setup: stores the SMM access objects, the initial pause state and the vlink flag, and
	 * creates the message FIFO and every queue map used later by the login paths.
	 */
	public IPDRDataEngine(SubscriberLogonCustomizer myPkgHandler,
		MBeanServer beanServer, IPDRLegMBean legMBean, boolean receiveIPDRMessages, boolean _isVlinkAssociationRequired,int queueSize) {

		mbeanServer = beanServer;
		pkgHandler = myPkgHandler;
		this.legMBean = legMBean;
		handleIPDRMessages = receiveIPDRMessages;
		isVlinkAssociationRequired = _isVlinkAssociationRequired;
		// FIFO filled by the three-argument internalHandle and drained by the thread started in
		// the no-argument IPDRHandleMsg constructor.
		objectFIFO = new ObjectFIFO(queueSize, true);
		// The queue maps are created here and nowhere else, so each later synchronized block locks
		// these same objects unless a clear or reset replaces them.
		giaddToObjectFifo = new HashMap();
		deviceToGiaddrInfo = new HashMap();
		queueNameToObjectFifo = new HashMap<String, HashMap<String, Long>>();
		queueNameToObjectFifo_retry = new HashMap<String, HashMap<String,Long>>();
		queueNameToQueueStats = new HashMap<String, QueueStatistics[]>();
		// Picks the IPv4 and IPv6 field names from the mode once here; init repeats the choice in
		// case the mode has changed by then.
		if (legMBean.cmMode()) {
			ip_key = IP_ADDRESS;
			ipv6_key = CM_IPV6_ADDRESS;
		} else {
			ip_key = CPE_IP_ADDRESS;
			ipv6_key = CPE_IPV6_ADDRESS;
		}
	}

	HashMap exporterList = new HashMap();

	/**
	 * Field holding the CMTS address; it is used as the device key for the queues, the ignore
	 * sets, the IPv6 prefixes and the domain lookup.
	 */
	private static final String CMTS_IP = "CmtsIpv4Addr";

	/**
	 * Limit checked in insertDataToQueue before each put into a per-device queue map.
	 */
	private static final int IPDR_MESSAGES_QUEUE_SIZE = 100000;

	public static final String DEFAULT_PKG_PROPERTY_VALUE = "0";

	public static final String CM_MAC_ADDRESS = "CmMacAddr";

	public static final String CPE_MAC_ADDRESS = "CpeMacAddr";

	/**
	 * Initializes the SMM connection, the exporter list and the IP association key. When
	 * samisFiltering is set, a thread processing the queued IPDR messages is started.
	 * 
	 * @param ph
	 * @param _exporterList
	 * @param samisFiltering
	 */
	public void init(ProxyHandler ph, HashMap _exporterList, boolean samisFiltering) {

		// Replaces any earlier SMM session; see setConnectionObject.
		setConnectionObject(ph);
		exporterList = _exporterList;
		if (legMBean.cmMode()) {
			ip_key = IP_ADDRESS;
			ipv6_key = CM_IPV6_ADDRESS;
		} else {
			ip_key = CPE_IP_ADDRESS;
			ipv6_key = CPE_IPV6_ADDRESS;
		}
		logcat.debug(ip_key + " : is the ip association ");
		// Creating the no-argument IPDRHandleMsg starts the endless thread that takes records off
		// objectFIFO, which the three-argument internalHandle fills.
		if(samisFiltering){
			new IPDRHandleMsg();
		}
	}
	
	public IPDRDataEngine() {
	}

	/**
	 * Logs in the queued subscribers of a device using the up/down vlink ids retrieved
	 * for them. Subscribers with missing mappings from the primary queue are added to the
	 * retry queue.
	 * 
	 * @param ipdrDataMap
	 *            - subscriber id to login time
	 */
	public void handleLoginData(HashMap<String, Long> ipdrDataMap, String deviceIp, boolean isFromPrimaryQueue) {
		// Takes a map of subscriber id to queued time for one device. It gets vlink ids for all of
		// them at once from pkgHandler, sorts each subscriber by which ids are present, and logs
		// in the ones that have any id. Example: up 5 and down 0 from the primary queue counts as
		// down-missing, re-queues the subscriber to retry and still logs in with the up id only;
		// the same result from the retry queue is skipped.
		String subId = "";
		int autoLogoutTime = legMBean.getSubscriberAgingTimeout();
		// Reads the default isMappingAdditive of a new SubscriberLoginData instead of a configured
		// value.
		boolean isAdditiveMappings = new SubscriberLoginData().isMappingAdditive;
		// Picks the primary or retry statistics of this device, creating the pair on first use.
		QueueStatistics queueStatistics = getDeviceQueueStatistics(deviceIp, isFromPrimaryQueue);
		// One call returns a map from subscriber id to an Integer array indexed by
		// SnmpQueryBrowser.DOWNSTREAM_MAPPING and UPSTREAM_MAPPING.
		HashMap<String, Integer[]> pkgIds = pkgHandler.convert(
				ipdrDataMap.keySet().toArray(new String[ipdrDataMap.size()]), deviceIp, isFromPrimaryQueue);
		Set<String> keys = ipdrDataMap.keySet();
		Iterator<String> iter = keys.iterator();
		// Each subscriber in the batch counts as one processed message before any lookup result is
		// known.
		for (int i = 0; i < keys.size(); i++) {
			queueStatistics.numberOfMessagesProcessed.increaseCount();
		}
		if (pkgIds.size() < 0) {
			logcat.debug("Unable to retrive mapping through SNMP query.");
			while (iter.hasNext()) {
				queueStatistics.totalUpDownVlinkIdMissing.increaseCount(); 
				if (isFromPrimaryQueue) {
					// Adding messages to retry queue for future processing.
					subId = iter.next();
					insertMessageToQueue(deviceIp, subId, ipdrDataMap.get(subId), true);
				}
			}
		} else {
			Integer[] cmMapping = null;
			while (iter.hasNext()) {
				try {
					boolean isUpVlinkExist = false;
					boolean isDownVlinkExists = false;
					subId = iter.next();
					cmMapping = pkgIds.get(subId);
					// An id counts as present only when it is above zero; a null array or a zero
					// value both mean missing.
					if (cmMapping != null
							&& cmMapping[SnmpQueryBrowser.DOWNSTREAM_MAPPING] > 0) {
						isDownVlinkExists = true;
					}
					if (cmMapping != null && cmMapping[SnmpQueryBrowser.UPSTREAM_MAPPING] > 0) {
						isUpVlinkExist = true;
					}
					// Each subscriber raises exactly one of four counters: success, both missing,
					// up missing or down missing.
					if (isUpVlinkExist && isDownVlinkExists) {
						queueStatistics.totalSuccessfulMappingRetrieved.increaseCount();
					} else {
						if (!isUpVlinkExist && !isDownVlinkExists) {
							queueStatistics.totalUpDownVlinkIdMissing.increaseCount();
						} else if (!isUpVlinkExist) {
							queueStatistics.totalUpvlinkIdMappingsMissing.increaseCount();	
						} else {
							queueStatistics.totalDownvlinkIdMappingsMissing.increaseCount();
						}
						// Adding messages to retry queue for future processing.
						if (isFromPrimaryQueue) {
							// The original queued time is kept, so the retry wait is measured from
							// when the subscriber first entered the primary queue.
							insertMessageToQueue(deviceIp, subId, ipdrDataMap.get(subId), true);
							logcat.debug("AG Queue - Added a message to snmp BG retry queue(from primary queue) for CM with MAC address: " 
									+ subId + " Login time: " + new Date(ipdrDataMap.get(subId)));
						}
						// From the retry queue there is no further queue, so a subscriber still
						// missing either id is dropped without login.
						if (!isFromPrimaryQueue) {
							logcat.debug("AG Queue - Unable to get BG info from retry queue for CM with MAC address: " 
									+ subId + " Login time: " + new Date(ipdrDataMap.get(subId)));
							continue;
						}
					}
					// Reached for a full result, or for a partial result from the primary queue.
					if (isUpVlinkExist || isDownVlinkExists) {
						Subscriber subscriber = getSubscriber(subId);
						// remove all ipranges
						if (subscriber != null) {
							// IP ranges are removed before the vlink properties are set and the
							// subscriber is logged in again, so old ranges are not carried into
							// the new login.
							subscriber.removeAllIpRanges();
						}
						if (isDownVlinkExists && subscriber != null) {
							subscriber.setProperty(DOWN_VLINK_POLICY_NAME,
									new SubscriberProperty(
											cmMapping[SnmpQueryBrowser.DOWNSTREAM_MAPPING]));
						}
						if (isUpVlinkExist && subscriber != null) {
							subscriber.setProperty(UP_VLINK_POLICY_NAME,
									new SubscriberProperty(
											cmMapping[SnmpQueryBrowser.UPSTREAM_MAPPING]));
						}
						// When getSubscriber returned null, the call to getDomain fails inside
						// login's try block and is logged at debug level only.
						login(subscriber, isAdditiveMappings, autoLogoutTime);
					}
				} catch (Exception e) {
					logcat.error("AG Queue - Exception: " + e.getMessage() + "\nwhile "
							+ "processing login data : " + ipdrDataMap);
				}
			}
		}
	}

	/**
	 * This method constructs a subscriber login data using set of ipdr data map and invokes
	 * the smm login operation to create records in the ip-services table
	 * 
	 * @param ipdrDataMap
	 *            - set of information to be converted into a subscriber login data
	 */
	public void handleLoginData(HashMap ipdrDataMap, boolean stopOnMissingMappings) {

		// Builds one SubscriberLoginData from a login or interim record and takes one branch by
		// mode and template: CPE, SAMIS (ServiceFlowChSet), or CM registration (CmtsTcsId).
		// Records with missing vlink ids may also be queued for a later SNMP lookup. Any
		// exception, including a non-numeric flow id, is caught at the end and logged with the
		// whole record.
		try {

			boolean isDebugEnabled = logcat.isDebugEnabled();
			// The CMTS address keys the domain lookup, the ignore sets, the IPv6 prefix and the BG
			// queue for this record.
			String cmts_ip = (String) ipdrDataMap.get(CMTS_IP);
			String domain = (String) legMBean.sceList.get(cmts_ip);
			String ipKey = ip_key;
			// A per-CMTS entry overrides the mode's IPv4 field name, so different CMTSs can report
			// the subscriber address in different fields.
			if (legMBean.subIp_CMTS.containsKey(cmts_ip)) {
				ipKey = (String) legMBean.subIp_CMTS.get(cmts_ip);
			}
			String ip = (String) ipdrDataMap.get(ipKey);
			String ipv6 = (String) ipdrDataMap.get(ipv6_key);
			IPDRPolicyFields[] subIdFields = legMBean.getSubIdOption();
			// retreiveSubId never returns null; missing fields only shorten the id, and with every
			// field missing the id is empty.
			String subId = retreiveSubId(ipdrDataMap, subIdFields, legMBean
				.getSubIDFieldSeparator(), ip);

			logcat.debug(ip_key + " : Received an IPDR Message from the collector: "
				+ ipdrDataMap);
			String cmMacAddr = (String) ipdrDataMap.get(CM_MAC_ADDRESS);
			// Every login path needs the CM MAC, so a record without it is counted invalid and
			// dropped before anything else.
			if (cmMacAddr == null) {
				if (isDebugEnabled) {
					logcat
						.debug("Could not determine CM_MAC_ADDRESS - ignoring Received packet - CM MAC Address is: "
							+ cmMacAddr);
				}
				invalidMessages.increaseCount();
				return;
			} else if (!legMBean.cmMacAddrFlag && ipdrDataMap.containsKey(CPE_MAC_ADDRESS)) {
				// With cmMacAddrFlag off, a CPE record must give a non-empty subscriber id; CM
				// records may go on with an empty id.
				if (subId.length() == 0 || subId == null) {
					if (isDebugEnabled) {
						logcat
							.debug("Could not determine Subscriber Id - ignoring Received packet subId is:"
								+ subId);
					}
					invalidMessages.increaseCount();
					return;
				}
			}

			StringBuffer debugData = null;
			if (isDebugEnabled) {
				debugData = new StringBuffer();
				debugData.append("Sub-Id = " + subId);
			}

			SubscriberLoginData subData = new SubscriberLoginData();
			subData.isMappingAdditive = true;
			subData.autoLogoutTime = legMBean.getSubscriberAgingTimeout();
			subData.domain = domain;
			boolean cmts_ip_exists=false;
			// The CMTS address is sent as a custom giaddr property, converted from dotted form to
			// a long.
			if (cmts_ip != null && cmts_ip.trim().length() > 0) {
				subData.customPropertyKeys = new String[] { "giaddr" };
				subData.customPropertyValues = new long[] { IPUtilities
					.parseDottedIpToLong(cmts_ip) };
				// Only with vlink association on does a first sighting of a giaddr ask the MBean
				// to set mappings for it.
				if (isVlinkAssociationRequired) {
					cmts_ip_exists=true;
					boolean isNewGiaddr;
					// knownGiaddr is shared with the clear and update methods, so add and remove
					// run under its own lock; add returning true marks the first sighting.
					synchronized (knownGiaddr) {
						isNewGiaddr = knownGiaddr.add(cmts_ip);
					}
					if (isNewGiaddr) {
						if(legMBean.isLogAll() || isDebugEnabled){
							logcat.info(cmts_ip
									+" is a new giaddr value which was detected by LEG ");
						}
						// On failure the address is removed again, so the next record from this
						// CMTS tries setMappingsForIPDRIp again.
						if (!legMBean.setMappingsForIPDRIp(cmts_ip)) {
							if (isDebugEnabled)
								logcat
									.debug("Failure in setMappingsForIp, removing "
										+ cmts_ip + " from knownGiaddr");
							synchronized (knownGiaddr) {
								knownGiaddr.remove(cmts_ip);
							}
						}
					}
				}
			}


			// add mapping by default also.
			if (ip != null && !ignoreIpDevices.contains(cmts_ip)) {
				// Default IPv4 mapping; devices in ignoreIpDevices get no mapping, so the
				// subscriber is logged in without an IP.
				subData.mappings = new String[] { ip };
				subData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;
			} else {
				subData.mappings = null;
				subData.mappingTypes = null;
			}

			subData.subscriberName = subId;

			// pkgHandler may return a new object or null; null means no package could be
			// associated and the record is dropped as invalid.
			subData = pkgHandler.convert(ipdrDataMap, subData, "IPDRDataEngine");
			if (subData == null) {
				if (isDebugEnabled) {
					logcat
						.debug("error occured on package association (probably no package could be found) - ignoring IPDR MEssage");
				}
				invalidMessages.increaseCount();
				return;
			}

			if (isDebugEnabled) {
				logcat.debug("perfroming login - subscriber login data:"
					+ subData.toString());
			}
			// Filled only in the CPE branch without cmMacAddrFlag, where the CM MAC is sent as a
			// subscriber attribute.
			SubscriberAttributesLoginData attrData = null;
			/*
			 * Messages whose up/down vlink ids are missing are added to the BG queue of
			 * the device (cmts_ip).
			 */
			if ( ipdrDataMap.containsKey(DOWNSTREAM_SERVICE_FLOW_ID)
					&& (IPDRLegMBean.collectorMode
							.equals("ipdr_snmp") || isSNMPTrapEnabled)){
				// Statistics of the device's primary or retry queue, chosen from the two static
				// flags.
				QueueStatistics queueStatistics = getDeviceQueueStatistics(cmts_ip, !snmp_for_BG || !isSNMPTrapEnabled);

				boolean isUpVlinkExist = false;
				boolean isDownVlinkExist = false;
				// Vlink ids are looked for only when pkgHandler produced at least two properties;
				// with fewer, both count as missing.
				if (subData.propertyKeys != null
						&& subData.propertyKeys.length >= 2) {
					for (int i = 0; i < subData.propertyKeys.length; i++) {
						if (subData.propertyKeys[i]
								.equals(UP_VLINK_POLICY_NAME)) {
							isUpVlinkExist = true;
						} else if (subData.propertyKeys[i]
								.equals(DOWN_VLINK_POLICY_NAME)) {
							isDownVlinkExist = true;
						}
					}
				}
				// Any missing id queues the subscriber. Example: only upVlinkId present means down
				// missing, and the subscriber goes to the retry queue when snmp_for_BG or trap
				// mode is on, otherwise to the primary queue.
				if (!isUpVlinkExist || !isDownVlinkExist) {
					// In trap or BG mode the subscriber goes straight to the retry queue, which
					// waits retry_query_data_wait_time before a new query.
					if (snmp_for_BG || isSNMPTrapEnabled) {
						if (!isUpVlinkExist && !isDownVlinkExist) {
							queueStatistics.totalUpDownVlinkIdMissing.increaseCount(); 
						} else if (isUpVlinkExist) {
							queueStatistics.totalDownvlinkIdMappingsMissing.increaseCount();
						} else {
							queueStatistics.totalUpvlinkIdMappingsMissing.increaseCount(); 
						}
						// The time stored is the time of queueing, not a time taken from the
						// record.
						insertMessageToQueue(cmts_ip, subId, System.currentTimeMillis(), true);
						if (isDebugEnabled) {
							logcat
							.debug("Added a message to snmp BG retry queue(while login) for CM with MAC address: "
									+ cmMacAddr
									+ " Further details: "
									+ ipdrDataMap.toString());
						}
					} else if (!snmp_for_BG) {
						// Otherwise the subscriber goes to the primary queue, which the periodic
						// drain passes to the device handler on its next run.
						insertMessageToQueue(cmts_ip, subId, System
								.currentTimeMillis(), false);

						if (isDebugEnabled) {
							logcat
								.debug("Added a message to snmp BG queue for CM with MAC address: "
									+ cmMacAddr
									+ " Further details: "
									+ ipdrDataMap.toString());
						}
					}
				}
			} 

			// Non-CM mode: the record may be a CPE, SAMIS or CM registration template, and each is
			// handled differently depending on cmMacAddrFlag.
			if (!legMBean.cmMode()) {
				// Input is AccessTypeIPDR
				if (ipdrDataMap.containsKey(CPE_MAC_ADDRESS)) { // CPE record
					// Input is CpeTypeIPDR
					if(legMBean.cmMacAddrFlag){
						// A CPE record with neither address is counted nowhere and not logged in.
						if (ip != null || ipv6!=null) {
							cpeLoginMessages.increaseCount();
							// A null ignore list is read as empty.
							boolean ignoreIPv4 = ignoreSubscribeIPv4List != null ? ignoreSubscribeIPv4List.contains(ip) : false;
							if (!ignoreIpDevices.contains(cmts_ip) && ip != null && !ip.equals("0.0.0.0") && !ignoreIPv4) {
								subData.mappings = new String[] { ip };
								subData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;
							} else {
								// An empty array, unlike null, still gives a mapping type for the
								// SMM login.
								subData.mappings = new String[] {};
								subData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;
							}
							// The IPv4 login must come first: loginIpv6 overwrites
							// subData.mappings and mappingTypes with the IPv6 mapping.
							login(subData);
							loginIpv6(ipv6, subData, cmts_ip);
							
							// With CPE BG query on, every CPE login queues the subscriber for a
							// vlink lookup, whatever vlink ids it already has.
							if (isCPEBGQueryEnabled()) {
								// Add message to BG queue on receiving CPE message.
								insertMessageToQueue(cmts_ip, subId, System
										.currentTimeMillis(), false);
								if (isDebugEnabled) {
									logcat
											.debug("Added a message to snmp BG queue on receiving a CPE message for CM MAC "
													+ cmMacAddr
													+ " Further details: "
													+ ipdrDataMap.toString());
								}
								
							} else {
									// Otherwise the subscriber already stored in the SMM is
									// checked, and it is queued only when vlink ids are missing
									// there.
									Subscriber subs = getSubscriber(subId);
									// Queues when the subscriber is unknown, or either vlink
									// property is missing or "0", and only in ipdr_snmp collector
									// mode.
									if ((subs == null
											|| subs.getProperty(UP_VLINK_POLICY_NAME) == null
											|| "0".equals(subs.getProperty(UP_VLINK_POLICY_NAME).getValue().toString())
											|| subs.getProperty(DOWN_VLINK_POLICY_NAME) == null
											|| "0".equals(subs.getProperty(DOWN_VLINK_POLICY_NAME).getValue().toString()))
											&& "ipdr_snmp".equals(IPDRLegMBean.collectorMode)) {
										insertMessageToQueue(cmts_ip, subId, System
												.currentTimeMillis(), false);
										if (isDebugEnabled) {
											logcat
													.debug("Added a message to snmp BG queue(while up/down vlink id not found for CPE message) for CM with MAC address: "
															+ cmMacAddr
															+ " Further details: "
															+ ipdrDataMap.toString());
										}
									}
								}
						}
					}else {	
						// Without cmMacAddrFlag the CPE subscriber is tied to its CM by a CM MAC
						// attribute and takes on properties cached from that CM's DOCSIS 2.0
						// registration record.
						cpeLoginMessages.increaseCount();
						// The attribute lets the SAMIS branch find every subscriber behind this CM
						// through getSubsWithAttribute.
						attrData = new SubscriberAttributesLoginData();
						attrData.addAttribute(CM_MAC_ADDRESS, cmMacAddr);
						// CPE_CM_Mappings is filled by the CM registration branch below, so a CPE
						// record gets cached properties only after its CM's registration record
						// was handled.
						if (this.CPE_CM_Mappings.containsKey(cmMacAddr)) {
							HashMap mappings = this.CPE_CM_Mappings
								.get(cmMacAddr);
							Iterator it = mappings.keySet().iterator();
							while (it.hasNext()) {
								String propName = (String) it.next();
								// Properties the CPE record already has win; only names missing
								// from propertyKeys are appended.
								if (ArrayUtilities.findInArray(propName,
									subData.propertyKeys) == -1) {
									subData.propertyKeys = ArrayUtilities
										.appendToArray(propName,
											subData.propertyKeys);
									subData.propertyValues = ArrayUtilities
										.appendToArray((String) mappings
											.get(propName),
											subData.propertyValues);
									// Keys, values and overwrite flags are appended together so
									// the three arrays keep the same length and order.
									subData.overwriteIfExists = ArrayUtilities
										.appendToArray(true,
											subData.overwriteIfExists);
								}
							}
							if (isDebugEnabled) {
								logcat.debug("Received an CPE Type template"
									+ subData.toString());
							}
						}
						// Uses the login overload that also sends the attribute data.
						login(subData, attrData);
						loginIpv6(ipv6, subData, cmts_ip);
					}
				} else if (ipdrDataMap.containsKey(SERVICE_FLOW_SET)) {
					// SAMIS template for DOC 3.0 CMs
					if(legMBean.cmMacAddrFlag){		
						// With cmMacAddrFlag, a SAMIS record logs in its own subscriber id
						// directly.
						samisLoginMessages.increaseCount();
						login(subData);
						loginIpv6(ipv6, subData, cmts_ip);
					}else {
						samisLoginMessages.increaseCount();
						if (isDebugEnabled) {
							logcat.debug("Received a SAMIS template retriving the subs with MACID" + cmMacAddr);
						}
						// Without the flag, SMM subscribers whose CM MAC attribute matches are
						// found and each is logged in with this record's data.
						String[] subNames = getSubsWithAttribute(new String[] { CM_MAC_ADDRESS },
							new String[] { cmMacAddr });
						// A null result, returned when the SMM call fails, logs in no one.
						if (subNames != null) {
							for (String subName : subNames) {
								subData.subscriberName = subName;
								if (isDebugEnabled) {
									logcat.debug(" subs with MACID" + subName);
								}
								login(subData);
								loginIpv6(ipv6, subData, cmts_ip);
							}
						}
					}
				}else if (ipdrDataMap.containsKey(UPSTREAM_SERVICE_FLOW_ID)) {
					// DOCSIS 1.1/2.0 CM records
					if(legMBean.cmMacAddrFlag){
						// With cmMacAddrFlag, a CM registration record is an ordinary login.
						cmStatusLoginMessages.increaseCount();
						login(subData);
						loginIpv6(ipv6, subData, cmts_ip);
					}else {
						// Without the flag, a CM registration record is not logged in; it only
						// caches properties for later CPE records.
						cmStatusLoginMessages.increaseCount();
						String upStreamId = (String) ipdrDataMap.get(UPSTREAM_SERVICE_FLOW_ID);
						String downStreamId = (String) ipdrDataMap.get(DOWNSTREAM_SERVICE_FLOW_ID);
						// Both flow ids below 255 mark a DOCSIS 2.0 CM, as in getCMTSModemType.
						// Example: CmtsTcsId "3" and CmtsRcsId "4" cache the properties; "300"
						// does not. A missing CmtsRcsId makes parseInt throw, which the outer
						// catch logs.
						if (Integer.parseInt(upStreamId) < 255 && Integer.parseInt(downStreamId) < 255
								&& subData.propertyKeys != null) {
							if (isDebugEnabled) {
								logcat.debug(" Received a CM Reg Template from DOC2.0 CM");
							}
							// Copies the converted properties by name; a later record for the same
							// CM MAC replaces the whole cached map.
							HashMap<String, String> CPE_docsis_20_Mappings = new HashMap<String, String>();
							for (int i = 0; i < subData.propertyKeys.length; i++) {
								CPE_docsis_20_Mappings.put(subData.propertyKeys[i],
										subData.propertyValues[i]);
							}
							// An empty property array leaves any earlier cache entry for this CM
							// as it was.
							if (CPE_docsis_20_Mappings.size() > 0) {
								CPE_CM_Mappings.put(cmMacAddr, CPE_docsis_20_Mappings);
							}
						}
					}
				}	
			} else {
				// Input is CM_MAC_Address
				// SAMIS template
				if (ipdrDataMap.containsKey(SERVICE_FLOW_SET)) { 
					// CM mode counts the record by template, and every template then takes the
					// same IPv4 then IPv6 login.
					samisLoginMessages.increaseCount();
				//  CM Registration template
				} else if (ipdrDataMap.containsKey(UPSTREAM_SERVICE_FLOW_ID)) {
					cmStatusLoginMessages.increaseCount();
				//  CPE template
				} else if (ipdrDataMap.containsKey(CPE_MAC_ADDRESS)) {
					cpeLoginMessages.increaseCount();
				} 
				login(subData);	
				loginIpv6(ipv6, subData, cmts_ip);
			}

		} catch (Exception e) {
			logcat.error("Exception: " + e.getMessage() + "\nwhile "
				+ "processing login data : " + ipdrDataMap);
		}
	}
	
	/**
	 * Logins the received subscribers ipv6 details.
	 * @param ipv6 - received ipv6 mapping
	 * @param subData - subscriber information to be populated
	 * @param cmts_ip - cmts_ip
	 */

	private void loginIpv6(String ipv6, SubscriberLoginData subData, String cmts_ip) {

		// Adds and logs in an IPv6 mapping only when IPv6 is enabled, the device is not ignored,
		// and the address is present, not the all-zero form and not in the ignore list.
		boolean ignoreIPv6 = ignoreSubscribeIPv6List != null ? ignoreSubscribeIPv6List.contains(ipv6) : false ;
		if (isEnable_ipv6() && !ignoreIpDevices.contains(cmts_ip) && ipv6 != null && !ipv6.equals("0.0.0.0.0.0.0.0") && !ignoreIPv6) {

			// The mapping is the address, a slash and the device's prefix from ipv6Prefixes, e.g.
			// "2001:db8::1" with prefix "64" gives "2001:db8::1/64"; without a prefix,
			// StringBuilder appends "null".
			subData.mappings = new String[] { (new StringBuilder(ipv6).append(IPV6_PREFIX_SEPARATOR).append(
					ipv6Prefixes.get(cmts_ip))).toString() };
			subData.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;
			login(subData);
		}
	}	

	public String getBGQueueSize() {
		// Lists every primary and retry queue as a newline, the queue name, " - " and its current
		// number of subscriber ids.
		if (queueNameToObjectFifo.size() <= 0
				&& queueNameToObjectFifo_retry.size() <= 0) {
			return "No Queue is been created.";
		}
		Iterator iter = queueNameToObjectFifo.keySet().iterator();
		HashMap<String, Long> objecQueue = null;
		String queuename = null;
		StringBuilder sb = new StringBuilder();
		while (iter.hasNext()) {
			queuename = (String) iter.next();
			objecQueue = queueNameToObjectFifo.get(queuename);
			sb.append("\n");
			sb.append(queuename);
			sb.append(" - ");
			sb.append(objecQueue.size());
		}
		iter = queueNameToObjectFifo_retry.keySet().iterator();
		objecQueue = null;
		queuename = null;
		while (iter.hasNext()) {
			queuename = (String) iter.next();
			objecQueue = queueNameToObjectFifo_retry.get(queuename);
			sb.append("\n");
			sb.append(queuename);
			sb.append(" - ");
			sb.append(objecQueue.size());
		}
		return sb.toString();
	}

	/**
	 * Login operation for periodic queue.
	 * 
	 */
	public void loginDelayedIPDRMessages(boolean isPrimaryQueue) {
		// The retry map is drained only for subscribers whose wait has passed; the primary map is
		// emptied on every call.
		if (!isPrimaryQueue) {
			loginDelayedIPDRMessages(queueNameToObjectFifo_retry, isPrimaryQueue);
		} else {
			loginDelayedIPDRMessages(queueNameToObjectFifo, isPrimaryQueue);
		}
	}
	
	private void loginDelayedIPDRMessages(
			HashMap<String, HashMap<String, Long>> loginQueue, boolean isPrimaryQueue) {
		// The outer map is copied under its lock so that queues created meanwhile by
		// insertMessageToQueue cannot upset iteration; the inner maps are still shared and are
		// locked one at a time below.
		synchronized (loginQueue) {
			loginQueue = new HashMap<String, HashMap<String, Long>>(loginQueue);
		}
		// For each device queue: if the device's SNMP query is not ready, primary content moves to
		// retry and retry content is dropped; otherwise the chosen subscribers are handed to that
		// device's handler thread.
		Iterator iter = loginQueue.keySet().iterator();
		HashMap<String, Long> objectQueue = null;
		HashMap<String, Long> objectQueuelocal = null;
		String queuename = null;
		String deviceIp = null;
		String[] queueKeys = null;
		while (iter.hasNext()) {
			boolean isToAddtoRetry = false;
			objectQueuelocal = new HashMap<String, Long>();
			queuename = (String) iter.next();
			objectQueue = loginQueue.get(queuename);
			deviceIp = queuename.substring(queuename.indexOf('_') + 1); // Device Ip Address
			// Locking the device queue keeps copy-and-clear in step with insertDataToQueue, which
			// locks the same map.
			synchronized (objectQueue) {
				SnmpQueryBrowser queryBrowser = SNMPQueryBrowserContainer.getInstance()
						.getSnmpQueryBrowser(deviceIp);
				// No query browser means the device query has not finished, so no vlink ids can be
				// fetched yet.
				if (queryBrowser == null) {
					StringBuilder sb = new StringBuilder();
					sb.append("Periodic delayed login cannot be done for the queue");
					sb.append(queuename);
					sb.append(" as the device query has not yet completed. ");
					// Retry content is dropped rather than kept, since there is no later queue to
					// move it to.
					if (!isPrimaryQueue) {
						// In case of device query not completed on retry queue,
						// clearing the queue.
						sb.append("Clearing the queue");
						// continue inside the synchronized block releases the queue lock and goes
						// on to the next device.
						objectQueue.clear();
						continue;
					} else {
						sb.append("Moving to Retry queue for CM Mac: \n");
						sb.append(objectQueue.keySet().toString());
						// Primary content is marked to move to retry; the copy and clear below
						// take it out of the primary queue.
						isToAddtoRetry = true;
						objectQueuelocal = (HashMap<String, Long>) objectQueue.clone();
					}
					logcat.error(sb.toString());
				} else if (queryBrowser.isDeviceJustStarted()) {
					StringBuilder sb = new StringBuilder();
					sb.append("Periodic delayed login cannot be done for the queue");
					sb.append(queuename);
					sb.append(" as the device ");
					sb.append(" has just restarted. ");
					sb.append("Will be handled in subsequent time interval.");
					logcat.error(sb.toString());
					if (!isPrimaryQueue) {
						objectQueue.clear();
						continue;
					} else {
						isToAddtoRetry = true;
						objectQueuelocal = (HashMap<String, Long>) objectQueue.clone();
					}
				}
				if (isPrimaryQueue) {
					// If current queue is active queue, copy and clear the data.
					objectQueuelocal = (HashMap<String, Long>) objectQueue.clone();
					// Copy then clear under the lock means a subscriber added during the drain
					// lands in the now empty queue and waits for the next run.
					try {
						objectQueue.clear();
					} catch (Exception e) {
						logcat.error("Failed to handle delayed login data from the queue "
								+ "(unable to remove elements)" + queuename);
					}
				} else {
					// Take ONLY those subscribers whose retry wait time has elapsed.
					queueKeys = objectQueue.keySet().toArray(new String[objectQueue.size()]);
					// A retry entry is taken once now is past its queued time plus
					// retry_query_data_wait_time. Example: with the 15-minute default (900000 ms),
					// an entry queued at T is first taken by a run after T + 900000.
					for (int i = 0; i < queueKeys.length; i++) {
						if (System.currentTimeMillis() > (objectQueue.get(queueKeys[i]) + retry_query_data_wait_time)) {
							objectQueuelocal.put(queueKeys[i], objectQueue.get(queueKeys[i]));
							StringBuilder sb = new StringBuilder();;
							sb.append("Retry queue to handle CmMac: ");
							sb.append(queueKeys[i]);
							sb.append(" logged in at: ");
							sb.append(new Date(objectQueue.get(queueKeys[i])));
							sb.append(", Current Time: ");
							sb.append(new Date(System.currentTimeMillis()).toString());
							sb.append(retry_query_data_wait_time);
							logcat.debug(sb.toString());
							// Entries taken are removed from the retry queue; entries still
							// waiting stay with their original time.
							objectQueue.remove(queueKeys[i]);
						} else {		
							StringBuilder sb = new StringBuilder();;
							sb.append("Retry queue will not handle CmMac: ");
							sb.append(queueKeys[i]);
							sb.append(" this time, logged in at: ");
							sb.append(new Date(objectQueue.get(queueKeys[i])));
							sb.append(", Current Time: ");
							sb.append(new Date(System.currentTimeMillis()).toString());
							sb.append(". retry queue data wait time : ");
							sb.append(retry_query_data_wait_time);
							logcat.debug(sb.toString());
						}
					}
				}
			}
			String key = null;
			Iterator<String> keys = objectQueuelocal.keySet().iterator();
			HashMap<String, Subscriber> loginSubs = new HashMap<String, Subscriber>();
			// Moved subscribers keep their original times in the retry queue, so their wait counts
			// from first queueing; no handler is called for this device on this run.
			if (isToAddtoRetry) {
				while (keys.hasNext()) {
					key = keys.next();
					insertMessageToQueue(deviceIp, key,
							objectQueuelocal.get(key), true);
				}
				continue;
			}
			try {
				// Each device has one handler thread; the batch and whether it came from the
				// primary queue are passed on together.
				IPDRDelayedLoginHandler loginHandler = getDelayedLoginThread(deviceIp);
				loginHandler.addLoginData(objectQueuelocal, isPrimaryQueue);
			} catch (Exception e) {
				logcat.error("Failed to handle delayed login data from the queue "
						+ queuename);
			}
		}
	}
	
	public void addToLoginQueue(String[] subsData, String deviceIp) {
		// Every id in the array gets the same time and goes into the device's primary queue.
		long currentTime = System.currentTimeMillis(); 
		for (int i = 0; i < subsData.length; i++) {
			insertMessageToQueue(deviceIp, subsData[i], currentTime,
					false);
		}
	}
	
	private IPDRDelayedLoginHandler getDelayedLoginThread(String deviceIp) {
		// Creates and starts the handler thread for a device on first use and caches it; later
		// calls return the cached handler.
		IPDRDelayedLoginHandler loginHandler = delayedLoginHandlersThreadPool.get(deviceIp);
		if (loginHandler == null) {
			loginHandler = new IPDRDelayedLoginHandler(this, deviceIp);
			logcat.debug("Starting delayed login thread for device : " + deviceIp);
			// The thread is started before it is put into the pool.
			new Thread(loginHandler, "DelayedLoginHanlder_" + deviceIp).start();
			delayedLoginHandlersThreadPool.put(deviceIp, loginHandler);
		}
		// Returns the handler from the pool, not the local variable.
		return delayedLoginHandlersThreadPool.get(deviceIp);
	}
	
	/**
	 * Clears the primary and retry BG queues.
	 */
	public void clearSnmpQueue() {
		// Each outer map is cleared under its own lock; inner queue maps already copied by a drain
		// in progress are not touched.
		synchronized (queueNameToObjectFifo_retry) {
			queueNameToObjectFifo_retry.clear();
		}
		synchronized (queueNameToObjectFifo) {
			queueNameToObjectFifo.clear();
		}
	}

	/**
	 * CM MAC address to property name and value, taken from DOCSIS 2.0 CM registration records and
	 * merged into that CM's later CPE records when cmMacAddrFlag is off.
	 */
	HashMap<String, HashMap> CPE_CM_Mappings = new HashMap<String, HashMap>();

	public static final String DOCSIS_TYPE_2_0 = "docsis20";
	
	public static final String DOCSIS_TYPE_3_0 = "docsis30";

	public static final String SERVICE_FLOW_DIRECTION_KEY = "ServiceDirection";

	/**
	 * Its presence in a login record is what makes the BG queue test run.
	 */
	public static final String DOWNSTREAM_SERVICE_FLOW_ID = "CmtsRcsId";

	/**
	 * Its presence marks a CM registration record, both on login and on logout.
	 */
	public static final String UPSTREAM_SERVICE_FLOW_ID = "CmtsTcsId";

	/**
	 * Its presence marks a SAMIS record; logout records carrying it are not processed.
	 */
	public static final String SERVICE_FLOW_SET = "ServiceFlowChSet";

	public static final int UPSTREAM_FLOW_DIRECTION = 2;

	public static final int DOWNSTREAM_FLOW_DIRECTION = 1;
	
	/**
	 * Returns the CM topology (DOCSIS 2.0 / 3.0). This is required in
	 * order to identify whether the CM is capable of docsis 3.0 bonding group
	 * splitting.
	 */

	private String getCMTSModemType(HashMap ipdrDataMap) {
		// Takes CmtsTcsId first and CmtsRcsId second: a value below 255 gives docsis20, otherwise
		// docsis30. Example: "12" gives docsis20 and "300" gives docsis30. With neither id,
		// ServiceFlowChSet gives docsis30; with none of the three, null.
		String upStreamId = null;
		// A non-numeric id makes parseInt throw NumberFormatException to the caller.
		if ((upStreamId = (String) ipdrDataMap.get(UPSTREAM_SERVICE_FLOW_ID)) != null) {
			if (Integer.parseInt(upStreamId) < 255) {
				return DOCSIS_TYPE_2_0;
			} else {
				return DOCSIS_TYPE_3_0;
			}
		} else if ((upStreamId = (String) ipdrDataMap.get(DOWNSTREAM_SERVICE_FLOW_ID)) != null) {
			if (Integer.parseInt(upStreamId) < 255) {
				return DOCSIS_TYPE_2_0;
			} else {
				return DOCSIS_TYPE_3_0;
			}
		} else if (ipdrDataMap.containsKey(SERVICE_FLOW_SET)) {
			return DOCSIS_TYPE_3_0;
		}
		return null;
	}

	/***************************************************************************
	 * Adds the subscriber to the primary or retry BG queue of the device.
	 * 
	 * @param toAddInretryQueue
	 *          whether the retry queue is used.
	 */
	private boolean insertMessageToQueue(String cmts_ip, String subId, Long loginTime,
			boolean toAddInretryQueue) {
		// Puts a subscriber into a device's primary queue (IpdrQueueForDevice_<ip>) or retry queue
		// (IpdrRetryQueueForDevice_<ip>), creating the queue map on first use, and returns whether
		// the insert was accepted.
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled) {
			logcat.debug(cmts_ip + ", delay IPDRData related to subscriber "
				+ subId);
		}
		String queueName = null;
		HashMap<String, Long> queue = null;
		// Primary statistics are used when the insert is not into retry.
		QueueStatistics queueStatistics = getDeviceQueueStatistics(cmts_ip, !toAddInretryQueue);
		// Counted before the insert, so a refused insert is still counted as added.
		queueStatistics.totalMessagesAddedInQueue.increaseCount();
		// Only the lookup or creation of the queue map runs under the outer lock; the insert
		// itself runs under the queue's own lock in insertDataToQueue.
		synchronized (toAddInretryQueue ? queueNameToObjectFifo_retry : queueNameToObjectFifo) {
			if (!toAddInretryQueue) {
				queueName = "IpdrQueueForDevice_" + cmts_ip;
				queue = queueNameToObjectFifo.get(queueName);
			} else {
				queueName = "IpdrRetryQueueForDevice_" + cmts_ip;
				queue = queueNameToObjectFifo_retry.get(queueName);
			}
			if (queue == null && !toAddInretryQueue) {
				// we need to create a new device object
				logcat.info("create new queue for subscribers related to device "
						+ cmts_ip);
				queue = new HashMap<String, Long>();
				queueNameToObjectFifo.put(queueName, queue);
			} else if (queue == null && toAddInretryQueue) {
				// we need to create a new device object
				logcat.info("create new retry queue for subscribers related to device "
						+ cmts_ip);
				queue = new HashMap<String, Long>();
				queueNameToObjectFifo_retry.put(queueName, queue);
			}
		}
		// A subscriber id already present is overwritten, so the queue holds one entry per
		// subscriber with the latest time given.
		boolean isAdded = insertDataToQueue(cmts_ip, subId, loginTime, queue);
		if (!isAdded) {
			logcat.error("Error occured while adding login data into " + queueName);
		}
		return isAdded;
	}
	
	/***************************************************************************
	 * 
	 * Add IPDR messages into queue for further processing. The subscriber id is
	 * used as the key in the queue to avoid duplicate messages.
	 * 
	 * 
	 * @param queue
	 *          queue of subscriber id to login time
	 */
	private boolean insertDataToQueue(String giaddr, String subId, Long loginTime,
			HashMap<String, Long> queue) {
		// A null queue is refused and reported as not added.
		if (queue == null) {
			logcat.error("ObjectFIFO is null for giaddr " + giaddr + " and cmMac "
					+ subId);
			return false;
		}
		try {
			synchronized (queue) {
				// The put is accepted while the queue holds at most the limit, so once the size is
				// above it even an update of an id already present is refused.
				if (queue.size() <= IPDR_MESSAGES_QUEUE_SIZE) {
					queue.put(subId, loginTime);
					return true;
				}
			}
			logcat.error("Queue size have been exceeded for the queue.");
		} catch (Exception e) {
			logcat.error("Failed to insert IPDR Message to queue related to giaddr "
					+ giaddr, e);
		}
		return false;
	}
	
	/**
	 * Removes the given cm mac address from the queue
	 * 
	 * @param subId
	 */
	private void removeFromLoginQueue(String subId, String cmtsIp) {

		// Removes a logged-out subscriber from the device's primary queue or, if not there, from
		// its retry queue; it stops at the first queue that holds the id, so an id present in both
		// keeps its retry entry.
		String queueName = null;
		HashMap<String, Long> queue = null;
		queueName = "IpdrQueueForDevice_" + cmtsIp;
		queue = queueNameToObjectFifo.get(queueName);
		// The outer maps are read here without their locks.
		if (queue != null && queue.containsKey(subId)) {
			queue.remove(subId);
			logcat.info("Removed Subscriber :" + subId + " from " + queueName
					+ " queue on receiving logout message");
			return;
		}

		// A device that never had a retry queue gives null, and nothing is removed.
		queueName = "IpdrRetryQueueForDevice_" + cmtsIp;
		queue = queueNameToObjectFifo_retry.get(queueName);
		if (queue != null && queue.containsKey(subId)) {
			queue.remove(subId);
			logcat.info("Removed Subscriber :" + subId + " from " + queueName
					+ " queue on receiving logout message");
			return;
		}
	}

	/**
	 * This method is returning the subscribers having the same attribute name and value
	 * 
	 * @param attName
	 *            - which to be searched
	 * @param attValue
	 *            - which to be searched
	 * @return array of subscriber names which is having the above attribute value
	 */
	private String[] getSubsWithAttribute(String[] attName, String[] attValue) {
		if (logcat.isDebugEnabled()) {
			logcat.debug("Retriving the subs with attName and attValue");
		}
		String[] subName = null;
		try {
			// Asks the SMM for the names of subscribers whose attributes match each name and value
			// pair; both arguments are sent as String arrays.
			subName = (String[]) mbeanServer.invoke(MBeanNames.SMM,
				"getSubcriberNames", new Object[] { attName, attValue },
				new String[] { STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME });
		} catch (Exception except) {
			logcat.error("could not login subscriber", except);
			loginErrorMessages.increaseCount();
		}
		// null on any failure, which is also counted as a login error.
		return subName;
	}

	/**
	 * Logs in a subscriber based on the given subscriber login data
	 * 
	 * @param loginData
	 *            - contains information to be populated in the subscriber to be created
	 * @param subAttrData
	 *            - Attributes information of the subscriber to be created
	 */
	private void login(SubscriberLoginData loginData,
		SubscriberAttributesLoginData subAttrData) {
		if (logcat.isDebugEnabled()) {
			logcat.debug("calling login with:" + loginData);
		}
		try {
			// Three-argument SMM login: login data, attribute data and false.
			mbeanServer.invoke(MBeanNames.SMM, "login", new Object[] {
				loginData, subAttrData, new Boolean(false) },
				new String[] { "com.lorsaza.management.smm.SubscriberLoginData",
					"com.lorsaza.management.smm.SubscriberAttributesLoginData",
					"java.lang.boolean" });
		} catch (Exception except) {
			logcat.error("could not login subscriber", except);
			loginErrorMessages.increaseCount();
		}
	}

	/**
	 * Logs in a subscriber based on the given subscriber login data
	 * 
	 * @param loginData
	 *            - contains information to be populated in the subscriber to be created
	 */
	private void login(SubscriberLoginData loginData) {
		if (logcat.isDebugEnabled()) {
			logcat.debug("calling login with:" + loginData);
		}
		try {
			// Two-argument SMM login: login data and false; a failure only logs and raises
			// loginErrorMessages.
			mbeanServer.invoke(MBeanNames.SMM, "login", new Object[] {
				loginData, new Boolean(false) }, new String[] {
				"com.lorsaza.management.smm.SubscriberLoginData", "java.lang.boolean" });

		} catch (Exception except) {
			logcat.error("could not login subscriber", except);
			loginErrorMessages.increaseCount();
		}
	}
 
	/**
	 * This method is used to get the subscriber object, if this subscriberName is related
	 * to a subscriber which we are trying to create or modify the existing subscriber
	 * attributes
	 * 
	 * @param subscriberName
	 *            - name of the subscriber
	 * @return Subscriber object (null, in case of subscriber does not exists in the system)
	 */
	private Subscriber getSubscriber(String subscriberName) {
		if (logcat.isDebugEnabled()) {
			logcat.debug("calling getSubscriber for :" + subscriberName);
		}
		Subscriber subs = null;
		try {
			// Fetches the stored SMM subscriber by name; any failure gives null, so callers must
			// check for null.
			subs = (Subscriber) mbeanServer.invoke(MBeanNames.SMM, "getSubscriber",
				new Object[] { new SubscriberName(subscriberName) },
				new String[] { "com.lorsaza.management.smm.SubscriberName" });
		} catch (Exception except) {
			// A missing subscriber is logged at info level; every failure is also logged at debug
			// level with its stack trace.
			if (except instanceof SubscriberDoesNotExistException) {
				logcat.info("Could not find up/down vlink id of subscriber: "
					+ subscriberName);
			}
			logcat.debug(
				"Could not find up/down vlinkid for subscriber: " + subscriberName,
				except);
		}
		// Callers use this to read current vlink properties or to update and log in the subscriber
		// again.
		return subs;
	}

	/**
	 * Login operation for vlink subscribers.
	 * 
	 * @param subscriber
	 * @param isMappingAdditive
	 * @param autoLogoutTime
	 */
	private void login(Subscriber subscriber, boolean isMappingAdditive, int autoLogoutTime) {
		logcat.debug("calling login for :" + subscriber);
		try {
			// Logs in an existing Subscriber object in its own domain with the given additive flag
			// and aging timeout. Failures are logged and, unlike the other login methods, do not
			// raise loginErrorMessages.
			mbeanServer.invoke(MBeanNames.SMM, "login", new Object[] {
				subscriber, subscriber.getDomain(), new Boolean(isMappingAdditive),
				new Integer(autoLogoutTime) }, new String[] {
				"com.lorsaza.management.smm.Subscriber", STRING_CLASS_NAME, "boolean",
				"int" });
		} catch (Exception except) {
			if (except instanceof SubscriberDoesNotExistException) {
				logcat.info("Could not login subscriber: "
					+ subscriber);
			}
			logcat.debug("Could not login subscriber: " + subscriber, except);
		}
	}

	/**
	 * This method is used to retrive the subscriber Id from the set of ipdr information
	 * map
	 * 
	 * @param ipdrDataMap
	 *            - information based on which subscriber Id will be extracted
	 * @param subIdFields
	 * @param subIdFieldSeparator
	 * @return subscriber Id constructed based on the given inputs
	 */
	private String retreiveSubId(HashMap ipdrDataMap, IPDRPolicyFields[] subIdFields,
		String subIdFieldSeparator, String ip) {

		// Joins the values of the configured fields in order, with the separator between fields; a
		// missing value adds nothing.
		StringBuilder subIdBuilder = new StringBuilder();
		// Example with fields [CmMacAddr, CpeMacAddr] and separator "_": values "aa" and none give
		// "aa_", while none and "bb" give "bb", because the separator is written only after
		// something is in the builder.
		for (IPDRPolicyFields subIdField : subIdFields) {
			String subId = (String) ipdrDataMap.get(subIdField.key);
			if (subIdBuilder.length() > 0) {
				subIdBuilder.append(subIdFieldSeparator);
			}
			if(subId!=null) {
				subIdBuilder.append(subId);
			}
		}
		String subId = subIdBuilder.toString();
		logcat.debug("Subscriber Id for the current IPDR message is :" + subId);
		return subId;
	}
	
	/**
	 * Retreives statistics related to a queue.
	 * @param deviceIp
	 * @return
	 */
	private QueueStatistics getDeviceQueueStatistics(String deviceIp, boolean isPrimary) {
		// Index 0 holds primary statistics and index 1 retry statistics; getQueueStatistics relies
		// on this order.
		int queueIndex = -1;
		if (isPrimary) {
			queueIndex = 0;
		} else {
			queueIndex = 1;
		}
		// The primary and retry statistics of a device are created together the first time either
		// is asked for.
		if (!queueNameToQueueStats.containsKey(deviceIp)) {
			QueueStatistics[] queueStatistics = new QueueStatistics[2];
			queueStatistics[0] = new QueueStatistics("Primary (" + deviceIp + ") Queue", deviceIp);
			queueStatistics[1] = new QueueStatistics("Retry (" + deviceIp + ") Queue", deviceIp);
			queueNameToQueueStats.put(deviceIp, queueStatistics);
		}
		return queueNameToQueueStats.get(deviceIp)[queueIndex];
	}

	public String getQueueStatistics() {
		// For each device: primary statistics, retry statistics, then the device's SNMP statistics
		// or a note that it has none.
		if (queueNameToQueueStats.size() <= 0) {
			return "\tNo queue is been created.";
		}
		Iterator<String> iter = queueNameToQueueStats.keySet().iterator();
		StringBuilder sb = new StringBuilder();
		SNMPQueryBrowserContainer queryBrowContainer = 
			SNMPQueryBrowserContainer.getInstance();
		SnmpQueryBrowser queryBrowser = null;
		while (iter.hasNext()) {
			QueueStatistics[] queueStatistics = queueNameToQueueStats.get(iter.next());
			sb.append(queueStatistics[0]);
			sb.append("\n");
			sb.append(queueStatistics[1]);
			sb.append("\n");
			// Both array entries carry the same device IP, so either one finds the query browser.
			queryBrowser = queryBrowContainer.getSnmpQueryBrowser(queueStatistics[0].getDeviceIp());
			if (queryBrowser != null) {
				sb.append(queryBrowser.getSnmpStatistics());
				sb.append("\n");
			} else {
				sb.append("\tNo Snmp statistics found.");
				sb.append("\n");
			}
		}
		return sb.toString();
	}
	
	public String getQueueStatistics(String deviceName)
	                          throws DeviceDoesNotExistException {
		// Looks the device up by name and reports the queues kept under its IP; an unknown name
		// throws.
		DeviceContainer deviceContainer = DeviceContainer.getInstance();
		DeviceData device = deviceContainer.getDevice(deviceName);
		if (device == null) {
			throw new DeviceDoesNotExistException("Device " + deviceName 
					+ " does not exists.");  
		}
		// A known device that has never queued anything gives the same message as having no
		// queues.
		if (queueNameToQueueStats.size() <= 0 || !queueNameToQueueStats.containsKey(device.getDeviceIp()) ) {
			return "\tNo queue is been created.";
		}
		StringBuilder sb = new StringBuilder();
		SNMPQueryBrowserContainer queryBrowContainer = 
			SNMPQueryBrowserContainer.getInstance();
		SnmpQueryBrowser queryBrowser = null;
		QueueStatistics[] queueStatistics = queueNameToQueueStats.get(device.getDeviceIp());
		sb.append(queueStatistics[0]);
		sb.append("\n");
		sb.append(queueStatistics[1]);
		sb.append("\n\n");
		// Index 1 here, like index 0 in the method above, gives the same device IP.
		queryBrowser = queryBrowContainer.getSnmpQueryBrowser(queueStatistics[1].getDeviceIp());
		if (queryBrowser != null) {
			sb.append(queryBrowser.getSnmpStatistics());
			sb.append("\n");
		} else {
			sb.append("\tNo Snmp statistics found.");
			sb.append("\n");
		}
		return sb.toString();
	}
	
	public void resetQueueStatistics() {
		// Replacing the map drops every device's counters at once; getDeviceQueueStatistics makes
		// new objects when they are next needed.
		queueNameToQueueStats = new HashMap<String, QueueStatistics[]>();
		SNMPQueryBrowserContainer queryBrowContainer = 
			SNMPQueryBrowserContainer.getInstance();
		// SNMP statistics are reset for every known query browser, not only for devices with
		// queues.
		Map<String, SnmpQueryBrowser> devices = queryBrowContainer.getAllDevices();
		SnmpQueryBrowser queryBrowser = null;
		String key = null;
		Iterator<String> iter = devices.keySet().iterator();
		while (iter.hasNext()) {
			key = iter.next();
			queryBrowser = devices.get(key);
			queryBrowser.resetSnmpStatistics();
		}
	}
	
	public void resetQueueStatistics(String deviceName)
	                                  throws DeviceDoesNotExistException {
		DeviceContainer deviceContainer = DeviceContainer.getInstance();
		DeviceData device = deviceContainer.getDevice(deviceName);
		if (device == null) {
			throw new DeviceDoesNotExistException("Device " + deviceName 
					+ " does not exists.");  
		}
		String deviceIp = device.getDeviceIp();
		
		// Removing the pair restarts this device's counters from zero on next use.
		queueNameToQueueStats.remove(deviceIp);
		SNMPQueryBrowserContainer queryBrowContainer = 
			SNMPQueryBrowserContainer.getInstance();
		SnmpQueryBrowser deviceSnmpQuery = queryBrowContainer.getSnmpQueryBrowser(deviceIp);
		if (deviceSnmpQuery != null) {
			deviceSnmpQuery.resetSnmpStatistics();
		}
	}
 
	
	/**
	 * @return the ip_key
	 */
	public String getIpkey() {
		return ip_key;
	}

	/**
	 * Returns the statistics of the IPDRMessages received by the LEG.
	 * <OL>
	 * <LI>receivedMessages</LI>
	 * <LI>invalidMessages</LI>
	 * <LI>interimMessages</LI>
	 * <LI>loginMessages</LI>
	 * <LI>logoutMessages</LI>
	 * <LI>loginErrorMessages</LI>
	 * <LI>logoutErrorMessages</LI>
	 * <LI>cmStatusLoginMessages</LI>
	 * <LI>cmStatusLogoutMessages</LI>
	 * <LI>cpeLoginMessages</LI>
	 * <LI>cpeLogoutMessages</LI>
	 * <LI>samisLoginMessages</LI>
	 * </OL>
	 */
	public long[] getStatistics() {

		// Index order follows the list in the doc comment and must stay in step with NUM_OF_STATS;
		// noSubIdOptionMessages is reset but not reported.
		long[] stst = new long[NUM_OF_STATS];
		stst[0] = receivedMessages.getCounter();
		stst[1] = invalidMessages.getCounter();
		stst[2] = interimMessages.getCounter();
		stst[3] = loginMessages.getCounter();
		stst[4] = logoutMessages.getCounter();
		stst[5] = loginErrorMessages.getCounter();
		stst[6] = logoutErrorMessages.getCounter();
		stst[7] = cmStatusLoginMessages.getCounter();
		stst[8] = cmStatusLogoutMessages.getCounter();
		stst[9] = cpeLoginMessages.getCounter();
		stst[10] = cpeLogoutMessages.getCounter();
		stst[11] = samisLoginMessages.getCounter();
		return stst;
	}

	/**
	 * Size of the array returned by getStatistics; a new counter there needs this raised.
	 */
	private static final int NUM_OF_STATS = 12;

	/**
	 * Reset the counter value of all the StatsVariables to Zero.
	 */
	public void resetStatistics() {

		// Resets every message counter, including noSubIdOptionMessages; queue statistics are
		// reset separately.
		receivedMessages.reset();
		invalidMessages.reset();
		interimMessages.reset();
		noSubIdOptionMessages.reset();
		loginMessages.reset();
		logoutMessages.reset();
		loginErrorMessages.reset();
		logoutErrorMessages.reset();
		cmStatusLoginMessages.reset();
		cmStatusLogoutMessages.reset();
		cpeLoginMessages.reset();
		cpeLogoutMessages.reset();
		samisLoginMessages.reset();
	}

	/**
	 * The following method will convert the IPDR data received to Subscriber Logout Data
	 * and perform the Logout using the SMM
	 * 
	 * This method will determine the use name based on the IPDR options fields which can
	 * be configured and if a user name cannot be determined it will ignore the IPDR
	 * message
	 * 
	 * @param ipdrDataMap -
	 *            contains all the IPDR fields defined in the TEMPLATE
	 */
	public void handleLogoutData(HashMap ipdrDataMap) {

		// Logout handling: CM registration records in non-CM mode only leave the BG queues. Other
		// records need an address and a subscriber id, then go to an SMM IPv4 logout and, with
		// IPv6 enabled, an IPv6 logout. subData is built only for the debug lines; the SMM calls
		// take the id, address and domain directly.
		boolean isDebugEnabled = logcat.isDebugEnabled();
		String cmts_ip = (String) ipdrDataMap.get(CMTS_IP);

		// A device is skipped only when it is in both ignore sets; being in ignoreIpDevices alone
		// still processes the logout, though without its IPv4 mapping.
		if(ignoreIpDevices.contains(cmts_ip)&& ignoreIpDevices_Logout.contains(cmts_ip)) { 
			logcat.info("Ignore subscriber logout is enable, so logout message is not processed for this device " + cmts_ip);
			return;
		}
		// In non-CM mode a record with CmtsTcsId is a CM registration logout: the CM is taken out
		// of the BG queues and nothing is logged out in the SMM.
		if (!legMBean.cmMode()) {
			// Input is AccessTypeIPDR.
			if (ipdrDataMap.containsKey(UPSTREAM_SERVICE_FLOW_ID)) {
				//DOCSIS 1.1/2.0 CM records
				cmStatusLogoutMessages.increaseCount();
				// The queues are keyed by subscriber id, so removal by CM MAC only matches when
				// the configured subscriber id is the CM MAC.
				removeFromLoginQueue((String) ipdrDataMap.get(CM_MAC_ADDRESS), cmts_ip);
				return;
			}
			// CPE records
			cpeLogoutMessages.increaseCount();
		} else {
			// In CM mode the CM leaves the BG queues and is then logged out.
			cmStatusLogoutMessages.increaseCount();
			removeFromLoginQueue((String) ipdrDataMap.get(CM_MAC_ADDRESS), cmts_ip);
		}

		// Domain and IP key are resolved per CMTS the same way as on login, so the logout targets
		// the same mapping.
		String domain = (String) legMBean.sceList.get(cmts_ip);
		String ipKey = ip_key;
		if (legMBean.subIp_CMTS.containsKey(cmts_ip)) {
			ipKey = (String) legMBean.subIp_CMTS.get(cmts_ip);
		}
		String ip = (String) ipdrDataMap.get(ipKey);
		String ipv6 = (String) ipdrDataMap.get(ipv6_key);
		// A logout needs at least one non-blank address; otherwise it is counted invalid.
		if ((ip == null || ip.trim().length() == 0) && (ipv6 == null || ipv6.trim().length() ==0)) {
			invalidMessages.increaseCount();
			if (isDebugEnabled) {
				logcat
					.debug("Mapping not found for the received IPDR Logout message, ignorning message");
			}
			return;
		}		
		IPDRPolicyFields[] subIdFields = legMBean.getSubIdOption();
		// Built from the same configured fields as on login, so login and logout give the same
		// subscriber name.
		String subId = retreiveSubId(ipdrDataMap, subIdFields, legMBean
			.getSubIDFieldSeparator(), ip);
		if (subId == null || subId.trim().length() == 0) {
			// if no userId fields was defined or if the value for the field
			// could not be determined
			if (isDebugEnabled)
				logcat
					.debug("could not determine subscriber Id - ignoring Received packet");
			invalidMessages.increaseCount();
			return;
		}
		if (isDebugEnabled)
			logcat.debug("Sub-Id = " + subId);

		// This login data is assembled for debug logging; it is not sent to the SMM.
		SubscriberLoginData subData = new SubscriberLoginData();
		subData.isMappingAdditive = true;
		subData.domain = domain;
		if (ip != null && !ignoreIpDevices.contains(cmts_ip)) {
			subData.mappings = new String[] { ip };
			subData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;
		} else {
			subData.mappings = null;
			subData.mappingTypes = null;
		}
		subData.subscriberName = subId;

		if (isDebugEnabled)
			logcat.debug("perfroming logout - subscriber logout data:"
				+ subData.toString());

		// The IPv4 logout is sent even when the record carries only IPv6, in which case the array
		// holds a null address.
		logout(subId, new String[] { ip }, domain);
		
		// Same "address/prefix" form as loginIpv6, so the text matches the mapping that was logged
		// in.
		if (ipv6 != null && !ignoreIpDevices.contains(cmts_ip)) {
			subData.mappings = new String[] { (new StringBuilder(ipv6).append(IPV6_PREFIX_SEPARATOR).append(ipv6Prefixes.get(cmts_ip))).toString() };
			subData.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;
		} else {
			subData.mappings = null;
			subData.mappingTypes = null;
		}

		if (isDebugEnabled)
			logcat.debug("perfroming logout(ipv6) - subscriber logout data:"
				+ subData.toString());		
		// The IPv6 logout depends only on the IPv6 switch and a present address; the ignore checks
		// above affect only the debug text.
		if(isEnable_ipv6() && ipv6 != null){
			logoutIPv6(subId,(new StringBuilder(ipv6).append(IPV6_PREFIX_SEPARATOR).append(ipv6Prefixes.get(cmts_ip))).toString(), domain);	
		}

	}

	/**
	 * Loggout a specified subscriber for the given IP address
	 * 
	 * @param subId -
	 *            subscriber Id
	 * @param ips -
	 *            the IPs to be loggedout
	 */
	private void logout(String subId, String[] ips, String domain) {
		if (logcat.isDebugEnabled())
			logcat.debug("calling logout for subscriber with subId :" + subId
				+ ", For IP : " + Arrays.toString(ips));
		try {
			// The SMM logout takes the subscriber id, the addresses, null and the domain; failures
			// raise logoutErrorMessages.
			mbeanServer.invoke(MBeanNames.SMM, "logout", new Object[] { subId, ips,
				null, domain }, SIMPLE_TYPE_LOGOUT_SIGNATURE);
		} catch (Exception except) {
			logcat.error("could not logout subscriber " + subId, except);
			logoutErrorMessages.increaseCount();
		}
	}

	/**
	 * Loggout a specified subscriber for the given IPv6 address
	 * 
	 * @param subId -
	 *            subscriber Id
	 * @param ips -
	 *            the IPv6 mapping to be loggedout
	 */
	private void logoutIPv6(String subId, String ips, String domain) {
		if (logcat.isDebugEnabled())
			logcat.debug("calling logout for subscriber with subId :" + subId
				+ ", For IP : " + ips);
		try {
			// IPv6 logout sends the single "address/prefix" string where the IPv4 logout sends an
			// array.
			mbeanServer.invoke(MBeanNames.SMM, "logoutIPV6", new Object[] { subId, ips,
				null, domain }, new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME,
				STRING_ARRAY_CLASS_NAME, STRING_CLASS_NAME });
		} catch (Exception except) {
			logcat.error("could not logout subscriber " + subId, except);
			logoutErrorMessages.increaseCount();
		}
	}

	/**
	 * Mbean parameter constants per the JMX specification: arguments are typed using
	 * strings for the classnames of objects/primitive types that are needed when
	 * invoking/getting the attribute/operation on the MBean.
	 */
	public static final String STRING_CLASS_NAME = String.class.getName(); // String class name

	/**
	 * Class name of String[] as JMX expects in an invoke signature, "[Ljava.lang.String;".
	 */
	public static final String STRING_ARRAY_CLASS_NAME = (new String[] {})
		.getClass().getName(); // string array class type

	/**
	 * Signature for the SMM logout: id, address array, a second array sent as null, domain.
	 */
	private static String[] SIMPLE_TYPE_LOGOUT_SIGNATURE = { STRING_CLASS_NAME,
		STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME, STRING_CLASS_NAME };

	private static final String[] LOGIN_SIGNATURE = {
		"com.lorsaza.management.smm.Subscriber", STRING_CLASS_NAME, "java.lang.boolean",
		"java.lang.int" };

	// Removes the given giaddr values from the known giaddr set
	public void clearGiaddrList(String[] giaddr) {
		// Removing a giaddr means the next login record from that CMTS counts as a first sighting
		// and triggers setMappingsForIPDRIp again.
		boolean isLogCatEnable = logcat.isDebugEnabled();
		synchronized (knownGiaddr) {
			for (int i = 0; i < giaddr.length; i++) {
				if (isLogCatEnable)
					logcat.debug("clearGiaddrList Remove ip " + giaddr[i]);
				// Each removal runs under the knownGiaddr lock, like the add in handleLoginData.
				knownGiaddr.remove(giaddr[i]);
			}
		}
	}

	// The following method clears the giaddr list
	public void clearKnownGiaddrValues() {
		if (logcat.isDebugEnabled())
			logcat.debug("In clearKnownGiaddrValues");
		synchronized (knownGiaddr) {
			knownGiaddr.clear();
		}
	}

	/**
	 * Same as clearGiaddrList but takes addresses as longs.
	 */
	public void updateRemoveGiaddr(Long[] giaddList) {
		boolean isLogcatEnable = logcat.isDebugEnabled();
		synchronized (knownGiaddr) {
			for (int i = 0; i < giaddList.length; i++) {
				if (isLogcatEnable)
					logcat.debug("updateRemoveGiaddr " + giaddList[i]);
				// Converted to dotted form because knownGiaddr holds the CMTS address strings read
				// from records.
				knownGiaddr.remove(IPUtilities.ipLongToString(giaddList[i]));
			}
		}
	}

	/**
	 * Called when the sync of a device is done; removes the pending giaddr information
	 * kept for the device.
	 * 
	 * @param currentDeviceGiaddInfo -
	 *            giaddr information of the synced device.
	 * @param isSyncAll
	 * @param isOperationCompleted
	 */

	public void deviceSyncIsDone(DeviceGiaddInfo currentDeviceGiaddInfo,
		boolean isSyncAll, boolean isOperationCompleted) {

		// Removes the pending giaddr entry kept for the synced device, if any; isSyncAll is not
		// read and isOperationCompleted only changes what is logged.
		boolean isDebugEnabled = logcat.isDebugEnabled();

		// A sync that did not complete is logged but still goes on to remove the pending entry.
		if (!isOperationCompleted) {
			logcat.info("isOperationCompleted = false, Abort deviceSyncIsDone sync for"
				+ " device" + currentDeviceGiaddInfo.getDeviceName());
		} else {
			if (isDebugEnabled) {
				logcat.debug("deviceSyncIsDone for DeviceGiaddInfo "
					+ currentDeviceGiaddInfo);
			}
		}

		String deviceName = currentDeviceGiaddInfo.getDeviceName();
		DeviceGiaddInfo startDeviceInfo = null;

		// The lookup runs under the giaddToObjectFifo lock, the same lock IPDRHandleMsg.run takes.
		synchronized (giaddToObjectFifo) {
			startDeviceInfo = (DeviceGiaddInfo) deviceToGiaddrInfo.get(deviceName);
			if (startDeviceInfo == null) {
				if (isDebugEnabled)
					logcat.debug("There are no waiting RDRs for device " + deviceName);
				return;
			}
			logcat
				.info("There are IPDR Messages waiting to be processed which are related to device "
					+ deviceName);
		}

		// The entry is removed after the lock is released.
		deviceToGiaddrInfo.remove(deviceName);
	}

	/**
	 * giaddr to the ObjectFIFO of IPDR messages held for that giaddr.
	 */
	private HashMap giaddToObjectFifo = null;
	
	/**
	 * Queue name IpdrQueueForDevice_<ip> to a map of subscriber id to queued time, filled on login
	 * and emptied by each primary drain.
	 */
	private HashMap<String, HashMap<String, Long>> queueNameToObjectFifo = null;
	
	/**
	 * Queue name IpdrRetryQueueForDevice_<ip> to subscriber id and time; entries leave only once
	 * their retry wait has passed, or when the device query is not ready.
	 */
	private HashMap<String, HashMap<String, Long>> queueNameToObjectFifo_retry = null;
	
	/**
	 * Device IP to its [primary, retry] statistics pair.
	 */
	private HashMap<String, QueueStatistics[]> queueNameToQueueStats = null;

	/**
	 * Device IP to the single running delayed-login handler for that device; read and written
	 * without a lock.
	 */
	private HashMap<String, IPDRDelayedLoginHandler> delayedLoginHandlersThreadPool = 
					new HashMap<String, IPDRDelayedLoginHandler>();
	/**
	 * Device name to pending DeviceGiaddInfo.
	 */
	private HashMap deviceToGiaddrInfo = null;
	
	/**
	 * This will contain known giaddr information. 
	 */
	private HashSet knownGiaddr = new HashSet();

	/**
	 * Internal handler that packages the IPDRData map as a SubscriberLoginData 
	 * and invokes the login operation of the subscriber management module
	 * 
	 * @param IPDRDataMap - map of key-value pairs that contain the IPDR data
	 */
	protected void internalHandle(HashMap ipdrDataMap, boolean stopProcessingMessages) {
		
		// The caller's thread waits here while handling is paused, then handles the record itself;
		// the stop flag is not passed on.
		checkIfLegIsBlocked();
		// Record type decides between login, interim and logout handling.
		handleIPDRMessages(ipdrDataMap, false);
	}

	protected void internalHandle(HashMap ipdrDataMap, boolean stopProcessingMessages, boolean samisFiltering) {
		
		// Same wait, but the record is only put on objectFIFO and handled later by the FIFO
		// thread; an interrupt while adding drops the record with an error log.
		checkIfLegIsBlocked();
	    try {
	      objectFIFO.add(ipdrDataMap);
	    }
	    catch (InterruptedException ex) {
	      logcat.error("Unable to add Map to ObjectFIFO - " + ex);
	    }
	}
	
	/**
	 * Handle IPDR messages.
	 */
	private void handleIPDRMessages(HashMap ipdrDataMap, boolean stopProcessingMessages) {
		// Sorts a record by whether its RecType is in the configured login, interim or logout type
		// strings, in that order; a type in none of them is counted invalid.
		boolean isDebugEnabled = logcat.isDebugEnabled();
		receivedMessages.increaseCount();
		String recType = (String) ipdrDataMap.get(REC_TYPE);
		if (IPDRLegMBean.isLogSubsDetails) {
			logcat.info("Received IPDR data is :" + ipdrDataMap.toString());
		}
		// A type string is used only when it is not empty.
		if (IPDRLegMBean.loginRecType.length() > 0
				&& IPDRLegMBean.loginRecType.contains(recType)) {
			loginMessages.increaseCount();
			handleLoginData(ipdrDataMap, stopProcessingMessages);
		} else if (IPDRLegMBean.interimRecType.length() > 0
				&& IPDRLegMBean.interimRecType.contains(recType)) {
			interimMessages.increaseCount();
			handleLoginData(ipdrDataMap, stopProcessingMessages);
		} else if (IPDRLegMBean.logoutRecType.length() > 0
				&& IPDRLegMBean.logoutRecType.contains(recType)) {
			logoutMessages.increaseCount();
			if(isDebugEnabled){
				logcat.debug("Received Logoutmap is :" + ipdrDataMap);
			}
			// Logout records carrying ServiceFlowChSet (SAMIS) are counted but not logged out.
			if (!ipdrDataMap.containsKey(IPDRDataEngine.SERVICE_FLOW_SET)){
				handleLogoutData(ipdrDataMap);
			}
		} else {
			// Unlike handleMessage, this path does not check recType for null first.
			invalidMessages.increaseCount();
			if (isDebugEnabled) {
				logcat.debug("unsupported ipdr record type " + recType
					+ " - ignoring IPDR Message");
			}
		}
	}
	
	/**
	 * Blocks the calling collector thread while IPDR message handling is suspended.
	 */
	private void checkIfLegIsBlocked(){
		// Keeps the caller's thread waiting while handleIPDRMessages is false, and logs once when
		// blocking begins and once when it ends.
		boolean isFirst = true;
		boolean wasBlock = false;
		int lclSleepTime = 250;
		boolean isDebugEnabled = logcat.isDebugEnabled();
		// The flag is volatile, so a change made by sleepIPDRCollector or processIpdrMessages on
		// another thread is seen here.
		while (!handleIPDRMessages) {
			if (isFirst) {
				logcat.info("Blocking Collector Thread "
						+ Thread.currentThread().getName());
				wasBlock = true;
				isFirst = false;
			}
			try {
				if (isDebugEnabled) {
					logcat.debug(Thread.currentThread().getName()
							+ " is going to sleep.");
				}
				// Checks every 250 ms; an interrupt is swallowed and the wait goes on until the
				// flag is true again.
				Thread.sleep(lclSleepTime);
			} catch (InterruptedException ex) {
			}
		}
		if (wasBlock) {
			logcat.info("Releasing Collector Thread "
					+ Thread.currentThread().getName());
		}
	}

	/**
	 * Returns RecType as an int, or -1 when the record has none; a non-numeric value makes
	 * parseInt throw.
	 */
	private int getRecType(HashMap ipdrDataMap) {
		int recType = -1;
		String type = (String) ipdrDataMap.get(REC_TYPE);
		if (type != null) {
			recType = Integer.parseInt(type);
		}
		return recType;
	}

	/**
	 * @return whether received IPDR messages are handled
	 */
	public final boolean isreceiveIpdrMessages() {
		// true while records are being handled; false while collector threads are held in
		// checkIfLegIsBlocked.
		return handleIPDRMessages;
	}

	/**
	 * Resumes processing of received IPDR messages.
	 */
	public void processIpdrMessages() {
		// Threads in checkIfLegIsBlocked go on within one 250 ms sleep.
		this.handleIPDRMessages = true;
	}

	/**
	 * Suspends processing of received IPDR messages; collector threads are blocked.
	 */
	public void sleepIPDRCollector() {
		// Collector threads block on their next record; records already past the check are still
		// handled.
		this.handleIPDRMessages = false;
	}
	
	
	/**
	 * @param isRequired
	 */
	protected final void setVlinkAssociationRequired(boolean isRequired) {
		isVlinkAssociationRequired = isRequired;
	}

	/**
	 * @param isEnabled
	 */
	protected final void setDynamicDeviceCreationEnabled(boolean isEnabled) {
		isDynamicDeviceCreationEnabled = isEnabled;
	}

	/**
	 * @param _isBlockGiaddrFeatureEnable
	 */
	protected final void setIsBlockGiaddrFeatureEnable(boolean _isBlockGiaddrFeatureEnable) {
		this.isBlockGiaddrFeatureEnable = _isBlockGiaddrFeatureEnable;
	}

	/**
	 * This method takes a <code>ProxyHandler</code> representing a subscriber
	 * management application session that has a user logged'in, and uses the given session
	 * to initialize an SmmApi instance for the SMM in the given application.
	 */
	public void setConnectionObject(ProxyHandler ph) {
		// A previous session is closed first, which also clears smmApi.
		if (so != null) {
			this.logout();
		}

		// The new handler is kept even if creating the SmmApi fails below; only then is it set
		// back to null.
		so = ph;
		try {
			// On failure so is cleared and smmApi stays as it was.
			smmApi = SmmApiFactory.createSmmApi(so);
		} catch (Exception e) {
			logcat.error("Error occured in the class : " + CLASS_NAME
				+ "with the exception : " + e);
			so = null;
		}
	}

	/**
	 * This method attempts to log out from the SMM and related applications using the
	 * given ProxyHandler interface.
	 * 
	 * @return always true
	 */
	public boolean logout() {
		// Only a SessionObject session is logged out; any other handler is simply dropped. Returns
		// true in every case.
		if (so instanceof SessionObject)
			((SessionObject) so).logout();
		so = null;
		smmApi = null;

		return true;
	}

	/**
	 * Current SMM session handler, replaced by setConnectionObject and cleared by logout.
	 */
	ProxyHandler so = null;

	protected static final String CLASS_NAME = "IPDRLEGMBean";

	/**
	 * SMM API built from the session in setConnectionObject; null after logout or when no session
	 * was set.
	 */
	protected SmmApi smmApi = null;
	
	/**
	 * Processes IPDR messages held in queues: either the messages held per giaddr for a
	 * device, or (no-arg constructor) the messages of the engine's ObjectFIFO on a
	 * separate thread.
	 */
	class IPDRHandleMsg implements Runnable {

		@Override
		public String toString() {
			return "IPDRHandleMsg for device " + deviceName;
		}

		/**
		 * CMTS addresses whose held messages this handler processes, taken from the start and end
		 * giaddr information of the device.
		 */
		HashSet giaddrValues = null;

		String deviceName = null;

		/**
		 * Counts written back by processLoginOnMessagesInQueue and reported at the end of run when
		 * logAll is set.
		 */
		int numOfProcessedHoldMessages = 0;

		int numOfFailedHoldMessages = 0;

		/**
		 * FIFO objects already drained, used in run to remove other giaddr keys that point to the
		 * same FIFO.
		 */
		private HashSet processedQueue = new HashSet();

		/**
		 * Takes the start information's giaddr set and adds the end set's addresses to it;
		 * information for a different device is only logged as an error and still used.
		 */
		public IPDRHandleMsg(String _deviceName, DeviceGiaddInfo startGiaddrInfo,
				DeviceGiaddInfo endGiaddrInfo) {
			logcat
					.info("Called to IPDRHandleMsg for device "
							+ _deviceName);
			// giaddrValues is the set returned by startGiaddrInfo, so addAll below adds into that
			// set.
			giaddrValues = startGiaddrInfo.getGiaddrSet();
			giaddrValues.addAll(endGiaddrInfo.getGiaddrSet());
			// A device mismatch is logged but does not stop the constructor.
			if (!(startGiaddrInfo.getDeviceName()).equals(endGiaddrInfo
					.getDeviceName())) {
				logcat
						.error("IPDRHandleMsg, getting DeviceGiaddInfo related to different device: "
								+ startGiaddrInfo.getDeviceName()
								+ " and "
								+ endGiaddrInfo.getDeviceName());
			}

			deviceName = _deviceName;
		}
		
		/**
		 * This form is only a launcher: it starts a thread that loops forever taking records from
		 * objectFIFO, and the object itself is never run.
		 */
		public IPDRHandleMsg() {
			// The anonymous thread never returns; each loop takes one record and handles it.
			new Thread() {
				public void run() {
					while (true) {
						processMessage();
					}
				}
			}.start();
		}

		/**
		 * Drains the held FIFOs of this device's giaddrs, then under the giaddToObjectFifo lock
		 * removes those giaddr keys and any other key that maps to a FIFO already drained, then
		 * runs the drain step once more.
		 */
		public void run() {

			logcat
					.info("Starting to perform login operations for device "
							+ deviceName);

			// Held records are re-sent through internalHandle, so they reach objectFIFO and are
			// handled by the FIFO thread, not here.
			processLoginOnMessagesInQueue();

			HashMap lclGiaddToObjectFifo = giaddToObjectFifo;

			// The lock keeps deviceSyncIsDone and other users of giaddToObjectFifo from reading
			// the map while keys are removed.
			synchronized (giaddToObjectFifo) {
				Iterator giaddrIter = giaddrValues.iterator();
				ObjectFIFO removeObject = null;
				String giaddrValue = null;

				// A giaddr with no FIFO is only warned about.
				while (giaddrIter.hasNext()) {
					giaddrValue = (String) giaddrIter.next();
					removeObject = (ObjectFIFO) lclGiaddToObjectFifo
							.remove(giaddrValue);
					if (removeObject == null) {
						logcat
								.warn("Failed to find ObjectFIFO for giaddr "
										+ giaddrValue);
					}
				}

				// Several giaddr keys can share one FIFO; keys whose FIFO was drained above are
				// collected and removed after the loop so the iterator is not changed mid-walk.
				giaddrIter = lclGiaddToObjectFifo.keySet().iterator();

				// remove the remaining giaddr entries whose queue was already processed
				ArrayList toRemove = new ArrayList();
				String giaddrKey = null;
				while (giaddrIter.hasNext()) {
					giaddrKey = (String) giaddrIter.next();
					// processedQueue holds FIFO objects, so this finds every key that maps to a
					// drained FIFO.
					if (processedQueue.contains(lclGiaddToObjectFifo
							.get(giaddrKey))) {
						toRemove.add(giaddrKey);
					}
				}

				for (int i = 0, toRemoveSize = toRemove.size(); i < toRemoveSize; i++) {
					lclGiaddToObjectFifo.remove(toRemove.get(i));
				}
			}

			processLoginOnMessagesInQueue();

			if (legMBean.isLogAll()) {
				StringBuffer strBuf = new StringBuffer();
				strBuf.append("End to perform login operations for device ");
				strBuf.append(deviceName);
				strBuf.append(", login count=");
				strBuf.append(numOfProcessedHoldMessages);
				strBuf.append(", Failed login count=");
				strBuf.append(numOfFailedHoldMessages);
				logcat.info(strBuf.toString());
			}

		}

		/**
		 * Empties the FIFO of each giaddr in giaddrValues, passing every record to the
		 * three-argument internalHandle; a failure counts the record as failed and goes on.
		 */
		private void processLoginOnMessagesInQueue() {

			if (logcat.isDebugEnabled()) {
				logcat.debug("In processLoginOnMessagesInQueue");
			}

			HashMap ipdrData = null;
			Iterator iter = giaddrValues.iterator();
			ObjectFIFO tmpQueue = null;
			HashMap tmpGiaddToObjectFifo = giaddToObjectFifo;
			HashSet tmpProcessedQueue = processedQueue;
			// Counts are kept in locals during the drain and written back to the fields at the
			// end.
			int lclNumOfProcessedHoldMessages = numOfProcessedHoldMessages;
			int lclNumOfFailedHoldMessages = numOfFailedHoldMessages;

			while (iter.hasNext()) {
				tmpQueue = (ObjectFIFO) tmpGiaddToObjectFifo
						.get(iter.next());
				if (tmpQueue == null) {
					continue;
				}
				// Marks the FIFO as drained for the cleanup in run.
				tmpProcessedQueue.add(tmpQueue);
				while (!tmpQueue.isEmpty()) {
					try {
						ipdrData = (HashMap) tmpQueue.remove();
						// Passing the record on may block while handling is paused, and puts it on
						// objectFIFO.
						internalHandle(ipdrData, false, false);
						lclNumOfProcessedHoldMessages++;
					} catch (Exception e) {
						lclNumOfFailedHoldMessages++;
					}
				}
			}

			// Running totals: the counts go on from their earlier values, so the second drain in
			// run adds to the first.
			numOfProcessedHoldMessages = lclNumOfProcessedHoldMessages;
			numOfFailedHoldMessages = lclNumOfFailedHoldMessages;
		}	

		/**
		 * This method is used to de-queue the ObjectFIFO and perform the logic to process
		 * the IPDR message
		 */
		private void processMessage(){
			
			// Takes one record from objectFIFO and handles it on this thread; an interrupt is
			// logged and the loop in the launcher thread calls again.
			HashMap ipdrData = null;
			if (logcat.isDebugEnabled()) {
				logcat.debug("In processMessage");
			}
			try {
				// A null taken from the FIFO is skipped.
				ipdrData = (HashMap) objectFIFO.remove();
				if(ipdrData != null){
					handleMessage(ipdrData,false);
				}
			} catch (InterruptedException e) {
				logcat.error(e.getMessage());
			}
		}
		
		/**
		 * Same sorting as handleIPDRMessages, with a null RecType checked first so a record
		 * without one is counted invalid.
		 */
		private void handleMessage(HashMap ipdrDataMap, boolean stopProcessingMessages) {
			boolean isDebugEnabled = logcat.isDebugEnabled();
			receivedMessages.increaseCount();
			String recType = (String) ipdrDataMap.get(REC_TYPE);
			if (IPDRLegMBean.isLogSubsDetails) {
				logcat.info("Received IPDR data is :" + ipdrDataMap.toString());
			}
			// Login and interim records both go to handleLoginData; each raises its own counter.
			if (IPDRLegMBean.loginRecType.length() > 0
					&& recType != null && IPDRLegMBean.loginRecType.contains(recType)) {
				loginMessages.increaseCount();
				handleLoginData(ipdrDataMap, stopProcessingMessages);
			} else if (IPDRLegMBean.interimRecType.length() > 0
					&& recType != null && IPDRLegMBean.interimRecType.contains(recType)) {
				interimMessages.increaseCount();
				handleLoginData(ipdrDataMap, stopProcessingMessages);
			} else if (IPDRLegMBean.logoutRecType.length() > 0
					&& recType != null && IPDRLegMBean.logoutRecType.contains(recType)) {
				logoutMessages.increaseCount();
				if(isDebugEnabled){
					logcat.debug("Received Logoutmap is :" + ipdrDataMap);
				}
				// SAMIS logout records are counted but not processed, as in handleIPDRMessages.
				if (!ipdrDataMap
						.containsKey(IPDRDataEngine.SERVICE_FLOW_SET))
					handleLogoutData(ipdrDataMap);
			} else {
				invalidMessages.increaseCount();
				if (isDebugEnabled) {
					logcat.debug("unsupported ipdr record type " + recType
							+ " - ignoring IPDR Message");
				}
			}
		}
	}
	/**
	 * Stops threads that are processing delayed login messages.
	 */
	public void stopDelayedLoginHandlers() {
		// Takes each handler out of the pool and stops it; a later getDelayedLoginThread for that
		// device starts a new thread.
		Iterator<String> iter = delayedLoginHandlersThreadPool.keySet().iterator();
		String device = null;
		while (iter.hasNext()) {
			device = iter.next();
			IPDRDelayedLoginHandler delayedLoginHandler = 
							delayedLoginHandlersThreadPool.get(device);
			// Removing through the iterator avoids a ConcurrentModificationException while walking
			// the pool.
			iter.remove();
			if (delayedLoginHandler != null) {
				logcat.debug("Stopping delayed login thread for device : " + device);
				// stopRunning is called after removal, so the handler is no longer found in the
				// pool while it stops.
				delayedLoginHandler.stopRunning();
			}
		}
	}
	
	/**
	 * @return the snmp_timeout
	 */
	public long getSnmp_timeout() {
		return snmp_timeout;
	}

	/**
	 * @param snmp_timeout
	 *          the snmp_timeout to set
	 */
	public void setSnmp_timeout(long snmp_timeout) {
		this.snmp_timeout = snmp_timeout;
	}

	/**
	 * @return the snmp_for_BG
	 */
	public boolean isSnmp_for_BG() {
		return snmp_for_BG;
	}

	/**
	 * @param snmp_for_BG
	 *          the snmp_for_BG to set
	 */
	public void setSnmp_for_BG(boolean snmp_for_BG) {
		// Writes the static field, so the setting applies to every engine in the JVM.
		IPDRDataEngine.snmp_for_BG = snmp_for_BG;
	}

	/**
	 * @return the isSNMPTrapEnabled
	 */
	public boolean isSNMPTrapEnabled() {
		return isSNMPTrapEnabled;
	}

	/**
	 * @param isSNMPTrapEnabled
	 *          the isSNMPTrapEnabled to set
	 */
	public void setSNMPTrapEnabled(boolean isSNMPTrapEnabled) {
		// Static as well; handleLoginData reads it to pick the retry queue and to start the BG
		// test in any collector mode.
		IPDRDataEngine.isSNMPTrapEnabled = isSNMPTrapEnabled;
	}

	/**
	 * @return the enable_bulk_query
	 */
	public boolean isEnable_bulk_query() {
		return enable_bulk_query;
	}

	/**
	 * @param enable_bulk_query
	 *          the enable_bulk_query to set
	 */
	public void setEnable_bulk_query(boolean enable_bulk_query) {
		this.enable_bulk_query = enable_bulk_query;
	}

	/**
	 * @return the bulkquerysize
	 */
	public int getBulkquerysize() {
		return bulk_query_size;
	}

	/**
	 * @param bulk_query_size
	 */
	public void setBulkQuerySize(int bulk_query_size) {
		// Stores the new size and passes it to each handler thread running now.
		this.bulk_query_size = bulk_query_size;
		// Handlers created later by getDelayedLoginThread are not passed the size here.
		updateBulkQuerySize(bulk_query_size);
	}

	/**
	 * 
	 * @return the bulkQueryTimeInterval
	 */
	public long getBulkQueryTimeInterval() {
		return bulk_query_time_interval;
	}

	/**
	 * @param bulk_query_time_interval
	 */
	public void setBulkQueryTimeInterval(long bulk_query_time_interval) {
		this.bulk_query_time_interval = bulk_query_time_interval;
	}
	/**
	 * @param time_interval_to_query_partial_vlink_subs time interval
	 */
	public void setTimeIntervalToQueryPartialVlinkSubs(int time_interval_to_query_partial_vlink_subs) {
		this.time_interval_to_query_partial_vlink_subs = time_interval_to_query_partial_vlink_subs;
	}
	/**
	 * @return time interval
	 */
	public int getTimeIntervalToQueryPartialVlinkSubs() {
		return time_interval_to_query_partial_vlink_subs;
	}
	
	public long getRetryQueryDataWaitTime() {
		return this.retry_query_data_wait_time;
	}
	
	public void setRetryQueryDataWaitTime(long retryQueryDataWaitTime) {
		this.retry_query_data_wait_time = retryQueryDataWaitTime;
	}

	/**
	 * Sends the size to each handler in the pool; the pool is read without a lock.
	 */
	private void updateBulkQuerySize(int querySize) {
		Iterator<IPDRDelayedLoginHandler> iterator = delayedLoginHandlersThreadPool
				.values().iterator();
		while (iterator.hasNext()) {
			iterator.next().setQuerySize(querySize);

		}
	}
	
	/**
	 * @return the enable_bg_query_on_cpe
	 */
	public boolean isCPEBGQueryEnabled() {
		return enable_bg_query_on_cpe;
	}

	/**
	 * @param enable_bg_query_on_cpe
	 */
	public void setCPEBGQueryEnabled(boolean enable_bg_query_on_cpe) {
		// Static; when true, every CPE login with cmMacAddrFlag queues the subscriber for a BG
		// query.
		IPDRDataEngine.enable_bg_query_on_cpe = enable_bg_query_on_cpe;
	}
	
	/**
	 * @return the ignoreIpDevices
	 */
	public Set<String> getIgnoreIpDevices() {
		return ignoreIpDevices;
	}

	/**
	 * @param ignoreIpDevices
	 *          the ignoreIpDevices to set
	 */
	public void setIgnoreIpDevices(Set<String> ignoreIpDevices) {
		// The given set is stored as is, so later changes the caller makes to it are seen here.
		this.ignoreIpDevices = ignoreIpDevices;
	}
	
	/**
	 * @return the ipv6Prefixes
	 */
	public Map<String, String> getIpv6Prefixes() {
		return ipv6Prefixes;
	}

	/**
	 * @param ipv6Prefixes
	 *          the ipv6Prefixes to set
	 */
	public void setIpv6Prefixes(Map<String, String> ipv6Prefixes) {
		// Stored as is; a device missing from the map gets "null" as its prefix in IPv6 mappings.
		this.ipv6Prefixes = ipv6Prefixes;
	}	

	/**
	 * @return the enable_ipv6
	 */
	public boolean isEnable_ipv6() {
		return enable_ipv6;
	}

	/**
	 * @param enable_ipv6
	 *          the enable_ipv6 to set
	 */
	public void setEnable_ipv6(boolean enable_ipv6) {
		this.enable_ipv6 = enable_ipv6;
	}
	
	/**
	 * @return the ignoreIpDevices_Logout (for logout flow)
	 */
	public Set<String> getIgnoreIpDevices_Logout() {
		return ignoreIpDevices_Logout;
	}

	/**
	 * @param ignoreIpDevices_Logout
	 *          (for logout flow)
	 */
	public void setIgnoreIpDevices_Logout(Set<String> ignoreIpDevices_Logout) {
		this.ignoreIpDevices_Logout = ignoreIpDevices_Logout;
	}

	/**
	 * @return the IPv4 addresses ignored on login
	 */
	public ArrayList<String> getIgnoreSubscribeIPv4List() {
		return ignoreSubscribeIPv4List;
	}

	/**
	 * @param ignoreSubscribeIPList
	 */
	public void setIgnoreSubscribeIPv4List(ArrayList<String> ignoreSubscribeIPList) {
		// Stored as is; a null list is read as empty by the IPv4 ignore check.
		this.ignoreSubscribeIPv4List = ignoreSubscribeIPList;
	}
	
	/**
	 * @return the IPv6 addresses ignored on login
	 */
	public ArrayList<String> getIgnoreSubscribeIPv6List() {
		return ignoreSubscribeIPv6List;
	}
	
	/**
	 * @param ignoreSubscribeIPv6List
	 */
	public void setIgnoreSubscribeIPv6List(ArrayList<String> ignoreSubscribeIPv6List) {
		this.ignoreSubscribeIPv6List = ignoreSubscribeIPv6List;
	}
}
