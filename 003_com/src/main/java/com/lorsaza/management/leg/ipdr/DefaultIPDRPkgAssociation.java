package com.lorsaza.management.leg.ipdr;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.regexputils.RegExpRules;
import com.lorsaza.management.common.regexputils.RegExpUtility;
import com.lorsaza.management.framework.snmp.cable.SNMPQueryBrowserContainer;
import com.lorsaza.management.framework.snmp.cable.SnmpQueryBrowser;
import com.lorsaza.management.leg.DHCPData;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberManagementInterface;
import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceQueryMngr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Policy Association Module for IPDRDataEngine
 */
public class DefaultIPDRPkgAssociation implements SubscriberLogonCustomizer {

	/**
	 * Platform line separator used by PolicyInfo.toString to lay out its multi-line report.
	 */
	public static final String LINE_SEPARATOR =
			System.getProperty("line.separator");

	/**
	 * Default package association configuration file 
	 */
	public static final String DEFAULT_FILE_NAME = "ipdr.cfg";

	/**
	 * Default package property name
	 */
	public static final String DEFAULT_PKG_PROPERTY_NAME = "packageId";

	/**
	 * Default value of 'default_policy' and mapping table values if they are
	 * not configured in the file
	 */
	public static final int DEFAULT_PKG_PROPERTY_VALUE = 0;

	/**
	 * Default value indicating which source to use for property values - default value configured or the one extracted from packageId mapping table.
	 * Set to false if property values are extracted from packageId mapping table otherwise to true.
	 */
	public static final boolean DEFAULT_PKG_PROPERTY_USAGE = false;

	/**
	 * Default value of 'field_seperator' parameter if it is not
	 * configured in the file
	 */
	public static final String DEFAULT_PKG_NAME_SEPARATOR = "_";

	/**
	 * Default value indicating whether to log success of assigning a package to
	 * a subscriber or not
	 */
	public static final boolean DEFAULT_LOG_SUCCESS = false;

	/**
	 * Default value indicating whether to log success of assigning a default
	 * package to a subscriber or not
	 */
	public static final boolean DEFAULT_LOG_DEFAULT_PKG_SUCCESS = false;

	/**
	 * Default value indicating that it is allowed to login a subscriber if no
	 * package is found and default policy is disabled
	 */
	public static final boolean DEFAULT_ALLOW_NO_PACKAGE = true;

	/**
	 * Label denoting the current package
	 */
	public static final String CURRENT_PACKAGE_LABEL = "current";
	
	/**
	 * Label of the list of policy values; if the current policy matches one of
	 * them, the policy assignment is skipped.
	 */
	public static final String IGNORE_POLICY_LIST = "ignore_policy_list";

	/**
	 * Configuration key read into PolicyInfo.useDefaultValue; for the packageId policy, true makes
	 * convertPolicy write default_policy even when the lookup finds a value.
	 */
	public static final String USE_DEFAULT_LABEL = "use_default";
	/**
	 * Configuration key naming the property a section produces; validateConfiguration requires it,
	 * and loadConfiguration reads the same key with "packageId" as its fallback.
	 */
	public static final String PACKAGE_ID_LABEL = "policy_property_name";

	@Override
	public String toString() {
		return super.toString();
	}
	/**
	 * Array that maintains all the policies
	 */
	protected PolicyInfo[] policies = new PolicyInfo[0];

	/**
	 * Logging component
	 */
	protected static Logger logcat =
			Logger.getLogger(DefaultIPDRPkgAssociation.class);

	/**
	 * Number of times when the default policy is taken
	 */
	protected long defaultValueTakenCnt = 0;

	/**
	 * Total number of successful converts
	 */
	protected long successCnt = 0;

	/**
	 * Total number of failed converts
	 */
	protected long failCnt = 0;
	/**
	 * total time spent in policy conversions (ms)
	 */
	protected long totalPolicyConvertTime = 0;
	/**
	 * total time spent fetching packages from smm (ms)
	 */
	protected long totalPolicyRetreiveTime = 0;
	/**
	 * Regular Expression Utility for Mapping table Rules
	 */
	private static RegExpUtility regExpUtility =
			new RegExpUtility("IPDRLeg");
	
	/**
	 * Downstream service flow IDs (CmtsRcsId values below 255) whose key is resolved through an
	 * SNMP bonding-group query instead of the configured fields; the constructor seeds it with 1,
	 * and setRectypeForDocsis30 replaces the whole list.
	 */
	private List<Integer> rectypeForDocsis30List = new ArrayList<Integer>();

	/**
	 * Singleton used by the batch convert to queue a CMTS for dynamic bonding-group learning when
	 * a reported mapping has no table entry.
	 */
	DeviceQueryMngr deviceQueryMngr = DeviceQueryMngr.getInstance();

	
	/**
	 * Accumulated by convert(Object, ...) around each convertPolicy call; resetStatistics does not
	 * clear it, only the setter does.
	 */
	public long getTotalPolicyConvertTime() {
		return totalPolicyConvertTime;
	}
	/**
	 * set Total policy convert time 
	 * @param val time set
	 */
	public void setTotalPolicyConvertTime(long val) {
		totalPolicyConvertTime = val;
	}
	/**
	 * Accumulated only around the subscriber-management getProperty calls made while checking an
	 * ignore list; resetStatistics leaves it untouched.
	 */
	public long getTotalPolicyRetreiveTime() {
		return totalPolicyRetreiveTime;
	}
	/**
	 * set total time to retereive package id from smm
	 * @param val
	 */
	public void setTotalPolicyRetreiveTime(long val) {
		totalPolicyRetreiveTime = val;
	}
	
	/**
	 * Overwritten from the "IPDR LEG" section on every load; when true, mapping tables are logged
	 * at info level after loading and after addMappingData.
	 */
	private boolean logMappingTable = IPDRLegMBean.LOG_MAPPING_TABLE_DEFAULT;

	/**
	 * used to print partail subscribers info.
	 * if set to true, CM REG template info is added to log file
	 */
	private boolean logLoginPartialSubs = IPDRLegMBean.LOG_LOGIN_PARTIAL_SUBS_DEFAULT;

	/*DOCSIS modem types*/
	public static final String DOCSIS_TYPE_2_0 = "docsis20";
	/**
	 * Returned by getCMTSModemType for records whose CmtsTcsId is 255 or more, or that carry a
	 * ServiceFlowChSet without a CmtsTcsId.
	 */
	public static final String DOCSIS_TYPE_3_0 = "docsis30";
	
	//Management interface to store list of managed policy
	protected HashSet externalyManagedPolicy = new HashSet();
	
	/**
	 * Sorted key snapshot and cursor shared by getPolicyMappingsFirst and getPolicyMappingsNext;
	 * being instance-wide, one paging sequence at a time is tracked, whatever policy name is
	 * passed.
	 */
	Object[] mappingList = null;
	
	//Iterator used for dumping arrays
	int mappingIter = 0;
	
	/**
	 * policy section prefix
	 */
	public static final String IPDR_POLICY_SECTION_PREFIX = "IPDR.Policy.";

	/**
	 * Configuration key for pkgNameSeparator; the value is both inserted between key parts and
	 * passed to String.split as a regular expression when the regex rules run.
	 */
	public static final String FIELD_SEPARATOR_LABEL = "field_seperator";
	public static final String DEFAULT_PACKAGE_LABEL = "default_policy";
	public static final String ALLOW_NO_PACKAGE_LABEL = "allow_login_with_no_policy";

	//prefix used to specify the package ID mapping table
	public static final String POLICY_MAPPING_TABLE_PREFIX = "mapping_table.";

	/**
	 * Configuration key read into PolicyInfo.logSuccess, which enables the debug messages on each
	 * assignment.
	 */
	public static final String LOG_ALL_LABEL = "log_all";

	//Interface to SMM bean
	SubscriberManagementInterface smmIntf = null;
	/**
	 * Seeds the DOCSIS 3.0 list with ID 1 so the SNMP path is used for that downstream ID even
	 * without setRectypeForDocsis30.
	 */
	public DefaultIPDRPkgAssociation() {
		this.rectypeForDocsis30List.add(Integer.valueOf(1));
	}

	/**
	 * Needed before convertPolicy reaches an ignore-list check; if it is unset, the getProperty
	 * call throws inside its try, and the current value stays a single space.
	 */
	public void setSubscriberManagementInterface(SubscriberManagementInterface smmInterface) {
		this.smmIntf = smmInterface;
	}
	/**
	 * Recreated by each init call; loadConfiguration uses it to parse each section's field
	 * attributes, so init must run before any conversion.
	 */
	IPDRConfig ipdrConfig = null;
	/**
	 * Initializes converter (must be called once)
	 * 
	 * @param configFileName
	 *            local package association configuration file name
	 * @param validateOnly
	 *            if true, the module is only tested for the consistency and
	 *            completeness of the configuration file. i.e. Don't load the
	 *            configuration
	 * @param cfgFileUnderConfigDir
	 *            true if configFileName is located in the standard configuration
	 *            directory
	 * @throws IllegalArgumentException -
	 *             necessary configuration parameters are not set, or invalid
	 *             parameters are set
	 */
	public synchronized void init(String configFileName, boolean validateOnly,
			boolean cfgFileUnderConfigDir) throws IllegalArgumentException {
		// A null name is rejected before anything is touched, so the previous policies stay in
		// effect.
		if (configFileName == null) {
			throw new IllegalArgumentException(
					"Package Association configuration file name must not be null");
		}
		this.ipdrConfig = new IPDRConfig();
		// Validation throws on the first bad section and never replaces the policies array, so a
		// validate-only call leaves the running configuration as it was.
		if (validateOnly) {
			validateConfiguration(configFileName, cfgFileUnderConfigDir);
		} else {
			// Loading builds a complete new policies array; an exception thrown while building it
			// leaves the old array in place.
			loadConfiguration(configFileName, cfgFileUnderConfigDir);
		}
	}

	/**
	 * The prefix argument has no effect; sections are always selected by
	 * IPDR_POLICY_SECTION_PREFIX through SectionsFilter.
	 */
	public synchronized void init(String configFileName, boolean validateOnly,
			String policySectionPrefix, boolean cfgFileUnderConfigDir)
			throws IllegalArgumentException {
		// Parameter 'policySectionPrefix' is ignored.
		init(configFileName, validateOnly, cfgFileUnderConfigDir);
	}

	/**
	 * Reset the statistics returned by 'getStatistics' call
	 */
	public synchronized void resetStatistics() {
		// Only the three counters are reset; the convert and retrieve time totals keep
		// accumulating.
		defaultValueTakenCnt = 0;
		successCnt = 0;
		failCnt = 0;
	}

	/**
	 * Returns statistics for this module, i.e. the number of successful
	 * convertsions, the number of times when the default policy is used...
	 * 
	 * @return return array of statistics information
	 */
	public synchronized String[] getStatistics() {
		// First element is a title; the rest are aligned label and count lines built from the
		// current counter values.
		return new String[] {
				"Package Association",
				"Success:                " + successCnt,
				"Default value assigned: " + defaultValueTakenCnt,
				"Fail:                   " + failCnt };
	}

	/**
	 * Processes a policy and adds all the necessary properties (e.g. policy) to
	 * the specified 'subscriberData' object.
	 * 
	 * @param params
	 *            Object containing necessary input data. This object must be
	 *            of a type 'HashMap' where input parameters are passed in a
	 *            'key' - 'value' manner.
	 * @param subscriberData
	 *            Subscriber logon data
	 * @param logPrefix
	 *            Current logging prefix
	 * @return SubscriberLoginData Subscriber logon data with all necessary
	 *         properties updated or null when subscriber logon data can not be
	 *         successfully initialize
	 */
	public synchronized SubscriberLoginData convert(Object params,
			SubscriberLoginData subscriberData, String logPrefix) {

		// Any non-HashMap argument, null included since instanceof is false for null, is logged
		// with a stack trace and counted as a failure, and the method returns null without
		// touching subscriberData.
		if (!(params instanceof HashMap)) {
			logcat.error("invalid 'params' parameter: " + params,
					new Exception());
			failCnt++;
			return null;
		}
		HashMap ipdrData = (HashMap) params;
		// Wall-clock time in milliseconds around convertPolicy is added to totalPolicyConvertTime,
		// including any SNMP queries made during the conversion.
		long start = System.currentTimeMillis();
		SubscriberLoginData loginData = this.convertPolicy(ipdrData,
				subscriberData, logPrefix);
		long end = System.currentTimeMillis();
		this.totalPolicyConvertTime += (end - start);
		return loginData;
	}


	/**
	 * return the map of the packageId using the given policy
	 * @param policyName
	 * @return
	 */
	private HashMap getPolicyPackageName(String policyName) {
		
		// A null name yields a new empty map, so lookups by the caller simply return null.
		if (policyName == null) {
			return new HashMap();
		}
		
		// Linear search by property name; if two sections declare the same name, the first in
		// configuration order wins, and its active table is returned itself.
		for (int i = 0; i < this.policies.length; i++) {
			if (this.policies[i].propertyName.equals(policyName)) {
				if (logcat.isDebugEnabled()) {
					logcat.debug("Available "+policies[i].propertyName+ " values: \n"
							+ policies[i].pkgNames + "\n");
				}
				return this.policies[i].pkgNames;
			}
		}
		return new HashMap();
	}
	
	/** Get the up stream and down stream mapping for the given cable modems
	 * @param mostRecentDocs
	 * @param cmtsIP
	 * @param multiQueueMode whether dynamic BG learning may be triggered for the device
	 * @return HashMap<key, Integer[]{upPackageId, downPackageId}>
	 */
	public HashMap<String, Integer[]> convert(String[] mostRecentDocs, String cmtsIP, boolean multiQueueMode) {
		
		// The browser can be null for a CMTS whose device query has not completed; in that case
		// every modem gets -1 for both directions.
		SnmpQueryBrowser queryBrowser = SNMPQueryBrowserContainer.getInstance().getSnmpQueryBrowser(cmtsIP);
		
		// The lookups below use the raw mapping string from the SNMP query as the key, without the
		// CMTS-address and MAC-domain prefix that convertPolicy prepends.
		HashMap upStreamPolicies = getPolicyPackageName("upVlinkId");
		
		HashMap downStreamPolicies = getPolicyPackageName("downVlinkId");
		
		boolean requireDyBGLearn = false;
		
		// With no browser the map is empty, so every mapArr is null, both IDs become -1, and
		// requireDyBGLearn stays false, meaning no learning is triggered.
		HashMap<String, String[]> mappings = (queryBrowser == null) ? new HashMap<String, String[]>() : queryBrowser.getBGAssociation(mostRecentDocs);
		
		HashMap<String, Integer[]> pkgIds = new HashMap<String, Integer[]>(); 
		
				
		mappings.keySet().iterator();
		
		String[] mapArr = null;
		Integer[]	pkg	= null;
		
		// Each modem gets a two-element array indexed by the SnmpQueryBrowser UPSTREAM_MAPPING and
		// DOWNSTREAM_MAPPING constants, where -1 means no package ID.
		for(int i = 0; i < mostRecentDocs.length; i++) {			
			pkg = new Integer[2];
			mapArr = mappings.get(mostRecentDocs[i]);
			
			// A missing mapping gives -1 quietly, but a mapping that exists and is absent from the
			// table gives -1 and marks the CMTS for dynamic bonding-group learning.
			if (mapArr == null || mapArr[SnmpQueryBrowser.UPSTREAM_MAPPING] == null) {
				pkg[SnmpQueryBrowser.UPSTREAM_MAPPING] = -1; 
			} else if (upStreamPolicies.get(mapArr[SnmpQueryBrowser.UPSTREAM_MAPPING]) != null) {
				pkg[SnmpQueryBrowser.UPSTREAM_MAPPING] = (Integer)upStreamPolicies.get(mapArr[SnmpQueryBrowser.UPSTREAM_MAPPING]);
			} else {
				requireDyBGLearn = true;
				pkg[SnmpQueryBrowser.UPSTREAM_MAPPING] = -1;
			}
			
			if (mapArr == null || mapArr[SnmpQueryBrowser.DOWNSTREAM_MAPPING] == null) {
				pkg[SnmpQueryBrowser.DOWNSTREAM_MAPPING] = -1;
			} else if (downStreamPolicies.get(mapArr[SnmpQueryBrowser.DOWNSTREAM_MAPPING]) != null) {
				pkg[SnmpQueryBrowser.DOWNSTREAM_MAPPING] = (Integer)downStreamPolicies.get(mapArr[SnmpQueryBrowser.DOWNSTREAM_MAPPING]);
			} else {
				requireDyBGLearn = true;
				pkg[SnmpQueryBrowser.DOWNSTREAM_MAPPING] = -1;
			}
			
			pkgIds.put(mostRecentDocs[i], pkg);
		}
		
		// Learning is requested at most once per call, and only in multi-queue mode for a device
		// that exists in DeviceContainer with dynamic BG enabled.
		if (multiQueueMode && requireDyBGLearn) {
			DeviceData deviceData = DeviceContainer.getInstance().getDevice(DeviceContainer.getInstance().getDeviceName(cmtsIP));
			if (deviceData != null && deviceData.isEnableDynamicBG()) {
				logcat.info("Adding device for Dynamic BG " + cmtsIP);
				this.deviceQueryMngr.addDeviceForDynamicBG(cmtsIP);
			}
		}
		
		return pkgIds;
	}
	
	/**
	 * Processes a policy and adds all the necessary properties (e.g. policy) to
	 * the specified 'subscriberData' object.
	 * 
	 * On input 'subscriberData' object must be non-null.
	 * 
	 * @param ipdrData
	 *            Object containing necessary input data
	 * @param subscriberData
	 *            subscriber logon data if any
	 * @param logPrefix
	 *            current logging prefix
	 * @return updated Subscriber logon data
	 */

	public SubscriberLoginData convertPolicy(HashMap ipdrData,
			SubscriberLoginData subscriberData, String logPrefix) {
			
		// Any exception thrown below, such as a NumberFormatException from a non-numeric service
		// flow ID, is logged, and the method returns subscriberData with whatever entries earlier
		// policies had already appended; failCnt is not incremented.
		try {
			String converted = null;
			PolicyInfo curPolicy = null;
			boolean isDebugEnabled = logcat.isDebugEnabled();
			Logger lclLogCat = logcat;
			IPDRPolicyFields lclConcatOption = null;
			StringBuffer packageName = null;
			int policyIndex = 0;
			String[] mappings = null;
			boolean ignorePolicy = false;
			
			if (ipdrData.containsKey("CpeMacAddr")) {
				//If found first need to execute the policy with packageId as the name
				packageName = new StringBuffer();
				
				for (policyIndex = 0; policyIndex < this.policies.length; policyIndex++) {
					ignorePolicy = false;
					
					if (policies[policyIndex].propertyName.equals(DEFAULT_PKG_PROPERTY_NAME)) {
						//Process only packageId policy
						curPolicy = this.policies[policyIndex];											
						getPolicyIndex(ipdrData, curPolicy, isDebugEnabled, packageName, isDebugEnabled, lclLogCat);
					}					
				}
			}
						
			// Each policy gets a fresh key buffer; the SNMP result in mappings is kept across
			// policies so one query can serve both downVlinkId and upVlinkId.
			for (policyIndex = 0; policyIndex < this.policies.length; policyIndex++) {
				packageName = new StringBuffer();
				curPolicy = this.policies[policyIndex];
				ignorePolicy = false;
								
				if (curPolicy.propertyName.equals(DEFAULT_PKG_PROPERTY_NAME)) {
					//Process only packageId policy
					getPolicyIndex(ipdrData, curPolicy, isDebugEnabled, packageName, isDebugEnabled, lclLogCat);
				}

				//Handle for Mixed Mode docsis 3.0 and docsis 2.0
				else if (curPolicy.propertyName.equals("downVlinkId")) {
					// Records carrying CmtsRcsId are handled here; the value is parsed as an int,
					// so a non-numeric ID ends the whole conversion in the outer catch.
					if (ipdrData.containsKey(DOWNSTREAM_SERVICE_FLOW_ID)) {
						int downStreamId = Integer.parseInt((String)ipdrData.get(DOWNSTREAM_SERVICE_FLOW_ID));

						// Below 255, an ID in the DOCSIS 3.0 list uses SNMP when snmp_for_BG,
						// traps or an "inqueue" entry allow it, and an unlisted ID joins the
						// fields. A listed ID with none of those runs neither branch, and the key
						// stays empty.
						if (downStreamId < 255) {
							ignorePolicy = false;
							// rec types configured for DOCSIS 3.0 are resolved by querying the CMTS via SNMP
							if (this.rectypeForDocsis30List.contains(downStreamId)
									&& (IPDRDataEngine.snmp_for_BG || ipdrData
											.containsKey("inqueue") || IPDRDataEngine.isSNMPTrapEnabled)) {
								
								if (lclLogCat.isDebugEnabled()) {
									lclLogCat.debug("Queriying CMTS via SNMP for sub : "
											+ subscriberData.subscriberName
											+ " : with downstreamid as   ...."
											+ downStreamId);
								}
								
								//So query the CMTS
								String cmtsIP = (String)ipdrData.get(CMTS_IP);
								packageName.append(cmtsIP);
								
								converted = (String)ipdrData.get(CMTS_MD_INDEX);
								packageName.append(curPolicy.pkgNameSeparator);
								packageName.append(converted);
								packageName.append(curPolicy.pkgNameSeparator);
								
								//Check whether downstream ID is already obtained or not
								if (mappings == null) {									
									// The SNMP query runs at most once per record; later policies
									// reuse the cached array, including a null result.
									mappings = getMappingFromSNMPQuery(ipdrData);											
								}

								if (mappings != null && mappings[SnmpQueryBrowser.DOWNSTREAM_MAPPING] != null) {	
									packageName.append(mappings[SnmpQueryBrowser.DOWNSTREAM_MAPPING]);
								}
							}
							else if (!this.rectypeForDocsis30List.contains(downStreamId)) {
					
								// For IDs outside the DOCSIS 3.0 list, the key is built like
								// packageId, from the configured fields joined by the separator.
								for (int i = 0; i < curPolicy.fields.length; i++) {
									converted = "";
									lclConcatOption = curPolicy.fields[i];
									converted = (String) ipdrData
											.get(lclConcatOption.key);

									if (packageName.length() > 0) {
										packageName
												.append(curPolicy.pkgNameSeparator);
										packageName.append(converted);
									} else {
										packageName.append(converted);
									}
								}
							}
						}
						else if (!IPDRDataEngine.snmp_for_BG
								&& !IPDRDataEngine.isSNMPTrapEnabled && !ipdrData.containsKey("inqueue")) {
							// IDs of 255 or more with no SNMP source append nothing, so the empty
							// key normally misses; at most a warning is logged while the record
							// waits for a later template.
							if(logLoginPartialSubs) {
								lclLogCat
										.warn("CM REG template with: CM MAC Addr: "
												+ (String) ipdrData
														.get("CmMacAddr")
												+ " and DownVlink Id: "
                                                    + ipdrData.get(DOWNSTREAM_SERVICE_FLOW_ID)
                                                    + " waiting for SAMIS template");
							}
						} else {
							// IDs of 255 or more with an SNMP source enabled build the same
							// CMTS/MAC-domain/mapping key as the DOCSIS 3.0 branch above.
							if (lclLogCat.isDebugEnabled()) {
								lclLogCat.debug("For sub : "
										+ subscriberData.subscriberName
										+ " : Queriying the CMTS via SNMP ...."
										+ downStreamId);
							}
							/**In order to query CMTS, we need CMTS IP address **/
							
							String cmtsIP = (String)ipdrData.get(CMTS_IP);
							
							packageName.append(cmtsIP);
							converted = (String)ipdrData.get(CMTS_MD_INDEX);
							
							packageName.append(curPolicy.pkgNameSeparator);
							packageName.append(converted);
							packageName.append(curPolicy.pkgNameSeparator);							
							
							if (mappings == null) {									
								mappings = getMappingFromSNMPQuery(ipdrData);											
							}

							if (mappings != null && mappings[SnmpQueryBrowser.DOWNSTREAM_MAPPING] != null) {	
								converted =	mappings[SnmpQueryBrowser.DOWNSTREAM_MAPPING];
								packageName.append(converted);
							}
						}	
					} else {
						
						//Query CMTS to get the mapping
						String cmtsIP = (String)ipdrData.get(CMTS_IP);						
						// Without CmtsRcsId, the policy applies only to records with a
						// ServiceFlowChSet whose ServiceDirection is 1 (downstream); other records
						// skip the policy without writing or counting anything, and a missing
						// direction reads as -1.
						int serviceDirection = getServiceDirection(ipdrData);
						
						if (!ipdrData.containsKey(SERVICE_FLOW_SET) || serviceDirection != DOWNSTREAM_FLOW_DIRECTION) {
							continue;
						}
																
						packageName.append(cmtsIP);
						converted = (String)ipdrData.get(CMTS_MD_INDEX);
						
						packageName.append(curPolicy.pkgNameSeparator);
						packageName.append(converted);
						
						converted =	(String)ipdrData.get(SERVICE_FLOW_SET);
						
						packageName.append(curPolicy.pkgNameSeparator);
						packageName.append(converted);
						
						if (isDebugEnabled) {
							lclLogCat.debug("Package Property Key  SERVICE_FLOW_SET value for the key: " + converted);
						}						
					}
				} 
				else if (curPolicy.propertyName.equals("upVlinkId")) {
					// Upstream counterpart keyed on CmtsTcsId; unlike downstream, IDs below 255
					// always join the configured fields, because the DOCSIS 3.0 list is not
					// consulted here.
					if (ipdrData.containsKey(UPSTREAM_SERVICE_FLOW_ID)) {
						String upStreamId = (String) ipdrData
								.get(UPSTREAM_SERVICE_FLOW_ID);

						if (Integer.parseInt(upStreamId) < 255) {
							ignorePolicy = false;
							for (int i = 0; i < curPolicy.fields.length; i++) {
								converted = "";
								lclConcatOption = curPolicy.fields[i];
								converted = (String) ipdrData.get(lclConcatOption.key);

								if (packageName.length() > 0) {
									packageName
									.append(curPolicy.pkgNameSeparator);
									packageName.append(converted);
								} else {
									packageName.append(converted);		
								}
							}
						} else if (!IPDRDataEngine.snmp_for_BG
								&& !IPDRDataEngine.isSNMPTrapEnabled
								&& !ipdrData.containsKey("inqueue")) {
							// will be handled in SAMIS template
							if(logLoginPartialSubs) {
								lclLogCat
										.warn("CM REG template with: CM MAC Addr: "
												+ (String) ipdrData
														.get("CmMacAddr")
												+ " and UpVlink Id: "
                                                        + ipdrData.get(UPSTREAM_SERVICE_FLOW_ID)
                                                        + " waiting for SAMIS template");
							}
						} else {
							lclLogCat.debug("For sub : "
									+ subscriberData.subscriberName
									+ " : Queriying the CMTS via SNMP ...."
									+ upStreamId);
							
							//So query the CMTS
							String cmtsIP = (String)ipdrData.get(CMTS_IP);
							// Same SNMP key layout as downstream, but the UPSTREAM_MAPPING element
							// of the cached query result is appended.
							packageName.append(cmtsIP);
							
							converted = (String)ipdrData.get(CMTS_MD_INDEX);
							packageName.append(curPolicy.pkgNameSeparator);
							packageName.append(converted);
							packageName.append(curPolicy.pkgNameSeparator);
							
							//Check whether upstream ID is already obtained or not
							if (mappings == null) {									
								mappings = getMappingFromSNMPQuery(ipdrData);											
							}

							if (mappings != null && mappings[SnmpQueryBrowser.UPSTREAM_MAPPING] != null) {	
								converted = mappings[SnmpQueryBrowser.UPSTREAM_MAPPING];
								packageName.append(converted);
							}
						}
					}
					else {
						// Only records whose ServiceDirection is 2 (upstream) and which carry a
						// ServiceFlowChSet are keyed here; all others skip the policy.
						int serviceDirection = getServiceDirection(ipdrData);
						
						if (!ipdrData.containsKey(SERVICE_FLOW_SET) || serviceDirection != UPSTREAM_FLOW_DIRECTION) {
							continue;
						}
						
						String cmtsIP = (String)ipdrData.get(CMTS_IP);
						packageName.append(cmtsIP);
						
						converted = (String)ipdrData.get(CMTS_MD_INDEX);
						
						packageName.append(curPolicy.pkgNameSeparator);
						packageName.append(converted);
						
						converted =	(String)ipdrData.get(SERVICE_FLOW_SET);
						
						packageName.append(curPolicy.pkgNameSeparator);
						packageName.append(converted);
						
					}
				}
				
				// Exact lookup in the active table, internal or external; configuration keys are
				// lower-cased when loaded, whereas this key is used exactly as assembled.
				Integer pkgId = (Integer) curPolicy.pkgNames.get(packageName
						.toString());

				// On a miss the key is split on the separator and run through the regex rules;
				// returnCode 1 means a match whose result must parse as an int. Otherwise pkgId
				// stays null, and a parse failure is only logged at debug level.
				if (pkgId == null) {
					// given policy didn't match, try for matching with mapping
					// table rules
					RegExpUtility regEx = curPolicy.regEx;
					RegExpRules regExpRules = curPolicy.rules;
	
					if (regExpRules != null) {
						try {
							String[] fieldValues = packageName.toString().split(
									curPolicy.pkgNameSeparator);
							RegExpUtility.RegExpResult result = regEx.manipulateString(
									fieldValues, regExpRules);
	
							if (result.returnCode == 1) {
								pkgId = new Integer(result.result);
							} else {
								logcat.warn("Tunable not found for the property : "
										+ curPolicy.propertyName
										+ " for the mapping : "
										+ packageName.toString()
										+ " for the subscriber:"
										+ subscriberData.subscriberName);
							}
						} catch (Exception e) {
							logcat.debug("Error while converting packageId:"
									+ e.getMessage());
						}
					} else {
						logcat.warn("(No Regexp rules) Tunable not found for the property : "
								+ curPolicy.propertyName
								+ " for the mapping : "
								+ packageName.toString()
								+ " for the subscriber:"
								+ subscriberData.subscriberName);
					}
				}
				

				// Only packageId applies defaults, ignore lists and allowNoPackage; every other
				// property is handled in the branch after this block.
				if (curPolicy.propertyName.equals(DEFAULT_PKG_PROPERTY_NAME)) { 
					
					// The ignore check runs only when something would be written (a found value or
					// a default) and an ignore list was configured.
					if ((pkgId != null || curPolicy.useDefaultValue) && curPolicy.ignorePolicyList != null) {
						
						//Handle ignore list
						if (isDebugEnabled) {
							lclLogCat.debug(IGNORE_POLICY_LIST+ " is configured with a value "+ curPolicy.ignorePolicyList);
						}
						
						// Stays a single space if the subscriber-management lookup throws, so it
						// matches an ignore entry only if the list holds that exact string.
						String currentPolicyValue = " ";
						
						try {
							long start1 = System.currentTimeMillis();
							currentPolicyValue = this.smmIntf.getProperty(subscriberData.subscriberName, curPolicy.propertyName);
							long end1 = System.currentTimeMillis();
							this.totalPolicyRetreiveTime += end1 - start1;
						} catch (Exception ex) {
							if (isDebugEnabled) {
								lclLogCat.debug("Did not find current package for "+ subscriberData.subscriberName );
							}							
						}
						
						// If the subscriber's current value is listed, the assignment is skipped.
						// allowNoPackage only decides whether this counts as a success or a
						// failure, and either way the loop moves on and subscriberData is still
						// returned at the end.
						if (curPolicy.ignorePolicyList.contains(currentPolicyValue)) {
							if (isDebugEnabled) {
								lclLogCat.debug("Subscriber: " + subscriberData.subscriberName + " - Current policy '"+ currentPolicyValue + "' exists in " + IGNORE_POLICY_LIST + " " + curPolicy.ignorePolicyList);
							}
								
							
							if (curPolicy.allowNoPackage) {
								//Allow sub to login...
								if (isDebugEnabled) {
									lclLogCat.debug(ALLOW_NO_PACKAGE_LABEL+ " is set to true; Proceeding further...");
								}							
								
								if (curPolicy.logSuccess) {								
									lclLogCat.debug("No policy value was found for "
											+ subscriberData.subscriberName
											+ " under the name of "
											+ packageName.toString()
											+ " (policy name "
											+ curPolicy.propertyName + ")");
								}
								
								ignorePolicy = true;
								
								this.successCnt++;
								continue;						
							} 
							else {
								lclLogCat
								.error("No policy value was found for "
										+ subscriberData.subscriberName
										+ " under the name of "
										+ packageName.toString()
										+ " (policy name "
										+ curPolicy.propertyName + ")");
					
								// sub. login fails
								ignorePolicy = true;
								this.failCnt++;
								continue;
							}
							
							
						}
					}
					
					// Set package id as a property
					if (pkgId == null) {
						// No value found: use_default writes default_policy and counts both a
						// default and a success. If neither use_default nor allowNoPackage is set,
						// the login fails. With allowNoPackage alone, nothing is written and
						// nothing is counted.
						if (curPolicy.useDefaultValue) {
							subscriberData.propertyKeys = ArrayUtilities
									.appendToArray(curPolicy.propertyName,
											subscriberData.propertyKeys);
							subscriberData.propertyValues = ArrayUtilities
									.appendToArray(Integer
											.toString(curPolicy.defaultValue),
											subscriberData.propertyValues);
							subscriberData.overwriteIfExists = ArrayUtilities
									.appendToArray(true,
											subscriberData.overwriteIfExists);
	
							if (curPolicy.logDefaultSuccess
									|| curPolicy.logSuccess) {
								lclLogCat
										.debug("Assigned a default policy to "
												+ subscriberData.subscriberName
												+ ", (policy value "
												+ curPolicy.defaultValue
												+ ", policy name "
												+ curPolicy.propertyName + ").");
							}
	
							defaultValueTakenCnt++;
							this.successCnt++;
						} else if (!curPolicy.useDefaultValue
								&& !curPolicy.allowNoPackage) {
							lclLogCat
									.error("No policy value was found for "
											+ subscriberData.subscriberName
											+ " under the name of "
											+ packageName.toString()
											+ " (policy name "
											+ curPolicy.propertyName + ")");
	
							// sub. login fails
							this.failCnt++;
							// Returning null discards the result even though entries for earlier
							// policies were already appended to subscriberData.
							return null;
						}
	
					} else {
						// When use_default is set, the configured default replaces a found value.
						// Example: a lookup of 7 with default_policy 3 writes "3".
						if (curPolicy.useDefaultValue) {
							subscriberData.propertyKeys = ArrayUtilities
									.appendToArray(curPolicy.propertyName,
											subscriberData.propertyKeys);
							subscriberData.propertyValues = ArrayUtilities
									.appendToArray(Integer
											.toString(curPolicy.defaultValue),
											subscriberData.propertyValues);
							subscriberData.overwriteIfExists = ArrayUtilities
									.appendToArray(true,
											subscriberData.overwriteIfExists);
						} else { // not default value and package found
							subscriberData.propertyKeys = ArrayUtilities
									.appendToArray(curPolicy.propertyName,
											subscriberData.propertyKeys);
							subscriberData.propertyValues = ArrayUtilities
									.appendToArray(Integer.toString(pkgId
											.intValue()),
											subscriberData.propertyValues);
							subscriberData.overwriteIfExists = ArrayUtilities
									.appendToArray(true,
											subscriberData.overwriteIfExists);
						}
						if (curPolicy.logSuccess) {
							lclLogCat.debug("Assigned a policy to "
									+ subscriberData.subscriberName
									+ " (policy value " + pkgId.toString()
									+ ", policy name " + curPolicy.propertyName
									+ ").");
						}
						this.successCnt++;
					}
				}
				else if (!curPolicy.propertyName.equals(DEFAULT_PKG_PROPERTY_NAME) && pkgId != null) {
					
					// Other properties are written only when a value was found; a miss writes
					// nothing and changes no counter.
					subscriberData.propertyKeys = ArrayUtilities.appendToArray(
							curPolicy.propertyName, subscriberData.propertyKeys);
					subscriberData.propertyValues = ArrayUtilities
							.appendToArray(Integer.toString(pkgId.intValue()),
									subscriberData.propertyValues);
					subscriberData.overwriteIfExists = ArrayUtilities
							.appendToArray(true,
									subscriberData.overwriteIfExists);
	
					if (curPolicy.logSuccess) {
						lclLogCat.debug("Assigned a policy to "
								+ subscriberData.subscriberName
								+ " (policy value " + pkgId.toString()
								+ ", policy name " + curPolicy.propertyName
								+ ").");
					}
	
					this.successCnt++;
				}
				
			}// policyIndex loop

			return subscriberData;
		} catch (Exception e) {
			logcat.error("Exception: " + e.getMessage() +
					"\n while converting the policy for subscriber " + subscriberData);
			return subscriberData;
		}
	}
	
	/**Queries CMTS via SNMP to get the service flow mapping
	 * @param ipdrData
	 * @return String[] of up and down stream IDs
	 */
	private String[] getMappingFromSNMPQuery(HashMap ipdrData) {
		// Queries the CMTS for the modem's bonding-group association, using the CmMacAddr value as
		// the modem identifier; it returns a two-element array indexed by the SnmpQueryBrowser
		// mapping constants, or null.
		String cmtsIP;
		String[] mappings = null;
		try {
			cmtsIP = (String)ipdrData.get(CMTS_IP);
			String cmIP = (String)ipdrData.get(CM_IP_ADDRESS);
			String cmtsMac = (String)ipdrData.get("CmMacAddr");
			
			// Records without a CmIpv4Addr, logged as CPE, skip the query and yield null, so
			// callers append nothing after the trailing separator.
			if (cmIP != null) {
				
				logcat.debug("Querying Service Flow Set for " + cmtsIP + " CM :: " + cmIP);
				
				SnmpQueryBrowser queryBrowser = SNMPQueryBrowserContainer.getInstance().getSnmpQueryBrowser(cmtsIP);
				
				// A CMTS without a browser has not finished its device query; null is returned,
				// and the caller caches that null for the rest of the record.
				if (queryBrowser == null) {
					logcat.error(new StringBuilder().append(cmtsIP)
							.append(" cannot be queried for SNMP BG association untill ")
							.append("device query is been completed successfully.").toString());
				 return null;
				}
				
				mappings = queryBrowser.getBGAssociation(cmtsMac);	

				if (logcat.isDebugEnabled()) {
					logcat.debug(new StringBuilder().append("Service Flow Set for ").append(cmtsIP)
							.append(" CM :: ").append(cmIP).append(" ")
							.append("CMTS MAC INDEX :: ").append(cmtsMac).append(" is ")
							.append(Arrays.toString(mappings))
							.append(" ,first up vlink and next down vlink ids").toString());
				}
			}
			else {
				logcat.debug("Ignore Querying Service Flow Set for CPE");
			}
		}  catch (Exception ex) {
			// Any query exception is logged as a warning, and the method returns whatever mappings
			// held at that point, normally null.
			logcat.warn(ex.getMessage(), ex);
		}
		return mappings; 
	}
	

	private void getPolicyIndex(HashMap ipdrData, PolicyInfo curPolicy,
			boolean ignorePolicy, StringBuffer packageName,
			boolean isDebugEnabled, Logger lclLogCat) {
		String converted;
		IPDRPolicyFields lclConcatOption;
		converted = "";
		// A separator is added only once the buffer is non-empty, so a leading empty value is
		// absorbed. Example: "" then "3" gives "3", and "a" then "3" gives "a_3".
		for (int i = 0; i < curPolicy.fields.length; i++) {
			converted = "";
			lclConcatOption = curPolicy.fields[i];
			converted = (String) ipdrData.get(lclConcatOption.key);

				if (packageName.length() > 0) {
				packageName.append(curPolicy.pkgNameSeparator);
				packageName.append(converted);
			} else {
				packageName.append(converted);
			}
			// The fifth argument alone controls this per-field debug line.
			if (isDebugEnabled) {
				lclLogCat.debug("Package Property Key  "
						+ lclConcatOption.key + ": value for the key: "
						+ converted);
			}
		}
	}

	public synchronized void addMappingData(String policyName, 
			Object[] ipAddr, Object[] optionVal, int[] value) {
		
		PolicyInfo policy = findPolicy(policyName);
		
		if (policy == null) {
			logcat.warn("addMappingData: could not find policy " + policyName);
			return;
		}
		
		Object[] strIPAddress = null;
		Object[] strOptionVal = null;
		
		String separator = policy.pkgNameSeparator;
		
		StringBuffer mappingEntry = null;
		
		Integer valueId = null;
		
		// The lock is on the active table while the external table is written; the entries affect
		// lookups only once the policy is externally managed and the two tables are the same map.
		synchronized(policy.pkgNames) {
			
			// Configuration entries are copied in first, so a learned entry with the same key
			// overwrites the configured value.
			if (policy.internalPkgNames != null && policy.internalPkgNames.size() > 0) {
				policy.externalPkgNames.putAll(policy.internalPkgNames);
			}
			
			for (int i = 0; i < ipAddr.length; i++) {
				strIPAddress = (Object[])ipAddr[i];
				strOptionVal = (Object[])optionVal[i];
				
				valueId = new Integer(value[i]);
				
				for (int j = 0; j < strIPAddress.length; j++) {
					mappingEntry = new StringBuffer();
					mappingEntry.append(strIPAddress[j].toString());
					mappingEntry.append(separator);
					mappingEntry.append(strOptionVal[j].toString());
					
					
					policy.externalPkgNames.put(mappingEntry.toString(), valueId);
				}
			}
			
			if (logMappingTable) {
				logcat.info("Mapping Table: " + policy.externalPkgNames);
			}
			logcat.debug("Dynamic Mappings learnt from the CMTS are: " +
					policy.externalPkgNames);
		}	
	}

	private String getCMTSModemType(HashMap ipdrDataMap) {
		String upStreamId = null;

		// CmtsTcsId below 255 is DOCSIS 2.0 and 255 or above is 3.0; without it, a
		// ServiceFlowChSet implies 3.0, and otherwise 2.0 is assumed.
		if ((upStreamId = (String)ipdrDataMap.get("CmtsTcsId")) != null) {
			if (Integer.parseInt(upStreamId) < 255) {
				return DOCSIS_TYPE_2_0;
			} else {
				return DOCSIS_TYPE_3_0;
			}
		} else if (ipdrDataMap.containsKey(SERVICE_FLOW_SET)) {
			return DOCSIS_TYPE_3_0;
		}else{
			return DOCSIS_TYPE_2_0;
		}
	}
	
	public synchronized void removeMappingData(String policyName, Object[] ipAddr, 
			Object[] optionVal, int[] value) {
			
			// Removes keys built exactly as addMappingData builds them, from the external table
			// only; the value array plays no part in removal.
			PolicyInfo policy = findPolicy(policyName);
			
			if (policy == null) {
				logcat.warn("removeMappingData: could not find policy " + 
						policyName);
				return;
			}
			
			Object[] strIPAddress = null;
			Object[] strOptionVal = null;
			
			String separator = policy.pkgNameSeparator;
			StringBuffer mappingEntry = null;
			
			for (int i = 0; i < ipAddr.length; i++) {
				strIPAddress = (Object[])ipAddr[i];
				strOptionVal = (Object[])optionVal[i];
				
				for (int j = 0; j < strIPAddress.length; j++) {
					mappingEntry = new StringBuffer();
					mappingEntry.append(strIPAddress[j]);
					mappingEntry.append(separator);
					mappingEntry.append(strOptionVal[j]);
					
					policy.externalPkgNames.remove(mappingEntry.toString());
				}
			}	
	}
	
	public synchronized void removeMappings(String policyName) {
		
		// Empties the external table; if the policy is currently externally managed, that is the
		// active table, so its copied configuration entries disappear too.
		PolicyInfo policy = findPolicy(policyName);
			
			if (policy == null) {
				logcat.warn("removeMappings: could not find policy " + 
						policyName);
				return;
			}
			
			policy.externalPkgNames.clear();
			
	}
	
	public String getMappingTable(String policyName) {
		
		// Unknown names give an empty string; otherwise the active table is rendered.
		PolicyInfo policy = findPolicy(policyName);
		
		if (policy == null) {
			return "";
		}
		
		return policy.pkgNames.toString();
	}
	
	public boolean clearMappingTable(String policyName) {
		PolicyInfo policy = findPolicy(policyName);
		
		if (policy == null) {
			return false;
		}
		
		// Clears the active table, which is the configuration-file table unless the policy is
		// externally managed; the entries return only on the next load.
		policy.pkgNames.clear();
		
		return true;
	}
	
	/*
	 * Marks the policy as externally managed and switches it
	 * to the external mapping table
	 */
	
	public void takePolicyManagement(String policy) {		
		
		// The name is recorded even if no policy has it yet, so a later loadConfiguration treats a
		// matching section as externally managed.
		if (this.externalyManagedPolicy.contains(policy)) {
			//Just return
			logcat.debug(policy + " is already exist in externalyManagedPolicy");
			return;
		}
		
		this.externalyManagedPolicy.add(policy);
		
		PolicyInfo policyInfo = findPolicy(policy);
		
		// Switches lookups to the external table without copying configuration entries into it;
		// addMappingData copies them on its next call.
		if (policyInfo != null) {
			policyInfo.pkgNames = policyInfo.externalPkgNames;
			logcat.debug("Mapping tables : "+policyInfo.pkgNames);
		}
	}
	
	public void releasePolicyManagement(String policy) {		
		
		if (!externalyManagedPolicy.contains(policy)) {
			//Just return
			logcat.debug(policy + " does not exist in externalyManagedPolicy");
			return;
		}
		
		PolicyInfo policyInfo = findPolicy(policy);
		
		// Lookups go back to the configuration table, and every learned entry is dropped.
		if (policyInfo != null) {
			policyInfo.pkgNames = policyInfo.internalPkgNames;
			policyInfo.externalPkgNames.clear();
		}
		
		externalyManagedPolicy.remove(policy);
	}
	
	private PolicyInfo findPolicy(String policyName) {
		
		// First policy with an equal property name, in configuration order; null if none matches.
		for (int i = 0; i < this.policies.length; i++) {
			if (policies[i].propertyName.equals(policyName)) {
				return policies[i];
			}
		}
		return null;
	}
	
	public String[] getPolicyNames() {
		// Names are returned in configuration section order, one per policy.
		String[] formattedInfo = new String[policies.length];
		
		for (int i = 0; i < this.policies.length; i++) {
			formattedInfo[i] = this.policies[i].propertyName;
		}
		
		return formattedInfo;
	}
	
	public String[] getPolicyMappingsFirst(String policyName, int chunkSize) {
		
		// Returns null for an unknown policy and leaves any earlier snapshot and cursor unchanged.
		PolicyInfo policy =	findPolicy(policyName);
		if (policy == null) {
			return null;
		}
		
		// Keys are copied under the table's lock and sorted afterwards; values are read live by
		// getPolicyMappingsNext, so later changes show up in the values.
		synchronized(policy.pkgNames) {
			mappingList = policy.pkgNames.keySet().toArray();
		}
		Arrays.sort(mappingList);
		mappingIter = 0;
		return getPolicyMappingsNext(policyName, chunkSize);
	}

	
	public String[] getPolicyMappingsNext(String policyName, int chunkSize) {
		ArrayList retPolicyMapping = new ArrayList();
		
		// Calling Next without a prior First, or after the snapshot was reset, yields an empty
		// array.
		if (mappingList == null) {
			return new String[0];
		}
		
		// policyName must name an existing policy here, since the table of the policy found is
		// dereferenced for each key.
		PolicyInfo policy = findPolicy(policyName);
		Object value = null;
			
		int numOfElements = 0;
		
		int arrayPosition = 0;
		
		// Takes up to chunkSize "key=value" entries from the cursor, skipping keys removed since
		// the snapshot. Example: 5 keys with chunk 2 return 2, 2 and 1 entries, then empty arrays.
		for (arrayPosition = mappingIter; arrayPosition < mappingList.length; 
				arrayPosition++) {
			if (numOfElements >= chunkSize) {
				break;
			}
			
			value =	policy.pkgNames.get(mappingList[arrayPosition]);
			if (value != null) {
				retPolicyMapping.add(mappingList[arrayPosition] + "=" + value);
				numOfElements++;
			}
		}
		mappingIter = arrayPosition;
		// The snapshot is dropped only when the cursor ends at 0, that is for an empty snapshot or
		// a non-positive chunk on the first page; after the last page it is kept, and further
		// calls return empty arrays.
		if (arrayPosition == 0) {
			mappingList = null;
			mappingIter = 0;
		}
		else {		
			mappingIter = arrayPosition;
		}
		
		return (String[])retPolicyMapping.toArray(new String[retPolicyMapping.size()]);
	}
	
	public String getFormattedInfo(String policyName) {
		PolicyInfo policy = null;
		// Null or unknown names give null; otherwise the policy's multi-line report is returned.
		if (policyName == null) {
			return null;
		}
		
		policy = findPolicy(policyName);
		
		if (policy == null) {
			return null;
		}
		
		return policy.toString();
	}


	
	/**
	 * Validates the package association configuration file to see if the
	 * necessary configuration parameters are set and throws the exception
	 * 'IllegalArgumentException' if some parameters are not set or they are
	 * invalid.
	 * 
	 * @param configFileName
	 *            local configuration file name
	 * @param cfgFileUnderConfigDir
	 *            true if this file is located in the standard configuration
	 *            directory
	 * @throws IllegalArgumentException:
	 *             necessary configuration parameters are not set, or invalid
	 *             parameters are set
	 */

	protected void validateConfiguration(String configFileName,
			boolean cfgFileUnderConfigDir) throws IllegalArgumentException {
		// Checks every policy section and throws IllegalArgumentException at the first problem it
		// finds; nothing from the file is stored.
		CompleteConfiguration cfg = LegUtils.loadConfigFile(configFileName,
				cfgFileUnderConfigDir);

		CompleteConfFile.Section[] sections = cfg
				.getSections(new SectionsFilter());

		String error = null;
		String section = null;
		
		for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
			section = sections[sectionIndex].getName();
			error = null;
			String type = null;
			boolean usedefault = false;
			boolean allowLogin = false;
			ValidationResult res = new ValidationResult();
			// The fields property is mandatory for each section; a false result is reported as a
			// missing 'fields' property.
			boolean isFieldPropertyExist = IPDRLegMBean
			.validateAttribute(cfg, res, section,
					3,
					false, "integer", false);
			 if (!isFieldPropertyExist)
			 {
			     throw new IllegalArgumentException("Missing mandatory property 'fields' in section [" +
			             section + ']');
			 }
			// Regex rule errors are gathered into the result and thrown together as one message.
			regExpUtility.validateConfigurationRules(sections[sectionIndex],res,true,null);
			if (res.getResult().equals("FAILURE")) {
				String errors[] = res.getErrors();
				StringBuilder errorBuilder = new StringBuilder();
			
				for (int i = 0; i < errors.length; i++) {
					errorBuilder.append(errors[i]);
				}
				throw new IllegalArgumentException(errorBuilder.toString());
			}

			error = ConfigurationUtil.validate(section, PACKAGE_ID_LABEL, 
					cfg.getProperty(section, PACKAGE_ID_LABEL),
					ConfigurationUtil.TYPE_STRING, true);
			
			// ConfigurationUtil.validate returns the string compared here on success, and anything
			// else is the error message to throw.
			if (!error.equals("sucess")) {
				throw new IllegalArgumentException(error);
			}
			
			error = ConfigurationUtil.validate(section, "policy_property_type", 
					cfg.getProperty(section, "policy_property_type"),
					new String[]{"string", "integer"}, true);
			
			if (!error.equals("sucess")) {
				throw new IllegalArgumentException(error);
			}

			//Validate ignore_policy_list elements			
			Vector ignorePolicyList  = cfg.getPropertyList(section, IGNORE_POLICY_LIST);
			
			// Each ignore_policy_list entry must parse as an int.
			if (ignorePolicyList != null && ignorePolicyList.size() > 0) {
					
				Iterator it = ignorePolicyList.iterator();
				String ignorePolicy;
				
				while (it.hasNext()) {
					ignorePolicy = (String)it.next();
					
					try {
					 	Integer.parseInt(ignorePolicy);
					}
					catch (NumberFormatException e) {
							throw new IllegalArgumentException(new StringBuilder(128)
							.append('(').append(configFileName).append(',').append(section)
							.append(") Invalid policy association configuration: ").append(IGNORE_POLICY_LIST)
							.append(" must contain 'integer' or list of integers separated by ',' and not '")
							.append(ignorePolicy).append('\'').toString());	
					}
				}
			}
			  
			type = cfg.getStringParam(section, "policy_property_type",
					"integer");
			
			int propType = 0;
			if (type.equals("string")) {
				propType = 4;
			} else {
				propType = 5;
			}
			
			allowLogin = cfg.getBooleanParam(section, ALLOW_NO_PACKAGE_LABEL,
					DEFAULT_ALLOW_NO_PACKAGE);
			
			usedefault = cfg.getBooleanParam(section, USE_DEFAULT_LABEL, false);
			
			int defaultValue = cfg.getIntParam(section, DEFAULT_PACKAGE_LABEL, 0);
			
			// A default that is also on the ignore list is rejected. Example: use_default true,
			// default_policy 3 and list "3,5" throws.
			if (usedefault && ignorePolicyList != null && ignorePolicyList.contains(Integer.toString(defaultValue))) {
				
				throw new IllegalArgumentException(new StringBuilder(128)
				.append('(').append(configFileName).append(',').append(section)
				.append(") Invalid default policy value association configuration: ").append(DEFAULT_PACKAGE_LABEL)
				.append(" value should not be in the ignore policy list '")
				.append(defaultValue).append('\'').toString());
			}			
			
			// Only the section named IPDR.Policy.packageId, case-insensitively, gets these checks:
			// use_default with allow_login_with_no_policy needs an ignore list, and an empty
			// ignore list is rejected outright.
			if (section.equalsIgnoreCase(IPDR_POLICY_SECTION_PREFIX + DEFAULT_PKG_PROPERTY_NAME)) {
				if (usedefault && allowLogin && ignorePolicyList == null) {
					throw new IllegalArgumentException(new StringBuilder(128)
					.append('(').append(configFileName).append(',').append(section)
					.append(") Invalid policy association configuration: ").append(ALLOW_NO_PACKAGE_LABEL)
					.append(" cannot be used together with ").append(USE_DEFAULT_LABEL).toString());	
				}
				if (ignorePolicyList != null && ignorePolicyList.size() == 0) {
					if (usedefault && allowLogin) {
						throw new IllegalArgumentException(new StringBuilder(128)
						.append('(').append(configFileName).append(',').append(section)
						.append(") Invalid policy association configuration: ").append(IGNORE_POLICY_LIST)
						.append(" should not be empty when ")
						.append(ALLOW_NO_PACKAGE_LABEL).append(" and ")
						.append(USE_DEFAULT_LABEL).append(" is set to be true").toString());	
					}
					else {
						throw new IllegalArgumentException(new StringBuilder(128)
						.append('(').append(configFileName).append(',').append(section)
						.append(") Invalid policy association configuration: ").append(IGNORE_POLICY_LIST)
						.append(" should not be empty ").toString());
						
					}
				}
			}
					
			cfg.getPropertyArray(section, "property_values",
					null);

			cfg.getBooleanParam(section, LOG_ALL_LABEL, DEFAULT_LOG_SUCCESS);

			// Called for its checks, so malformed or duplicate mapping-table entries fail
			// validation; the table it returns is not kept.
			getPkgNames((CompleteConfFile)cfg, sections[sectionIndex],
					configFileName);
		}
	}

	protected void loadConfiguration(String configFileName,
			boolean cfgFileUnderConfigDir) throws IllegalArgumentException {

		CompleteConfFile cfg = LegUtils.loadConfigFile(configFileName,
				cfgFileUnderConfigDir);
		
		// Two global logging flags come from the "IPDR LEG" section rather than from a policy
		// section.
		this.logMappingTable = cfg.getBooleanParam("IPDR LEG",
				IPDRLegMBean.LOG_MAPPING_TABLE_LABEL,
				IPDRLegMBean.LOG_MAPPING_TABLE_DEFAULT);
		
		this.logLoginPartialSubs = cfg.getBooleanParam("IPDR LEG",
				IPDRLegMBean.LOG_LOGIN_PARTIAL_SUBS_LABEL,
				IPDRLegMBean.LOG_LOGIN_PARTIAL_SUBS_DEFAULT);
					
		CompleteConfFile.Section[] sections = cfg
				.getSections(new SectionsFilter());

		// A fresh array is filled and published only at the end, so conversions see the whole old
		// set or the whole new set of policies.
		PolicyInfo[] newPolicies = new PolicyInfo[sections.length];


		CompleteConfFile.Section curSection = null;
		String curSectionName = null;
		PolicyInfo tmpPolicy = null;

		for (int i = 0; i < sections.length; i++) {
			curSection = sections[i];
			curSectionName = curSection.getName();

			newPolicies[i] = new PolicyInfo();
						
			
			// Field attributes are parsed by the IPDRConfig created in init; calling this before
			// init fails on the null ipdrConfig.
			newPolicies[i].fields = this.ipdrConfig.getIPDRFieldAttributeArray((CompleteConfiguration) cfg, curSectionName, DEFAULT_PACKAGE_LABEL, "string");
			
			cfg.getPropertyList(curSectionName, "fields");
						
			// Entries are kept as strings because they are compared with the string property value
			// read from subscriber management.
			Vector ignorePolicyList = cfg.getPropertyList(curSectionName, IGNORE_POLICY_LIST);
			
			if (ignorePolicyList != null) {
				newPolicies[i].ignorePolicyList = new HashSet(ignorePolicyList);
				
				newPolicies[i].ignorePolicyValues = (String[])newPolicies[i].ignorePolicyList.
					toArray(new String[newPolicies[i].ignorePolicyList.size()]);
			}
			
			newPolicies[i].pkgNameSeparator = cfg.getStringParam(
					curSectionName, FIELD_SEPARATOR_LABEL,
					DEFAULT_PKG_NAME_SEPARATOR);

			newPolicies[i].useDefaultValue = cfg.getBooleanParam(curSectionName, USE_DEFAULT_LABEL,
					false);


			// default_policy is read only when use_default is true; otherwise defaultValue stays
			// 0.
			if (newPolicies[i].useDefaultValue) {
				newPolicies[i].defaultValue = cfg.getIntParam(
						curSectionName, DEFAULT_PACKAGE_LABEL,
						DEFAULT_PKG_PROPERTY_VALUE);
			}

			newPolicies[i].allowNoPackage = cfg
					.getBooleanParam(curSectionName, ALLOW_NO_PACKAGE_LABEL,
							DEFAULT_ALLOW_NO_PACKAGE);

			newPolicies[i].propertyName = cfg.getStringParam(curSectionName,
					"policy_property_name", DEFAULT_PKG_PROPERTY_NAME);

			newPolicies[i].logSuccess = cfg.getBooleanParam(curSectionName,
					LOG_ALL_LABEL, DEFAULT_LOG_SUCCESS);

			// All policies share one static regex utility, but each gets the rules from its own
			// section.
			newPolicies[i].regEx = regExpUtility;
			newPolicies[i].rules = regExpUtility.getRules(curSection, null);

			newPolicies[i].internalPkgNames = getPkgNames(cfg, curSection,configFileName);
			
			// For externally managed policies, learned entries from the previous policy of the
			// same name are carried over. findPolicy still searches the old array at this point,
			// since this.policies is replaced only after the loop.
			if (externalyManagedPolicy.contains(
					newPolicies[i].propertyName)) {
				tmpPolicy = findPolicy(newPolicies[i].propertyName);

				//Additional check for external policy
				if (tmpPolicy == null) {
					newPolicies[i].externalPkgNames = new HashMap();
				}
				else {
					newPolicies[i].externalPkgNames = 
						findPolicy(
							newPolicies[i].propertyName).pkgNames;
					
					HashMap tmpInternalPkgNames = findPolicy(
							newPolicies[i].propertyName).internalPkgNames;
					
					// Entries still equal to the old configuration value are dropped, and the new
					// configuration entries are then added. Example: old internal {a=1,b=2}, old
					// active {a=1,b=5,c=9} and new internal {a=4} give {b=5,c=9,a=4}.
					if(!tmpInternalPkgNames.isEmpty()) {
						Iterator tmpIte = tmpInternalPkgNames.keySet().iterator();
						while(tmpIte.hasNext()) {
							Object obj = tmpIte.next();
							if(tmpInternalPkgNames.get(obj).equals(newPolicies[i].externalPkgNames.get(obj))) {
							logcat.debug("Removing the key:" + obj.toString());
							newPolicies[i].externalPkgNames.remove(obj);
							}
						}
					}	
					
				}//end of additional check
				
				if (newPolicies[i].internalPkgNames != null && newPolicies[i].internalPkgNames.size() > 0) {
					newPolicies[i].externalPkgNames.putAll(newPolicies[i].internalPkgNames);
				}
				
				newPolicies[i].pkgNames = newPolicies[i].externalPkgNames;
				
				if (this.logMappingTable) {
					logcat.info("Mapping Table: " + curSectionName + " - pkgNames: is being handled externally"
						+ newPolicies[i].pkgNames);
				}				
			}
			else {
				// Policies not externally managed look up the configuration table directly.
				newPolicies[i].pkgNames = newPolicies[i].internalPkgNames;
				if (this.logMappingTable) {
					logcat.info("Mapping Table: " + curSectionName  + " - pkgNames: " + newPolicies[i].pkgNames);	
				}
			}
		}

		this.policies = newPolicies;
	}

	protected HashMap getPkgNames(CompleteConfFile cfg, CompleteConfFile.Section section, String configFileName)
			throws IllegalArgumentException {
		// Builds the configuration table from properties named "mapping_table.<key>", each holding
		// an int value.
		HashMap pkgs = new HashMap();

		CompleteConfFile.Property[] properties = cfg.getProperties(section,
				new PropertiesFilter());

		CompleteConfFile.Property curProperty = null;

		int hashValue;
		String hashKey = null;
		String retStr = null;

		for (int j = 0; j < properties.length; j++) {
			curProperty = properties[j];
			retStr = ConfigurationUtil.validate(section.getName(), curProperty
					.getName(), curProperty.getValue(),
					2);

			if (!retStr.equals("sucess")) {
				throw new IllegalArgumentException('('
						+ configFileName + ',' + section.getName() + ") "
						+ retStr);
			}

			// Keys are trimmed and lower-cased. Example: "mapping_table.ABC_1 = 12" becomes
			// "abc_1" mapped to 12, so "ABC_1" and "abc_1" in one section collide.
			hashKey = curProperty.getName()
					.substring(POLICY_MAPPING_TABLE_PREFIX.length()).trim().toLowerCase();

			// Skip entries without a key after the prefix
			if (!hashKey.equals("")) {
				hashValue = cfg.getIntParam(section.getName(), curProperty
						.getName(), DEFAULT_PKG_PROPERTY_VALUE);

				// A second entry with the same normalized key throws instead of overwriting the
				// first.
				if (pkgs.put(hashKey, new Integer(hashValue)) != null) {
					throw new IllegalArgumentException('('
							+ configFileName + ',' + section.getName()
							+ ") Duplicate package ID "
							+ curProperty.getName());
				}
			}
		}

		return pkgs;
	}
	
	public IPDRPolicyFields[] getFieldArray() {
			ArrayList fieldArray = new ArrayList();
			IPDRPolicyFields params[] = null;
			// Flattens the fields of every policy in configuration order; the instanceof test
			// skips null elements.
			for (int policyIndex = 0; policyIndex < this.policies.length; policyIndex++) {
			 params = this.policies[policyIndex].fields;
			 for (int i = 0; i < params.length; i++) {
				if (params[i] instanceof IPDRPolicyFields) {
					fieldArray.add(params[i]);
				}
			}
		}
		return (IPDRPolicyFields[])fieldArray.toArray(new IPDRPolicyFields[fieldArray.size()]);
	}
	
	/**
	 * Returns the IPDRConfig as an array of formatted strings to be
	 * used for informational purposes. E.g. logging the an array of string
	 * indicating that the policy 'packageId' is created, for each defined
	 * policy.
	 * 
	 * @return array of strings representing policy definitions
	 */
	public String[] getConfigurationAsStringArray() {
		ArrayList retVal = new ArrayList();

		PolicyInfo curPolicy = null;
		StringBuffer policyString = new StringBuffer();
		// One line per policy that has fields, for example "Property packageId: f1,f2"; the buffer
		// is cleared at each policy's first field.
		for (int policyIndex = 0; policyIndex < this.policies.length; policyIndex++) {

			curPolicy = this.policies[policyIndex];
			
			if (curPolicy.fields == null || curPolicy.fields.length == 0) {
				continue;
			}
			for (int i = 0; i < curPolicy.fields.length; i++) {

				if (i == 0) {
					policyString.setLength(0);

					policyString.append("Property " + curPolicy.propertyName
							+ ": ");
				} else {
					policyString.append(',');
				}

				policyString.append(curPolicy.fields[i].toString());
			}

			retVal.add(policyString.toString());
		}

		return (String[]) retVal.toArray(new String[retVal.size()]);
	}

	/**
	 * Filter for policy sections.
	 */
	static class SectionsFilter implements CompleteConfFile.Filter {
		@Override
		public String toString() {
			return super.toString();
		}

        /**
         * Accepts sections whose names begin with "IPDR.Policy.", including a section named
         * exactly that.
         */
        public boolean acceptSection(CompleteConfFile.Section s) {
            if (s.getName().length() < IPDR_POLICY_SECTION_PREFIX.length()) {
                return false;
            } else if (!s.getName().startsWith(IPDR_POLICY_SECTION_PREFIX)) {
                return false;
            }

            return true;
        }

		/**
		 * Every property of an accepted section is kept; properties are narrowed later by
		 * PropertiesFilter.
		 */
		public boolean acceptProperty(CompleteConfFile.Section s,
				CompleteConfFile.Property p) {
			return true;
		}
	}

	/**
	 * Filter for properties.
	 */
	static class PropertiesFilter implements CompleteConfFile.Filter {
		@Override
		public String toString() {
			return super.toString();
		}

		public boolean acceptSection(CompleteConfFile.Section s) {
			return true;
		}

        /**
         * Accepts only properties whose names start with "mapping_table." inside sections named
         * with the policy prefix.
         */
        public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p) {
            if (s.getName().length() < IPDR_POLICY_SECTION_PREFIX.length()) {
                return false;
            } else if (!s.getName().startsWith(IPDR_POLICY_SECTION_PREFIX)) {
                return false;
            } else if (p.getName().length() < POLICY_MAPPING_TABLE_PREFIX.length()) {
                return false;
            } else if (!p.getName().startsWith(POLICY_MAPPING_TABLE_PREFIX)) {
                return false;
            }

            return true;
        }
	}

	/**
	 * Internal class that defines a policy
	 */
	static class PolicyInfo {
		/**
		 * Field initializers run before this body, so pkgNames starts as the same map object as
		 * the new internalPkgNames.
		 */
		public PolicyInfo() {
			this.pkgNames = this.internalPkgNames;
		}

		@Override
		public String toString() {
			StringBuffer strBuff = new StringBuffer();
			String lineSeparator = LINE_SEPARATOR;
			strBuff.append(lineSeparator + "Policy Name  : " + this.propertyName + lineSeparator);
			strBuff.append("==============");

			// The underline is fourteen '=' characters plus one per character of the property
			// name.
			int propertyNameLength = this.propertyName.length();
			for (int i = 0; i < propertyNameLength; i++) {
				strBuff.append("=");
			}
			strBuff.append(lineSeparator);
			strBuff.append("separator           : " + this.pkgNameSeparator + lineSeparator);

			strBuff.append("use default         : " + this.useDefaultValue + lineSeparator);
			strBuff.append("default value       : " + this.defaultValue + lineSeparator);
			strBuff.append("allow no package    : " + this.allowNoPackage + lineSeparator);
			
			String ignoreList = ArrayUtilities.stringArrayToString(this.ignorePolicyValues, ",");
					
			if (ignoreList != null) {
				strBuff.append("ignore policy list  : " + ignoreList + lineSeparator);
			}
			int concatOptionLength = this.fields.length;
			for (int i = 0; i < this.fields.length; i++) {
				strBuff.append("concat option       : " + this.fields[i].toString());

				if (i + 1 < concatOptionLength) {
					strBuff.append(',');
				}
				
				strBuff.append(lineSeparator);
			}

			strBuff.append("log success         : " + this.logSuccess + lineSeparator);
			strBuff.append("log default success : " + this.logDefaultSuccess + lineSeparator);
			// Counts the active table, whichever of the internal or external tables that is.
			strBuff.append("Number of mappings  : " + pkgNames.size() + lineSeparator);
			
			return strBuff.toString();
		}

		/**
		 * Table of package names and values
		 */
		public HashMap pkgNames = null;

		/**
		 * Mapping table loaded from the configuration file.
		 */
		public HashMap internalPkgNames = new HashMap();

		/**
		 * Table ignore list string values
		 */
		public HashSet ignorePolicyList = null;
		
		/**
		 * Mapping table learned at run time, which the policy uses while it is externally managed.
		 */
		public HashMap externalPkgNames = new HashMap();
	
		/**
		 * Separator inserted between the field values that make up the
		 * lookup key in the package names' table. Default value: "_"
		 */
		public String pkgNameSeparator = DEFAULT_PKG_NAME_SEPARATOR;

		/**
		 * Property name, e.g. "packageId"
		 */
		public String propertyName = DEFAULT_PKG_PROPERTY_NAME;

		/**
		 * Indicates which value to use for 'property_values' - i.e. the default
		 * value or the one returned from the mapping table
		 */

		public boolean useDefaultValue = DEFAULT_PKG_PROPERTY_USAGE;

		/**
		 * default value for the property (used when configured)
		 */

		public int defaultValue = DEFAULT_PKG_PROPERTY_VALUE;

		/**
		 * When true then SubscriberLoginData will be returned even if no value
		 * (package id) can be found for the configured fields.
		 */
		public boolean allowNoPackage = DEFAULT_ALLOW_NO_PACKAGE;

		/**
		 * All configured field attributes that are used to derive policy key for a
		 * subscriber.
		 */
		public IPDRPolicyFields[] fields = null;

		/**
		 * the values of ignore_policy_list as an array
		 */
		public String[] ignorePolicyValues = new String[0];
		/**
		 * Regular Expression Utility
		 */
		public RegExpUtility regEx = null;
		/**
		 * Regular Expression rules
		 */
		public RegExpRules rules = null;

		/**
		 * When true then some logon info is logged if package is found
		 */
		public boolean logSuccess = DEFAULT_LOG_SUCCESS;
		
		public boolean logDefaultSuccess = DEFAULT_LOG_DEFAULT_PKG_SUCCESS;
		
	}
	
	public String getWbDetectionInfo() {
		return null;
	}

    public DHCPData.WbDHCPParam getWbDetectionOption() {
        return null;
    }
	
    /**
     * Replaces the list with the given object; membership is tested with the int downstream ID
     * boxed to Integer.
     */
    public void setRectypeForDocsis30(List<Integer> rectypeList) {
    	this.rectypeForDocsis30List = rectypeList;
    }
	
	private int getServiceDirection(HashMap ipdrDataMap) {
		// A missing ServiceDirection yields -1, which matches neither direction constant; a
		// non-numeric value throws to the caller.
		int serviceDirection = -1;
		
		if (ipdrDataMap.containsKey(SERVICE_FLOW_DIRECTION_KEY)) {
			serviceDirection = Integer.parseInt((String)ipdrDataMap.get(SERVICE_FLOW_DIRECTION_KEY));
		}
		
		return serviceDirection;
	}
	
	/**
	 * Record key whose presence decides whether getMappingFromSNMPQuery queries the CMTS.
	 */
	public final String CM_IP_ADDRESS = "CmIpv4Addr";
	public static final String SERVICE_FLOW_DIRECTION_KEY = "ServiceDirection";
	public static final String DOWNSTREAM_SERVICE_FLOW_ID = "CmtsRcsId";
	public static final String UPSTREAM_SERVICE_FLOW_ID = "CmtsTcsId";
	public static final String SERVICE_FLOW_SET = "ServiceFlowChSet";
	/**
	 * Values of ServiceDirection compared in convertPolicy: 2 selects upVlinkId keys and 1 selects
	 * downVlinkId keys.
	 */
	public static final int UPSTREAM_FLOW_DIRECTION = 2;
	public static final int DOWNSTREAM_FLOW_DIRECTION = 1;
	private static final String CMTS_MD_INDEX = "CmtsMdIfIndex";
	private static final String CMTS_IP = "CmtsIpv4Addr";
}
