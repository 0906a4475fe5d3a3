/*
 * Loads ipdr.cfg, validates it, copies its values into fields, and starts or stops an IPDR
 * collector and an optional SNMP trap receiver that feed subscriber records into an
 * IPDRDataEngine. validateConfiguration checks the general, collector, exporter and subscriber ID
 * settings, and it also writes several fields as it goes. applyConfiguration rereads the file and
 * builds the collector settings, exporter lists, template maps and subscriber ID option.
 * postAllApply or enableLEGs then calls startIPDRLEG, which creates or reuses the engine, starts
 * the collector and schedules background query tasks. Incoming records reach parseMap, which
 * groups them per CMTS for a SAMIS filtering window or hands them to one IPDRThread per CMTS.
 */
package com.lorsaza.management.leg.ipdr;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.UMVersion;
import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.regexputils.RegExpRules;
import com.lorsaza.management.common.regexputils.RegExpUtility;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.ipdr.api.IPDRMessageNotifier;
import com.lorsaza.management.framework.ipdr.collector.CollectorAPI;
import com.lorsaza.management.framework.ipdr.collector.ConnectionConfig;
import com.lorsaza.management.framework.ipdr.collector.ExporterConfig;
import com.lorsaza.management.framework.ipdr.collector.SessionConfig;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.snmp.cable.SNMPQueryBrowserContainer;
import com.lorsaza.management.framework.snmp.cable.SNMPTrapReceiver;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.radiusproxy.InterimAgingTimeOut;
import com.lorsaza.management.smm.LegEnableSupport;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberManagementInterface;
import com.lanravo.vlink.DeviceGiaddInfo;
import com.lanravo.vlink.MappingPolicyInterface;
import com.lanravo.vlink.VLMLEGInterface;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceDoesNotExistException;
import com.lanravo.vlink.device.DeviceRepositoryData;
import com.lanravo.vlink.sce.SceContainer;
import com.lanravo.vlink.sce.SceObject;
import com.sun.jdmk.ProxyHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;
import org.ipdr.api.CollectorManager;

/**
 * An MBean managing IPDR LEG.
 * 
 */
public class IPDRLegMBean extends ExtendedMBean implements
		ConfigurationParticipant, VLMLEGInterface, LegEnableSupport {

	/**
	 * Keyed by CMTS IPv4 address, with the address itself as the value. parseMap checks it to
	 * learn whether threadMap already holds an IPDRThread for that CMTS. Entries are added there
	 * and nowhere in this class are they removed.
	 */
	HashMap cmtsMap = new HashMap();

	/**
	 * CMTS address to the IPDRThread whose queue receives that CMTS's records when SAMIS filtering
	 * is off.
	 */
	HashMap threadMap = new HashMap();

	private static Logger logcat = Logger.getLogger(IPDRLegMBean.class);

	static final private String MBEAN_NAME = "IPDRLeg";
	static final private String MBEAN_DESCRIPTION = "IPDR Leg MBean";

	/**
	 * Set true at the end of startIPDRLEG's start branch and false in stop(). It keeps
	 * startIPDRLEG from starting the collector twice, and applyConfiguration reads it to decide
	 * whether stopMBean is needed.
	 */
	private boolean isMBeanStarted = false;
	/**
	 * Static, so it is shared by every instance. startIPDRLEG sets it true and stop() sets it
	 * false. enableLEGs(boolean) acts only when the requested state differs from this value.
	 */
	static boolean enableLEGs;

	// Attribute Labels.
	private static final String ATT_VERSION = "version";

	public static final String IPDR_LEG_SECTION = "IPDR LEG";
	public static final String START_LABEL = "start";
	private static final String LOG_ALL_LABEL = "log_all";
	private static final String LOG_FAILURES_LABEL = "log_failures";

	public static final String COLLECTOR_MODE_LABEL = "collector_mode";
	private static final String SNMP_TRAP_PORT_LABEL = "snmp_trap_port";
	private static final String ENABLE_SNMP_TRAPS_LABEL = "enable_traps";

	private static final String CM_MODE = "cm_mode";
	private static final String DEFAULT_DOMAIN_LABEL = "use_default_domain";
	private static final String SUBSCRIBER_AGING_TIMEOUT_LABEL = "subscriber_aging_timeout";
	private static final String LOG_SUBS_DETAILS_LABEL = "log_subs_details";
	public static String LOG_MAPPING_TABLE_LABEL = "log_mapping_table";
	public static String LOG_LOGIN_PARTIAL_SUBS_LABEL = "log_login_partial_subs";

	public static final String TIME_INTERVAL_FOR_AGGREGATED_QUERY_LABEL = "time_interval_for_aggregated_query";
	public static final String TIME_INTERVAL_FOR_RETRY_QUERY_LABEL = "time_interval_for_retry_query";
	private static final String TIME_INTERVAL_TO_QUERY_PARTIAL_VLINK_SUBS_LABEL = "time_interval_to_query_partial_vlink_subs";
	public static final String RETRY_LOGIN_FOR_DOWN_INTERFACE_LABEL = "retry_login_for_down_interface";

	public static final String RECTYPE_FOR_DOCSIS30_LABEL = "rectype_for_docsis30";

	private static final String SNMP_MODE_FOR_BG_LABEL = "snmp_mode_for_BG";
	private static final String AGGREGATED_QUERY_QUEUE_SIZE_LABEL = "aggregated_query_queue_size";
	private static final String ENABLE_BULK_QUERY_LABEL = "enable_bulk_query";
	private static final String BULK_QUERY_SIZE_LABEL = "bulk_query_size";
	private static final String BULK_QUERY_TIME_INTERVAL_LABEL = "bulk_query_time_interval";
	private static final String SNMP_BULK_QUERY_SIZE_MAX = "snmp_bulk_query_size_max";
	private static final String SNMP_BULK_QUERY_SIZE_MIN = "snmp_bulk_query_size_min";
	private static final String RETRY_QUERY_DATA_WAIT_TIME_LABEL = "retry_query_data_wait_time";
	private static final String GLOBAL_IPV6_PREFIX = "global_ipv6_prefix";
	private static final String IPV6_PREFIX = "ipv6_prefix";
	private static final String ENABLE_IPV6 = "enable_ipv6";
	/**
	 * The ignore lists are held as raw comma-separated strings, null when unset;
	 * getIgnoreSubscribeIPv4List and getIgnoreSubscribeIPv6List split them on demand.
	 */
	private static final String IGNORE_SUBSCRIBER_IPv4_LIST = "ignore_subs_ipv4_list";
	private static final String DEFAULT_IGNORE_SUBSCRIBER_IPv4_LIST = null;
	private String ignoreSubscribeIPv4List = DEFAULT_IGNORE_SUBSCRIBER_IPv4_LIST;
	private static final String IGNORE_SUBSCRIBER_IPv6_LIST = "ignore_subs_ipv6_list";
	private static final String DEFAULT_IGNORE_SUBSCRIBER_IPv6_LIST = null;
	private String ignoreSubscribeIPv6List = DEFAULT_IGNORE_SUBSCRIBER_IPv6_LIST;
	private static final int GLOBAL_IPV6_PREFIX_DEFAULT_VALUE = 64;
	private static final int IPV6_PREFIX_DEFAULT_VALUE = 64;
	private boolean DEFAULT_ENABLE_IPV6 = false;
	private int globalIpv6Prefix = GLOBAL_IPV6_PREFIX_DEFAULT_VALUE;
	private int ipv6Prefix = IPV6_PREFIX_DEFAULT_VALUE;
	private boolean enable_ipv6 = DEFAULT_ENABLE_IPV6;

	public static final String IPDR_MODE = "ipdr";
	public static final String IPDR_SNMP_MODE = "ipdr_snmp";
	static final boolean ENABLE_TRAPS_DEFAULT = false;
	/**
	 * Validation accepts trap ports from 1024 to 65534 only: values at or below PRIVILEGED_PORT or
	 * above MAX_PORT fail, so 1023 and 65535 are both rejected.
	 */
	private static final int SNMP_TRAP_PORT_DEFAULT = 16200;
	private static final int PRIVILEGED_PORT = 1023;
	private static final int MAX_PORT = 65534;
	/**
	 * Converts intervals held in seconds into milliseconds when the next expected scheduler
	 * callback time is computed.
	 */
	private static final long MILLI_IN_SEC = 1000;

	// Default values.
	public static final boolean START_DEFAULT = false;
	private static final boolean LOG_ALL_DEFAULT = false;
	private static final boolean LOG_FAILURES_DEFAULT = true;
	private static final boolean CM_MODE_DEFAULT = false;
	private static final boolean DEFAULT_DOMAIN_DEFAULT = true;
	private static final boolean LOG_SUBS_DETAILS_DEFAULT = false;
	public static boolean LOG_MAPPING_TABLE_DEFAULT = false;
	public static boolean LOG_LOGIN_PARTIAL_SUBS_DEFAULT = false;

	/**
	 * The interval defaults are in config format and are converted to seconds by
	 * InterimAgingTimeOut.convertCfgToSecs. MINIMUM_TIME_INTERVAL is the lower bound, 15 seconds.
	 */
	private static final String TIME_INTERVAL_DEFAULT = "60";
	private static final String MINIMUM_TIME_INTERVAL = "15";
	private static final boolean SNMP_MODE_FOR_BG_DEFAULT = false;
	/**
	 * Despite its name, this is the upper bound in seconds: 15 * 60 = 900, so an aggregated or
	 * retry interval that converts to 901 seconds fails validation.
	 */
	private static final int TIME_INTERVAL_DEFAULT_IN_MINUTES = 15 * 60;
	private static final int AGGREGATED_QUERY_QUEUE_SIZE_DEFAULT = 100000;

	public static final boolean ENABLE_BULK_QUERY_DEFAULT = false;
	public static final int BULK_QUERY_SIZE_DEFAULT = 20;
	public static final long BULK_QUERY_TIME_INTERVAL_DEFAULT = 1 * MILLI_IN_SEC;
	/**
	 * 1000 * 60 * 15 = 900000 milliseconds.
	 */
	public static final long RETRY_QUERY_DATA_WAIT_TIME_INTERVAL_DEFAULT = 1000 * 60 * 15; // i.e 15 minutes
	/**
	 * The value 0 means no partial-vlink query: startIPDRLEG removes that scheduler task instead
	 * of adding it.
	 */
	public static final int DEFAULT_TIME_INTERVAL_TO_QUERY_PARTIAL_VLINK_SUBS = 0;
	public static final int SNMP_BULK_QUERY_SIZE_MAX_DEFAULT = 100;
	public static final int SNMP_BULK_QUERY_SIZE_MIN_DEFAULT = 50;
	public static final boolean RETRY_LOGIN_FOR_DOWN_INTERFACE_DEFAULT = true;
	public static final String RECTYPE_FOR_DOCSIS30_DEFAULT = "1";
	/**
	 * "-1" means no aging timeout. Validation skips the check for it, and applyConfiguration also
	 * maps a configured "0" to it.
	 */
	private static final String SUBSCRIBER_AGING_TIMEOUT_DEFAULT = "-1";
	private static final boolean ENABLE_BG_QUERY_ON_CPE_DEFAULT = false;
	public static final String VLINK_UP_MAPPING_TABLE = "vlinkUpMappingTable";
	public static final String VLINK_DOWN_MAPPING_TABLE = "vlinkDownMappingTable";
	private static final String PACKAGE_ID_POLICY_NAME = "packageId";
	public static final String UP_VLINK_ID_POLICY_NAME = "upVlinkId";
	public static final String DOWN_VLINK_ID_POLICY_NAME = "downVlinkId";

	// Attribute values.
	private boolean isConfigurationApplied = false;
	private boolean startCfg = false;
	private boolean isLogAll = false;
	private boolean isLogFailures = true;
	private boolean cmMode = false;
	private boolean isDefaultDomain = true;
	static boolean isLogSubsDetails = false;
	private boolean logMappingTable = LOG_MAPPING_TABLE_DEFAULT;
	private boolean logLoginPartialSubs = LOG_LOGIN_PARTIAL_SUBS_DEFAULT;
	boolean cmMacAddrFlag = false;
	private String time_interval = TIME_INTERVAL_DEFAULT;
	private String time_interval_retry = TIME_INTERVAL_DEFAULT;
	/**
	 * Both start at 60, parsed straight from the default string. applyConfiguration replaces them
	 * with the seconds returned by convertCfgToSecs.
	 */
	private long time_interval_l = Long.parseLong(time_interval);
	private long time_interval_retry_l = Long.parseLong(time_interval);
	private boolean snmp_mode_for_BG = SNMP_MODE_FOR_BG_DEFAULT;
	private int aggregated_query_queue_size = AGGREGATED_QUERY_QUEUE_SIZE_DEFAULT;
	private boolean enable_bulk_query = ENABLE_BULK_QUERY_DEFAULT;
	private int bulk_query_size = BULK_QUERY_SIZE_DEFAULT;
	/**
	 * These four are static, so every instance shares them, and the static getters at the end of
	 * the class expose them without an instance.
	 */
	private static long bulk_query_time_interval = BULK_QUERY_TIME_INTERVAL_DEFAULT;
	private static int time_interval_to_query_partial_vlink_subs = DEFAULT_TIME_INTERVAL_TO_QUERY_PARTIAL_VLINK_SUBS;
	private static int snmpBulkQuerySizeMax = SNMP_BULK_QUERY_SIZE_MAX_DEFAULT;
	private static int snmpBulkQuerySizeMin = SNMP_BULK_QUERY_SIZE_MIN_DEFAULT;
	private long retry_query_data_wait_time = RETRY_QUERY_DATA_WAIT_TIME_INTERVAL_DEFAULT;
	private boolean isRetryLoginForDownInterface = RETRY_LOGIN_FOR_DOWN_INTERFACE_DEFAULT;

	private String rectypeForDocsis30 = RECTYPE_FOR_DOCSIS30_DEFAULT;
	/**
	 * Rebuilt on each applyConfiguration from the comma-separated rectype_for_docsis30 value and
	 * passed to the package handler.
	 */
	private List<Integer> rectypeForDocsis30List = new ArrayList<Integer>();
	/**
	 * Holds seconds after conversion, or -1 when no timeout is configured.
	 */
	private int subscriber_aging_timeout = Integer.parseInt(SUBSCRIBER_AGING_TIMEOUT_DEFAULT);
	// by default Global ignore subscriber IP option is set as false,
	//Here if both locally and globally set, will use local configuration in the exporter section. 
	private boolean ignoreSubscriberIp = IGNORE_SUBSCRIBER_IP_DEFAULT;
	private boolean globalIgnoreSubscriberIp = GLOBAL_IGNORE_SUBSCRIBER_IP_DEFAULT;
	private boolean ignoreSubscriberIP_Logout = IGNORE_SUBSCRIBER_IP_LOGOUT_DEFAULT;
	private boolean globalIgnoreSubscriberIP_Logout = GLOBAL_IGNORE_SUBSCRIBER_IP_LOGOUT_DEFAULT;
	/**
	 * Exporter device IPs for which subscriber IP is ignored, rebuilt in buildExporterConfig. The
	 * same set objects are passed to the engine, so clearing and refilling them also changes what
	 * the engine sees.
	 */
	private Set<String> ignoreSubsIpDevices = new HashSet<String>();
	private Set<String> ignoreSubsIpDevices_Logout = new HashSet<String>();
	/**
	 * Exporter device IP to its IPv6 prefix length stored as a string. The section value overrides
	 * the global one.
	 */
	private Map<String, String> ipv6Prefixes = new HashMap<String, String>();
	protected static final String FIELD_SECTION_PREFIX = "IPDR.Field.";
	private static final String TEMPLATE_SECTION_PREFIX = "IPDR.Template.";
	/**
	 * These are the only names accepted in template_types; validation rejects anything else, and
	 * the constructor copies them into myTemplateTypes.
	 */
	private static final String[] TEMPLATE_TYPE = {"SAMIS-TYPE-1_3.5.1-A.1", "CMTS-CM-REG-STATUS-TYPE_3.5.1-A.1", "CPE-TYPE_3.5.1-A.1"};
	private static String TEMPLATE_TYPE_LABLE = "template_types";
	private static final String IPDR_COLLECTOR_SECTION = "IPDR.Collector";
	private static final String IPDR_COLLECTOR_IP = "collector_ip";
	private static final String IPDR_COLLECTOR_PORT = "collector_port";
	private static final String TEMPLATE_NEGOTIATION_LABLE = "template_negotiation";
	private static final String SUPPORT_DISCOVERY_LABLE = "support_discovery";
	private static final String START_INTERVAL_LABLE = "start_interval";
	private static final String PROTOCOL_VERSION_LABLE = "protocol_version";
	private static final String VENDOR_LABLE = "vendor";
	private static final String ACCEPT_TIMEOUT_LABLE = "accept_timeout";
	private static final String STRICT_TEMPLATES_LABLE = "strict_templates";
	private static final String UDP_DISCOVERY_TIMEOUT_LABLE = "udp_discovery_timeout";
	private static final String UDP_DISCOVERY_PORT_LABLE = "udp_discovery_port";
	private static final String SUPPORT_CRANE_LABLE = "support_CRANE";
	private static final String IPDR_COLLECTOR_START_INTERVAL = "collector_start_interval";
	private static final String IPDR_LOCAL_PORT = "local_port";
	private static final String IPDR_COLLECTOR_BACK_LOG_SIZE = "back_log_size";

	public static final String ENABLE_BG_QUERY_ON_CPE = "enable_bg_query_on_cpe";
	private static final String IGNORE_SUBSCRIBER_IP_LABEL = "ignore_subscriber_ip";
	private static final String GLOBAL_IGNORE_SUBSCRIBER_IP_LABEL = "global_ignore_subscriber_ip";
	private static final String IGNORE_SUBSCRIBER_IP_LOGOUT_LABEL = "ignore_subscriber_ip_logout";
	private static final String GLOBAL_IGNORE_SUBSCRIBER_IP_LOGOUT_LABEL = "global_ignore_subscriber_ip_logout";
	// Constant String for default value.
	public static final String STRING_ERROR = "ERROR";
	public static final int INTEGER_ERROR = -2; // integer error should be less then -1 because -1 has a meaning in the
												// configuration

	// Default Values.
	private static final String TEMPLATE_TYPE_DEFAULT = "SAMIS";
	private static final boolean TEMPLATE_NEGOTIATION_DEFAULT = false;
	private static final boolean SUPPORT_DISCOVERY_LABLE_DEFAULT = true;
	private static final int START_INTERVAL_DEFAULT = 30;
	private static final String PROTOCOL_VERSION_DEFAULT = "2";
	private static final String VENDOR_DEFAULT = "Cisco";
	private static final int ACCEPT_TIMEOUT_DEFAULT = 30;
	private static final boolean STRICT_TEMPLATES_DEFAULT = false;
	private static final int UDP_DISCOVERY_TIMEOUT_DEFAULT = 30;
	private static final int UDP_DISCOVERY_PORT_DEFAULT = 4739;
	private static final boolean SUPPORT_CRANE_DEFAULT = false;
	private static final int COLLECTOR_START_INTERVAL_DEFAULT = 0;
	private static final int COLLECTOR_LOCAL_PORT = 4738;
	private static final int COLLECTOR_BACK_LOG_SIZE = 1024;
	private static final boolean IGNORE_SUBSCRIBER_IP_DEFAULT = false;
	private static final boolean GLOBAL_IGNORE_SUBSCRIBER_IP_DEFAULT = false;
	private static final boolean IGNORE_SUBSCRIBER_IP_LOGOUT_DEFAULT = false;
	private static final boolean GLOBAL_IGNORE_SUBSCRIBER_IP_LOGOUT_DEFAULT = false;
	public static final String EXPORTER_SECTION = "IPDR.Exporter";
	public static final String EXPORTER_LIST_LABEL = "exporters_list";

	// Exporters Sub Sections Names.
	public static final String EXPORTER_SECTION_PREFIX = "IPDR.Exporter.";
	/**
	 * Set to this in the constructor.
	 */
	private IPDRLegMBean mySelf = null;
	private Vector myTemplateTypes = new Vector();
	// exporter Section
	private static final String EXPORTER_IP_LABLE = "exporter_ip";
	private static final String EXPORTER_PORT_LABLE = "port";
	private static final String SESSION_ID_LABLE = "session_id";
	private static final String SAMIS_PERIODIC_LABEL = "samis_periodic_interval";
	private static final String SAMIS_FILTERING_LABEL = "enable_samis_filtering";
	private static final String QUEUE_SIZE_LABEL = "queue_size";
	private static final String SUBSCRIBER_IP_FIELD = "subscriber_ip_field";
	private static final String DOMAIN_LABEL = "domain";
	private static final int EXPORTER_PORT_DEFAULT_VALUE = 4737;
	private static final int SAMIS_PERIODIC_DEFAULT = 30000;
	private static final boolean SAMIS_FILTERING_DEFAULT = false;
	private static final boolean ENABLE_SNMP_TRAPS_DEFAULT = false;
	private static final int QUEUE_SIZE_DEFAULT = 10000;
	private static final String EXPORTER_START_LABLE = "start";
	private static final String COUNT_LABLE = "count";
	private static final int COUNT_DEFAULT_VALUE = 1;
	private static final String TIME_OUT_LABLE = "connect_time_out";
	private static final int TIME_OUT_DEFAULT_VALUE = 100;
	private static final String KEEP_ALIVE_LABLE = "keep_alive";
	private static final int KEEP_ALIVE_DEFAULT_VALUE = 15;
	private static final String CONNECTION_COUNT_LABEL = "connection_count";
	private static final int CONNECTION_COUNT_DEFAULT_VALUE = 10;
	private static final String RETRY_COUNT_LABEL = "retry_count";
	private static final int RETRY_COUNT_DEFAULT_VALUE = -1;
	private static final String RETRY_INTERVAL_LABEL = "retry_interval";
	private static final int RETRY_INTERVAL_DEFAULT_VALUE = 15;
	private static final String EXPORTER_CONNECTION_TYPE = "exporter_connection_type";

	// Device Sections.
	private static final String DEVICE_SECTION_PREFIX = "Device.";
	private static final String DEVICE_IP_LABLE = "ip";
	private static final String DEVICE_SCE_NAME_LABLE = "sce_name";

	/**
	 * Indicates that the attribute type is integer.
	 */
	public static final String ATT_TYPE_INTEGER = "integer";

	/**
	 * Indicates that the attribute type is string.
	 * 
	 * 
	 */
	public static final String ATT_TYPE_STRING = "string";

	/**
	 * String constant to indicate the default attribute type.
	 */
	public static final String DEFAULT_ATT_TYPE = ATT_TYPE_STRING;

	/**
	 * IPDR data collector.
	 */
	IPDRCollector collector = null;

	/**
	 * HashMap containing template section fields.
	 */
	private HashMap<String, ArrayList<IPDRFieldAttribute>> templateFieldsMap = new HashMap<String, ArrayList<IPDRFieldAttribute>>();

	/**
	 * Exporter device IP to the key of the field named by that exporter's subscriber_ip_field.
	 * Filled in buildExporterConfig.
	 */
	protected HashMap subIp_CMTS = new HashMap();;

	// Configuration Files.
	public static final String CONF_FILE = "ipdr.cfg";
	public static final String TEMPL_CONF_FILE = "ipdr_templates_dict.cfg";

	// Package Handler.
	private SubscriberLogonCustomizer myPkgHandler = null;

	// MappingPolicy Interface
	private MappingPolicyInterface mappingsInterface = null;

	// IPDR Configuration method.
	private IPDRConfig ipdrConfig = null;
	/**
	 * The running collector manager. It is static, so it is shared by all instances.
	 * stopIpdrCollector disconnects it and sets it to null, and invokeCollector sets it after the
	 * collector runs.
	 */
	private static CollectorManager collectorMgr;

	private static final String LOGIN_REC_TYPE_LABEL = "login_rec_type";
	private static final String INTERIM_REC_TYPE_LABEL = "interim_rec_type";
	private static final String LOGOUT_REC_TYPE_LABEL = "logout_rec_type";

	private static final String LOGIN_REC_TYPE_DEFAULT = "3";
	private static final String INTERIM_REC_TYPE_DEFAULT = "1";
	private static final String LOGOUT_REC_TYPE_DEFAULT = "2";

	/**
	 * Public static and trimmed on read. Both validateGeneralSection and applyConfiguration
	 * overwrite them, so a validation pass alone changes them.
	 */
	public static String loginRecType = LOGIN_REC_TYPE_DEFAULT;
	public static String interimRecType = INTERIM_REC_TYPE_DEFAULT;
	public static String logoutRecType = LOGOUT_REC_TYPE_DEFAULT;

	// Templates types.
	private Vector templateTypes = null;

	// SubscriberID
	private String subscriberID = null;

	// Package Name handler paramenters.
	private static final String PKG_CONF_FILE = CONF_FILE;

	// Used by IPDR engine when vlink association is required.
	private boolean isVlinkAssociationRequired = false;
	private boolean isDynamicDeviceCreationEnabled = true;
	// Sub ID REG EX rules.
	private RegExpRules subIdRules;
	/**
	 * Static, and returned by getCollectorMode. validateGeneralSection assigns it before checking
	 * it, so an invalid mode stays stored even though validation fails.
	 */
	static String collectorMode = IPDR_MODE;
	private boolean enableSNMPTraps = false;
	private boolean enable_bg_query_on_cpe = false;
	/**
	 * Static, created in startIPDRLEG when traps are enabled, and set to null by
	 * stopSnmpTrapReceiver so the next start builds a fresh one.
	 */
	private static SNMPTrapReceiver snmpTrapReceiver = null;
	private ArrayList<String> exporterIpList = new ArrayList<String>();
	private int snmpTrapPort = SNMP_TRAP_PORT_DEFAULT;
	private boolean samisFiltering = SAMIS_FILTERING_DEFAULT;
	private int samisPeriodic = SAMIS_PERIODIC_DEFAULT;
	private int queueSize = QUEUE_SIZE_DEFAULT;
	// IPDR Subscriber profile and policies section labels.
	public static final String IPDR_POLICY_LABEL = "IPDR.Policy.";
	public static final String IPDR_POLICY_PACKAGE_LABEL = "IPDR.Policy.package";
	public static final String PROPERTY_NAME_LABEL = "policy_property_name";
	public static final String PROPERTY_TYPE_LABEL = "policy_property_type";
	public static final String PROPERTY_VALUES_LABEL = "property_values";
	public static final String MAPPING_TABLE_LABEL_PREFFIX = "mapping_table.";
	public static final String CUSTOM_PROPERTY_LABEL = "is_custom";
	public static final String MANDATORY_LABEL = "is_mandatory";
	public static final String ALLOW_NO_PACKAGE_LABEL = "allow_login_with_no_policy";

	public static final String PROP_TYPE_INTEGER = "integer";
	public static final String PROP_TYPE_STRING = "string";
	public static final String PROP_TYPE_BOOLEAN = "boolean";
	public static final boolean DEFAULT_ALLOW_NO_PACKAGE = false;
	public static final boolean DEFAULT_ALLOW_NO_PACKAGE_INTERIM = false;

	// Subscriber ID section labels.
	public static final String SUBSCRIBER_ID_SECTION_LABEL = "IPDR.Subscriber ID";
	public static final String ATTRIBUTE_LABEL = "ipdr_key";
	public static final String ATTRIBUTE_TYPE_LABEL = "ipdr_key_type";

	// Maximum field attributes per section.
	public static final int SUBSCRIBER_ID_MAX_FIELD_ATTRIBUTES = 3;
	public static final int SUBSCRIBER_IP_MAX_FIELD_ATTRIBUTES = 1;
	public static final int POLICY_MAX_FIELD_ATTRIBUTES = 3;

	// Subscriber Fields section labels.
	public static final String SECTION_FIELD_LABEL = "fields";

	// Subscriber ID Field labels.
	public static final String FIELD_SEPARATOR_LABEL = "field_seperator";

	public static final String DEFAULT_PKG_NAME_SEPARATOR = "_";

	/**
	 * Ignores cfg and reloads ipdr.cfg. It stops at the first failing stage: file load, then the
	 * general section, then the subscriber ID section, then the package handler's own init. The
	 * handler is created here when missing, so validation can construct it before any apply. The
	 * result also fails when the loaded file recorded parse errors, and the file's errors and
	 * warnings are appended in every case that reaches the end.
	 */
	@Override
	public ValidationResult validateConfiguration(CompleteConfiguration cfg,
			boolean isBoot) {
		ValidationResult res = new ValidationResult();
		logcat.info("IPDR Validate Configuration called");
		CompleteConfiguration legCfg = null;

		try {
			// An invalid file surfaces as IllegalArgumentException, and its message becomes the
			// single error of a failed result.
			legCfg = LegUtils.loadConfigFile(CONF_FILE, true);
		} catch (IllegalArgumentException ex) {
			// Invalid configuration file.
			res.addError(ex.getMessage());
			res.setResult(ValidationResult.FAILURE);
			return res;
		}

		if (legCfg == null) {
			String msg = "Cannot load IPDR LEG configuration file " + CONF_FILE;

			res.addError(msg);
			res.setResult(ValidationResult.FAILURE);
			return res;
		}

		// Validate the general section.
		res = validateGeneralSection((CompleteConfFile) legCfg);
		if (res.getResult().equals(ValidationResult.FAILURE)) {
			return res;
		}

		res = validateSubscriberCfg(legCfg);
		if (res.getResult().equals(ValidationResult.FAILURE)) {
			return res;
		}

		if (myPkgHandler == null) {
			// The handler class name comes from myPkgAssociationClass, which holds
			// PKG_ASSOCIATION_CLASS_DEFAULT unless changed elsewhere.
			myPkgHandler = LegUtils
					.createSubscriberLogonCustomizer(myPkgAssociationClass);

		}

		// Let handler do its validation.
		try {
			// The handler reports invalid content by throwing IllegalArgumentException. That
			// message becomes an error tagged with ipdr.cfg.
			myPkgHandler.init(PKG_CONF_FILE, true, true);

		} catch (IllegalArgumentException ex) {
			String msg = ex.getMessage();

			res.addError("Error: " + msg, CONF_FILE);
			res.setResult(ValidationResult.FAILURE);
			return res;
		}
		// These errors are the ones the loader recorded while parsing, separate from the checks
		// above.
		if (legCfg.getErrors().length > 0) {
			res.setResult(ValidationResult.FAILURE);
		}
		res.addAll(legCfg.getErrors(), legCfg.getWarnings(), CONF_FILE);
		return res;
	}// validateConfiguration

	/**
	 * Checks run in a fixed order and most return at the first failure. The aging timeout,
	 * rectype_for_docsis30 and global IPv6 prefix checks only mark failure and let later checks
	 * continue. Collector validation writes into the same result, and exporter validation runs
	 * only when start is true.
	 */
	private ValidationResult validateGeneralSection(CompleteConfFile legCfg) {
		ValidationResult res = new ValidationResult();

		// The three parallel arrays pair each label with its value and expected type by position,
		// so start, log_all and log_failures are each checked as booleans.
		String[] errors = ConfigurationUtil.validate(
				IPDRLegMBean.IPDR_LEG_SECTION, new String[] { START_LABEL,
						LOG_ALL_LABEL, LOG_FAILURES_LABEL }, new String[] {
						legCfg.getProperty(IPDRLegMBean.IPDR_LEG_SECTION,
								START_LABEL),
						legCfg.getProperty(IPDRLegMBean.IPDR_LEG_SECTION,
								LOG_ALL_LABEL),
						legCfg.getProperty(IPDRLegMBean.IPDR_LEG_SECTION,
								LOG_FAILURES_LABEL) }, new int[] { ConfigurationUtil.TYPE_BOOLEAN,
						ConfigurationUtil.TYPE_BOOLEAN, ConfigurationUtil.TYPE_BOOLEAN });
		if (errors.length != 0) {
			res.addErrors(errors, CONF_FILE);
			res.setResult(ValidationResult.FAILURE);
			return res;
		}

		// Get the Configuration parameters.
		boolean start = legCfg.getBooleanParam(IPDRLegMBean.IPDR_LEG_SECTION,
				START_LABEL, START_DEFAULT);
		boolean cfg_cmMode = legCfg.getBooleanParam(
				IPDRLegMBean.IPDR_LEG_SECTION, CM_MODE, CM_MODE_DEFAULT);
		boolean isDefDom = legCfg.getBooleanParam(IPDR_LEG_SECTION,
				DEFAULT_DOMAIN_LABEL, DEFAULT_DOMAIN_DEFAULT);
		isLogSubsDetails = legCfg.getBooleanParam(IPDR_LEG_SECTION,
				LOG_SUBS_DETAILS_LABEL, LOG_SUBS_DETAILS_DEFAULT);
		logMappingTable = legCfg.getBooleanParam(IPDR_LEG_SECTION,
				LOG_MAPPING_TABLE_LABEL, LOG_MAPPING_TABLE_DEFAULT);
		logLoginPartialSubs = legCfg.getBooleanParam(IPDR_LEG_SECTION,
				LOG_LOGIN_PARTIAL_SUBS_LABEL, LOG_LOGIN_PARTIAL_SUBS_DEFAULT);
		// The login, interim and logout record type properties must be
		// configured together.
		if ((legCfg.isPropertyExist(IPDR_LEG_SECTION, LOGIN_REC_TYPE_LABEL) && (!legCfg
				.isPropertyExist(IPDR_LEG_SECTION, INTERIM_REC_TYPE_LABEL) || !legCfg
				.isPropertyExist(IPDR_LEG_SECTION, LOGOUT_REC_TYPE_LABEL)))
				|| (legCfg.isPropertyExist(IPDR_LEG_SECTION,
						INTERIM_REC_TYPE_LABEL) && (!legCfg.isPropertyExist(
						IPDR_LEG_SECTION, LOGIN_REC_TYPE_LABEL) || !legCfg
						.isPropertyExist(IPDR_LEG_SECTION,
								LOGOUT_REC_TYPE_LABEL)))
				|| (legCfg.isPropertyExist(IPDR_LEG_SECTION,
						LOGOUT_REC_TYPE_LABEL) && (!legCfg.isPropertyExist(
						IPDR_LEG_SECTION, INTERIM_REC_TYPE_LABEL) || !legCfg
						.isPropertyExist(IPDR_LEG_SECTION,
								LOGIN_REC_TYPE_LABEL)))) {

			String recTypeError = new String("login_rec_type, interim_rec_type and logout_rec_type"
					+ " parameters must exists together. Empty values can be provided, if no records wants to be generated for the respective type.");
			res.addError(recTypeError,CONF_FILE);
			res.setResult(ValidationResult.FAILURE);
			return res;
		}
		ignoreSubscribeIPv4List = legCfg.getStringParam(IPDR_LEG_SECTION,
				IGNORE_SUBSCRIBER_IPv4_LIST,
				DEFAULT_IGNORE_SUBSCRIBER_IPv4_LIST);
		ignoreSubscribeIPv6List = legCfg.getStringParam(IPDR_LEG_SECTION,
				IGNORE_SUBSCRIBER_IPv6_LIST,
				DEFAULT_IGNORE_SUBSCRIBER_IPv6_LIST);

		loginRecType = legCfg.getStringParam(IPDR_LEG_SECTION,
				LOGIN_REC_TYPE_LABEL, LOGIN_REC_TYPE_DEFAULT);
		interimRecType = legCfg.getStringParam(IPDR_LEG_SECTION,
				INTERIM_REC_TYPE_LABEL, INTERIM_REC_TYPE_DEFAULT);
		logoutRecType = legCfg.getStringParam(IPDR_LEG_SECTION,
				LOGOUT_REC_TYPE_LABEL, LOGOUT_REC_TYPE_DEFAULT);
		// Stored trimmed, so surrounding spaces in the file are not kept in the static record-type
		// fields.
		loginRecType = loginRecType.trim();
		interimRecType = interimRecType.trim();
		logoutRecType = logoutRecType.trim();
		collectorMode = legCfg.getStringParam(IPDR_LEG_SECTION,
				COLLECTOR_MODE_LABEL, IPDR_MODE);

		// Adds an error and marks failure if the timeout is invalid, but does not stop the checks
		// that follow.
		validateSubscriberAgingTimeout((CompleteConfiguration) legCfg, res);

		if (!(collectorMode.equals(IPDR_MODE) || collectorMode
				.equals(IPDR_SNMP_MODE))) {
			// Invalid Collector mode.
			StringBuilder sb = new StringBuilder();
			sb.append("Invalid IPDR Leg Collector Mode. ");
			sb.append("Mode can be ").append(IPDR_MODE).append(" or ").append(
					IPDR_SNMP_MODE);

			res.addError(sb.toString(), CONF_FILE);
			res.setResult(ValidationResult.FAILURE);

			return res;
		}

		// Validate the time interval for the aggregated query.
		time_interval = legCfg.getStringParam(
				IPDRLegMBean.IPDR_LEG_SECTION,
				IPDRLegMBean.TIME_INTERVAL_FOR_AGGREGATED_QUERY_LABEL,
				TIME_INTERVAL_DEFAULT);
		// The interval must convert to between 15 and 900 seconds inclusive. A value converting to
		// 10 or 901 seconds fails. The default "60" is checked even when the property is absent.
		int time_interval_in_secs = InterimAgingTimeOut.convertCfgToSecs(
				time_interval, false);
		// minimum interval should not be < 15 secs. and max should not be
		// > 15 mins
		if ((time_interval_in_secs < Integer.parseInt(MINIMUM_TIME_INTERVAL))
				|| (time_interval_in_secs > TIME_INTERVAL_DEFAULT_IN_MINUTES)) {
			String msg = new String(
					"value for time_interval_for_aggregated_query "
							+ "should not be either < 15 seconds or > 15 minutes");
			res.addError(msg, CONF_FILE);
			res.setResult(ValidationResult.FAILURE);
			return res;
		}

		// time interval for the retry queue
		time_interval_retry = legCfg.getStringParam(
				IPDRLegMBean.IPDR_LEG_SECTION,
				IPDRLegMBean.TIME_INTERVAL_FOR_RETRY_QUERY_LABEL,
				TIME_INTERVAL_DEFAULT);
		time_interval_in_secs = InterimAgingTimeOut.convertCfgToSecs(
				time_interval_retry, false);
		// minimum interval should not be < 15 secs. and max should not be
		// > 15 mins
		if ((time_interval_in_secs < Integer.parseInt(MINIMUM_TIME_INTERVAL))
				|| (time_interval_in_secs > TIME_INTERVAL_DEFAULT_IN_MINUTES)) {
			String msg = new String("value for time_interval_for_retry_query "
					+ "should not be either < 15 seconds or > 15 minutes");
			res.addError(msg,CONF_FILE);
			res.setResult(ValidationResult.FAILURE);
			return res;
		}

		// When non-zero, this value must be at least the retry interval in minutes, rounded up.
		// For example, a retry interval of 90 seconds gives ceil(1.5) = 2, so 1 fails and 2
		// passes. The retry interval is at least 15 seconds, so the bound is at least 1 and
		// negative values fail. Zero skips the check.
		time_interval_to_query_partial_vlink_subs = legCfg
				.getIntParam(
						IPDRLegMBean.IPDR_LEG_SECTION,
						IPDRLegMBean.TIME_INTERVAL_TO_QUERY_PARTIAL_VLINK_SUBS_LABEL,
						DEFAULT_TIME_INTERVAL_TO_QUERY_PARTIAL_VLINK_SUBS);

		if (time_interval_to_query_partial_vlink_subs != 0) {
			if (!(time_interval_to_query_partial_vlink_subs >= Math
					.ceil(InterimAgingTimeOut.convertCfgToSecs(
							time_interval_retry, false) / 60.0))) {
				String msg = new String(
						"value for time_interval_to_query_partial_vlink_subs should be minimum 1 min and greater than or equal to time_interval_for_retry_query");
				res.addError(msg,CONF_FILE);
				res.setResult(ValidationResult.FAILURE);
				return res;
			}

		}

		boolean snmp_mode_for_bg = legCfg.getBooleanParam(
				IPDRLegMBean.IPDR_LEG_SECTION,
				IPDRLegMBean.SNMP_MODE_FOR_BG_LABEL, SNMP_MODE_FOR_BG_DEFAULT);

		boolean retryLoginForDownInterface = legCfg.getBooleanParam(
				IPDRLegMBean.IPDR_LEG_SECTION,
				IPDRLegMBean.RETRY_LOGIN_FOR_DOWN_INTERFACE_LABEL,
				RETRY_LOGIN_FOR_DOWN_INTERFACE_DEFAULT);

		boolean enable_bulk_query = legCfg.getBooleanParam(
				IPDRLegMBean.IPDR_LEG_SECTION,
				IPDRLegMBean.ENABLE_BULK_QUERY_LABEL,
				ENABLE_BULK_QUERY_DEFAULT);

		// Bulk queries are allowed only in ipdr_snmp collector mode; with collector_mode ipdr and
		// enable_bulk_query true, validation fails.
		if (!collectorMode.equals(IPDRLegMBean.IPDR_SNMP_MODE)
				&& enable_bulk_query) {
			res
					.addError(
							"'collector_mode' should be configured as 'ipdr_snmp' before enabling the enable_bulk_query.",CONF_FILE);
			res.setResult(ValidationResult.FAILURE);
			return res;
		}

		int aggregated_query_queue_size = legCfg.getIntParam(
				IPDRLegMBean.IPDR_LEG_SECTION,
				IPDRLegMBean.AGGREGATED_QUERY_QUEUE_SIZE_LABEL,
				AGGREGATED_QUERY_QUEUE_SIZE_DEFAULT);

		int bulk_query_size = legCfg.getIntParam(IPDRLegMBean.IPDR_LEG_SECTION,
				IPDRLegMBean.BULK_QUERY_SIZE_LABEL, BULK_QUERY_SIZE_DEFAULT);

		long bulk_query_time_interval = legCfg.getLongParam(
				IPDRLegMBean.IPDR_LEG_SECTION,
				IPDRLegMBean.BULK_QUERY_TIME_INTERVAL_LABEL,
				BULK_QUERY_TIME_INTERVAL_DEFAULT);

		long retry_query_data_wait_time = legCfg.getLongParam(
				IPDR_LEG_SECTION, RETRY_QUERY_DATA_WAIT_TIME_LABEL,
				RETRY_QUERY_DATA_WAIT_TIME_INTERVAL_DEFAULT);

		int bulkQuerySizeMax = legCfg.getIntParam(IPDR_LEG_SECTION,
				SNMP_BULK_QUERY_SIZE_MAX, SNMP_BULK_QUERY_SIZE_MAX_DEFAULT);

		int bulkQuerySizeMin = legCfg.getIntParam(IPDR_LEG_SECTION,
				SNMP_BULK_QUERY_SIZE_MIN, SNMP_BULK_QUERY_SIZE_MIN_DEFAULT);

		// The same mode rule applies to snmp_mode_for_BG.
		if (!collectorMode.equals(IPDRLegMBean.IPDR_SNMP_MODE)
				&& snmp_mode_for_bg) {
			res
					.addError(
							"'collector_mode' should be configured as 'ipdr_snmp' before enabling the snmp_mode_for_BG.",CONF_FILE);
			res.setResult(ValidationResult.FAILURE);
			return res;
		}

		snmp_mode_for_bg = legCfg.getBooleanParam(IPDRLegMBean.IPDR_LEG_SECTION,
						IPDRLegMBean.SNMP_MODE_FOR_BG_LABEL,
						SNMP_MODE_FOR_BG_DEFAULT);

		// In ipdr mode the aggregated-query interval property must be absent entirely, not just
		// left at its default.
		if (!collectorMode.equals(IPDRLegMBean.IPDR_SNMP_MODE) && legCfg.isPropertyExist(
						IPDRLegMBean.IPDR_LEG_SECTION,
						IPDRLegMBean.TIME_INTERVAL_FOR_AGGREGATED_QUERY_LABEL)) {
			// Invalid Collector mode for the configuring time interval
			res
					.addError(
							"Remove 'time_interval_for_aggregated_query' property when collector mode is not configured as 'ipdr_snmp'.",CONF_FILE);
			res.setResult(ValidationResult.FAILURE);
			return res;
		}

		// Stored in the field during validation. startIPDRLEG later uses it when creating the trap
		// receiver.
		snmpTrapPort = legCfg.getIntParam(IPDR_LEG_SECTION, SNMP_TRAP_PORT_LABEL,
				SNMP_TRAP_PORT_DEFAULT);

		// Rejects 1023 and below, and 65535 and above, so 1024 through 65534 pass.
		if ((snmpTrapPort <= PRIVILEGED_PORT) || (snmpTrapPort > MAX_PORT)) {
			String snmpPortError = new String(
					"Invalid SNMP Trap Port. SNMP Trap port cannot be well defined port or out of range port.");
			res.addError(snmpPortError,CONF_FILE);
			res.setResult(ValidationResult.FAILURE);
			return res;

		}

		boolean enableSNMPTraps = legCfg.getBooleanParam(IPDR_LEG_SECTION,
				ENABLE_SNMP_TRAPS_LABEL, ENABLE_SNMP_TRAPS_DEFAULT);

		// Assigned to the field that getAttribute returns for "templateType". Each entry is then
		// matched against TEMPLATE_TYPE.
		templateTypes = legCfg.getPropertyList(IPDR_LEG_SECTION,
				TEMPLATE_TYPE_LABLE);

		if ((templateTypes == null) || (templateTypes.size() == 0)) {
			String msg = "At least one template type should be configured ";
			res.addError(msg,CONF_FILE);
			res.setResult(ValidationResult.FAILURE);
			return res;
		}

		// Validation for all the templates type.
		for (int i = 0; i < templateTypes.size(); i++) {
			String nextType = (String) templateTypes.get(i);
			if (ArrayUtilities.findInArray(nextType, TEMPLATE_TYPE) == -1) {
				String msg = "template_types contains an unrecognized template: "
						+ nextType;
				res.addError(msg,CONF_FILE);
				res.setResult(ValidationResult.FAILURE);
				return res;
			}
		}

		String rectype_for_docsis30 = legCfg.getStringParam(IPDR_LEG_SECTION,
				RECTYPE_FOR_DOCSIS30_LABEL, RECTYPE_FOR_DOCSIS30_DEFAULT);

		// The default "1" skips the pattern check. Other values must be runs of an optional minus
		// sign followed by characters from the class of digits and asterisk, separated by commas:
		// "1,2,-3" passes, "a,b" fails. Failure is marked without returning.
		if (!RECTYPE_FOR_DOCSIS30_DEFAULT.equals(rectype_for_docsis30)) {
			if (!rectype_for_docsis30.matches("(-?[\\d*]+,?)+")) {
				res.addError("Invalid value for rectype_for_docsis30",CONF_FILE);
				res.setResult(ValidationResult.FAILURE);
			}
		}
		enable_bg_query_on_cpe = legCfg.getBooleanParam(
				IPDR_LEG_SECTION, ENABLE_BG_QUERY_ON_CPE,
				ENABLE_BG_QUERY_ON_CPE_DEFAULT);

		int ipv6Prefix = legCfg.getIntParam(IPDR_LEG_SECTION,
				GLOBAL_IPV6_PREFIX, GLOBAL_IPV6_PREFIX_DEFAULT_VALUE);
		// The global prefix may not exceed 64. The per-exporter prefix checked in
		// validateExporterConfiguration may go up to 128.
		if (ipv6Prefix > IPV6_PREFIX_DEFAULT_VALUE) {
			String error = "IPV6 prefix cannot be greater than 64 in IPDR LEG section.";
			logcat.error(error);
			res.addError(error);
			res.setResult(ValidationResult.FAILURE);
		}

		boolean enable_ipv6 = legCfg.getBooleanParam(IPDR_LEG_SECTION,
				ENABLE_IPV6, DEFAULT_ENABLE_IPV6);
		// Writes any collector section errors into the same res object; there is no early return.
		validateCollectorConfiguration((CompleteConfiguration) legCfg, res);
		// Validate sections if started.
		if (start) {
			// Validation for each exporter section.
			validateExporterConfiguration((CompleteConfiguration) legCfg, res);
		}
		return res;
	}// validateGeneralSection

	/**
	 * A value of "-1" means the timeout is off and is not checked. For any other value,
	 * InterimAgingTimeOut.validateInterimAgingTimeout returns an error message, or null when the
	 * value is acceptable.
	 */
	private void validateSubscriberAgingTimeout(CompleteConfiguration legCfg, ValidationResult res) {		
		String time = legCfg.getProperty(IPDRLegMBean.IPDR_LEG_SECTION,
				SUBSCRIBER_AGING_TIMEOUT_LABEL, SUBSCRIBER_AGING_TIMEOUT_DEFAULT);
		String error = null;
		
		if (!"-1".equals(time)) {
			error = InterimAgingTimeOut.validateInterimAgingTimeout(time);
			if (error != null) {
				res.addError(error,CONF_FILE);
				res.setResult(ValidationResult.FAILURE);
			}
		}
	}// validateSubscriberAgingTimeout

	/**
	 * Returns unchanged when there is no IPDR.Collector section. names, types and mandatory are
	 * parallel arrays matched by position, so a new collector property must be added at the same
	 * index in all three. Every entry is typed as a string and none is mandatory.
	 */
	private ValidationResult validateCollectorConfiguration(
			CompleteConfiguration legCfg, ValidationResult _res) {
		ValidationResult res = _res;

		// Validation for the collector section.
		CompleteConfFile.Section section = legCfg
				.getSection1(IPDR_COLLECTOR_SECTION);
		if (section == null) {
			return res;
		}

		final String names[] = { IPDR_COLLECTOR_IP, IPDR_COLLECTOR_PORT,
				TEMPLATE_NEGOTIATION_LABLE, SUPPORT_DISCOVERY_LABLE,
				START_INTERVAL_LABLE, PROTOCOL_VERSION_LABLE, VENDOR_LABLE,
				ACCEPT_TIMEOUT_LABLE, STRICT_TEMPLATES_LABLE,
				UDP_DISCOVERY_TIMEOUT_LABLE, UDP_DISCOVERY_PORT_LABLE,
				SUPPORT_CRANE_LABLE, IPDR_COLLECTOR_START_INTERVAL,
				IPDR_LOCAL_PORT, IPDR_COLLECTOR_BACK_LOG_SIZE

		};

		final int[] types = { ConfigurationUtil.TYPE_STRING, // IPDR_COLLECTOR_IP,
				ConfigurationUtil.TYPE_STRING, // IPDR_COLLECTOR_PORT,
				ConfigurationUtil.TYPE_STRING, // TEMPLATE_NEGOTIATION_LABLE,
				ConfigurationUtil.TYPE_STRING, // SUPPORT_DISCOVERY_LABLE,
				ConfigurationUtil.TYPE_STRING, // START_INTERVAL_LABLE,
				ConfigurationUtil.TYPE_STRING, // PROTOCOL_VERSION_LABLE,
				ConfigurationUtil.TYPE_STRING, // VENDOR_LABLE,
				ConfigurationUtil.TYPE_STRING, // ACCEPT_TIMEOUT_LABLE,
				ConfigurationUtil.TYPE_STRING, // STRICT_TEMPLATES_LABLE,
				ConfigurationUtil.TYPE_STRING, // UDP_DISCOVERY_TIMEOUT_LABLE,
				ConfigurationUtil.TYPE_STRING, // UDP_DISCOVERY_PORT_LABLE,
				ConfigurationUtil.TYPE_STRING, // SUPPORT_CRANE_LABLE,
				ConfigurationUtil.TYPE_STRING, // IPDR_COLLECTOR_START_INTERVAL,
				ConfigurationUtil.TYPE_STRING, // IPDR_LOCAL_PORT,
				ConfigurationUtil.TYPE_STRING // IPDR_COLLECTOR_BACK_LOG_SIZE,

		};

		final boolean mandatory[] = { false, // IPDR_COLLECTOR_IP,
				false, // IPDR_COLLECTOR_PORT,
				false, // TEMPLATE_NEGOTIATION_LABLE,
				false, // SUPPORT_DISCOVERY_LABLE,
				false, // START_INTERVAL_LABLE,
				false, // PROTOCOL_VERSION_LABLE,
				false, // VENDOR_LABLE,
				false, // ACCEPT_TIMEOUT_LABLE,
				false, // STRICT_TEMPLATES_LABLE,
				false, // UDP_DISCOVERY_TIMEOUT_LABLE,
				false, // UDP_DISCOVERY_PORT_LABLE,
				false, // SUPPORT_CRANE_LABLE,
				false, // COLLECTOR_START_INTERVAL,
				false, // LOCAL_PORT,
				false, // BACK_LOG_SIZE,
		};

		String errors[] = ConfigurationUtil.validate(section.getName(), names,
				legCfg, types, mandatory);

		if ((errors != null) && (errors.length > 0)) {
			res.addErrors(errors);
			res.setResult(ValidationResult.FAILURE);
		}

		return res;
	}

	/**
	 * Exporter sections are IPDR.Exporter.<name>, and each needs a Device.<name> section in
	 * vlink.cfg with a parseable dotted ip and an sce_name; for example, IPDR.Exporter.cmts1 needs
	 * Device.cmts1. Device problems return at once. Property, session ID and prefix problems mark
	 * failure and move on to the next section.
	 */
	private ValidationResult validateExporterConfiguration(
			CompleteConfiguration legCfg, ValidationResult _res) {
		ValidationResult res = _res;
		CompleteConfFile.Section sections[] = legCfg
				.getSections(SMCompleteConf
						.getSectionsFilter(EXPORTER_SECTION_PREFIX));

		// Labels for the exporter section.
		final String[] names = { EXPORTER_PORT_LABLE, COUNT_LABLE, TIME_OUT_LABLE,
				KEEP_ALIVE_LABLE, CONNECTION_COUNT_LABEL, RETRY_COUNT_LABEL,
				RETRY_INTERVAL_LABEL };
		final int types[] = { ConfigurationUtil.TYPE_INTEGER, // EXPORTER_PORT_LABLE
			ConfigurationUtil.TYPE_INTEGER, // COUNT_LABLE,
			ConfigurationUtil.TYPE_INTEGER, // TIME_OUT_LABLE,
			ConfigurationUtil.TYPE_INTEGER, // KEEP_ALIVE_LABLE,
			ConfigurationUtil.TYPE_INTEGER, // CONNECTION_COUNT_LABEL,
			ConfigurationUtil.TYPE_INTEGER, // RETRY_COUNT_LABEL,
			ConfigurationUtil.TYPE_INTEGER // RETRY_INTERVAL_LABEL
		};

		final boolean mandatory[] = { true, // EXPORTER_PORT_LABLE,
				false, // COUNT_LABLE,
				false, // TIME_OUT_LABLE,
				false, // KEEP_ALIVE_LABLE,
				false, // CONNECTION_COUNT_LABEL,
				false, // RETRY_COUNT_LABEL,
				false // RETRY_INTERVAL_LABEL
		};
		String[] errors;
		// Validation for exporter section, it will validate for labels,
		// values and types.
		HashMap ipExporters = new HashMap();
		boolean isStarted = legCfg.getBooleanParam(IPDR_LEG_SECTION,
				START_LABEL, START_DEFAULT);
		// Reaching this check requires start to be true, because validateGeneralSection calls this
		// method only in that case.
		if ((sections == null || sections.length == 0) && isStarted) {
			String error = "Atleast one Exporter section needs to be configured in the configuration file when the leg is enabled";
			res.addError(error);
			logcat.error(error);
			UserLog.error("LEG:name=IPDRLeg", error);
			res.setResult(ValidationResult.FAILURE);

			return res;
		}

		// load vlink.cfg file
		CompleteConfiguration vlinkCfg = LegUtils
				.loadConfigFile("vlink.cfg", true);

		String device_section;
		for (int i = 0; i < sections.length; i++) {
			String exporterSectionName = sections[i].getName();
			// check for device section
			device_section = DEVICE_SECTION_PREFIX
					+ exporterSectionName.substring(EXPORTER_SECTION_PREFIX.length());

			CompleteConfFile.Section devSection = vlinkCfg
					.getSection1(device_section);
			if (devSection == null) {
				String error = "Device :"
						+ device_section
						+ " is missing in the vlink.cfg file";
				logcat.error(error);
				res.addError(error);
				res.setResult(ValidationResult.FAILURE);

				return res;
			}
			if ((devSection.getProperty(DEVICE_IP_LABLE) == null)) {
				String error = "Error ip value is missing for section "
						+ device_section + " in the vlink.cfg file";
				logcat.error(error);
				res.addError(error);
				res.setResult(ValidationResult.FAILURE);
				return res;

			}

			String ipAddr = devSection.getProperty(DEVICE_IP_LABLE).getValue();
			try {
				// Only the parse is wanted here, to detect a malformed address; the converted
				// value is discarded.
				IPUtilities.parseDottedIpToLong(ipAddr);
			} catch (NumberFormatException e) {
				String error = "Error invalid ip value for section "
						+ device_section + " in the vlink.cfg file";
				logcat.error(error);
				res.addError(error);
				res.setResult(ValidationResult.FAILURE);
				return res;
			}

			if ((devSection.getProperty(DEVICE_SCE_NAME_LABLE) == null)) {
				String error = "Error sce_name lable is missing for section "
						+ device_section + " in the vlink.cfg file";
				logcat.error(error);
				res.addError(error);
				res.setResult(ValidationResult.FAILURE);
				return res;
			}

			// The port property is mandatory; the other six are optional, and all seven must be
			// integers when present.
			errors = ConfigurationUtil.validate(exporterSectionName, names,
					legCfg, types, mandatory);
			if ((errors != null) && (errors.length > 0)) {
				res.addErrors(errors);
				res.setResult(ValidationResult.FAILURE);
			} else {
				// Validate for the session id, session id should be a comma
				// separed
				// integer list i.e 1,2,3,4.
				String sessionIds = legCfg.getStringParam(exporterSectionName,
						SESSION_ID_LABLE, STRING_ERROR);
				// STRING_ERROR doubles as the missing-value marker. The comparison ignores case,
				// so a literal value of "error" is also treated as missing.
				if (sessionIds.equalsIgnoreCase("ERROR")
						|| sessionIds.length() == 0) {
					String error = "session id for the exporter "
							+ exporterSectionName + "cannot be empty";
					res.addError(error);
					res.setResult(ValidationResult.FAILURE);
				} else {
					try {
						// Only whether the list parses matters here. A bad list such as "1,x" adds
						// an error and skips the rest of this section's checks through continue.
						convertStringToArray(sessionIds);
					} catch (NumberFormatException nfe) {
						res
								.addError("Invalid values for the session ids, only comma separated integer values are allowed");
						res.setResult(ValidationResult.FAILURE);
						continue;
					}

					// Validate for the Subscriber ip field.
					String subscriber_ip_key = legCfg.getStringParam(
							exporterSectionName, SUBSCRIBER_IP_FIELD,
							STRING_ERROR);
					// An exporter's subscriber IP field is validated as a string field with at
					// most one attribute.
					if (!subscriber_ip_key.equals(STRING_ERROR)) {
						IPDRConfig.validateAttribute(legCfg, res,
								IPDRLegMBean.ATTRIBUTE_LABEL,
								IPDRLegMBean.ATTRIBUTE_TYPE_LABEL,
								subscriber_ip_key,
								IPDRLegMBean.SUBSCRIBER_IP_MAX_FIELD_ATTRIBUTES,
								IPDRLegMBean.ATT_TYPE_STRING,
								exporterSectionName);
					}

					String cmtsDomain = legCfg.getStringParam(
							exporterSectionName, DOMAIN_LABEL, STRING_ERROR);

					// ignore subscriber ip
					boolean ignoreSubscriberIp = legCfg.getBooleanParam(
							exporterSectionName, IGNORE_SUBSCRIBER_IP_LABEL,
							IGNORE_SUBSCRIBER_IP_DEFAULT);

					// globalIgnoreSubscriberIp
					boolean globalIgnoreSubscriberIp = legCfg
							.getBooleanParam(
									IPDR_LEG_SECTION,
									GLOBAL_IGNORE_SUBSCRIBER_IP_LABEL,
									GLOBAL_IGNORE_SUBSCRIBER_IP_DEFAULT);

					// ignore subscriber ip from cm.
					boolean ignoreSubscriberIp_Logout = legCfg
							.getBooleanParam(
									exporterSectionName,
									IGNORE_SUBSCRIBER_IP_LOGOUT_LABEL,
									IGNORE_SUBSCRIBER_IP_LOGOUT_DEFAULT);

					// globalIgnoreSubscriberIp_Logout
					boolean globalIgnoreSubscriberIp_Logout = legCfg
							.getBooleanParam(
									IPDR_LEG_SECTION,
									GLOBAL_IGNORE_SUBSCRIBER_IP_LOGOUT_LABEL,
									GLOBAL_IGNORE_SUBSCRIBER_IP_LOGOUT_DEFAULT);
					// ip v6 prefix
					int ipv6Prefix = legCfg.getIntParam(exporterSectionName,
							IPV6_PREFIX, IPV6_PREFIX_DEFAULT_VALUE);
					// Per-exporter prefixes up to 128 pass; for example, 129 fails.
					if (ipv6Prefix > 128) {
						String error = "IPV6 prefix cannot be greater than 128 for Exporter: "
								+ device_section;
						logcat.error(error);
						res.addError(error);
						res.setResult(ValidationResult.FAILURE);
					}
				}
			}
		}
		return res;
	}

	/**
	 * Returns the name of another exporter already mapped to the same exporter_ip, or null when
	 * the IP is unmapped or mapped to this same exporter. For example, with X mapped to "a",
	 * section IPDR.Exporter.b using X returns "a".
	 */
	private String validateDuplicateExporter(CompleteConfFile.Section section,
			HashMap ipExporters) {
		String exporterName = section.getName().substring(EXPORTER_SECTION_PREFIX.length());
		String exporterIP = section.getProperty(EXPORTER_IP_LABLE).getValue();

		String tmpExpIP = (String) ipExporters.get(exporterIP);
		if (!(tmpExpIP == null)) {
			if (!tmpExpIP.equals(exporterName)) {
				return tmpExpIP;
			}
		}
		return null;
	}

	/**
	 * A missing IPDR.Subscriber ID section counts as success. Otherwise up to three string fields
	 * are allowed, and the regular-expression rules are validated only when the fields property is
	 * present and valid.
	 */
	private ValidationResult validateSubscriberCfg(CompleteConfiguration cfg) {
		ValidationResult res = new ValidationResult();

		// Validation for subscriber ID section.
		CompleteConfFile.Section section = cfg
				.getSection1(IPDRLegMBean.SUBSCRIBER_ID_SECTION_LABEL);
		if (section == null) {
			return res;
		}
		boolean propertyExists = validateAttribute(cfg, res,
				IPDRLegMBean.SUBSCRIBER_ID_SECTION_LABEL,
				IPDRLegMBean.SUBSCRIBER_ID_MAX_FIELD_ATTRIBUTES, false,
				IPDRLegMBean.ATT_TYPE_STRING, true);

		if (propertyExists) {
			regExpUtility.validateConfigurationRules(section, res, true, null);
		}

		return res;

	}

	/**
	 * For each IPDR.Policy.* section, checks the fields attribute, the property name and the
	 * property type. The configuration utility returns the literal "sucess" on success, and any
	 * other string is treated as an error message.
	 */
	private ValidationResult validatePropertiesCfg(CompleteConfiguration cfg) {
		ValidationResult res = new ValidationResult();

		CompleteConfFile.Section[] sections = cfg
				.getSections(SMCompleteConf
						.getSectionsFilter(IPDRLegMBean.IPDR_POLICY_LABEL));

		String section = null;
		String attrType = null;
		String type = null;
		String error = null;
		int propType = ConfigurationUtil.TYPE_INTEGER;

		// Validate all Policy Definitions.
		for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
			section = sections[sectionIndex].getName();

			// Validation for attribute.
			attrType = IPDRLegMBean.ATT_TYPE_INTEGER;

			boolean propertyExists = validateAttribute(cfg, res, section,
					IPDRLegMBean.POLICY_MAX_FIELD_ATTRIBUTES, false,
					IPDRLegMBean.ATT_TYPE_INTEGER, false);

			// Validation for property name.
			error = ConfigurationUtil.validate(section,
					IPDRLegMBean.PROPERTY_NAME_LABEL, cfg.getProperty(section,
							IPDRLegMBean.PROPERTY_NAME_LABEL),
					ConfigurationUtil.TYPE_STRING, true);
			if (!error.equals("sucess")) {
				res.addError(error);
				res.setResult(ValidationResult.FAILURE);
			}

			// Validation for property type
			error = ConfigurationUtil.validate(section,
					IPDRLegMBean.PROPERTY_TYPE_LABEL, cfg.getProperty(section,
							IPDRLegMBean.PROPERTY_TYPE_LABEL),
					new String[] { IPDRLegMBean.PROP_TYPE_STRING,
							IPDRLegMBean.PROP_TYPE_INTEGER }, true);
			if (!error.equals("sucess")) {
				res.addError(error);
				res.setResult(ValidationResult.FAILURE);
			}

			// Read the property type.
			type = cfg.getStringParam(section,
					IPDRLegMBean.PROPERTY_TYPE_LABEL,
					IPDRLegMBean.PROP_TYPE_INTEGER);

			// Only "string" selects the string type; any other value, including a missing
			// property, selects integer.
			if (type.equals(IPDRLegMBean.PROP_TYPE_STRING)) {
				propType = ConfigurationUtil.TYPE_STRING;
			} else {
				propType = ConfigurationUtil.TYPE_INTEGER;
			}

			boolean cfg_allow_no_package = cfg.getBooleanParam(section,
					ALLOW_NO_PACKAGE_LABEL, DEFAULT_ALLOW_NO_PACKAGE);

			if (!error.equals("sucess")) {
				res.addError(error);
				res.setResult(ValidationResult.FAILURE);
			}

			// Read the property values array.
			String[] propValues = cfg.getPropertyArray(section,
					IPDRLegMBean.PROPERTY_VALUES_LABEL, null);
		}
		return res;
	}

	/**
	 * Uses the standard "fields" property of the section.
	 */
	protected static boolean validateAttribute(CompleteConfiguration cfg,
			ValidationResult res, String section, int maxAttributesAllowed,
			boolean isMandatory, String defaultAttType, boolean hasDefault) {

		return validateAttribute(cfg, res, section, SECTION_FIELD_LABEL,
				maxAttributesAllowed, isMandatory, defaultAttType, hasDefault);
	}

	/**
	 * Returns true only when at least one field is listed and every listed field passes. Exceeding
	 * the limit, or a field whose IPDR.Field.<name> section cannot be resolved, returns false at
	 * once. res may be null, and then errors are silently dropped. A missing mandatory property
	 * adds an error but returns false like any other absent property.
	 */
	private static boolean validateAttribute(CompleteConfiguration cfg,
			ValidationResult res, String section, String proprty,
			int maxAttributesAllowed, boolean isMandatory,
			String defaultAttType, boolean hasDefault) {

		boolean isPropertyAvailable = false;
		int fieldCount;
		String fieldSection;
		String fieldSectionPrefix = IPDRLegMBean.FIELD_SECTION_PREFIX;

		// get property list. To take care of IPDR configuration &
		// maxAttributesAllowed parameter.
		ArrayList list = IPDRConfig.getFieldsAttributes(cfg, section, proprty,
				hasDefault);

		if ((list != null) && (list.size() > 0)) {
			isPropertyAvailable = true;
			fieldCount = list.size();

			// Check for number of values in the list.
			if (maxAttributesAllowed > 0 && fieldCount > maxAttributesAllowed) {
				if (res != null) {
					res.addError("Error in [" + section
							+ "] section; too many values in '" + proprty
							+ "' property, only "
							+ ((maxAttributesAllowed == 1)
									? " a single value is allowed"
									: "" + maxAttributesAllowed
											+ " values are allowed."));
					res.setResult(ValidationResult.FAILURE);
				}
				return false;
			}// if

			// Validate each attribute.
			for (int fieldID = 0; fieldID < fieldCount; fieldID++) {
				// Each listed field name X is looked up in its own section, IPDR.Field.X.
				fieldSection = fieldSectionPrefix
						+ (list.get(fieldID)).toString();

				IPDRConfig.validateAttribute(cfg, res,
						IPDRLegMBean.ATTRIBUTE_LABEL,
						IPDRLegMBean.ATTRIBUTE_TYPE_LABEL, fieldSection,
						maxAttributesAllowed, defaultAttType, section);

				IPDRPolicyFields fieldDefn = IPDRConfig
						.getIPDRPolicyField(cfg, fieldSection);

				if (fieldDefn == null) {
					if (res != null) {
						res.addError("'" + fieldSection
								+ "' section missing in ipdr.cfg .");
						res.setResult(ValidationResult.FAILURE);
					}
					return false;
				}
			}// for
		}// if

		else if (isMandatory) {
			if (res != null) {
				res.addError("Error missing mandatory property [" + proprty
						+ "] in section [" + section + ']');
				res.setResult(ValidationResult.FAILURE);
			}
		}// else if

		return isPropertyAvailable;
	}// validateAttribute

	/**
	 * Rereads ipdr.cfg instead of using cfg. It reads the general values and builds the collector
	 * settings first. When start is false it stops a running leg and returns before any exporter,
	 * subscriber ID or package work. isConfigurationApplied is set on entry, so even a load
	 * failure leaves it true.
	 */
	@Override
	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot) {
		isConfigurationApplied = true;
		CompleteConfFile legCfg = null;
		try {
			legCfg = LegUtils.loadConfigFile(CONF_FILE, true);
		} catch (IllegalArgumentException ex) {
			logcat.error(ex);
			return;
		}

		if (legCfg == null) {
			String msg = "Cannot load IPDR LEG configuration file " + CONF_FILE;

			logcat.error(msg);
			return;
		}

		// Apply configuration.
		startCfg = legCfg.getBooleanParam(IPDRLegMBean.IPDR_LEG_SECTION,
				START_LABEL, START_DEFAULT);
		isLogAll = legCfg.getBooleanParam(IPDRLegMBean.IPDR_LEG_SECTION,
				LOG_ALL_LABEL, LOG_ALL_DEFAULT);
		isLogFailures = legCfg.getBooleanParam(IPDRLegMBean.IPDR_LEG_SECTION,
				LOG_FAILURES_LABEL, LOG_FAILURES_DEFAULT);
		cmMode = legCfg.getBooleanParam(IPDRLegMBean.IPDR_LEG_SECTION, CM_MODE,
				CM_MODE_DEFAULT);
		time_interval = legCfg.getStringParam(
				IPDRLegMBean.IPDR_LEG_SECTION,
				IPDRLegMBean.TIME_INTERVAL_FOR_AGGREGATED_QUERY_LABEL,
				TIME_INTERVAL_DEFAULT);
		time_interval_l = InterimAgingTimeOut.convertCfgToSecs(time_interval,
				false);

		time_interval_retry = legCfg.getStringParam(
				IPDRLegMBean.IPDR_LEG_SECTION,
				IPDRLegMBean.TIME_INTERVAL_FOR_RETRY_QUERY_LABEL,
				TIME_INTERVAL_DEFAULT);
		time_interval_retry_l = InterimAgingTimeOut.convertCfgToSecs(
				time_interval_retry, false);
		String timeOut = legCfg.getProperty(IPDRLegMBean.IPDR_LEG_SECTION,
				SUBSCRIBER_AGING_TIMEOUT_LABEL, SUBSCRIBER_AGING_TIMEOUT_DEFAULT);

		// A configured "0" is treated the same as "-1": no aging timeout.
		if (timeOut.equals("0")) {
			timeOut = "-1";
		}

		// Non-default values are converted to seconds; "-1" is stored as the integer -1.
		if (!timeOut.equals(SUBSCRIBER_AGING_TIMEOUT_DEFAULT)) {
			subscriber_aging_timeout = InterimAgingTimeOut.convertCfgToSecs(
					timeOut, true);
		} else {
			subscriber_aging_timeout = Integer.parseInt(timeOut);
		}

		snmp_mode_for_BG = legCfg.getBooleanParam(
				IPDRLegMBean.IPDR_LEG_SECTION,
				IPDRLegMBean.SNMP_MODE_FOR_BG_LABEL, SNMP_MODE_FOR_BG_DEFAULT);

		enable_bulk_query = legCfg.getBooleanParam(IPDRLegMBean.IPDR_LEG_SECTION,
				IPDRLegMBean.ENABLE_BULK_QUERY_LABEL, ENABLE_BULK_QUERY_DEFAULT);

		bulk_query_size = legCfg.getIntParam(IPDRLegMBean.IPDR_LEG_SECTION,
				IPDRLegMBean.BULK_QUERY_SIZE_LABEL, BULK_QUERY_SIZE_DEFAULT);

		bulk_query_time_interval = legCfg.getLongParam(
				IPDRLegMBean.IPDR_LEG_SECTION,
				IPDRLegMBean.BULK_QUERY_TIME_INTERVAL_LABEL,
				BULK_QUERY_TIME_INTERVAL_DEFAULT);

		time_interval_to_query_partial_vlink_subs = legCfg
				.getIntParam(
						IPDRLegMBean.IPDR_LEG_SECTION,
						IPDRLegMBean.TIME_INTERVAL_TO_QUERY_PARTIAL_VLINK_SUBS_LABEL,
						DEFAULT_TIME_INTERVAL_TO_QUERY_PARTIAL_VLINK_SUBS);

		retry_query_data_wait_time = legCfg.getLongParam(IPDR_LEG_SECTION,
				RETRY_QUERY_DATA_WAIT_TIME_LABEL,
				RETRY_QUERY_DATA_WAIT_TIME_INTERVAL_DEFAULT);

		aggregated_query_queue_size = legCfg.getIntParam(IPDR_LEG_SECTION,
				AGGREGATED_QUERY_QUEUE_SIZE_LABEL,
				AGGREGATED_QUERY_QUEUE_SIZE_DEFAULT);

		snmpBulkQuerySizeMax = legCfg.getIntParam(IPDR_LEG_SECTION,
				SNMP_BULK_QUERY_SIZE_MAX, SNMP_BULK_QUERY_SIZE_MAX_DEFAULT);

		snmpBulkQuerySizeMin = legCfg.getIntParam(IPDR_LEG_SECTION,
				SNMP_BULK_QUERY_SIZE_MIN, SNMP_BULK_QUERY_SIZE_MIN_DEFAULT);

		isRetryLoginForDownInterface = legCfg.getBooleanParam(IPDR_LEG_SECTION,
				RETRY_LOGIN_FOR_DOWN_INTERFACE_LABEL,
				RETRY_LOGIN_FOR_DOWN_INTERFACE_DEFAULT);

		isDefaultDomain = legCfg.getBooleanParam(IPDR_LEG_SECTION,
				DEFAULT_DOMAIN_LABEL, DEFAULT_DOMAIN_DEFAULT);
		isLogSubsDetails = legCfg.getBooleanParam(IPDR_LEG_SECTION,
				LOG_SUBS_DETAILS_LABEL, LOG_SUBS_DETAILS_DEFAULT);
		logMappingTable = legCfg.getBooleanParam(IPDR_LEG_SECTION,
				LOG_MAPPING_TABLE_LABEL, LOG_MAPPING_TABLE_DEFAULT);
		logLoginPartialSubs = legCfg.getBooleanParam(IPDR_LEG_SECTION,
				LOG_LOGIN_PARTIAL_SUBS_LABEL, LOG_LOGIN_PARTIAL_SUBS_DEFAULT);

		loginRecType = legCfg.getStringParam(IPDR_LEG_SECTION,
				LOGIN_REC_TYPE_LABEL, LOGIN_REC_TYPE_DEFAULT);
		interimRecType = legCfg.getStringParam(IPDR_LEG_SECTION,
				INTERIM_REC_TYPE_LABEL, INTERIM_REC_TYPE_DEFAULT);
		logoutRecType = legCfg.getStringParam(IPDR_LEG_SECTION,
				LOGOUT_REC_TYPE_LABEL, LOGOUT_REC_TYPE_DEFAULT);

		loginRecType = loginRecType.trim();
		interimRecType = interimRecType.trim();
		logoutRecType = logoutRecType.trim();

		// Also fills collectorConfigMap, which invokeCollector reads later. The result is null
		// only when the local host address cannot be found.
		collector = buildIPDRCollector((CompleteConfiguration) legCfg);

		if (collector == null) {
			String msg = "Cannot load collector configuration Properly";
			logcat.error(msg);
		}

		// The engine keeps whatever settings it already had, because the push to the engine below
		// is skipped on this path.
		if (!startCfg) {
			// Stopping IPDR LEG.
			isConfigurationApplied = true;

			if (isMBeanStarted) {
				stopMBean();
			}

			return;
		}// if

		if (startCfg) {
			// Its boolean result is not checked. A false return leaves the exporter lists and maps
			// holding only the sections read before the one that failed.
			buildExporterConfig(legCfg);
		}
		enableSNMPTraps = legCfg.getBooleanParam(IPDR_LEG_SECTION,
				ENABLE_SNMP_TRAPS_LABEL, ENABLE_SNMP_TRAPS_DEFAULT);
		// Build the subscriber ID field.
		mySubIdOption = buildSubscriberIDProperty((CompleteConfiguration) legCfg);
		// With no subscriber ID fields configured, a single string field named CmMacAddr is
		// used.
		if (mySubIdOption == null) {
			mySubIdOption = new IPDRPolicyFields[1];
			mySubIdOption[0] = new IPDRPolicyFields(
					IPDRLegMBean.DEFAULT_SUB_ID_ATTRIBUTE_NAME,
					IPDRLegMBean.DEFAULT_SUB_ID_ATTRIBUTE_TYPE);
		}

		// Sets cmMacAddrFlag to true if subId option is CmMacAddr.
		cmMacAddrFlag = getCmMacAddrFlag();

		// Defaults to "_" when the Subscriber ID section has no field_seperator.
		mySubIDFieldSeparator = legCfg.getStringParam(SUBSCRIBER_ID_SECTION_LABEL, FIELD_SEPARATOR_LABEL, DEFAULT_PKG_NAME_SEPARATOR);

		// To enable SAMIS FILTERING
		samisFiltering = legCfg.getBooleanParam(IPDR_LEG_SECTION,
				SAMIS_FILTERING_LABEL, SAMIS_FILTERING_DEFAULT);
		samisPeriodic = legCfg.getIntParam(IPDR_LEG_SECTION,
				SAMIS_PERIODIC_LABEL, SAMIS_PERIODIC_DEFAULT);
		queueSize = legCfg.getIntParam(IPDR_LEG_SECTION, QUEUE_SIZE_LABEL,
				QUEUE_SIZE_DEFAULT);

		// Build package handler.
		applyPackageAssociationAndSubIdOptions(PKG_CONF_FILE, true);

		rectypeForDocsis30 = legCfg.getStringParam(IPDR_LEG_SECTION,
				RECTYPE_FOR_DOCSIS30_LABEL, RECTYPE_FOR_DOCSIS30_DEFAULT);

		// For example, "1,,x" splits into "1", "" and "x": 1 is added, the empty piece is skipped,
		// and "x" is logged and skipped.
		String[] arr = rectypeForDocsis30.split(",");

		rectypeForDocsis30List.clear();
		for (int i = 0; i < arr.length; i++) {
			try {
				if (arr[i] != null && arr[i].length() > 0) {
					rectypeForDocsis30List.add(Integer.parseInt(arr[i]));
				}
			} catch (NumberFormatException nfe) {
				logcat
						.error("Error while converting retype for docsis 3.0 property value : "
								+ rectypeForDocsis30);
			}
		}

		if (myPkgHandler != null) {
			myPkgHandler.setRectypeForDocsis30(rectypeForDocsis30List);
		}

		StringBuilder sb = new StringBuilder();
		enable_bg_query_on_cpe = legCfg.getBooleanParam(
				IPDRLegMBean.IPDR_LEG_SECTION,
				IPDRLegMBean.ENABLE_BG_QUERY_ON_CPE,
				ENABLE_BG_QUERY_ON_CPE_DEFAULT);
		enable_ipv6 = legCfg.getBooleanParam(IPDRLegMBean.IPDR_LEG_SECTION,
				IPDRLegMBean.ENABLE_IPV6, DEFAULT_ENABLE_IPV6);

		ignoreSubscribeIPv4List = legCfg.getStringParam(
				IPDRLegMBean.IPDR_LEG_SECTION,
				IPDRLegMBean.IGNORE_SUBSCRIBER_IPv4_LIST,
				DEFAULT_IGNORE_SUBSCRIBER_IPv4_LIST);
		ignoreSubscribeIPv6List = legCfg.getStringParam(
				IPDRLegMBean.IPDR_LEG_SECTION,
				IPDRLegMBean.IGNORE_SUBSCRIBER_IPv6_LIST,
				DEFAULT_IGNORE_SUBSCRIBER_IPv6_LIST);

		// The engine exists only after a start. On the first apply these values reach it later
		// through start(), which sets the same properties.
		if (ipdrEngine != null) {
			ipdrEngine.setSnmp_for_BG(snmp_mode_for_BG);
			ipdrEngine.setSnmp_timeout(time_interval_l);
			ipdrEngine.setSNMPTrapEnabled(enableSNMPTraps);
			ipdrEngine.setEnable_bulk_query(enable_bulk_query);
			ipdrEngine.setBulkQuerySize(bulk_query_size);
			ipdrEngine.setBulkQueryTimeInterval(bulk_query_time_interval);
			ipdrEngine
					.setTimeIntervalToQueryPartialVlinkSubs(time_interval_to_query_partial_vlink_subs);
			ipdrEngine.setRetryQueryDataWaitTime(retry_query_data_wait_time);
			ipdrEngine.setCPEBGQueryEnabled(enable_bg_query_on_cpe);
			ipdrEngine.setIgnoreIpDevices(ignoreSubsIpDevices);
			ipdrEngine.setIgnoreIpDevices_Logout(ignoreSubsIpDevices_Logout);
			ipdrEngine.setIpv6Prefixes(ipv6Prefixes);
			ipdrEngine.setEnable_ipv6(enable_ipv6);
			ipdrEngine.setIgnoreSubscribeIPv4List(getIgnoreSubscribeIPv4List());
			ipdrEngine.setIgnoreSubscribeIPv6List(getIgnoreSubscribeIPv6List());

			if (logcat.isDebugEnabled()) {
				sb.append("snmp_mode_for_BG: " + snmp_mode_for_BG);
				sb.append("\ntime_interval_l: " + time_interval_l);
				sb.append("\nenableSNMPTraps: " + enableSNMPTraps);
				sb.append("\nenable_bulk_query: " + enable_bulk_query);
				sb.append("\nbulk_query_size: " + bulk_query_size);
				sb.append("\nbulk_query_time_interval: "
						+ bulk_query_time_interval);
				sb
						.append("\ntime_interval_to_query_partial_vlink_subs: "
								+ time_interval_to_query_partial_vlink_subs);
				sb
						.append("\nretry_query_data_wait_time: "
								+ retry_query_data_wait_time);
				sb.append("\nenable_bg_query_on_cpe :" + enable_bg_query_on_cpe);
				sb.append("\nignoreSubsIpDevices : " + ignoreSubsIpDevices);
				sb.append("\n").append("enable_ipv6").append(" : ").append(
						enable_ipv6);
				sb.append("ipv6Prefixes : " + ipv6Prefix);
				logcat.debug(sb.toString());
			}
		}

		isConfigurationApplied = true;
	}

	/**
	 * Determines whether the SubID is CmMacAddr.
	 */
	private boolean getCmMacAddrFlag() {
		// True only when there is exactly one subscriber ID field and its key is CmMacAddr, which
		// matches the fallback that applyConfiguration installs.
		IPDRPolicyFields[] subIdFields = getSubIdOption();

		if (subIdFields != null) {
			// True only for exactly one field whose key is CmMacAddr, as with the fallback.
			if (subIdFields.length == 1
					&& subIdFields[0].key.equals(IPDRLegMBean.CM_MAC_ADDRESS)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Sets the regular expression rules for Subscriber ID.
	 */
	private void setSubIdRegExRules(RegExpRules regExpRules) {
		subIdRules = regExpRules;
	}// setSubIdRegExRules

	/**
	 * Retrieves the regular expression rules for Subscriber ID.
	 */
	protected final RegExpRules getSubIdRegExRules() {
		return subIdRules;
	}// getSubIdRegExRules

	/**
	 * Returns the regular expression utility object.
	 */
	protected final RegExpUtility getRegExpUtility() {
		return regExpUtility;
	}// getRegExpUtility

	/**
	 * Retrieves the Subscriber ID option.
	 */
	protected final IPDRPolicyFields[] getSubIdOption() {
		return mySubIdOption;
	}// getSubIdOption

	/**
	 * Retrieves the Subscriber ID field separator.
	 */
	protected final String getSubIDFieldSeparator() {
		return mySubIDFieldSeparator;
	}// getSubIDFieldSeparator

	/**
	 * Checks for SNMP Traps enabled on the leg .
	 * 
	 * @return true if it is enabled else returns false.
	 */
	public boolean isSNMPTrapsEnabled() {
		return enableSNMPTraps;
	}// isSNMPTrapsEnabled

	/**
	 * Retrieves the Subscriber ID option as a string.
	 */
	protected final String getSubIdOptionAsString() {
		// Joins the subscriber ID fields with '.'; for example, fields A and B give "A.B".
		// mySubIdOption must already be set by applyConfiguration.
		StringBuffer res = new StringBuffer();

		for (int i = 0; i < mySubIdOption.length; i++) {
			res.append(mySubIdOption[i].toString());

			if (i + 1 < mySubIdOption.length) {
				res.append('.');
			}
		}// for

		return res.toString();
	}// getSubIdOptionAsString

	public int getSubscriberAgingTimeout() {
		return subscriber_aging_timeout;
	}

	/**
	 * Created lazily by start() or invokeCollector and reused across stop and start, because
	 * stop() does not set it to null.
	 */
	IPDRDataEngine ipdrEngine = null;

	/**
	 * To identify the data blocking operation on the LEG IPDR collector.
	 */
	private boolean receiveIPDRMessages = true;

	/**
	 * The engine is created once with the package handler, message flag, vlink flag and queue
	 * size. Later calls pass only the values that have setters, so a changed queue_size does not
	 * reach an existing engine.
	 */
	private void start() {
		if (ipdrEngine == null) {
			ipdrEngine = new IPDRDataEngine(myPkgHandler, getMBeanServer(), this,
					receiveIPDRMessages, isVlinkAssociationRequired,
					queueSize);
		}
		ipdrEngine.setSnmp_for_BG(snmp_mode_for_BG);
		ipdrEngine.setSnmp_timeout(time_interval_l);
		ipdrEngine.setSNMPTrapEnabled(enableSNMPTraps);
		ipdrEngine.setEnable_bulk_query(enable_bulk_query);
		ipdrEngine.setBulkQuerySize(bulk_query_size);
		ipdrEngine.setBulkQueryTimeInterval(bulk_query_time_interval);
		ipdrEngine
				.setTimeIntervalToQueryPartialVlinkSubs(time_interval_to_query_partial_vlink_subs);
		ipdrEngine.setRetryQueryDataWaitTime(retry_query_data_wait_time);
		ipdrEngine.setIgnoreIpDevices(ignoreSubsIpDevices);
		ipdrEngine.setIgnoreIpDevices_Logout(ignoreSubsIpDevices_Logout);
		ipdrEngine.setCPEBGQueryEnabled(enable_bg_query_on_cpe);
		ipdrEngine.setIpv6Prefixes(ipv6Prefixes);
		ipdrEngine.setEnable_ipv6(enable_ipv6);

		ipdrEngine.setIgnoreSubscribeIPv4List(getIgnoreSubscribeIPv4List());
		ipdrEngine.setIgnoreSubscribeIPv6List(getIgnoreSubscribeIPv6List());
	}

	/**
	 * Clears flags first, then stops the trap receiver, the SNMP queue, the scheduled tasks, the
	 * query browser devices, the engine statistics and the collector, in that order.
	 */
	private void stop() {
		isMBeanStarted = false;
		enableLEGs = false;
		stopSnmpTrapReceiver();
		clearSnmpQueue();
		removeQueryTask();
		removePartialVlinkSubsQueryTask();
		SNMPQueryBrowserContainer.getInstance().removeAllDevices();
		if (ipdrEngine != null) {
			ipdrEngine.resetStatistics();
		}
		stopIpdrCollector();
		logcat.info(" IPDR LEG is disabled");
	}

	/**
	 * Forwarded only when an engine already exists. start() does not pass this flag to a newly
	 * created engine.
	 */
	public void setDynamicDeviceCreationEnabled(boolean isEnabled) {
		isDynamicDeviceCreationEnabled = isEnabled;
		if (ipdrEngine != null) {
			ipdrEngine.setDynamicDeviceCreationEnabled(isDynamicDeviceCreationEnabled);
		}
	}

	public void clearSnmpQueue() {
		if (ipdrEngine != null) {
			ipdrEngine.clearSnmpQueue();
		}
	}

	/**
	 * Operation to retrieve the queue statistics
	 * 
	 * @return
	 */
	public String getQueueStatistics() {
		// Returns a fixed message instead of failing when the leg has never started.
		if (ipdrEngine != null) {
			return ipdrEngine.getQueueStatistics();
		}
		return "No Queue Statistics available.";
	} // getQueueStatistics

	/**
	 * Operation to retrieve the queue statistics
	 * 
	 * @param deviceName
	 *            functions parameter having device name in string format
	 * @return
	 * @throws DeviceDoesNotExistException
	 */
	public String getQueueStatistics(String deviceName)
			throws DeviceDoesNotExistException {
		if (ipdrEngine != null) {
			return ipdrEngine.getQueueStatistics(deviceName);
		}
		return "No Queue Statistics available.";
	}

	/**
	 * Operation to reset queue statistics.
	 * 
	 */
	public void resetQueueStatistics() {
		if (ipdrEngine != null) {
			ipdrEngine.resetQueueStatistics();
		}
	}

	/**
	 * Operation to reset queue statistics
	 * 
	 * @param deviceName
	 *            Device name string
	 * @throws DeviceDoesNotExistException
	 *             Exception will be raised, if the device doesn't exists.
	 */
	public void resetQueueStatistics(String deviceName)
			throws DeviceDoesNotExistException {
		if (ipdrEngine != null) {
			ipdrEngine.resetQueueStatistics(deviceName);
		}
	}

	/**
	 * Records from a CLU call are always queued. Others are queued only when
	 * retry_login_for_down_interface is on. The engine must already exist.
	 */
	public void addToLoginQueue(String[] subsData, String deviceIp, boolean isClu) {
		if (isClu || isRetryLoginForDownInterface) {
			ipdrEngine.addToLoginQueue(subsData, deviceIp);
		}
	}

	/**
	 * The mapping methods below delegate to the package handler, which must already have been
	 * created by validation or apply.
	 */
	public void addIPDRMappingTableData(String policy, Object[] ipAddr,
			Object[] optionVal, int[] value) {
		myPkgHandler.addMappingData(policy, ipAddr, optionVal, value);
	}

	public void removeIPDRMappingTableData(String policy, Object[] ipAddr,
			Object[] optionVal, int[] value) {
		myPkgHandler.removeMappingData(policy, ipAddr, optionVal, value);
	}

	public void removeMappings(String policyName) {
		myPkgHandler.removeMappings(policyName);
	}

	public void parseMap(List<Map<String, String>> list) {
		parseMap(list, ipdrEngine);
	}

	/**
	 * Record keys read from each incoming IPDR map.
	 */
	private final String SVC_FLOW_CHANNEL_SET = "ServiceFlowChSet";
	private final String REC_TYPE = "RecType";
	public static final String CM_MAC_ADDRESS = "CmMacAddr";
	private static final String CMTS_IP = "CmtsIpv4Addr";
	private static final String SVC_DIRECTION = "ServiceDirection";

	/**
	 * CMTS address to the end time, in milliseconds, of its SAMIS filtering window. It also serves
	 * as the lock that guards exporterListMap and the date parsing in parseMap.
	 */
	HashMap<String, Long> CMTSMap = new HashMap<String, Long>();
	/**
	 * Overwritten for each CMTS that starts a new window; the per-CMTS map it points to is also
	 * stored in exporterListMap.
	 */
	HashMap tempIPDRFieldsMap;
	/**
	 * CMTS address to a map from "<ServiceDirection>_<CmMacAddr>" to the latest record seen for
	 * that key in the current window.
	 */
	HashMap<String, HashMap> exporterListMap = new HashMap<String, HashMap>();
	/**
	 * Parses RecCreationTime. Both parse calls in parseMap run while holding the CMTSMap lock,
	 * which matters because SimpleDateFormat keeps mutable state.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
	long startTime;

	/**
	 * Each record is copied, and a failure on one is logged without stopping the loop. With SAMIS
	 * filtering, records with ServiceFlowChSet and RecType 1 or 3 are grouped per CMTS for
	 * samisPeriodic milliseconds, keeping the newest per direction and CM MAC, then handed to
	 * internalHandle together. Other filtered-mode records go straight to internalHandle. Without
	 * filtering, records go to a per-CMTS IPDRThread queue.
	 */
	public void parseMap(List<Map<String, String>> list, IPDRDataEngine ipdrEngine) {
		long startTime = System.currentTimeMillis();
		logcat.info("starttime:................"+startTime);
		for (Map<String, String> hashMap : list) {
			try{
			HashMap ipdrMap = new HashMap(hashMap);

			if (samisFiltering) {
				String strRecType = (String) ipdrMap.get(REC_TYPE);

				// For example, RecType "3" with ServiceFlowChSet is grouped, while RecType "2"
				// goes straight to internalHandle.
				if (ipdrMap.containsKey(SVC_FLOW_CHANNEL_SET)
						&& (strRecType.equalsIgnoreCase("1") || strRecType
								.equalsIgnoreCase("3"))) {
					final String CmtsIpv4Addr = (String) ipdrMap.get(CMTS_IP);

					synchronized (CMTSMap) {
					if (!CMTSMap.containsKey(CmtsIpv4Addr)) {
						tempIPDRFieldsMap = new HashMap();
						exporterListMap.put(CmtsIpv4Addr, tempIPDRFieldsMap);
						// With the default samisPeriodic of 30000, the window closes 30 seconds
						// after the first grouped record for that CMTS.
						final long time = System.currentTimeMillis()
								+ samisPeriodic;
						CMTSMap.put(CmtsIpv4Addr, time);
						// One thread per open window, named after the CMTS address. It ends after
						// flushing, and a later record then opens a new window.
						new Thread(CmtsIpv4Addr) {
							public void run() {
								logcat.debug("***New Thread "
										+ Thread.currentThread().getName()
										+ " is created for the CMTS "
										+ CmtsIpv4Addr + " at "
										+ System.currentTimeMillis());
								// The thread stores the record that opened the window once,
								// guarded by flag. After that the loop spins without sleeping
								// until the window end time passes.
								boolean flag = false;
								while (System.currentTimeMillis() <= time) {
									if (!flag) synchronized (CMTSMap) {
										String strCMMacAddr = (String) ipdrMap
												.get(CM_MAC_ADDRESS);
										String strSvcDirection = (String) ipdrMap
												.get(SVC_DIRECTION);

										HashMap tempipdrMap = (HashMap) exporterListMap
												.get(CmtsIpv4Addr)
												.get(
														strSvcDirection + "_"
																+ strCMMacAddr);
										if (tempipdrMap != null) {
											String strRecCreationTime = (String) ipdrMap
													.get("RecCreationTime");
											String strTempRecCreationTime = (String) tempipdrMap
													.get("RecCreationTime");
											try {
												Date d1 = simpleDateFormat
														.parse(strRecCreationTime);
												Date d2 = simpleDateFormat
														.parse(strTempRecCreationTime);

												// A record whose creation time is equal to or later
												// than the stored one replaces it, so equal times
												// keep the last record received.
												if (d1.compareTo(d2) >= 0) {
													exporterListMap
															.get(CmtsIpv4Addr)
															.put(
																	strSvcDirection
																			+ "_"
																			+ strCMMacAddr,
																	ipdrMap);

												}
											} catch (ParseException ex) {
												logcat
														.error("Parse Exception - "
																+ ex);
											}
										} else {
											exporterListMap.get(CmtsIpv4Addr)
													.put(
															strSvcDirection
																	+ "_"
																	+ strCMMacAddr,
															ipdrMap);
										}
										flag = true;
									}
								}
								logcat
										.info("Before passing messages to internal handle for CMTS "
												+ CmtsIpv4Addr);
								// The flush and the removal happen under one lock. A record for
								// this CMTS therefore either lands in the map before it is
								// flushed, or finds no entry and opens a new window.
								synchronized (CMTSMap) {
								HashMap tempMap = exporterListMap
										.get(CmtsIpv4Addr);
								Collection coll = tempMap.values();
								Iterator it = coll.iterator();
								while (it.hasNext()) {
									HashMap hm = (HashMap) it.next();
									ipdrEngine
											.internalHandle(hm, true, samisFiltering);
								}
								logcat
										.debug("After passing messages to internal handle for CMTS "
												+ CmtsIpv4Addr);
								logcat
										.debug("Size of CMTS " + CmtsIpv4Addr
												+ " is " + tempMap.size());
								exporterListMap.remove(CmtsIpv4Addr);
								CMTSMap.remove(CmtsIpv4Addr);
								}
								logcat
										.debug("CMTS " + CmtsIpv4Addr
												+ "is removed from CMTSMap");
							}
						}.start();
					} else {

						// A record arriving after the window end but before the thread removes the
						// entry matches neither branch, so it is neither stored nor handled.
						long time = CMTSMap.get(CmtsIpv4Addr);
						if (System.currentTimeMillis() <= time) {
							String strCMMacAddr = (String) ipdrMap
									.get(CM_MAC_ADDRESS);
							String strSvcDirection = (String) ipdrMap
									.get(SVC_DIRECTION);
							HashMap tempipdrMap = (HashMap) exporterListMap.get(
									CmtsIpv4Addr).get(
									strSvcDirection + "_" + strCMMacAddr);
							if (tempipdrMap != null) {
								String strRecCreationTime = (String) ipdrMap
										.get("RecCreationTime");
								String strTempRecCreationTime = (String) tempipdrMap
										.get("RecCreationTime");

								try {

									Date d1 = simpleDateFormat
											.parse(strRecCreationTime);

									Date d2 = simpleDateFormat
											.parse(strTempRecCreationTime);

									if (d1.compareTo(d2) >= 0) {
										exporterListMap.get(CmtsIpv4Addr).put(
												strSvcDirection + "_"
														+ strCMMacAddr, ipdrMap);

									}

								} catch (ParseException ex) {
									logcat.error("Parse Exception - " + ex);
								}

							} else {

								exporterListMap.get(CmtsIpv4Addr).put(
										strSvcDirection + "_" + strCMMacAddr,
										ipdrMap);
							}
						}
					}
					}
				} else {
					ipdrEngine.internalHandle(ipdrMap, true, samisFiltering);
				}
			} else {
				logcat.debug("SAMIS Filtering is disabled...");
				boolean useThread = true;
				if (useThread) {
					String CmtsIpv4Addr = (String) ipdrMap.get(CMTS_IP);
					// The first record for a CMTS creates its IPDRThread with the current
					// queueSize. Later records reuse that thread, so a changed queue size does not
					// apply to existing threads.
					if (cmtsMap.containsKey(CmtsIpv4Addr)) {
						IPDRThread ipdrThread = (IPDRThread) threadMap
								.get(CmtsIpv4Addr);
						ipdrThread.insertDataToQueue(ipdrMap);
					} else {
						IPDRThread ipdrThread = new IPDRThread(CmtsIpv4Addr,
								ipdrEngine, queueSize);
						threadMap.put(CmtsIpv4Addr, ipdrThread);
						cmtsMap.put(CmtsIpv4Addr, CmtsIpv4Addr);
						ipdrThread.insertDataToQueue(ipdrMap);                       
                    
					}
				} else {
					ipdrEngine.internalHandle(ipdrMap, true);
					long endtime = System.currentTimeMillis();
					long timetaken = endtime-startTime;
					logcat.debug("Time taken for completion................"+ timetaken/1000);
				}
			}
		   }catch(Exception e){
		    logcat.warn(e.getMessage(),e);
		   }
		}
		long endTime = System.currentTimeMillis();
		long timetaken = endTime-startTime;
		// Elapsed time in seconds with fractions; for example, 1500 ms prints as 1.5.
		logcat.debug("not-using-thread-Time-taken--"+ timetaken/ 1000.0 + " secs");
	}

	public void deviceSyncIsDone(DeviceGiaddInfo deviceGiaddInfo,
			boolean isSyncAll, boolean isOperationCompleted) {
		if (ipdrEngine != null) {
			ipdrEngine.deviceSyncIsDone(deviceGiaddInfo, isSyncAll,
					isOperationCompleted);
		}
	}

	public String[] getPolicyNames() {
		return myPkgHandler.getPolicyNames();
	}

	public String getPolicyInfo(String policyName) {
		return myPkgHandler.getFormattedInfo(policyName);
	}

	public void registerMappingTemplateInterface(
			MappingPolicyInterface mappingIf) {

		mappingsInterface = mappingIf;

	}

	/**
	 * Clears the registration only when mappingIf equals the one registered, and returns false
	 * when nothing is registered or it differs.
	 */
	public boolean deRegisterMappingTemplateInterface(
			MappingPolicyInterface mappingIf) {

		if (mappingsInterface == null) {
			return false;
		} else {
			if (mappingsInterface.equals(mappingIf)) {
				mappingsInterface = null;
				return true;
			}
			return false;
		}
	}

	/**
	 * Empties the up and down vlink ID mapping tables in the package handler.
	 */
	public void clearMappings() {
		myPkgHandler
				.clearMappingTable(IPDRLegMBean.UP_VLINK_ID_POLICY_NAME);
		myPkgHandler
				.clearMappingTable(IPDRLegMBean.DOWN_VLINK_ID_POLICY_NAME);

	}

	public void enableRdrHandler() {
		if (ipdrEngine != null) {
			ipdrEngine.processIpdrMessages();
		}
		// The flag is also passed to the constructor of an engine created later, so the setting
		// holds across engine creation.
		receiveIPDRMessages = true;
		logcat.info("Enable IPDREngine -> disable message blocking operation");
	}

	public void disableRdrHandler() {
		if (ipdrEngine != null) {
			ipdrEngine.sleepIPDRCollector();
		}
		receiveIPDRMessages = false;
		logcat.info("Disable IPDREngine -> Enable message blocking operation");
	}

	/**
	 * The arrays must be the same length, or false is returned with nothing changed.
	 * isVlinkAssociationRequired ends up matching the last element; for example, {true, false}
	 * leaves it false.
	 */
	public boolean handlePolicyManagement(String[] policy,
			boolean[] takeControl) {
		if (policy.length != takeControl.length) {
			return false;
		}

		myPkgHandler.getPolicyNames();
		for (int i = 0; i < policy.length; i++) {
			if (takeControl[i] == true) {
				myPkgHandler.takePolicyManagement(policy[i]);
				isVlinkAssociationRequired = true;
			} else {
				myPkgHandler.releasePolicyManagement(policy[i]);
				isVlinkAssociationRequired = false;
			}
		}
		if (ipdrEngine != null) {
			ipdrEngine
					.setVlinkAssociationRequired(isVlinkAssociationRequired);
		}
		return true;
	}

	/**
	 * With no mapping interface registered, this returns null, and the next two methods return
	 * true.
	 */
	protected DeviceGiaddInfo missingVlinkAssicoation(String relayAgent) {
		if (mappingsInterface != null) {
			return mappingsInterface.missingVlinkAssicoation(relayAgent);
		}
		return null;
	}

	protected boolean setMappingsForIPDRIp(String relayAgent) {
		if (mappingsInterface != null) {
			return mappingsInterface.setMappingsForIPDRIp(relayAgent);
		} else {
			if (logcat.isDebugEnabled()) {
				logcat.debug("mappingsInterface == null");
			}
			return true;
		}
	}

	protected boolean isSCEExistsForVLM(String sceIP) {
		if (mappingsInterface != null) {
			return mappingsInterface.isSCEExistsForVLM(sceIP);
		}

		if (logcat.isDebugEnabled()) {
			if (mappingsInterface == null) {
				logcat.debug("mappingsInterface == null");
			}
		}

		return true;
	}

	public void clearGiaddrList(String[] giaddr) {
		if (ipdrEngine != null) {
			ipdrEngine.clearGiaddrList(giaddr);
		}
	}

	public void clearKnownGiaddrValues() {
		if (ipdrEngine != null) {
			ipdrEngine.clearKnownGiaddrValues();
		}
	}

	/**
	 * Scheduled callback. After handing the delayed queue to the engine, it moves the matching
	 * next-expected time forward; for example, an interval of 60 seconds gives now plus 60000 ms.
	 */
	public void loginDelayedIPDRMessages(boolean isPrimaryQueue) {
		if (ipdrEngine != null) {
			ipdrEngine.loginDelayedIPDRMessages(isPrimaryQueue);
		}
		if (isPrimaryQueue) {
			nextExpectedSnmpQueryOperation = (new Date()).getTime()
					+ (time_interval_l * 1000);
		} else {
			nextExpectedSnmpRetryQueryOperation = (new Date()).getTime()
					+ (time_interval_retry_l * 1000);
		}
	}

	private String myPkgAssociationFile = CONF_FILE;
	/**
	 * Fully qualified class name passed to LegUtils.createSubscriberLogonCustomizer.
	 */
	private String myPkgAssociationClass = PKG_ASSOCIATION_CLASS_DEFAULT;
	private static final String PKG_ASSOCIATION_CLASS_DEFAULT = "com.lorsaza.management.leg.ipdr.DefaultIPDRPkgAssociation";
	private SubscriberManagementInterface smmMbean = null;
	/**
	 * Field key to IPDRPolicyFields, combining package fields and subscriber ID fields. Rebuilt in
	 * applyPackageAssociationAndSubIdOptions.
	 */
	private HashMap myOptionsMap = new HashMap();
	private IPDRPolicyFields[] myPkgFields = null;
	private IPDRPolicyFields[] mySubIdOption = null;
	private String mySubIDFieldSeparator = null;
	public static final String DEFAULT_SUB_ID_ATTRIBUTE_TYPE = ATT_TYPE_STRING;
	public static final String DEFAULT_SUB_ID_ATTRIBUTE_NAME = CM_MAC_ADDRESS;

	/**
	 * Creates the handler if needed, initializes it from the file, and hands it the
	 * SubscriberManagementInterface read from the SMM MBean. JMX and argument failures are logged
	 * and make the result false, but the method still rebuilds myOptionsMap.
	 */
	private boolean applyPackageAssociationAndSubIdOptions(String fileName,
			boolean cfgFileUnderConfigDir) {
		boolean success = true;
		myPkgAssociationFile = fileName;

		if (myPkgHandler == null) {
			myPkgHandler = LegUtils
					.createSubscriberLogonCustomizer(myPkgAssociationClass);
		}
		try {
			myPkgHandler.init(myPkgAssociationFile, false, cfgFileUnderConfigDir);

			// get SMM mbean

			MBeanServer server = getMBeanServer();

			Object object;
			object = server.getAttribute(MBeanNames.SMM,
					"SubscriberManagementInterface");

			if (object != null) {
				smmMbean = (SubscriberManagementInterface) object;
				myPkgHandler.setSubscriberManagementInterface(smmMbean);
			} else {
				logcat
						.error("Failed to retreive SubscriberManagementInterface");
				success = false;
			}
		} catch (ReflectionException e) {
			logcat.error(e, e);
			success = false;
		} catch (InstanceNotFoundException e) {
			logcat.error(e, e);
			success = false;
		} catch (AttributeNotFoundException e) {
			logcat.error(e, e);
			success = false;
		} catch (MBeanException e) {
			logcat.error(e, e);
			success = false;
		} catch (IllegalArgumentException ex) {
			logcat.error(ex, ex);
			success = false;
		}

		// The cast requires the configured handler class to be a DefaultIPDRPkgAssociation; any
		// other type throws ClassCastException here.
		myPkgFields = ((DefaultIPDRPkgAssociation) myPkgHandler)
				.getFieldArray();

		HashMap map = new HashMap();
		if (myPkgFields != null) {
			for (int i = 0; i < myPkgFields.length; i++) {
				map.put(myPkgFields[i].key, myPkgFields[i]);
			}
		}

		// Subscriber ID fields are inserted after package fields, so a subscriber ID field with
		// the same key replaces the package entry.
		if (mySubIdOption != null) {
			for (int i = 0; i < mySubIdOption.length; i++) {
				map.put(mySubIdOption[i].key, mySubIdOption[i]);
			}
		}
		myOptionsMap = map;

		return success;
	}// applyPackageAssociationAndSubIdOptions

	IPDRPolicyFields[] subsIdConf = null;

	/**
	 * Delegates to IPDRConfig with CmMacAddr and string as the defaults. A null result makes
	 * applyConfiguration install the single CmMacAddr field.
	 */
	private IPDRPolicyFields[] buildSubscriberIDProperty(
			CompleteConfiguration cfg) {
		// Get the subscriber ID attribute list.
		IPDRPolicyFields[] data = ipdrConfig.getIPDRFieldAttributeArray(cfg,
				SUBSCRIBER_ID_SECTION_LABEL, DEFAULT_SUB_ID_ATTRIBUTE_NAME,
				DEFAULT_SUB_ID_ATTRIBUTE_TYPE);

		return data;
	}// buildSubscriberIDProperty

	/**
	 * Retrieves whether or not to display successful queries.
	 */
	public final boolean isLogAll() {
		return isLogAll;
	}// isLogAll

	/**
	 * Retrieves whether or not to display failed queries.
	 */
	public final boolean isLogFailures() {
		return isLogFailures;
	}// isLogFailures

	/**
	 * Retrieves whether or not to send CMTS queries.
	 */
	public final boolean cmMode() {
		return cmMode;
	}// cmMode

	/**
	 * Check whether or not to use the default domain.
	 */
	public final boolean isDefaultDomain() {
		return isDefaultDomain;
	}// isDefaultDomain

	/**
	 * Retrieves the configured time interval for aggregated queries.
	 * 
	 * @return
	 */
	public final String time_interval() {
		return time_interval;
	}

	public final boolean snmp_mode_for_BG() {
		return snmp_mode_for_BG;
	}

	public final int getAggregatedQueryQueueSize() {
		return aggregated_query_queue_size;
	}

	// If this flag is true will use regular expression
	protected boolean useRegExp = false;

	// Reg Exp
	private RegExpUtility regExpUtility = new RegExpUtility(
			"IPDRLegMBean");

	private RegExpRules subsIdRegExpRules = null;

	/**
	 * Exceptions are logged. The receiver is set to null only after stopReceiving succeeds.
	 */
	private void stopSnmpTrapReceiver() {
		try {
			if (snmpTrapReceiver != null) {
				snmpTrapReceiver.stopReceiving();
				snmpTrapReceiver = null;
			}
		} catch (Exception ex) {
			logcat.error("Unable to stop the SNMP trap receiver", ex);
		}
	}

	/**
	 * If disconnectAll throws, collectorMgr keeps its old value, and the error is logged only at
	 * debug level.
	 */
	private void stopIpdrCollector() {
		if (logcat.isDebugEnabled()) {
			logcat.debug("Stopping Ipdr Collector, Collector Manager : "
					+ collectorMgr);
		}
		try {
			if (collectorMgr != null) {
				collectorMgr.disconnectAll();
				collectorMgr = null;
			}
		} catch (Exception ex) {
			if (logcat.isDebugEnabled()) {
				logcat.debug(" Unable to stop the internal collector ", ex);
			}
		}
	}

	/**
	 * Needs collectorConfigMap filled by buildIPDRCollector and the template maps filled by init,
	 * both done during applyConfiguration. Each exporter in expListObj gets one connection, and
	 * each of its session IDs carries every configured template. An unresolvable exporter address
	 * throws UnknownHostException to startIPDRLEG.
	 */
	private void invokeCollector() throws UnknownHostException {
		logcat.info("Starting the IPDR Collector");
		CollectorAPI collectorapi = new CollectorAPI();
		collectorapi.initConfig(collectorConfigMap);
		buildTemplateConfig(collectorapi);
		collectorapi.addTemplateConfig();

		for (int i = 0; i < expListObj.size(); i++) {
			IPDRExporterConfigObject ipdrConfigObj = expListObj.get(i);
			// The resolved address is cast to Inet4Address, so an exporter IP that resolves to
			// IPv6 throws ClassCastException.
			ExporterConfig exporter = collectorapi
					.buildExporterConfig((Inet4Address) Inet4Address
							.getByName(ipdrConfigObj.getExpIp()));
			ConnectionConfig conConfig = collectorapi.addConnectionToExporter(
					exporter, ipdrConfigObj.getExporterPort(),ipdrConfigObj.getTimeOut(), ipdrConfigObj.getKeepAlive(),
					ipdrConfigObj.getConnectCount(), ipdrConfigObj.getRetryCount(), ipdrConfigObj.getRetryInterval(), ipdrConfigObj.getExporterConnectionType(),ipdrConfigObj.getExporterName());
			collectorapi.addExporterConfig();
			int[] sessionId = ipdrConfigObj.getSessionId();
			for (int sessLen = 0; sessLen < sessionId.length; sessLen++) {
				// Session IDs must fit in a byte (-128 to 127). For example, 200 makes new Byte
				// throw NumberFormatException, and that session is logged and skipped.
				SessionConfig expSession;
				try {
					expSession = collectorapi.addSessionToConnection(
							conConfig, new Byte("" + sessionId[sessLen]),
							ipdrConfigObj.getExporterName(), ipdrConfigObj.getExporterName());
				} catch (NumberFormatException e) {
					logcat.error("Invalid session id " + sessionId[sessLen]
							+ " for exporter " + ipdrConfigObj.getExporterName(), e);
					continue;
				}
				// Template IDs are the strings stored by init, such as "10", parsed back to int
				// for each session.
				Object[] al = templateGlobalIdMap.values().toArray();
				for (int j = 0; j < al.length; j++) {
					try {
						collectorapi.addTemplateToSession(expSession,
								Integer.parseInt((String) al[j]));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}// sessionId
		}

		if (ipdrEngine == null) {
			ipdrEngine = new IPDRDataEngine(myPkgHandler, getMBeanServer(), this,
					receiveIPDRMessages, isVlinkAssociationRequired,
					queueSize);
			ipdrEngine.setSnmp_for_BG(snmp_mode_for_BG);
			ipdrEngine.setSnmp_timeout(time_interval_l);
		}
		// The notifier links the collector to the observer that forwards records to the engine.
		// The observer is registered before the collector manager's run is called.
		IPDRMessageNotifier messNotif = new IPDRMessageNotifier();
		CollectorManager startCollector = collectorapi
				.startCollector(messNotif);
		IPDRDataObserver ipdrDataObs = new IPDRDataObserver(messNotif,
				ipdrEngine, samisFiltering, samisPeriodic, queueSize);
		messNotif.addObserver(ipdrDataObs);
		startCollector.run();
		collectorMgr = startCollector;
		logcat.info("Started the IPDR Collector");
	} // invokeCollector

	/**
	 * Registers this MBean with SMM:name=VLinkMngr through its registerToVLM operation. A failure
	 * is only logged.
	 */
	public void postAllRegister() {
		super.postAllRegister();

		// Register with vlink manager.
		try {
			getMBeanServer().invoke(new ObjectName("SMM:name=VLinkMngr"),
					"registerToVLM", new Object[] { this },
					new String[] { "com.lanravo.vlink.VLMLEGInterface" });
		} catch (Exception e) {
			logcat.error("Failed to register with Vlink Manager Mbean", e);
		}
	}// postAllRegister

	/*
	 * Method to import the subscribers of a device and either write them to
	 * the output file or log them in.
	 * 
	 * @param deviceName the device name
	 * 
	 * @param outputFile
	 * 
	 * @throws InstanceNotFoundException
	 * 
	 * @throws MalformedObjectNameException
	 * 
	 * @throws MBeanException
	 * 
	 * @throws ReflectionException
	 * 
	 * @throws NullPointerException
	 * 
	 * @throws DeviceDoesNotExistException
	 */
	public String[] importSubsOnDevice(String deviceName, String outputFile)
			throws InstanceNotFoundException, MalformedObjectNameException,
			MBeanException, ReflectionException, NullPointerException,
			DeviceDoesNotExistException {
		// Fetches the device's subscriber names and IP from the vlink manager MBean. The domain
		// comes from sceList, which holds the domain after domainNamesMapping and the SCE name
		// otherwise. Returns null when the device has no subscribers.
		String[] subsInfo = (String[]) getMBeanServer().invoke(new ObjectName(
				"SMM:name=VLinkMngr"), "getCableMacs",
				new Object[] { deviceName }, new String[] { STRING_CLASS_NAME });
		String deviceIP = (String) getMBeanServer().invoke(new ObjectName(
				"SMM:name=VLinkMngr"), "getDeviceIP",
				new Object[] { deviceName }, new String[] { STRING_CLASS_NAME });
		String domain = (String) this.sceList.get(deviceIP);
		if (subsInfo == null) {
			return null;
		}
		// With a file, each line is "<subscriber>,<giaddr as a decimal long>", and any existing
		// file is deleted first. Without a file, each subscriber is logged in to SMM with an
		// additive mapping and a giaddr custom property.
		if (outputFile != null) {
			File localResultFile = null;
			BufferedWriter bw = null;
			try {
				localResultFile = new File(outputFile);
				if (localResultFile.exists() && !localResultFile.delete()) {
					final String msg = "Unable to clear results file: "
							+ localResultFile;
					System.out.println(msg);
					logcat.info(msg);
				}
				bw = new BufferedWriter(new FileWriter(localResultFile));

				long giaddr = IPUtilities.parseDottedIpToLong(deviceIP);

				for (String subName : subsInfo) {
					bw.append(subName);
					bw.append(",");
					bw.append(String.valueOf(giaddr));
					bw.append("\n");
				}
				logcat.info("Number of subscriber exported to file is "
						+ subsInfo.length);
			} catch (IOException e) {
				logcat.error("Exception occured in writing the file "
						+ localResultFile + " : " + e);
			} finally {
				try {
					if (bw != null) {
						bw.flush();
						bw.close();
					}
				} catch (IOException e) {
					logcat.error("Exception occured in closing the file "
							+ localResultFile + " : " + e);
				}
			}
		}// if closed
		else {
			// The same SubscriberLoginData object is reused and overwritten for each subscriber
			// before each login call.
			SubscriberLoginData subData = new SubscriberLoginData();
			for (String subName : subsInfo) {
				subData.subscriberName = subName;
				subData.isMappingAdditive = true;
				subData.customPropertyKeys = new String[] { "giaddr" };
				subData.customPropertyValues = new long[] { IPUtilities
						.parseDottedIpToLong(deviceIP) };
				subData.domain = domain;
				getMBeanServer().invoke(MBeanNames.SMM, "login", new Object[] {
						subData, new Boolean(false) }, new String[] {
						"com.lorsaza.management.smm.SubscriberLoginData",
						"java.lang.boolean" });
			}
		}
		return subsInfo;
	}

	/**
	 * Evaluates to the JVM name of String[], which is "[Ljava.lang.String;", as required by the
	 * invoke signature.
	 */
	public static final String STRING_ARRAY_CLASS_NAME = new String[0]
			.getClass().getName();
	public static final String STRING_CLASS_NAME = String.class.getName();

	public void startQueryOnDevice(String deviceName[]) {
		try {
			getMBeanServer().invoke(new ObjectName("SMM:name=VLinkMngr"),
					"startQueryOnDevice", new Object[] { deviceName },
					new String[] { STRING_ARRAY_CLASS_NAME });
		} catch (Exception e) {
			logcat.error("Failed to register with Vlink Manager Mbean", e);
		}
	}

	/**
	 * Starts the leg only on a standalone server or when the agent delegate reports operational
	 * state 1. If that state cannot be read it stays -1, so only a standalone server starts.
	 */
	public void postAllApply(CompleteConfiguration cfg) {
		int operationalState = -1;

		try {
			operationalState = ((Integer) getMBeanServer().invoke(
					MBeanNames.AGENT_DELEGATE, "getOperationalState", null,
					null)).intValue();
		} catch (Exception ex) {
			if (logcat.isDebugEnabled()) {
				logcat.debug("Couldn't get operationalState", ex);
			}
		}

		if (logcat.isDebugEnabled()) {
			logcat.debug(" IPDR LEG post All Apply invoked start: " + startCfg
					+ " isMBeanStarted: " + isMBeanStarted
					+ " operationalState " + operationalState
					+ "AgentDelegate.isStandAloneServer "
					+ AgentDelegate.isStandAloneServer);
		}

		if ((AgentDelegate.isStandAloneServer) || (operationalState == 1)) {
			domainNamesMapping();
			// start IPDR Leg.
			startIPDRLEG();
		}
	}// postAllApply

	/**
	 * Replaces each exporter's SCE name in sceList with the first domain that contains it, and
	 * keeps the SCE name when no domain is returned. Replacing values of existing keys during key
	 * iteration makes no structural change to the HashMap.
	 */
	private void domainNamesMapping() {
		try {
			if (exporterList != null && exporterList.size() > 0) {
				Iterator it = sceList.keySet().iterator();
				while (it.hasNext()) {
					String expIp = (String) it.next();
					String elementName = (String) sceList.get(expIp);
					String domainNames[] = (String[]) mbeanServer.invoke(
							MBeanNames.DOMAIN_MANAGER,
							"getDomainsThatContainElement",
							new Object[] { elementName }, new String[] {"java.lang.String" });
					if (domainNames != null && domainNames.length > 0) 
						sceList.put(expIp, domainNames[0]);
				}//while
			}
			logcat.info("IPDR Collection mode: " + collectorMode);
		} catch (Exception e) {
			logcat.error("Error applying IPDR LEG config: post all apply: ", e);
		}
	}

	public void startMBean() {
		// Start this agent.
		super.startMBean();
	}// startMBean

	/**
	 * The start branch runs once per enable: it creates the engine, replaces any old trap receiver
	 * and collector, starts the collector and, if traps are enabled, a trap receiver with its own
	 * notifier. isMBeanStarted becomes true even when the collector start fails. Every call then
	 * refreshes engine settings, inits the engine with exporterList, and adds or removes the
	 * background query tasks.
	 */
	private void startIPDRLEG() {
		if ((startCfg == true) && (isMBeanStarted == false)) {
			logcat.info(" IPDR LEG is enabled");
			enableLEGs = true;

			try {
				start();
				stopSnmpTrapReceiver();
				stopIpdrCollector();
				// Both collector modes start the same collector. The mode matters below, where
				// only ipdr_snmp or traps schedule background queries.
				if (collectorMode.equals(IPDR_MODE)) {
					invokeCollector();
				} else if (collectorMode.equals(IPDR_SNMP_MODE)) {
					invokeCollector();
				}
				if (enableSNMPTraps) {

					IPDRMessageNotifier messNotif = new IPDRMessageNotifier();
					logcat.info("Enabling SNMp Traps on :" + exporterIpList
							+ "on the port" + snmpTrapPort);
					snmpTrapReceiver = new SNMPTrapReceiver(messNotif,
							exporterIpList, snmpTrapPort);
					snmpTrapReceiver.startReceiving();
					IPDRDataObserver ipdrDataObs = new IPDRDataObserver(
							messNotif, ipdrEngine, samisFiltering,
							samisPeriodic, queueSize);

					messNotif.addObserver(ipdrDataObs);
				}
			} catch (UnknownHostException e) {
				// Error in finding the host Ip.
				logcat.error(e.getMessage(), e);
			}
			isMBeanStarted = true;
		}

		if (ipdrEngine != null) {
			ipdrEngine.setSnmp_for_BG(snmp_mode_for_BG);
			ipdrEngine.setSnmp_timeout(time_interval_l);
			ipdrEngine.setSNMPTrapEnabled(enableSNMPTraps);

			if (startCfg == true && exporterList != null
					&& exporterList.size() > 0) {
				ipdrEngine.init((ProxyHandler) getMBeanServer(), exporterList, samisFiltering);
			}
		}

		if ((startCfg == true)
				&& ((collectorMode.equals("ipdr_snmp")) || (enableSNMPTraps == true))) {

			addBgQuerytasks();

			// A value of 0 removes the partial-vlink task; any other value schedules it with that
			// value as the interval.
			if (time_interval_to_query_partial_vlink_subs == DEFAULT_TIME_INTERVAL_TO_QUERY_PARTIAL_VLINK_SUBS) {
				removePartialVlinkSubsQueryTask();
			} else {
				addPartialVlinkSubsQueryTask(time_interval_to_query_partial_vlink_subs);
			}

		} else {
			clearSnmpQueue();
			removeQueryTask();
			removePartialVlinkSubsQueryTask();
			SNMPQueryBrowserContainer.getInstance().removeAllDevices();
		}

		isConfigurationApplied = true;
	}// startIPDRLEG

	private void addBgQuerytasks() {
		addQueryTask(time_interval_l, true);
		addQueryTask(time_interval_retry_l, false);
	}

	public static String getCollectorMode() {
		return collectorMode;
	}

	/**
	 * Create scheduler task to query all IPDR snmp devices.
	 * 
	 * @param monitorTime
	 *            time intervel between each query task
	 */
	public void addQueryTask(long monitorTime, boolean isPrimaryQueue) {
		// Creates the scheduler on first use. The task calls loginDelayedIPDRMessages on
		// LEG:name=IPDRLeg with isPrimaryQueue, starting now and repeating every monitorTime. The
		// next expected time is now plus monitorTime * 1000; for example, 60 gives now plus 60000
		// ms.
		if (schedulerApi == null) {
			createScheduler();
		}
		String name = null;
		if (isPrimaryQueue) {
			name = SCHEDULER_MONITOR_TASK_NAME;
		} else {
			name = SCHEDULER_MONITOR_RETRY_TASK_NAME;
		}
		try {

			// calling scheduler task in IPDRLegMBean
			Date date = new Date();

			schedulerApi.addTask(name, "LEG:name=IPDRLeg",
					"loginDelayedIPDRMessages",// operation
					new Object[] { new Boolean(isPrimaryQueue) },
					new String[] { boolean.class.getName() },
					0,
					date, monitorTime, 1, true, false);
			if (isPrimaryQueue) {
				nextExpectedSnmpQueryOperation = date.getTime() + monitorTime * MILLI_IN_SEC;
			} else {
				nextExpectedSnmpRetryQueryOperation = date.getTime() + monitorTime * MILLI_IN_SEC;
			}
			if (logcat.isDebugEnabled()) {
				logcat
						.debug("Adding a new SNMP BG query task at: "
								+ date
								+ ", expecting to have primary queue callback at "
								+ (new Date(nextExpectedSnmpQueryOperation))
										.toString()
								+ ", Retry queue callback at "
								+ (new Date(nextExpectedSnmpRetryQueryOperation))
										.toString());

			}
		} catch (Exception e) {
			logcat.error("Failed adding statistics task dumpToFile", e);
		}
	}

	/**
	 * Cancel the scheduler task which query the subscribers on the snmp devices
	 * for every particular time.
	 */
	public void removeQueryTask() {
		// If removing the primary task throws WrapperException, the retry task is not removed. The
		// engine's delayed login handlers are stopped in either case.
		if (schedulerApi == null) {
			createScheduler();
		}
		try {
			schedulerApi.removeTask(SCHEDULER_MONITOR_TASK_NAME);
			if (logcat.isDebugEnabled()) {
				logcat.debug("Removing " + SCHEDULER_MONITOR_TASK_NAME
						+ " task at: " + new java.util.Date());
			}
			schedulerApi.removeTask(SCHEDULER_MONITOR_RETRY_TASK_NAME);
			if (logcat.isDebugEnabled()) {
				logcat.debug("Removing " + SCHEDULER_MONITOR_RETRY_TASK_NAME
						+ " task at: " + new java.util.Date());
			}
		} catch (WrapperException e) {
			logcat.error("Error while removing scheduled BG query tasks " + e);
		}
		if (ipdrEngine != null) {
			ipdrEngine.stopDelayedLoginHandlers();
		}
	}

	/**
	 * Create scheduler task to query all subscribers which are partially login
	 * i,e subscriber with no vlink association.
	 * 
	 * @param monitorTime
	 *            time intervel between each query task
	 */
	public void addPartialVlinkSubsQueryTask(long monitorTime) {
		// The task calls partialVlinkSubsQueryTask with no arguments; failures are only logged.
		if (schedulerApi == null) {
			createScheduler();
		}
		String name = SCHEDULER_MONITOR_PARTIAL_VLINK_SUBS_TASK_NAME;

		try {
			// calling scheduler task in IPDRLegMBean
			Date date = new Date();
			schedulerApi.addTask(name, "LEG:name=IPDRLeg",
					"partialVlinkSubsQueryTask",// operation
					new Object[] {}, new String[] {}, 0,
					date, monitorTime, 2, true, false);

			if (logcat.isDebugEnabled()) {
				logcat
						.debug("Adding a new scheduler for vlink convergence query task at: "
								+ date);
			}
		} catch (Exception e) {
			logcat
					.error(
							"Failed adding scheduler for vlink convergence query task",
							e);
		}
	}

	/**
	 * Walks every SCE and device. Each alias is parsed as a dotted IP, and subscribers related to
	 * it in both vlink directions are queued. isClu is true, so they are queued whatever
	 * retry_login_for_down_interface says. A bad alias is skipped; any other failure ends that
	 * device and the log shows its last parsed giaddr.
	 */
	public void partialVlinkSubsQueryTask() {
		SceObject[] sceList = SceContainer.getInstance().getAllSces();
		String[] subsList = null;
		DeviceRepositoryData.SceRepositoryData sceRepository = new DeviceRepositoryData.SceRepositoryData();
		String[] directionAsStr = { UP_VLINK_ID_POLICY_NAME,
				DOWN_VLINK_ID_POLICY_NAME };

		for (int i = 0; i < sceList.length; i++) {
			DeviceData[] deviceList = sceList[i].getAllDevices();

			for (int j = 0; j < deviceList.length; j++) {

				String[] aliases = deviceList[j].GetDeviceAliases();
				long aliasValue = 0;
				try {
					for (int giaadrIdx = 0; giaadrIdx < aliases.length; giaadrIdx++) {
						try {
							aliasValue = IPUtilities
									.parseDottedIpToLong(aliases[giaadrIdx]);
						} catch (Exception e) {
							logcat
									.error(
											"Error - Failed to get all subscribers. related to giaddr "
													+ aliases[giaadrIdx], e);
							continue;
						}

						logcat
								.debug("Get Subscriber without vlink for the device "
										+ deviceList[j].getName());
						subsList = sceRepository.getSubsRelatedToDevice(
								aliasValue, directionAsStr);
						addToLoginQueue(subsList, aliases[giaadrIdx], true);
						if (subsList != null) {
							logcat.debug(subsList);
						}
					}
				} catch (Exception e) {
					StringBuffer strBuf = new StringBuffer();
					strBuf
							.append("Error - Failed to get all subscribers. related to device ");

					strBuf.append(deviceList[j].getName());
					strBuf.append(", giaddr=");
					strBuf.append(IPUtilities.ipLongToString(aliasValue));
					logcat.error(strBuf.toString() + ", ERROR:" + e, e);
				}
			}
		}
	}

	/**
	 * Cancel the scheduler task which query the subscribers which are partially
	 * login on for every particular time.
	 */
	public void removePartialVlinkSubsQueryTask() {
		if (schedulerApi == null) {
			createScheduler();
		}
		try {
			schedulerApi
					.removeTask(SCHEDULER_MONITOR_PARTIAL_VLINK_SUBS_TASK_NAME);
			if (logcat.isDebugEnabled()) {
				logcat
						.debug("Removing "
								+ SCHEDULER_MONITOR_PARTIAL_VLINK_SUBS_TASK_NAME
								+ " task at: " + new java.util.Date());
			}
		} catch (WrapperException e) {
			logcat
					.error("Error while removing scheduled Convergence of subscriber's vlink associations query tasks "
							+ e);
		}
	}

	/**
	 * Runs the superclass stop first and then the leg's own shutdown in stop().
	 */
	public void stopMBean() {
		super.stopMBean();

		stop();
	}// stopMBean

	/**
	 * Retrieves the Mbean name.
	 */
	protected String getMBeanName() {
		return MBEAN_NAME;
	}// getMBeanName

	/**
	 * Retrieves the Mbean object name.
	 */
	public ObjectName getMbeanObjectName() {
		return MBeanNames.IPDR_LEG;
	}// getMbeanObjectName

	/**
	 * Retrieves the Mbean description.
	 */
	protected String getMBeanDescription() {
		return MBEAN_DESCRIPTION;
	}// getMBeanDescription

	/**
	 * Only the first operation with a matching name is checked. No signature with no parameters
	 * passes, unequal lengths fail, and equal lengths require every type to match exactly. An
	 * operation name not listed at all returns true.
	 */
	public boolean isOperationSupported(String operationName, Object[] params,
			String[] signature) {
		for (MBeanOperationInfo mOper : mBeanOperations) {
			if (mOper.getName().equals(operationName)) {
				final MBeanParameterInfo pInfo[] = mOper.getSignature();
				if ((signature == null) && (pInfo.length <= 0))
					return true;
				if ((signature != null) && (signature.length == pInfo.length)) {
					for (int i = 0; i < signature.length; i++) {
						// Equal strings also contain each other, so in practice this fails unless
						// signature[i] equals the declared type.
						if ((!signature[i].equals(pInfo[i].getType()))
								|| (!signature[i].contains(pInfo[i].getType())))
							return false;
					}
					return true;
				} else
					return false;
			}
		}
		return true;
	}

	/**
	 * Builds the template and templates fields configuration
	 * 
	 * @param collectorapi
	 *            API object
	 */
	private void buildTemplateConfig(CollectorAPI collectorapi) {
		// Each template's global ID is passed as both arguments, and its fields are added in
		// dictionary order. templateFieldsMap must have the same keys, which init guarantees by
		// filling both maps together.
		Set keySet = templateGlobalIdMap.keySet();
		Iterator iter = keySet.iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			int globalRefId = Integer.parseInt(templateGlobalIdMap
					.get(key));
			collectorapi.buildTemplateConfig(globalRefId, globalRefId);
			ArrayList<IPDRFieldAttribute> tempFields = templateFieldsMap
					.get(key);
			for (int i = 0; i < tempFields.size(); i++) {
				IPDRFieldAttribute ipdrfield = tempFields.get(i);
				collectorapi.addFieldConfig(globalRefId, ipdrfield.getKeyId(),
						ipdrfield.getKeyType(), ipdrfield.getKeyName(),
						ipdrfield.isKeyUsed());
			}
		}
	}

	/**
	 * One IPDRExporterConfigObject per exporter section, consumed by invokeCollector.
	 */
	ArrayList<IPDRExporterConfigObject> expListObj = new ArrayList<IPDRExporterConfigObject>();
	/**
	 * Exporter device IP to exporter name, the section suffix; for example, IPDR.Exporter.cmts1
	 * maps to "cmts1".
	 */
	HashMap<String, String> exporterList = new HashMap<String, String>();

	/**
	 * Exporter device IP to SCE name, replaced by a domain name in domainNamesMapping.
	 */
	HashMap sceList = new HashMap();

	/**
	 * 
	 * @return
	 */
	protected HashMap getExporterList() {
		return exporterList;
	}

	/**
	 * 
	 * @return
	 */
	protected HashMap getSCEList() {
		return sceList;
	}

	/**
	 * Build the Exporter Configuration based on IPDR config
	 * 
	 * @param cfg
	 *            config file object
	 */
	private boolean buildExporterConfig(CompleteConfFile cfg) {
		// Clears all per-exporter collections first, so a later false return leaves them partly
		// filled. It also reloads the template dictionary through init before reading the
		// exporters.
		expListObj.clear();
		exporterList.clear();
		ignoreSubsIpDevices.clear();
		ignoreSubsIpDevices_Logout.clear();
		ipv6Prefixes.clear();
		sceList.clear();
		exporterIpList.clear();
		subIp_CMTS.clear();

		/* Exporter config */
		Vector templateTypes = cfg.getPropertyList(IPDR_LEG_SECTION,
				TEMPLATE_TYPE_LABLE);
		init(LegUtils.loadConfigFile(TEMPL_CONF_FILE, true), templateTypes);
		CompleteConfFile.Section exporterSections[] = cfg
				.getSections(SMCompleteConf
						.getSectionsFilter(EXPORTER_SECTION_PREFIX));

		if (exporterSections.length == 0) {
			logcat.error("No exporters are defined in the configuration file");
			return false;
		}

		int sectionIndex;
		String section;
		String device_section;
		CompleteConfiguration vlinkCfg = LegUtils
				.loadConfigFile("vlink.cfg", true);

		// Validation for each exporter section.
		for (sectionIndex = 0; sectionIndex < exporterSections.length; sectionIndex++) {
			section = exporterSections[sectionIndex].getName();
			logcat.debug("reading section " + section);
			device_section = DEVICE_SECTION_PREFIX
					+ section.substring(EXPORTER_SECTION_PREFIX.length());

			CompleteConfFile.Section devSection = vlinkCfg
					.getSection1(device_section);
			if (devSection == null) {
				logcat.error("Error missing " + device_section
						+ "section in vlink config");
				return false;
			}

			// Relies on validation having confirmed ip and sce_name; a missing one makes
			// getProperty return null here.
			String expIp = devSection.getProperty(DEVICE_IP_LABLE).getValue();
			logcat.debug("IP For the device: " + device_section + " is "
					+ expIp);
			exporterList
					.put(expIp, section.substring(EXPORTER_SECTION_PREFIX.length()));

			String sceName = devSection.getProperty(DEVICE_SCE_NAME_LABLE)
					.getValue();
			sceList.put(expIp, sceName);

			boolean start = cfg.getBooleanParam(section,
					EXPORTER_START_LABLE, true);

			String exporterConnectionType = cfg.getStringParam(section,
					EXPORTER_CONNECTION_TYPE, STRING_ERROR);
			// Unlike validation, building requires exporter_connection_type, and the build stops
			// at the first section without it.
			if (exporterConnectionType.equals(STRING_ERROR)) {
				logcat.error("Error missing " + EXPORTER_CONNECTION_TYPE
						+ " value for " + section);
				return false;
			}

			int timeOut = cfg.getIntParam(section, TIME_OUT_LABLE,
					TIME_OUT_DEFAULT_VALUE);

			int keepAlive = cfg.getIntParam(section, KEEP_ALIVE_LABLE,
					KEEP_ALIVE_DEFAULT_VALUE);

			int exporterPort = cfg.getIntParam(section, EXPORTER_PORT_LABLE,
					EXPORTER_PORT_DEFAULT_VALUE);

			int connectCount = cfg.getIntParam(section, CONNECTION_COUNT_LABEL,
					CONNECTION_COUNT_DEFAULT_VALUE);

			int retryCount = cfg.getIntParam(section, RETRY_COUNT_LABEL,
					RETRY_COUNT_DEFAULT_VALUE);

			int retryTimeInterval = cfg.getIntParam(section,
					RETRY_INTERVAL_LABEL, RETRY_INTERVAL_DEFAULT_VALUE);
			String sessionIds = cfg.getStringParam(section, SESSION_ID_LABLE,
					STRING_ERROR);
			int[] sessionIdArray = null;
			if (sessionIds.equalsIgnoreCase("ERROR")
					|| sessionIds.length() == 0) {
				logcat.error("Error missing " + SESSION_ID_LABLE
						+ " value for " + section);
				return false;
			}
			try {
				sessionIdArray = convertStringToArray(sessionIds);
			} catch (NumberFormatException nfe) {
				logcat
						.error("Invalid values for the session ids, only comma separated integer values are allowed");
				logcat.error(ValidationResult.FAILURE);
				return false;
			}
			String subscriber_ip_key = cfg.getStringParam(section,
					SUBSCRIBER_IP_FIELD, STRING_ERROR);
			// A fresh result per section, so the check below sees only this section's subscriber
			// IP errors.
			ValidationResult res = new ValidationResult();

			if (!subscriber_ip_key.equals(STRING_ERROR)) {
				// subscriber IP field is of string type
				IPDRPolicyFields data = IPDRConfig.getIPDRPolicyField((CompleteConfiguration)cfg,subscriber_ip_key);
				subIp_CMTS.put(expIp, data.key);
				IPDRConfig.validateAttribute((CompleteConfiguration) cfg, res,
						IPDRLegMBean.ATTRIBUTE_LABEL,
						IPDRLegMBean.ATTRIBUTE_TYPE_LABEL, subscriber_ip_key,
						IPDRLegMBean.SUBSCRIBER_IP_MAX_FIELD_ATTRIBUTES,
						IPDRLegMBean.ATT_TYPE_STRING, section);
			}
			if (res.getErrors() != null && res.getErrors().length > 0) {
				logcat
						.error("Error while reading SUBSCRIBER IP Field for the CMTS : "
								+ section);
				logcat.error(ValidationResult.FAILURE);
				return false;
			}

			// Adding the exporter to the list of exporters and then reading
			// the data about the exporter.
			exporterIpList.add(expIp);

			IPDRExporterConfigObject expObj = new IPDRExporterConfigObject(
					section, expIp, start, exporterConnectionType,timeOut,
					keepAlive, exporterPort, sessionIdArray, connectCount,
					retryCount, retryTimeInterval);

			logcat.info("adding exporting object : " + expObj.toDisplayString());

			expListObj.add(expObj);
			// obtain ignoreSubscriberIp option; the global option is false
			// by default and the exporter section overrides it
			boolean ignoreSubscriberIp = cfg.getBooleanParam(IPDR_LEG_SECTION,
					GLOBAL_IGNORE_SUBSCRIBER_IP_LABEL,
					GLOBAL_IGNORE_SUBSCRIBER_IP_DEFAULT);

			if (cfg.isPropertyExist(section, IGNORE_SUBSCRIBER_IP_LABEL)) {
				ignoreSubscriberIp = cfg.getBooleanParam(section,
						IGNORE_SUBSCRIBER_IP_LABEL, IGNORE_SUBSCRIBER_IP_DEFAULT);
			}

			if (ignoreSubscriberIp) {
				ignoreSubsIpDevices.add(expIp);
			}

			boolean ignoreSubscriberIp_Logout = cfg.getBooleanParam(
					IPDR_LEG_SECTION,
					GLOBAL_IGNORE_SUBSCRIBER_IP_LOGOUT_LABEL,
					GLOBAL_IGNORE_SUBSCRIBER_IP_LOGOUT_DEFAULT);

			if (cfg.isPropertyExist(section, IGNORE_SUBSCRIBER_IP_LOGOUT_LABEL)) {
				ignoreSubscriberIp_Logout = cfg.getBooleanParam(section,
						IGNORE_SUBSCRIBER_IP_LOGOUT_LABEL,
						IGNORE_SUBSCRIBER_IP_LOGOUT_DEFAULT);
			}

			if (ignoreSubscriberIp_Logout) {
				ignoreSubsIpDevices_Logout.add(expIp);
			}
			// For example, a global prefix of 56 applies when the section has none, and a section
			// value of 48 replaces it.
			int ipv6Prefix = cfg.getIntParam(IPDR_LEG_SECTION,
					GLOBAL_IPV6_PREFIX, GLOBAL_IPV6_PREFIX_DEFAULT_VALUE);
			if (cfg.isPropertyExist(section, IPV6_PREFIX)) {
				ipv6Prefix = cfg.getIntParam(section, IPV6_PREFIX,
						GLOBAL_IPV6_PREFIX_DEFAULT_VALUE);
			}

			ipv6Prefixes.put(expIp, String.valueOf(ipv6Prefix));
		}// for each exporter section

		logcat.debug("Completed reading the exporter sections");
		return true;
	}

	/**
	 * Joins each exporter's display string with a separator line, for the "exporters" attribute.
	 */
	private String printExporters() {
		StringBuffer sb = new StringBuffer();
		Iterator expListItr = expListObj.iterator();
		while (expListItr.hasNext()) {
			IPDRExporterConfigObject configObj = (IPDRExporterConfigObject) expListItr
					.next();
			sb.append(configObj.toDisplayString());
			sb.append("\n").append("==================").append("\n");
		}
		return sb.toString();
	}

	/**
	 * Selected template name to its global ID as a string, filled by init.
	 */
	private HashMap<String, String> templateGlobalIdMap = new HashMap<String, String>();

	/**
	 * Method used to parse the template types and load it into maps
	 * 
	 * @param dictionaryFile
	 *            Dictionary configuration file
	 * @param tempTypes
	 *            Template Types to parse
	 */
	public void init(CompleteConfFile dictionaryFile, Vector tempTypes) {
		// A selected template gets ID 10 plus its section index in the dictionary, so the third
		// section gets 12 even if earlier ones were not selected. Field IDs start at 101 and keep
		// counting across templates; for example, templates with 3 and 2 fields get 101 to 103 and
		// 104 to 105.
		int tempIdRef, keyId = 100;
		boolean keyUsed;
		String keyName;
		int keyType;
		CompleteConfFile.Section[] templateSections;
		CompleteConfFile.Section section;
		templateSections = dictionaryFile.getSections(SMCompleteConf
				.getSectionsFilter(TEMPLATE_SECTION_PREFIX));
		templateGlobalIdMap.clear();
		templateFieldsMap.clear();
		// check for each template
		for (int i = 0; i < templateSections.length; i++) {
			String agentServiceClassName, exporterName;
			String sectionName = templateSections[i].getName().substring(TEMPLATE_SECTION_PREFIX.length());
			// Check for configured Template is present in TEMPLATE_TYPE
			if (ArrayUtilities.findInArray(sectionName, tempTypes.toArray()) != -1) {
				// Create the template objects

				tempIdRef = 10 + i;
				templateGlobalIdMap.put(sectionName, "" + tempIdRef);
				// create the field Object
				Vector attrVector = dictionaryFile.getPropertyList(
						templateSections[i].getName(), SECTION_FIELD_LABEL);
				ArrayList<IPDRFieldAttribute> tempFieldObject = new ArrayList<IPDRFieldAttribute>();
				for (int att = 0; att < attrVector.size(); att++) {
					// A field defaults to used, to a null name, and to the string key type when
					// its properties are absent.
					keyUsed = dictionaryFile.getBooleanParam(FIELD_SECTION_PREFIX
									+ attrVector.get(att), "keyUsed", true);
					keyName = dictionaryFile.getStringParam(FIELD_SECTION_PREFIX
									+ attrVector.get(att), "keyName", null);
					keyType = ipdrConfig.getKeyTypeCfg(dictionaryFile,
							"keyType", FIELD_SECTION_PREFIX
									+ attrVector.get(att),
							IPDRLegMBean.ATT_TYPE_STRING);
					keyId++;

					IPDRFieldAttribute tempField = new IPDRFieldAttribute(
							keyId, keyName, keyType, keyUsed);
					tempFieldObject.add(tempField);

					logcat.debug("Creating an template field object"
							+ " for the template:" + sectionName
							+ ", with values:" + keyId + "," + keyName + ","
							+ keyType + "," + keyUsed);
				}
				templateFieldsMap.put(sectionName, tempFieldObject);
			}
		} // for
	}

	/**
	 * Collector settings handed to CollectorAPI.initConfig. Entries are overwritten on each build
	 * but never cleared.
	 */
	Map<String, String> collectorConfigMap = new HashMap<String, String>();

	/**
	 * Reads IPDR.Collector with defaults; the IP defaults to the local host address. Only some
	 * values go into collectorConfigMap; the rest reach only the IPDRCollector object.
	 * collector_port and local_port both default to 4738.
	 */
	private IPDRCollector buildIPDRCollector(CompleteConfiguration cfg) {
		int collectorPort = cfg.getIntParam(IPDR_COLLECTOR_SECTION,
				IPDR_COLLECTOR_PORT, COLLECTOR_LOCAL_PORT);
		String collectorIP = null;
		try {
			collectorIP = cfg.getStringParam(IPDR_COLLECTOR_SECTION,
					IPDR_COLLECTOR_IP, InetAddress.getLocalHost()
							.getHostAddress());
		} catch (UnknownHostException e) {
			logcat.error(e);
			return null;
		}
		boolean templateNego = cfg.getBooleanParam(IPDR_COLLECTOR_SECTION,
				TEMPLATE_NEGOTIATION_LABLE, TEMPLATE_NEGOTIATION_DEFAULT);
		boolean supportDisc = cfg.getBooleanParam(IPDR_COLLECTOR_SECTION,
				SUPPORT_DISCOVERY_LABLE, SUPPORT_DISCOVERY_LABLE_DEFAULT);
		int startInterval = cfg.getIntParam(IPDR_COLLECTOR_SECTION,
				START_INTERVAL_LABLE, START_INTERVAL_DEFAULT);
		String protocolVersion = cfg.getStringParam(IPDR_COLLECTOR_SECTION,
				PROTOCOL_VERSION_LABLE, PROTOCOL_VERSION_DEFAULT);
		String vendor = cfg.getStringParam(IPDR_COLLECTOR_SECTION, VENDOR_LABLE,
				VENDOR_DEFAULT);
		int acceptTimeOut = cfg.getIntParam(IPDR_COLLECTOR_SECTION,
				ACCEPT_TIMEOUT_LABLE, ACCEPT_TIMEOUT_DEFAULT);
		boolean strictTemp = cfg.getBooleanParam(IPDR_COLLECTOR_SECTION,
				STRICT_TEMPLATES_LABLE, STRICT_TEMPLATES_DEFAULT);
		int updDiscTimeOut = cfg.getIntParam(IPDR_COLLECTOR_SECTION,
				UDP_DISCOVERY_TIMEOUT_LABLE, UDP_DISCOVERY_TIMEOUT_DEFAULT);
		int udpDiscPort = cfg.getIntParam(IPDR_COLLECTOR_SECTION,
				UDP_DISCOVERY_PORT_LABLE, UDP_DISCOVERY_PORT_DEFAULT);
		boolean cranseSupp = cfg.getBooleanParam(IPDR_COLLECTOR_SECTION,
				SUPPORT_CRANE_LABLE, SUPPORT_CRANE_DEFAULT);
		int collectorStartInt = cfg.getIntParam(IPDR_COLLECTOR_SECTION,
				IPDR_COLLECTOR_START_INTERVAL, COLLECTOR_START_INTERVAL_DEFAULT);
		int collectorLocalPort = cfg.getIntParam(IPDR_COLLECTOR_SECTION,
				IPDR_LOCAL_PORT, COLLECTOR_LOCAL_PORT);
		int backLogSize = cfg.getIntParam(IPDR_COLLECTOR_SECTION,
				IPDR_COLLECTOR_BACK_LOG_SIZE, COLLECTOR_BACK_LOG_SIZE);

		collectorConfigMap.put("collectorAddress", collectorIP);
		collectorConfigMap.put("collectorStartInterval", collectorStartInt
				+ "");
		collectorConfigMap.put("acceptTimeout", acceptTimeOut + "");
		collectorConfigMap.put("collectorProtocolVersion", protocolVersion);
		collectorConfigMap.put("vendorId", vendor);
		collectorConfigMap.put("localPort", collectorLocalPort + "");
		collectorConfigMap.put("backLogSize", backLogSize + "");
		collectorConfigMap.put("udpDiscoveryPort", udpDiscPort + "");
		collectorConfigMap.put("udpDiscoveryTimeout", updDiscTimeOut + "");
		collectorConfigMap.put("collectorSupportDiscovery", supportDisc + "");

		IPDRCollector collector = new IPDRCollector("collector", collectorPort,
				collectorIP, templateNego, supportDisc, startInterval,
				protocolVersion, vendor, acceptTimeOut, strictTemp,
				updDiscTimeOut, udpDiscPort, cranseSupp);

		return collector;
	}// buildIPDRCollector

	/**
	 * ipdrConfig must be created here because buildSubscriberIDProperty and init both use it.
	 */
	public IPDRLegMBean() {
		super();
		mySelf = this;
		for (int i = 0; i < TEMPLATE_TYPE.length; i++) {
			myTemplateTypes.add(TEMPLATE_TYPE[i]);
		}

		ipdrConfig = new IPDRConfig();
	}// IPDRLegMBean

	// ///////////////////////////////////////////////////////////////////
	// Dynamic MBean
	// ///////////////////////////////////////////////////////////////////

	/**
	 * Build Dynamic MBean.
	 */
	protected void buildDynamicMBeanInfo() {
		// Declares four read-only attributes; getAttribute answers many more names than it
		// declares.
		mBeanAttributes = (new MBeanAttributeInfo[] { new MBeanAttributeInfo(
				ATT_VERSION, "java.lang.String", "Version information", true,
				false, false),
				new MBeanAttributeInfo("isStarted", "java.lang.Boolean",
						"Indicates whether IPDR LEG is started", true, false,
						false),
				new MBeanAttributeInfo(VLINK_UP_MAPPING_TABLE, "String",
						"the upstream vlink mapping table", true,
						false, false),
				new MBeanAttributeInfo(VLINK_DOWN_MAPPING_TABLE, "String",
						"the downstream vlink mapping table", true,
						false, false), });

		super.buildDynamicMBeanInfo();
	}// buildDynamicMBeanInfo

	/**
	 * Get an attribute. To add a new attribute, add it in
	 * buildDynamicMBeanInfo. Add a label in the beginning of the class.
	 */
	public Object getAttribute(String attributeName)
			throws AttributeNotFoundException, MBeanException,
			ReflectionException {
		// check if the attributeName exists.
		super.preGetAttribute(attributeName);

		// snmpBGqueuesize, enable_traps, retry_query_data_wait_time and enable_bg_query_on_cpe are
		// read from the engine, so they need start() to have run. The other names are read from
		// fields, and unmatched names go to the superclass.
		if (attributeName.equals(ATT_VERSION)) {
			return getVersionString();
		}

		if (attributeName.equals("isStarted")) {
			return new Boolean(isMBeanStarted);
		}

		if (attributeName.equals("cmMode")) {
			return new Boolean(cmMode);
		}
		if (attributeName.equals(TIME_INTERVAL_FOR_AGGREGATED_QUERY_LABEL)) {
			return new String(time_interval);
		}

		if (attributeName.equals(TIME_INTERVAL_FOR_RETRY_QUERY_LABEL)) {
			return new String(time_interval_retry);
		}
		if ("nextExpectedSnmpQueryOperation".equals(attributeName)) {
			return new Long(nextExpectedSnmpQueryOperation);
		}
		if ("nextExpectedSnmpRetryQueryOperation".equals(attributeName)) {
			return new Long(nextExpectedSnmpRetryQueryOperation);
		}

		if (attributeName.equals(SNMP_MODE_FOR_BG_LABEL)) {
			return new Boolean(snmp_mode_for_BG);
		}
		if (attributeName.equals(AGGREGATED_QUERY_QUEUE_SIZE_LABEL)) {
			return new Integer(aggregated_query_queue_size);
		}
		if (attributeName.equals(COLLECTOR_MODE_LABEL)) {
			return new String(collectorMode);
		}
		if (attributeName.equals("templateType")) {
			return new Vector(templateTypes);
		}
		if (attributeName.equals("SubscriberID")) {
			return getSubIdOptionAsString();
		}
		if (attributeName.equals("PackageID")) {
			return myPkgHandler.getFormattedInfo(PACKAGE_ID_POLICY_NAME);
		}
		if (attributeName.equals("upVlinkID")) {
			return myPkgHandler.getFormattedInfo(UP_VLINK_ID_POLICY_NAME);
		}
		if (attributeName.equals("downVlinkID")) {
			return myPkgHandler.getFormattedInfo(DOWN_VLINK_ID_POLICY_NAME);
		}
		if (attributeName.equals("exporters")) {
			return printExporters();
		}
		if (attributeName.equals(VLINK_UP_MAPPING_TABLE)) {
			return myPkgHandler.getMappingTable(UP_VLINK_ID_POLICY_NAME);
		}
		if (attributeName.equals(VLINK_DOWN_MAPPING_TABLE)) {
			return myPkgHandler.getMappingTable(DOWN_VLINK_ID_POLICY_NAME);
		}
		if ("snmpBGqueuesize".equals(attributeName)) {
			return ipdrEngine.getBGQueueSize();
		}
		if (ENABLE_SNMP_TRAPS_LABEL.equals(attributeName)) {
			return ipdrEngine.isSNMPTrapEnabled();
		}
		if ("snmpTrapPort".equals(attributeName)) {
			return new Integer(snmpTrapPort);
		}
		if (ENABLE_BULK_QUERY_LABEL.equals(attributeName)) {
			return new Boolean(enable_bulk_query);
		}
		if (BULK_QUERY_SIZE_LABEL.equals(attributeName)) {
			return new Integer(bulk_query_size);
		}
		if (BULK_QUERY_TIME_INTERVAL_LABEL.equals(attributeName)) {
			return new Long(bulk_query_time_interval);
		}
		if (TIME_INTERVAL_TO_QUERY_PARTIAL_VLINK_SUBS_LABEL
				.equals(attributeName)) {
			return new Integer(time_interval_to_query_partial_vlink_subs);
		}
		if (RETRY_QUERY_DATA_WAIT_TIME_LABEL.equals(attributeName)) {
			return ipdrEngine.getRetryQueryDataWaitTime();
		}
		if (ENABLE_BG_QUERY_ON_CPE.equals(attributeName)) {
			return ipdrEngine.isCPEBGQueryEnabled();
		}
		if (LOG_SUBS_DETAILS_LABEL.equals(attributeName)) {
			return new Boolean(isLogSubsDetails);
		}
		if (LOG_MAPPING_TABLE_LABEL.equals(attributeName)) {
			return new Boolean(logMappingTable);
		}
		if (LOG_LOGIN_PARTIAL_SUBS_LABEL.equals(attributeName)) {
			return new Boolean(logLoginPartialSubs);
		}

		if (SUBSCRIBER_AGING_TIMEOUT_LABEL.equals(attributeName)) {
			return new Integer(getSubscriberAgingTimeout());
		}

		// Get an attribute from the super class.
		return super.getAttribute(attributeName);
	}// getAttribute

	private void createScheduler() {
		schedulerApi = SchedulerApiFactory.createSchedulerApi(getMBeanServer());
	}

	/**
	 * Invoke a method from the Mbean. To get or set an attribute.
	 */
	public Object invoke(String operationName, Object _params[],
			String _signature[]) throws MBeanException, ReflectionException {
		// Forwards the call to the super class.
		return super.invoke(operationName, _params, _signature);
	}// invoke

	// /////////////////////////////////////////////////////////////////////
	// IPDR Fields Section Filter implementing the corresponding interface
	// /////////////////////////////////////////////////////////////////////
	/**
	 * Inner class to filter out field sections during retreive operation.
	 */

	class FieldsSectionsFilter implements CompleteConfFile.Filter {

		/**
		 * Checks whether or not the section name begins with the field
		 * specific sub-section prefix.
		 */
		public boolean acceptSection(CompleteConfFile.Section s) {
			// For example, "IPDR.Field.CmMacAddr" is accepted and "IPDR.Template.X" is rejected.
			if (s.getName().length() < FIELD_SECTION_PREFIX.length()) {
				return false;
			}// if

			if (!s.getName().startsWith(FIELD_SECTION_PREFIX)) {
				return false;
			}// if

			return true;
		}// acceptSection

		/**
		 * Checks whether or not the property should be retrieved.
		 * 
		 */
		public boolean acceptProperty(CompleteConfFile.Section s,
				CompleteConfFile.Property p) {
			return true;
		}// acceptProperty
	}// class FieldsSectionsFilter

	/**
	 * Returns Template Field attributes.
	 * 
	 * @return Template field hashmap
	 */
	public HashMap<String, ArrayList<IPDRFieldAttribute>> getTemplateFieldsMap() {
		return templateFieldsMap;
	}

	/**
	 * Method to return all the supported Mbean Operations
	 * 
	 * @return operation Names array
	 */

	public MBeanOperationInfo[] getSupportedOperations() {
		return mBeanOperations;
	}

	/**
	 * 
	 * @param opt
	 * @return
	 * @throws NumberFormatException
	 */
	private int[] convertStringToArray(String opt) throws NumberFormatException {
		// Tokens are split on commas, and StringTokenizer drops empty tokens, so "1,,2" gives [1,
		// 2]. Tokens are not trimmed, and Integer.parseInt throws NumberFormatException on " 2",
		// so "1, 2" is rejected.
		StringTokenizer token = new StringTokenizer(opt, ",");
		int[] optionArray = new int[token.countTokens()];
		int i = 0;

		opt = opt.trim();
		while (token.hasMoreTokens()) {
			optionArray[i] = Integer.parseInt(token.nextToken());
			i++;
		}
		return optionArray;
	}// convertStringToArray

	public void getConfiguration(CompleteConfiguration cfg) {

	}// getConfiguration

	/** Major version. */
	public static final int MAJOR_VERSION = UMVersion.getMajorVersion();

	/** Minor version. */
	public static final double MINOR_VERSION = UMVersion.getMinorVersion();

	/** Appended strings for release version. */
	private static final String RELEASE_ADD_STR = UMVersion
			.getReleaseAdditionalString();

	/** Build Version. */
	public static final int BUILD_VERSION = UMVersion.getBuildVersion();

	private SchedulerApi schedulerApi = null;

	private String SCHEDULER_MONITOR_TASK_NAME = "ipdr.SNMPQueryMonitorTask";

	private String SCHEDULER_MONITOR_RETRY_TASK_NAME = "ipdr.SNMPRetryQueryMonitorTask";

	private String SCHEDULER_MONITOR_PARTIAL_VLINK_SUBS_TASK_NAME = "ipdr.SNMPSubsVlinkAssociationQueryMonitorTask";

	/**
	 * Epoch milliseconds of the next expected primary and retry callbacks. They stay 0 until a
	 * query task is added, and getAttribute exposes them.
	 */
	private long nextExpectedSnmpQueryOperation = 0;

	private long nextExpectedSnmpRetryQueryOperation = 0;

	/**
	 * Retrieves the version string.
	 * 
	 */
	public String getVersionString() {
		return "IPDR LEG " + MAJOR_VERSION + "." + MINOR_VERSION
				+ RELEASE_ADD_STR;
	}// getVersionString

	public static void processSNMPTrapMessage(String communityName,
			String cmtsIp, String cmIp[], String cmOnOff) {
	}// processSNMPTrapMessage

	public static int processSNMPTrapMessage() {
		return 0;
	}

	public static int getSnmpBulkQuerySizeMax() {
		return snmpBulkQuerySizeMax;
	}

	public static void setSnmpBulkQuerySizeMax(int snmpBulkQuerySizeMax) {
		IPDRLegMBean.snmpBulkQuerySizeMax = snmpBulkQuerySizeMax;
	}

	public static int getSnmpBulkQuerySizeMin() {
		return snmpBulkQuerySizeMin;
	}

	public static void setSnmpBulkQuerySizeMin(int snmpBulkQuerySizeMin) {
		IPDRLegMBean.snmpBulkQuerySizeMin = snmpBulkQuerySizeMin;
	}

	public static long getBulkQueryTimeInterval() {
		return bulk_query_time_interval;
	}

	public static int getTimeIntervalToQueryPartialVlinkSubs() {
		return time_interval_to_query_partial_vlink_subs;
	}

	/**
	 * Acts only when the requested state differs from the current one. Enabling with start
	 * configured clears isMBeanStarted so startIPDRLEG runs its start branch again. Enabling
	 * without start, and any disable, call stop().
	 */
	public void enableLEGs(boolean enable) {
		if (enable != enableLEGs) {

			if (enable) {
				if (startCfg) {
					isMBeanStarted = false;
					logcat.info("enabling the IPDR LEGs");
					domainNamesMapping();
					startIPDRLEG();
				} else {
					logcat.info("disabling the IPDR LEGs");
					stop();
				}
			} else {
				logcat.info("disabling the IPDR LEGs");
				stop();
			}

		}
	}

	public String getLegName() {
		return IPDRLegMBean.IPDR_LEG_SECTION;

	}

	/**
	 * IPv6 Prefix
	 * 
	 * @return integer value of the IPv6 Prefix.
	 */
	public int getGlobalIpv6Prefix() {
		return globalIpv6Prefix;
	}

	public void setGlobalIpv6Prefix(int globalIpv6Prefix) {
		this.globalIpv6Prefix = globalIpv6Prefix;
	}

	/**
	 * Returns null when unset; otherwise splits on commas and trims each entry. For example, " a ,
	 * b" gives ["a", "b"], and an empty string gives a single empty entry. A new list is built on
	 * each call.
	 */
	public ArrayList<String> getIgnoreSubscribeIPv4List() {
		if (ignoreSubscribeIPv4List == null) {
			return null;
		}
		String[] ignoreList = ignoreSubscribeIPv4List.split(",");
		ArrayList<String> ignoreIPv4List = new ArrayList<String>();
		if (ignoreList.length > 1) {

			for (int i = 0; i < ignoreList.length; i++) {
				ignoreIPv4List.add(ignoreList[i].trim());

			}

		} else {
			ignoreIPv4List.add(ignoreList[0].trim());

		}

		return ignoreIPv4List;
	}

	public void setIgnoreSubscribeIPv4List(String ignoreSubscribeIPv4List) {
		this.ignoreSubscribeIPv4List = ignoreSubscribeIPv4List;
	}

	/**
	 * Same rules as the IPv4 list: null when unset, otherwise split on commas with each entry
	 * trimmed.
	 */
	public ArrayList<String> getIgnoreSubscribeIPv6List() {
		if (ignoreSubscribeIPv6List == null) {
			return null;
		}
		String[] ignoreList = ignoreSubscribeIPv6List.split(",");
		ArrayList<String> ignoreIPv6List = new ArrayList<String>();
		if (ignoreList.length > 1) {

			for (int i = 0; i < ignoreList.length; i++) {
				ignoreIPv6List.add(ignoreList[i].trim());

			}

		} else {
			ignoreIPv6List.add(ignoreList[0].trim());

		}

		return ignoreIPv6List;
	}

	public void setIgnoreSubscribeIPv6List(String ignoreSubscribeIPv6List) {
		this.ignoreSubscribeIPv6List = ignoreSubscribeIPv6List;
	}

}// IPDRLegMBean
// ////////////////////////////////////////////////////////////////////////////
// end of file
// ////////////////////////////////////////////////////////////////////////////
