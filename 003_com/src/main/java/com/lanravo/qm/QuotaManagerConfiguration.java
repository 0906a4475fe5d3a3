/*
 * Validates and applies the Quota Manager settings: flags come from the "Quota Manager" section
 * and the SCE sections of the CompleteConfiguration passed in, while quota profiles come from
 * p3qm.cfg, which the class loads itself. validateConfiguration should pass before
 * applyConfiguration runs, because applyConfiguration parses profile values without checking them
 * and throws on malformed numbers. applyConfiguration builds QuotaProfile objects into new maps
 * and swaps them in under the object lock. It also copies several settings into SmmConfig and
 * makes the parent MBean's SCE API connections match the configured IPs. Lookups read those maps,
 * getConfiguration writes the flags back, and the profile map can be stored in and restored from
 * the subscriber database.
 */
package com.lanravo.qm;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.MultiHashMap;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.smm.LogonOperationWithQuota;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Configuration state holder for the Quota Manager
 * 
 */

public class QuotaManagerConfiguration 
{

    /** name of the configuration file */
	public static final String QUOTA_MANAGER_CONFIGURATION_FILE_NAME = "p3qm.cfg";
	
	/** line separator used */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	/** Quota Manager section keys */
	public static final String  QUOTA_MANAGER_SECTION = "Quota Manager";
	/**
	 * These keys are read from the "Quota Manager" section of the CompleteConfiguration handed to
	 * validateConfiguration and applyConfiguration, not from p3qm.cfg. validateQuotaManagerSection
	 * checks them through parallel arrays, and each has a default constant below that
	 * applyConfiguration falls back to when the key is absent.
	 */
	public static final String QUOTA_MANAGER_START = "start";
	public static final String QUOTA_MANAGER_DEBUG_MODE = "debug_mode";	
	public static final String QUOTA_MANAGER_LOG_ALL = "log_all";
	public static final String QUOTA_MANAGER_LOG_FAILURES = "log_failures";
	public static final String QUOTA_MANAGER_LOG_BREACH = "log_breach_events";
	public static final String QUOTA_MANAGER_LOG_ADJACENT = "log_adjacent_events";
	public static final String QUOTA_MANAGER_LOG_PENALTY = "log_penalty_events";
	public static final String QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION = "grace_period_after_provision";
	public static final String QUOTA_MANAGER_QUOTA_SET_OPERATION_ON_LOGIN = "quota_set_operation_on_login";
	public static final String QUOTA_MANAGER_HANDLE_SPECIFIC_QS_RDR_IN_GRACE_PERIOD = "handle_specific_qs_rdr_in_grace_period";
	public static final String QUOTA_MANAGER_REM_QUOTA_ON_PENALTY_SWITCH_WITH_HISTORY = "rem_quota_on_penalty_switch_with_history";
	public static final String QUOTA_MANAGER_GRACE_PERIOD_FOR_PENALTY = "grace_period_for_penalty";	
	public static final String QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH = "reset_quota_on_profile_switch";
	public static final String QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH = "reset_quota_on_penalty_profile_switch";
	public static final String QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END  = "handle_out_of_penalty_on_aggregation_period_end";
	public static final String QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT = "multiple_sce_support";
	public static final String QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON = "quota_allocation_based_on";
	public static final String QUOTA_MANAGER_LOGIN_WITH_QUOTA_SUPPORT = "login_with_quota_support";
	public static final String QUOTA_MANAGER_LOGIN_WITH_QUOTA_QUEUE_SIZE = "login_with_quota_queue_size";
	public static final String QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_SIZE = "login_with_quota_thread_size";
	public static final String QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_KEEP_ALIVE_TIME = "login_with_quota_thread_keep_alive_time";
	public static final String QUOTA_MANAGER_LOGIN_WITH_QUOTA_UPDATE_INTERVAL = "login_with_quota_update_interval";
	public static final String QUOTA_MANAGER_GRACE_PERIOD_FOR_QUOTA_RE_UPDATE = "grace_period_for_quota_re_update";	
	public static final String QUOTA_MANAGER_QUOTA_RE_UPDATE_ON_FAILURE = "quota_re_update_on_failure";
	
	
	/** Quota profile sections & keys */
	public static final String QUOTA_PROFILE_SECTION = "QuotaProfile.";
	/**
	 * These keys live inside sections named "QuotaProfile.<name>" of p3qm.cfg. The section name
	 * minus that prefix becomes the profile name, which keys quotaProfiles and is stored per
	 * package id in packageToQuota.
	 */
	public static final String QUOTA_PROFILE_PACKAGES = "packages";
	public static final String QUOTA_PROFILE_BUCKET_SIZES = "bucket_sizes";
	public static final String QUOTA_PROFILE_DOSAGE_SIZES = "dosage_sizes";
	public static final String QUOTA_PROFILE_AGGR_PERIOD = "aggregation_period";
	public static final String QUOTA_PROFILE_DAY_OF_MONTH = "day_of_month";
	public static final String QUOTA_PROFILE_DAY_OF_WEEK = "day_of_week";
	public static final String QUOTA_PROFILE_TIME = "time_of_day";
	public static final String QUOTA_PROFILE_GAP = "gap";
	public static final String QUOTA_PROFILE_SLICE_PERIOD= "slice_period";
	public static final String QUOTA_PROFILE_PENALTY_PROFILE = "penalty_profile";
	public static final String QUOTA_PROFILE_PENALTY_PERIOD = "penalty_period";
	/**
	 * A post-penalty property is named post_penalty.<threshold> and its value names the target
	 * profile without the QuotaProfile. prefix. The threshold is an integer such as 500 or a
	 * bracketed percentage such as [50]; either form can be split per bucket with |, as in 500|800
	 * or [50|80].
	 */
	public static final String QUOTA_PROFILE_POST_PENALTY_PREFIX = "post_penalty.";	
	
	/** Quota Manager default values */
	public static final boolean QUOTA_MANAGER_START_DEFAULT = false;
	public static final boolean QUOTA_MANAGER_LOG_ALL_DEFAULT = false;
	public static final boolean QUOTA_MANAGER_LOG_FAILURES_DEFAULT = true;
	public static final boolean QUOTA_MANAGER_LOG_BREACHES_DEFAULT = false;
	public static final boolean QUOTA_MANAGER_LOG_ADJACENT_DEFAULT = false;
	public static final boolean QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH_DEFAULT = true;
	public static final boolean QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH_DEFAULT = false;
	public static final boolean QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END_DEFAULT = false;
	public static final boolean QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT_DEFAULT = false;
	/**
	 * applyConfiguration stores the login-with-quota values in fields and also pushes them into
	 * SmmConfig, so components outside this class read the same numbers from there.
	 */
	public static final boolean QUOTA_MANAGER_LOGIN_WITH_QUOTA_SUPPORT_DEFAULT = false;
	public static final int QUOTA_MANAGER_LOGIN_WITH_QUOTA_QUEUE_SIZE_DEFAULT = 100000;
	public static final int QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_SIZE_DEFAULT = 1;
	public static final long QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_KEEP_ALIVE_TIME_DEFAULT = 100;
	public static final long QUOTA_MANAGER_LOGIN_WITH_QUOTA_UPDATE_INTERVAL_DEFAULT = 0;
	public static final int QUOTA_MANAGER_GRACE_PERIOD_FOR_QUOTA_RE_UPDATE_DEFAULT = 10;
	
	public static final int QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION_DEFAULT = 10;
	public static final boolean QUOTA_MANAGER_QUOTA_SET_OPERATION_ON_LOGIN_DEFAULT = false;
	public static final boolean QUOTA_MANAGER_HANDLE_SPECIFIC_QS_RDR_IN_GRACE_PERIOD_DEFAULT = false;
	public static final boolean QUOTA_MANAGER_REM_QUOTA_ON_PENALTY_SWITCH_WITH_HISTORY_DEFAULT = false;
	public static final boolean QUOTA_MANAGER_QUOTA_RE_UPDATE_ON_FAILURE_DEFAULT = true;
	/**
	 * Only this value and "provisioned" pass validateQuotaProfileSection, compared ignoring case.
	 * Any other value records an error.
	 */
	public static final String QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON_DEFAULT = "consumption";		
	public static final int QUOTA_MANAGER_GRACE_PERIOD_FOR_PENALTY_DEFAULT = 45;
	
	/**
	 * A daily period counts as 1440 minutes in validateAndGetAggregationPeriodInMinutes. A profile
	 * with neither aggregation_period nor slice_period therefore ends up with one slice of 1440
	 * minutes.
	 */
	public static final String QUOTA_PROFILE_AGGR_PERIOD_DEFAULT = QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_DAILY;
	public static final int QUOTA_PROFILE_DAY_OF_MONTH_DEFAULT = 1;
	public static final String QUOTA_PROFILE_DAY_OF_WEEK_DEFAULT = QuotaProfile.DAYS_OF_WEEK[0];
	public static final String QUOTA_PROFILE_TIME_DEFAULT = "00:00";
	public static final int QUOTA_PROFILE_GAP_DEFAULT = 0;
	/**
	 * A slice_period of -1 means unset, so the whole aggregation period is one slice. The two
	 * invalid markers use -2 so that a failed check can be told apart from that -1.
	 */
	public static final int QUOTA_PROFILE_SLICE_PERIOD_DEFAULT = -1;
	public static final int QUOTA_PROFILE_NUMBER_OF_SLICES_DEFAULT = 1;
	public static final int INVALID_SLICE_PERIOD = -2;
	public static final int INVALID_AGGREGATION_PERIOD = -2;
	/**
	 * The number of slices is the aggregation minutes divided by slice_period and must fall in
	 * this range. For a daily period (1440), slice_period 60 gives 24 and is accepted, while 30
	 * gives 48 and is rejected.
	 */
	public static final int MIN_NUMBER_OF_SLICE = 1;
	public static final int MAX_NUMBER_OF_SLICE = 24;
	public static final int MIN_BUCKET_SIZE = 0;
	public static final int MAX_BUCKET_SIZE = Integer.MAX_VALUE;
	/**
	 * bucket_sizes may hold at most 16 entries, each between MIN_BUCKET_SIZE and MAX_BUCKET_SIZE.
	 * dosage_sizes entries use the dosage bounds and must match bucket_sizes in count, since the
	 * two lists are paired by position.
	 */
	public static final int MAX_NUMBER_OF_BUCKETS = 16;
	public static final int MIN_DOSAGE_SIZE = 0;
	public static final int MAX_DOSAGE_SIZE = 1048576;
	
	/** SCE section **/
	public static final String SCE_SECTION_PREFIX = "SCE.";
	/**
	 * SCE sections are named "SCE.<name>" in the main configuration and their ip property is read
	 * as a list. Every listed address gets an API connection while the Quota Manager is started.
	 */
	public static final String SCE_IP_LABEL = "ip";
	
	
	/** reference to the parent managed bean */
	private QuotaManagerMBean qmMbean = null;

	/** the database of subscribers */
	private DataRepository subscriberDb = null;

	/** configured quota profiles */
	private LinkedHashMap quotaProfiles = new LinkedHashMap();

	/** maps packages to configured quota profile(s) */
	private HashMap packageToQuota = new HashMap();
	
	/** maps sce name to ips */
	private HashMap sceMap = new HashMap();

	/** is QuotaManager started/stopped */
	private boolean isStarted = false;
	
	/** Quota Manager flag values */
	private boolean isLogAll = false;
	/**
	 * These fields hold the current flag values, set from the Quota Manager section by
	 * applyConfiguration and written back by getConfiguration. Their initial values equal the
	 * default constants, so getters return defaults until the first apply.
	 */
	private boolean isLogFailures = true;
	private boolean isLogBreaches = false;
	private boolean isLogAdjacent = false;
	private boolean isResetNeededOnProfileSwitch = true;
	private boolean isResetNeededOnPenaltyProfileSwitch = false; 
	private boolean isHandleOutOfPenaltyNeededOnAggregationPeriodEnd = false;
	private boolean isMultipleSceSupport = false;
	private String quotaAllocationBasedOn = "consumption";
	private int gracePeriodAfterProvision = QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION_DEFAULT;	
	private boolean quotaSetOperationOnLogin = false;
	private boolean handleSpecificQSRdrInGracePeriod = false;
	private boolean remQuotaOnPenaltySwitchWithHistory = false;
	private int gracePeriodForPenalty = QUOTA_MANAGER_GRACE_PERIOD_FOR_PENALTY_DEFAULT;
	private boolean isLoginWithQuotaSupport = false;
	private int gracePeriodForQuotaReUpdate = QUOTA_MANAGER_GRACE_PERIOD_FOR_QUOTA_RE_UPDATE_DEFAULT;
	
	/**
	 * validateConfiguration sets this to the file manager root plus config/, so a root of /data
	 * yields /data/config/. In this class it is used to register the absolute path of p3qm.cfg.
	 */
	private String confDir = null;
	private int loginWithQuotaQueueSize = QUOTA_MANAGER_LOGIN_WITH_QUOTA_QUEUE_SIZE_DEFAULT;
	private int loginWithQuotaThreadSize = QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_SIZE_DEFAULT;
	private long loginWithQuotaThreadKeepAliveTime = QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_KEEP_ALIVE_TIME_DEFAULT;
	private long loginWithQuotaUpdateInterval = QUOTA_MANAGER_LOGIN_WITH_QUOTA_UPDATE_INTERVAL_DEFAULT;
	private boolean isQuotaReUpdateOnFailure = true;
	
	/** key used to store profile configuration in database */
	private static final String PROFILE_CONFIGURATION_DATABASE_KEY = "quota-profiles";

	/** logging facility */
	private static Logger logcat = Logger.getLogger(QuotaManagerConfiguration.class);

	/** maximum number of days in a month */
	private static final int MAX_DAYS_OF_MONTH = 31;

	/** maximum percent value */
	private static final int MAX_PERCENT = 100;
	
	/** Quota Manager debug default values */
	private static final boolean QUOTA_MANAGER_DEBUG_MODE_DEFAULT = false;
	private static final boolean QUOTA_MANAGER_LOG_PENALTY_DEFAULT = false;
	
	/** Quota Manager debug values */
	boolean isDebugMode = false;
	/**
	 * These two flags are package-private. isDebugMode, the value applied last, relaxes the
	 * 30-minute aggregation and 10-minute slice minimums when applyConfiguration recomputes
	 * slices. isLogPenalty can also be changed at run time through setLogPenalty.
	 */
	boolean isLogPenalty = false;
	
	/**
	 * getProfileType returns one of these kinds. A section with neither a real penalty_profile nor
	 * post_penalty properties is NON_PENALTY, penalty_profile alone is START, post_penalty alone
	 * is LAST, both is MIDDLE, and an absent section is NON_EXISING_PROFILE.
	 */
	private static final short NON_EXISING_PROFILE = 0; 
	private static final short NON_PENALTY_PROFILE = 1;
	private static final short PENALTY_PROFILE_START = 2;
	private static final short PENALTY_PROFILE_MIDDLE = 3;
	private static final short PENALTY_PROFILE_LAST = 4;	

	/** Post Penalty Properties configuration types */
	public static final String POST_PENALTY_PERCENTAGE_START = "[";
	public static final String POST_PENALTY_PERCENTAGE_END = "]";
	public static final String POST_PENALTY_OR = "|";
	
	/**
	 * Keeps the parent MBean, which applyConfiguration uses for SCE API connections and the
	 * operational state. No configuration is read until validateConfiguration or
	 * applyConfiguration is called.
	 */
	public QuotaManagerConfiguration(QuotaManagerMBean qm)
	{
		qmMbean = qm;
	}

	/**
	 * Fetches the repository from DBFactory on first use and reuses it afterwards. All database
	 * access in the class, profile storage and subscriber queries alike, goes through this method.
	 */
	private DataRepository getDataRepository()
	{
		if (subscriberDb == null)
			subscriberDb = DBFactory.getDataRepository();

		return subscriberDb;
	}
	/**
	 * Class Filtering SCE sections 
	 */
	static class SCESectionFilter implements CompleteConfFile.Filter
	{
		public  String toString()
		{
			return super.toString();
		}
		
		/**
		 * Accepts sections whose name begins with "SCE.". A section named exactly "SCE." also
		 * passes, and applyConfiguration then records it under an empty SCE name.
		 */
		public boolean acceptSection(CompleteConfFile.Section s)
		{
			String section = s.getName();
			if (section.length() < SCE_SECTION_PREFIX.length()) return false;
			if (!section.startsWith(SCE_SECTION_PREFIX)) return false;
			return true;
		}    

		/**
		 * Every property of an accepted section is kept, so the ip list reaches
		 * applyConfiguration.
		 */
		public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p)
		{
			return true;
		}
	}
	
	/**
	 * Class Filtering sections 
	 */
	static class QuotaProfileSectionFilter implements CompleteConfFile.Filter
	{
		public  String toString()
		{
			return super.toString();
		}
		
		/**
		 * Accepts sections whose name begins with "QuotaProfile.". A section named exactly with
		 * the prefix passes too and yields an empty profile name.
		 */
		public boolean acceptSection(CompleteConfFile.Section s)
		{
			String section = s.getName();
			if (section.length() < QuotaManagerConfiguration.QUOTA_PROFILE_SECTION.length()) return false;
			if (!section.startsWith(QuotaManagerConfiguration.QUOTA_PROFILE_SECTION)) return false;
			return true;
		}    

		/**
		 * All properties of accepted profile sections pass, so packages, buckets, penalty and
		 * post_penalty keys can all be read from the returned sections.
		 */
		public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p)
		{
			return true;
		}
	}

	/**
	 * Validate Quota Manager section
	 */
	private boolean validateQuotaManagerSection( CompleteConfiguration cfg, ValidationResult res)
	{
		// A configuration without the Quota Manager section passes this check. applyConfiguration
		// likewise returns at once for it, leaving the current settings untouched.
		CompleteConfFile.Section quotaManagerSection  = cfg.getSection1(QUOTA_MANAGER_SECTION);
		if ( quotaManagerSection == null )
			return true;

		// names, values and types are parallel arrays matched by index, so a new key must be added
		// at the same position in all three.
		String names[] = {
				QUOTA_MANAGER_START, QUOTA_MANAGER_LOG_ALL, 
				QUOTA_MANAGER_LOG_FAILURES, QUOTA_MANAGER_LOG_BREACH, QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION, QUOTA_MANAGER_QUOTA_SET_OPERATION_ON_LOGIN,				
				QUOTA_MANAGER_HANDLE_SPECIFIC_QS_RDR_IN_GRACE_PERIOD, QUOTA_MANAGER_REM_QUOTA_ON_PENALTY_SWITCH_WITH_HISTORY, QUOTA_MANAGER_LOG_ADJACENT, 
				QUOTA_MANAGER_DEBUG_MODE, QUOTA_MANAGER_LOG_PENALTY, QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH, 
				QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH, QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END,
				QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT, QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON, QUOTA_MANAGER_LOGIN_WITH_QUOTA_SUPPORT, 
				QUOTA_MANAGER_LOGIN_WITH_QUOTA_QUEUE_SIZE, QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_SIZE, QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_KEEP_ALIVE_TIME, 
				QUOTA_MANAGER_LOGIN_WITH_QUOTA_UPDATE_INTERVAL, QUOTA_MANAGER_GRACE_PERIOD_FOR_QUOTA_RE_UPDATE, QUOTA_MANAGER_QUOTA_RE_UPDATE_ON_FAILURE
		};
		
		String values[] = {
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_START),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ALL),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_FAILURES),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_BREACH),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_SET_OPERATION_ON_LOGIN),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_SPECIFIC_QS_RDR_IN_GRACE_PERIOD),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_REM_QUOTA_ON_PENALTY_SWITCH_WITH_HISTORY),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ADJACENT),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_DEBUG_MODE),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_PENALTY),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH),				
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_SUPPORT),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_QUEUE_SIZE),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_SIZE),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_KEEP_ALIVE_TIME),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_UPDATE_INTERVAL),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_FOR_QUOTA_RE_UPDATE),
				cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_RE_UPDATE_ON_FAILURE),
		};
		
		// validation type codes of ConfigurationUtil, one per name above
		int types[] = {
				1, 1,
				1, 1,
				5, 1,
				1, 1,
				1, 1,
				1, 1,
				1, 1,
				1, 4,
				1, 5,
				5, 5,
				5, 5,
				1
		};
		// ConfigurationUtil.validate returns one message per failing value. An empty array means
		// every value passed; any message makes the method fail after the messages are copied into
		// res.
		String result[] =ConfigurationUtil.validate(QUOTA_MANAGER_SECTION, names, values, types);
		
		if(result.length != 0)
		{
			res.addErrors(result);
			return false;
		}
		
		return true;
	}	
	
	private boolean validateQuotaProfileSection( CompleteConfiguration cfg, ValidationResult res, boolean debugMode)
	{
		// The start flag decides whether an empty p3qm.cfg is acceptable. validateConfiguration
		// calls this method only when start is true.
		boolean isStartedCfg = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_START, QUOTA_MANAGER_START_DEFAULT);
				
		// An unsupported allocation value records an error but neither stops the profile checks
		// nor changes this method's return value.
		String allocationBasedOn = cfg.getStringParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON,
				QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON_DEFAULT);
		if (allocationBasedOn != null){
			if (!allocationBasedOn.equalsIgnoreCase(QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON_DEFAULT) && !allocationBasedOn.equalsIgnoreCase("provisioned"))
				res.addError(QuotaManagerConfiguration.QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON + 
						" can have only the values " + QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON_DEFAULT + "/provisioned");
		}
		
		CompleteConfFile qmCfg = null;  
		
		try {
			// p3qm.cfg is loaded separately from cfg. An IllegalArgumentException from the loader,
			// a null result or any parse errors in the file each fail validation, with the cause
			// recorded in res.
			qmCfg  = LegUtils.loadConfigFile(QuotaManagerConfiguration.QUOTA_MANAGER_CONFIGURATION_FILE_NAME, true);
		} catch (IllegalArgumentException ex) {
			res.addError(ex.getMessage());
			return false;
		}		
		
		if (qmCfg == null) {
			res.addError("Failed loading "+QuotaManagerConfiguration.QUOTA_MANAGER_CONFIGURATION_FILE_NAME);
			return false;
		}
		if (qmCfg.getErrors()!= null && qmCfg.getErrors().length > 0 ){
			res.addErrors(qmCfg.getErrors());
			return false;
		}
		
		//Map of packages (key) and related quota profiles (value)
		HashMap packageIdsMap = new HashMap();
		
		CompleteConfFile.Section[] quotaProfileSections = qmCfg.getSections(new QuotaProfileSectionFilter());

		// Validation fails at once when start is set and the file holds no QuotaProfile. section.
		if ((quotaProfileSections == null || quotaProfileSections.length == 0) && isStartedCfg) 
		{
			res.addError("no quota profiles are configured");
			return false;
		}
		
		// Builds penalty chains from the order of the sections in the file. A START profile opens
		// a list, later MIDDLE and LAST profiles are appended to it, and a LAST closes it, mapping
		// the START section name to the list. With sections A (start), B (middle) and C (last) in
		// that order the map gets A -> [B, C]. Reordering sections in the file changes which chain
		// a profile joins; a MIDDLE or LAST profile before any START joins none.
		HashMap<String, ArrayList> chainProfilesMap = new HashMap<String, ArrayList>();
		ArrayList<String> chainProfiles = null;
		int key = 0;
		// put the beginning (opener) of penalty chain to the Map as main service ("paying") profile 
		// with the list ("data") of profiles which complement this chain
		for (int i = 0; i < quotaProfileSections.length; i++){
			String quotaProfileSectionName = quotaProfileSections[i].getName();
			short penaltyType = getProfileType(qmCfg.getSection1(quotaProfileSectionName));
			// if it is a "start" type of profile
			if (penaltyType == QuotaManagerConfiguration.PENALTY_PROFILE_START){
				// A START profile opens a new list. If an earlier chain was still open, its list
				// is dropped and that START gets no entry in chainProfilesMap.
				chainProfiles = new ArrayList<String>();
				// key keeps the array index of the opening START so that its section name can key
				// the map when the chain closes.
				key = i;
			}
			else if (chainProfiles != null){
				// Profiles seen while no chain is open are not added to any chain, and NON_PENALTY
				// profiles inside an open chain are not added either.
				if (penaltyType == QuotaManagerConfiguration.PENALTY_PROFILE_MIDDLE || 
						penaltyType == QuotaManagerConfiguration.PENALTY_PROFILE_LAST)
					chainProfiles.add(quotaProfileSectionName);
				// if it is the last profile in chain we put start and data profile to the Map and clean list 
				if (penaltyType == QuotaManagerConfiguration.PENALTY_PROFILE_LAST){
					chainProfilesMap.put(quotaProfileSections[key].getName(), chainProfiles);
					chainProfiles = null;
					key = 0;
				}
			}
		}
		// Every profile in a chain must have as many bucket_sizes entries as its START.
		if (!validateLinkedProfiles(chainProfilesMap,qmCfg,res))
			return false;
		
		String quotaProfileSectionName = null;
		for (int i = 0; i < quotaProfileSections.length; i++)
		{		    
			quotaProfileSectionName = quotaProfileSections[i].getName();
			// The profile name is the section name without the QuotaProfile. prefix, so
			// QuotaProfile.Gold gives Gold. Duplicate-package messages report that name.
			String quotaProfileName = quotaProfileSectionName.substring(QuotaManagerConfiguration.QUOTA_PROFILE_SECTION.length() );
			
			//Get the list of packages in current quota profile
			Vector packages = qmCfg.getPropertyList(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_PACKAGES);
			// packages must be a non-empty list of integers from 0 upward. validateIntVector
			// reports its errors into res.
			if( !validateIntVector((CompleteConfiguration) qmCfg, quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_PACKAGES, packages, 0, Integer.MAX_VALUE, cfg, res))
			{
				return false;
			}
			
			int packagesSize = packages.size();
			//build map of packages
			for(int j=0;j < packagesSize; j++)
			{
				Integer packageId = Integer.valueOf((String)packages.get(j));
				// Each package id may belong to one profile only. If Gold lists 7 and a later
				// Silver also lists 7, Silver's section fails with a message naming Gold.
				if(packageIdsMap.containsKey(packageId)){
					String msg = quotaProfileSectionName + ": " + QuotaManagerConfiguration.QUOTA_PROFILE_PACKAGES+" configuration contains package ID " +packageId + " " + "which is already defined for " + (String) packageIdsMap.get(packageId);
					res.addError(msg);					
					return false;
				}
				
				packageIdsMap.put(packageId, quotaProfileName);
			}

			//Bucket values should be [0-2147483647] and there can be at most MAX_NUMBER_OF_BUCKETS buckets
			Vector bucketSizes = qmCfg.getPropertyList(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_BUCKET_SIZES);
			// The count limit is checked before the values, so 17 entries fail here even if every
			// value is in range.
			if( bucketSizes.size() > QuotaManagerConfiguration.MAX_NUMBER_OF_BUCKETS ){
				String msg = quotaProfileSectionName + ": " + QUOTA_PROFILE_BUCKET_SIZES +" configuration contains "+ bucketSizes.size() + " buckets. "
								+ "Max number of buckets is "+ QuotaManagerConfiguration.MAX_NUMBER_OF_BUCKETS;
				res.addError(msg);
				logcat.debug(msg);
				return false;
			}
			if( !validateIntVector((CompleteConfiguration) qmCfg, quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_BUCKET_SIZES, bucketSizes, QuotaManagerConfiguration.MIN_BUCKET_SIZE, QuotaManagerConfiguration.MAX_BUCKET_SIZE, cfg, res))
			{
				return false;
			}
			
			//Dosage sizes should be [0-1048576]
			Vector dosageSizes = qmCfg.getPropertyList(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_DOSAGE_SIZES);
			if( !validateIntVector((CompleteConfiguration) qmCfg, quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_DOSAGE_SIZES, dosageSizes, QuotaManagerConfiguration.MIN_DOSAGE_SIZE, QuotaManagerConfiguration.MAX_DOSAGE_SIZE, cfg, res))
			{
				return false;
			}
			
			//checks that the bucket sizes and dosage sizes vectors has the same length
			if (bucketSizes.size() != dosageSizes.size()){
				String msg = QUOTA_PROFILE_BUCKET_SIZES + " and " + QUOTA_PROFILE_DOSAGE_SIZES +" must be the same size";	
				res.addError(msg);
				logcat.debug(msg);
				return false;
			}
			String aggregationPeriodValue = qmCfg.getProperty(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_AGGR_PERIOD);
			// Checks the raw aggregation_period string. A value ending in " minutes" must be an
			// integer of at least 30 unless debug mode is on; any other value must be accepted by
			// ConfigurationUtil against QuotaProfile.AGGREGATION_PERIODS_TYPES.
			if (!validateAggregationPeriod(quotaProfileSectionName, aggregationPeriodValue, res, debugMode))
				return false;
			
			// ConfigurationUtil.validate returns the literal compared below when a value passes
			// and an error text otherwise; the text is added to res as is. day_of_month must be 1
			// to 31.
			String result = ConfigurationUtil.validate(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_DAY_OF_MONTH, 
					qmCfg.getProperty(quotaProfileSectionName,QuotaManagerConfiguration.QUOTA_PROFILE_DAY_OF_MONTH),1,MAX_DAYS_OF_MONTH);
			if (!result.equals("sucess"))
			{
				res.addError(result);
				logcat.error(result);
				return false;
			}
			
			// day_of_week must be one of QuotaProfile.DAYS_OF_WEEK.
			result = ConfigurationUtil.validate(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_DAY_OF_WEEK, 
					qmCfg.getProperty(quotaProfileSectionName,QuotaManagerConfiguration.QUOTA_PROFILE_DAY_OF_WEEK), QuotaProfile.DAYS_OF_WEEK, false);
			if (!result.equals("sucess")){
				res.addError(result);
				logcat.error(result);
				return false;				
			}
			
			// time_of_day must pass ConfigurationUtil's TYPE_TIME check. applyConfiguration later
			// parses it as HH:mm.
			result = ConfigurationUtil.validate(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_TIME,
					qmCfg.getProperty(quotaProfileSectionName,QuotaManagerConfiguration.QUOTA_PROFILE_TIME), ConfigurationUtil.TYPE_TIME, false);
			if (!result.equals("sucess")){
				res.addError(result);
				logcat.error(result);
				return false;				
			}
			
			// gap is read with "0" when absent and must be a percentage from 0 to 100.
			result = ConfigurationUtil.validate(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_GAP,
					qmCfg.getProperty(quotaProfileSectionName,QuotaManagerConfiguration.QUOTA_PROFILE_GAP, "0"), 0, MAX_PERCENT); 
			if (!result.equals("sucess")){
				res.addError(result);
				logcat.error(result);
				return false;				
			}
			
			// The next three checks only warn. They report a setting that differs from its default
			// but has no effect under the chosen aggregation period, such as day_of_month=15 with
			// a daily period.
			String aggrPeriod = qmCfg.getStringParam(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_AGGR_PERIOD, QuotaManagerConfiguration.QUOTA_PROFILE_AGGR_PERIOD_DEFAULT);
			int dayOfMonth = qmCfg.getIntParam(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_DAY_OF_MONTH, 1);
			if (dayOfMonth != 1 && !aggrPeriod.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_MONTHLY)) {
				String msg = noEffectConfigurationMsg(quotaProfileName, QuotaManagerConfiguration.QUOTA_PROFILE_DAY_OF_MONTH, dayOfMonth+"", aggrPeriod);
				res.addWarning(msg);
				logcat.warn(msg);
			}
				
			String dayOfWeek = qmCfg.getStringParam(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_DAY_OF_WEEK, QuotaManagerConfiguration.QUOTA_PROFILE_DAY_OF_WEEK_DEFAULT);
			// A day_of_week other than DAYS_OF_WEEK[0] only takes effect with a weekly period.
			if (!dayOfWeek.equalsIgnoreCase(QuotaManagerConfiguration.QUOTA_PROFILE_DAY_OF_WEEK_DEFAULT) && 
					!aggrPeriod.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_WEEKLY)) {
				String msg = noEffectConfigurationMsg(quotaProfileName, QuotaManagerConfiguration.QUOTA_PROFILE_DAY_OF_WEEK, dayOfWeek, aggrPeriod);
				res.addWarning(msg);
				logcat.warn(msg);
			}
			
			String timeOfDay = qmCfg.getStringParam(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_TIME, QuotaManagerConfiguration.QUOTA_PROFILE_TIME_DEFAULT);
			// time_of_day warns only when the period is none. Every other period, including custom
			// minutes, accepts it without a message.
			if (!timeOfDay.equalsIgnoreCase(QuotaManagerConfiguration.QUOTA_PROFILE_TIME_DEFAULT) && 
					aggrPeriod.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_NONE)) {
				String msg = noEffectConfigurationMsg(quotaProfileName, QuotaManagerConfiguration.QUOTA_PROFILE_TIME, timeOfDay, aggrPeriod);
				res.addWarning(msg);
				logcat.warn(msg);
			}
			
			// slice_period is read as a string, with "-1" when absent. A result of
			// INVALID_SLICE_PERIOD means validateAndGetSlicePeriod has already recorded the reason
			// in res.
			String slicePeriod = qmCfg.getProperty(quotaProfileSectionName,QuotaManagerConfiguration.QUOTA_PROFILE_SLICE_PERIOD, "-1");	
			if (QuotaManagerConfiguration.INVALID_SLICE_PERIOD == 
						(validateAndGetSlicePeriod(quotaProfileSectionName, slicePeriod, aggrPeriod, res, debugMode)))
				return false;
			
			// Penalty rules apply only to START, MIDDLE and LAST profiles; plain profiles skip
			// validatePenaltyParameters.
			short sectionType = getProfileType(quotaProfileSections[i]);
			if (sectionType == PENALTY_PROFILE_START || sectionType == PENALTY_PROFILE_MIDDLE || sectionType == PENALTY_PROFILE_LAST){
				if (!validatePenaltyParameters(quotaProfileSections[i], cfg, qmCfg, res, debugMode))
					return false;
			}
			
			// The slice count uses the raw slice value from the four-argument
			// validateAndGetSlicePeriod. It returns -1 when slice_period is unset, which makes
			// noOfSlices 1 and skips the remainder check below.
			int aggPeriodValueInMinues = validateAndGetAggregationPeriodInMinutes(quotaProfileSectionName, aggrPeriod, res, debugMode);
			int slicePeriodValidated = validateAndGetSlicePeriod(quotaProfileSectionName, slicePeriod, res, debugMode);
			// slicing applies only to a finite aggregation period with a configured slice period
			int noOfSlices = (aggPeriodValueInMinues > 0 && slicePeriodValidated > 0) ? aggPeriodValueInMinues/slicePeriodValidated : QUOTA_PROFILE_NUMBER_OF_SLICES_DEFAULT;
			
			// With several slices, each bucket should divide evenly. For example, bucket 1000 over
			// 24 slices leaves 1000 % 24 = 16, which is reported only as a warning, so validation
			// still passes.
			if(noOfSlices >1)
			{
				int size = bucketSizes.size();
				for(int j=0; j<size; j++)
				{
					int bucketValue = Integer.parseInt((String)bucketSizes.get(j));
					int elapsedQuota = bucketValue%noOfSlices;
					if(elapsedQuota > 0)
					{
						String msg  = "Slice Quota should be a whole number. (" + bucketValue + "/" + noOfSlices + ")" + " is a fractional number for bucket " + (j+1) + " in " 
													+ quotaProfileSectionName + QuotaManagerConfiguration.LINE_SEPARATOR + "Please change the values appropriately else"
													+ " the fractional value: " + elapsedQuota + " will be ignored in quota calculation. ";
						res.addWarning(msg);
						logcat.warn(msg);
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Compares bucket_sizes counts using the map keys, which are full section names such as
	 * QuotaProfile.A that getPropertyList accepts directly. A START with 3 buckets and a MIDDLE
	 * with 2 stop validation at the first mismatch; map iteration order decides which pair is
	 * reported.
	 */
	private boolean validateLinkedProfiles(HashMap<String, ArrayList> chainProfilesMap, CompleteConfFile qmCfg, ValidationResult res){
		Iterator iter = chainProfilesMap.entrySet().iterator();
		while (iter.hasNext()){
			Map.Entry entry = (Map.Entry)iter.next();
			String sourceProfile = (String)entry.getKey();
			Vector sourseBuckets = qmCfg.getPropertyList(sourceProfile, QuotaManagerConfiguration.QUOTA_PROFILE_BUCKET_SIZES);
			int soruceBucketSize = sourseBuckets.size();
			ArrayList<String> chainProfiles = (ArrayList<String>)entry.getValue();
			Iterator<String> iterator = chainProfiles.iterator();
			while (iterator.hasNext()){
				String linkProfile = iterator.next();
				Vector linkBuckets = qmCfg.getPropertyList(linkProfile, QuotaManagerConfiguration.QUOTA_PROFILE_BUCKET_SIZES);
				int linkBucketSize = linkBuckets.size();
				if (soruceBucketSize != linkBucketSize){
					String msg  = "Number of buckets  in penalty chain " + sourceProfile + " and " + linkProfile + " must be the same";
					res.addError(msg);
					logcat.info(msg);
					return false;
				}
			}

		}
		return true;
	}
	
	/**
	 * A value ending in " minutes" goes to the minutes parser, and -2 back from it is the
	 * INVALID_AGGREGATION_PERIOD marker, set after its error has been recorded. Any other value,
	 * null included, is left to ConfigurationUtil.validate.
	 */
	private boolean validateAggregationPeriod(String quotaProfileSectionName, String aggPeriodStr, ValidationResult res, boolean debugMode){
		if (aggPeriodStr != null && aggPeriodStr.endsWith(" minutes")){
			long value = validateAndGetMinutesAggregationPeriodType(quotaProfileSectionName, aggPeriodStr, res, debugMode);
			if (value == -2)
				return false;
		}else{
			String result = ConfigurationUtil.validate(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_AGGR_PERIOD, 
					aggPeriodStr,QuotaProfile.AGGREGATION_PERIODS_TYPES, false);
			if (!result.equals("sucess"))
			{
				res.addError(result);
				logcat.error(result);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Parses the number before " minutes". "90 minutes" gives 90, "20 minutes" gives
	 * INVALID_AGGREGATION_PERIOD outside debug mode, and "abc minutes" gives it through
	 * NumberFormatException. With res null, as from applyConfiguration, the same results come back
	 * without messages.
	 */
	private int validateAndGetMinutesAggregationPeriodType(String quotaProfileSectionName, String aggPeriodStr, ValidationResult res, boolean debugMode){
		
		int value = QuotaManagerConfiguration.INVALID_AGGREGATION_PERIOD; 
		try
		{
			int pos = aggPeriodStr.indexOf(" minutes");
			String valueString = aggPeriodStr.substring(0, pos);
			value = Integer.parseInt(valueString);
			if( !debugMode && value < 30 ) 
			{
				if( res != null ){
					String msg = QUOTA_PROFILE_AGGR_PERIOD +" in "+quotaProfileSectionName+" must be equal or greater than "+ 30;                              
					res.addError(msg);
					logcat.debug(msg);
				}
				
				return QuotaManagerConfiguration.INVALID_AGGREGATION_PERIOD;
			}
		}
		catch(NumberFormatException ex){
			if( res != null ){
				String msg = QUOTA_PROFILE_AGGR_PERIOD +" in "+quotaProfileSectionName+" must be a valid integer";                              
				res.addError(msg);
				logcat.debug(msg);
			}
			
			return QuotaManagerConfiguration.INVALID_AGGREGATION_PERIOD;
		}
		
		return value;
	}
	
	/**
	 * Converts a period to minutes: hourly 60, daily 1440, weekly 10080, and custom minutes
	 * through the parser above. Any other value returns INVALID_AGGREGATION_PERIOD. The slice
	 * checks treat that as a period without a fixed length, while validatePenaltyParameters
	 * rejects it. Callers pass strings read with a default, so aggPeriodStr is not null.
	 */
	private int validateAndGetAggregationPeriodInMinutes(String quotaProfileSectionName, String aggPeriodStr, ValidationResult res, boolean debugMode){

		int aggPeriodValueInMinues;
		if (aggPeriodStr.endsWith(" minutes"))
			aggPeriodValueInMinues = validateAndGetMinutesAggregationPeriodType(quotaProfileSectionName, aggPeriodStr, res, debugMode);
		else if(aggPeriodStr.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_HOURLY))
			aggPeriodValueInMinues = 60;
		else if( aggPeriodStr.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_DAILY)) 
			aggPeriodValueInMinues = 1440;
		else if( aggPeriodStr.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_WEEKLY)) 
			aggPeriodValueInMinues = 10080;
		else 
			aggPeriodValueInMinues = QuotaManagerConfiguration.INVALID_AGGREGATION_PERIOD;
		
		return aggPeriodValueInMinues;
	}
	
	//Validate slice_period in the context of aggregation_period if slice_period is configured
	private int validateAndGetSlicePeriod(String quotaProfileSectionName, String strSlicePeriod, String aggrPeriodStr, ValidationResult res, boolean debugMode){
		
		// Returns the slice length in minutes or INVALID_SLICE_PERIOD. When slice_period is unset,
		// the whole aggregation period is one slice, so a daily period returns 1440 and a period
		// without a minute length returns -1.
		int aggPeriodValueInMinues = validateAndGetAggregationPeriodInMinutes(quotaProfileSectionName, aggrPeriodStr, res, debugMode);
		
		//If slice_period is not set, the default value is -1
		if (strSlicePeriod == null || strSlicePeriod.length() == 0 || strSlicePeriod.equalsIgnoreCase("-1")){
			//If invalid aggregation period, return the -1 (no slices) indicator 
			if (aggPeriodValueInMinues == QuotaManagerConfiguration.INVALID_AGGREGATION_PERIOD)
				return -1;
			
			return aggPeriodValueInMinues;
		}

		int slicePeriod = validateAndGetSlicePeriod(quotaProfileSectionName, strSlicePeriod, res, debugMode);
		if (slicePeriod == QuotaManagerConfiguration.INVALID_SLICE_PERIOD)
			return QuotaManagerConfiguration.INVALID_SLICE_PERIOD;
		
		// A zero can reach here only in debug mode, because otherwise values under 10 are rejected
		// first. Catching it keeps the modulo below from dividing by zero.
		if( slicePeriod == 0 ) 
		{
			String msg = QUOTA_PROFILE_SLICE_PERIOD + " in "+ quotaProfileSectionName +" is not valid." + QuotaManagerConfiguration.LINE_SEPARATOR 
							+ QUOTA_PROFILE_SLICE_PERIOD + " must be equal or greater than " + 10;
			res.addError(msg);
			logcat.debug(msg);
			return QuotaManagerConfiguration.INVALID_SLICE_PERIOD;
		}
		
		// An explicit slice_period is rejected when the period has no minute length, for example
		// slice_period=60 with a monthly period.
		if (aggPeriodValueInMinues == QuotaManagerConfiguration.INVALID_AGGREGATION_PERIOD && slicePeriod != -1){
			String msg = QUOTA_PROFILE_SLICE_PERIOD + " in "+ quotaProfileSectionName +" is not valid." + QuotaManagerConfiguration.LINE_SEPARATOR 
							+ "In case of monthly or none(infinity) aggregation period types " + QUOTA_PROFILE_SLICE_PERIOD + " should not be set or left empty.";
			res.addError(msg);
			logcat.debug(msg);
			return QuotaManagerConfiguration.INVALID_SLICE_PERIOD;
		}
		
		// The period must split into whole slices. 1440 with slice 90 leaves 0 and gives 16
		// slices, while 1440 with slice 100 leaves 40 and fails.
		if (aggPeriodValueInMinues%slicePeriod > 0){
			String msg = QUOTA_PROFILE_SLICE_PERIOD + " in "+ quotaProfileSectionName +" is not valid." + QuotaManagerConfiguration.LINE_SEPARATOR 
							+ "Aggregation period devided by Slice period that represent number of slices " + "per aggregation period must be a whole number";
			res.addError(msg);
			logcat.debug(msg);
			return QuotaManagerConfiguration.INVALID_SLICE_PERIOD;
		}

		// The slice count must then be 1 to 24. Daily with slice 30 gives 48 and fails; weekly
		// (10080) with slice 420 gives 24 and passes.
		int numberOfSlices = aggPeriodValueInMinues/slicePeriod;
		
		//Number of slices within aggregation period must be between 1 and 24
		if (numberOfSlices < QuotaManagerConfiguration.MIN_NUMBER_OF_SLICE || numberOfSlices > QuotaManagerConfiguration.MAX_NUMBER_OF_SLICE){
			String msg = QUOTA_PROFILE_SLICE_PERIOD + " in "+ quotaProfileSectionName +" is not valid." + QuotaManagerConfiguration.LINE_SEPARATOR 
			+ "Number"	 + " of slices which is calculated by aggregation period devided by slice period " + " is "+ numberOfSlices +  ". This number must be equal " +
			"or greater than " + QuotaManagerConfiguration.MIN_NUMBER_OF_SLICE + " and equal or smaller than " + QuotaManagerConfiguration.MAX_NUMBER_OF_SLICE;
			res.addError(msg);
			logcat.debug(msg);
			return QuotaManagerConfiguration.INVALID_SLICE_PERIOD;
		}
				
		return slicePeriod;
	}
	
	//Method returns valid slice period or invalid INDICATOR
	private int validateAndGetSlicePeriod(String quotaProfileSectionName, String strSlicePeriod, ValidationResult res, boolean debugMode){
		
		// Parses slice_period on its own. -1 passes as the unset marker, and other values under 10
		// fail unless debug mode is on. With res null no message is recorded, but the same marker
		// is returned.
		try{
			int slicePeriod = Integer.parseInt(strSlicePeriod);

			if (!debugMode && slicePeriod != -1 && slicePeriod < 10){
				if( res != null ){
					String msg = QUOTA_PROFILE_SLICE_PERIOD +" in "+quotaProfileSectionName+" must be equal or greater than "+ 10;                              
					res.addError(msg);
					logcat.debug(msg);
				}
				
				return QuotaManagerConfiguration.INVALID_SLICE_PERIOD;				
			}			
			
			return slicePeriod;
		}catch(NumberFormatException ex){
			if( res != null ){
				String msg = QUOTA_PROFILE_SLICE_PERIOD +" in "+quotaProfileSectionName+" must be a valid integer";                              
				res.addError(msg);
				logcat.debug(msg);
			}
			
			return QuotaManagerConfiguration.INVALID_SLICE_PERIOD;
		}
	}
	
	/**
	 * Runs the penalty checks for one START, MIDDLE or LAST profile in a fixed order and stops at
	 * the first failure. The order is: single package, penalty_profile targets, penalty_period,
	 * allowed aggregation and slice periods, equal slice periods across linked profiles, and then
	 * each post_penalty property's threshold syntax and target.
	 */
	private boolean validatePenaltyParameters(CompleteConfFile.Section quotaProfileSection, CompleteConfiguration cfg, CompleteConfFile qmCfg, ValidationResult res, boolean debugMode){
		String quotaProfileSectionName = quotaProfileSection.getName();
		
		logcat.debug(quotaProfileSectionName + " is a penalty profile");
		String result = null;

		// check the number of packages should be single
		Vector packages = qmCfg.getPropertyList(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_PACKAGES);
		// A penalty profile may list at most one package; an empty list was already rejected by
		// validateIntVector.
		if( packages.size() > 1 )
		{
			result = quotaProfileSectionName + " is a penalty profile, therefore it must have a single 'packages' value";
			res.addError(result);
			logcat.error(result);
			return false;
		}
		
		// bucket sizes of this penalty profile
		Vector penaltyProfileBucketSizes = qmCfg.getPropertyList(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_BUCKET_SIZES);
		// if this penalty profile exists than it is a penalty type of profile
		CompleteConfFile.Property penaltyProfile = quotaProfileSection.getProperty(QuotaManagerConfiguration.QUOTA_PROFILE_PENALTY_PROFILE);
		if (penaltyProfile != null){
			// penalty_profile is either none or a comma-separated list of profile names without
			// the QuotaProfile. prefix.
			String penaltyProfileVal = penaltyProfile.getValue(); 
			// if it is a 'none' or next in chain
			if (penaltyProfileVal.equalsIgnoreCase("none")) {
				// check if it is a last in chain
				short profileType = getProfileType(quotaProfileSection);
				if (profileType != PENALTY_PROFILE_LAST){
					result = quotaProfileSectionName + ": Property '" + QuotaManagerConfiguration.QUOTA_PROFILE_PENALTY_PROFILE + "'; " +
						"none value is valid only for the last penalty profile in chain.";
					res.addError(result);
					logcat.error(result);
					return false;
				}
			}
			else{
				// number of penalty profiles and buckets should be the same unless it is the last in chain
				Vector penaltyProfileSizes = qmCfg.getPropertyList(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_PENALTY_PROFILE);
				// Outside the last profile of a chain, one target per bucket is required. With 3
				// buckets, penalty_profile=B,C,D passes and B,C fails.
				if (penaltyProfileBucketSizes.size() != penaltyProfileSizes.size()) {
					if (getProfileType(quotaProfileSection) != PENALTY_PROFILE_LAST){
						result = "The Number of penalty_profile and bucket_sizes in " + quotaProfileSectionName +" should be same.";
						res.addError(result);
						logcat.error(result);
						return false;
					}
				}
				
				// Each target section must exist, and a target that is itself a START profile,
				// having no post_penalty properties, is rejected.
				String[] penaltyProfileValue = penaltyProfileVal.split(",");
				for (int i = 0; i < penaltyProfileValue.length; i++) {
					String fullPenaltyProfileName = QUOTA_PROFILE_SECTION + penaltyProfileValue[i];
					// check if this penalty profile really exists in configuration file
					short penaltyProfileType = getProfileType(qmCfg.getSection1(fullPenaltyProfileName));
					if (penaltyProfileType == NON_EXISING_PROFILE){
						result = quotaProfileSectionName + ": Property '" + QuotaManagerConfiguration.QUOTA_PROFILE_PENALTY_PROFILE + "'; " +
												penaltyProfileValue[i] + " profile does not exist in configuration file";
						res.addError(result);
						logcat.error(result);
						return false;					
					}
					
					// check that penalty profile has associated post penalty properties 
					if (penaltyProfileType == PENALTY_PROFILE_START){
						result = quotaProfileSectionName + ": Property '" + QuotaManagerConfiguration.QUOTA_PROFILE_PENALTY_PROFILE + "'; " +
						penaltyProfile.getName() + " does not have post penalty property, therefore is can not be a penalty profile";
						res.addError(result);
						logcat.error(result);
						return false;	
					}
				}
			}
		}

		// An absent or NONE penalty_period leaves 0, which passes the slice-multiple check below.
		// A non-integer value fails.
		String penaltyPeriod = qmCfg.getStringParam(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_PENALTY_PERIOD, null);
		long penaltyPeriodAsInt = 0L;
		try {
			if (penaltyPeriod != null && !penaltyPeriod.equalsIgnoreCase("NONE"))
				penaltyPeriodAsInt = Long.parseLong(penaltyPeriod);
		} catch (NumberFormatException e) {
			result = quotaProfileSectionName + ": Property " + QuotaManagerConfiguration.QUOTA_PROFILE_PENALTY_PERIOD
					+ '=' + penaltyPeriod + " must be an integer value";
			res.addError(result);
			logcat.error(result);
			return false;
		}
			
		String aggregationPeriodValue = qmCfg.getProperty(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_AGGR_PERIOD);
		// The aggregation types at indices 3 and 5 of QuotaProfile.AGGREGATION_PERIODS_TYPES are
		// refused for penalty profiles. The minute conversion below then refuses any other period
		// without a fixed length.
		if (aggregationPeriodValue != null && (aggregationPeriodValue.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIODS_TYPES[3]) || 
												aggregationPeriodValue.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIODS_TYPES[5]))){
			result = quotaProfileSectionName + ": Property " + QuotaManagerConfiguration.QUOTA_PROFILE_AGGR_PERIOD + " can not have " + QuotaProfile.AGGREGATION_PERIODS_TYPES[3] + 
							", or " + QuotaProfile.AGGREGATION_PERIODS_TYPES[5] + " aggragation values";
			res.addError(result);
			logcat.error(result);
			return false;
		}
		
		String aggrPeriod = qmCfg.getStringParam(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_AGGR_PERIOD, QuotaManagerConfiguration.QUOTA_PROFILE_AGGR_PERIOD_DEFAULT);
		long aggragationPeriodInMinutes = validateAndGetAggregationPeriodInMinutes(quotaProfileSectionName, aggrPeriod, res, debugMode);
		if (aggragationPeriodInMinutes == QuotaManagerConfiguration.INVALID_AGGREGATION_PERIOD){
			return false;
		}
		
		String strSlicePeriod = qmCfg.getProperty(quotaProfileSectionName,QuotaManagerConfiguration.QUOTA_PROFILE_SLICE_PERIOD, "-1");	
		// An unset slice_period yields the aggregation length, so a usable penalty profile always
		// ends up with a positive slice length here; -1 and INVALID_SLICE_PERIOD both end
		// validation.
		long slicePeriod = validateAndGetSlicePeriod(quotaProfileSectionName, strSlicePeriod, aggrPeriod, res, debugMode);
		if (slicePeriod == QuotaManagerConfiguration.INVALID_SLICE_PERIOD || slicePeriod == -1)
			return false;
		
		// penalty_period must be a whole number of slices. Slice 60 with penalty_period 180
		// passes; 90 leaves 30 and fails.
		if (penaltyPeriodAsInt%slicePeriod > 0){
			result = quotaProfileSectionName + ": Property " + QuotaManagerConfiguration.QUOTA_PROFILE_PENALTY_PERIOD + " value must be expressed as a product of the slice period";
			res.addError(result);
			logcat.error(result);			
			return false; 		
		}

		//validate and get slice peiod from penalty profil config
		if (penaltyProfile != null && !penaltyProfile.getValue().equalsIgnoreCase("none")){
			// Each penalty_profile target's own slice_period is validated first and must then
			// equal this profile's slice length.
			String[] penaltyTargets = penaltyProfile.getValue().split(",");
			for (int i = 0; i < penaltyTargets.length; i++){
				String fullPenaltyTargetName = QUOTA_PROFILE_SECTION + penaltyTargets[i];
				long penaltySlicePeriod = validateAndGetSlicePeriodFromPenaltyProfile(qmCfg, quotaProfileSectionName, fullPenaltyTargetName, res,
						debugMode);
				if (penaltySlicePeriod == QuotaManagerConfiguration.INVALID_SLICE_PERIOD)
					return false;

				//if slice_period from penalty profil not equal to slice_period in current profile
				if (!validatePenaltySlicePeriod(quotaProfileSectionName, slicePeriod, fullPenaltyTargetName, penaltySlicePeriod, res))
					return false;
			}
		}

		// validate post penalty
		CompleteConfFile.Property[] matchProperties = quotaProfileSection.getProperties(SMCompleteConf.getPropertiesFilter(QUOTA_PROFILE_POST_PENALTY_PREFIX));
		int matchPropertiesSize = matchProperties.length;
		String threshold = null;
		String[] thresholdValues = null;
		long thresholdValue = 0L;
		String bucketSize = null;
		HashMap postPenaltyPackages = new HashMap(); 
		// Each post_penalty.<threshold> property is checked for threshold syntax first. Its target
		// must then be unique, exist, be a penalty profile and use the same slice length.
		for (int j = 0; j < matchPropertiesSize; j++) {
			String tmpFullPenaltyProfileName = QUOTA_PROFILE_SECTION + matchProperties[j].getValue();
			
			// threshold is the property name after post_penalty., so post_penalty.[50] gives [50].
			// The percentage form needs a [ somewhere and ] as the last character.
			threshold = matchProperties[j].getName().substring(QuotaManagerConfiguration.QUOTA_PROFILE_POST_PENALTY_PREFIX.length());
			
			//Check threshold type - % or Simple Integer 
			if (threshold.indexOf(QuotaManagerConfiguration.POST_PENALTY_PERCENTAGE_START,0) != -1  
				&& threshold.indexOf(QuotaManagerConfiguration.POST_PENALTY_PERCENTAGE_END,threshold.length()-1) != -1){
				
				//Check the threshold is percentage separated with POST_PENALTY_OR - 
				if ( threshold.indexOf(QuotaManagerConfiguration.POST_PENALTY_OR) != -1 ){
					// Strips the outer brackets and splits on |, escaped because split takes a
					// regex, so [30|60] gives 30 and 60. The list needs one value per bucket, and
					// each value must be 1 to 100.
					thresholdValues = threshold.substring(1 ,threshold.length()-1).split("\\"+QuotaManagerConfiguration.POST_PENALTY_OR);
					if (!validateNumOfThresholdsAndBuckets(thresholdValues, penaltyProfileBucketSizes, quotaProfileSectionName, matchProperties, res, j))
						return false;
					
					for(int k=0 ;k < thresholdValues.length; k++){				
						try {
							thresholdValue = Long.parseLong(thresholdValues[k].trim());
						} 
						catch (NumberFormatException e) {
							// validateThresholdType records the error and returns false, so
							// returning its result ends validation.
							return validateThresholdType(quotaProfileSectionName,thresholdValue, matchProperties, j, res);
						}
						
						if(!validateThresholdValueWithinHundred(quotaProfileSectionName,thresholdValue, matchProperties, j, res))
							return false;
					}
				}
				//One percentage threshold for all buckets
				else{
					// A single bracketed value such as [50] applies to every bucket and must also
					// be 1 to 100.
					threshold = threshold.substring(1 ,threshold.length()-1);
					try {
						thresholdValue = Long.parseLong(threshold.trim());
					} 
					catch (NumberFormatException e) {
						return validateThresholdType(quotaProfileSectionName,thresholdValue, matchProperties, j, res);
					}
					
					if(!validateThresholdValueWithinHundred(quotaProfileSectionName,thresholdValue, matchProperties, j, res))
						return false;
				}
			}
			else {
				// Integer form: a lone [ or ] makes the threshold a malformed percentage, and it
				// fails.
				if( threshold.indexOf(QuotaManagerConfiguration.POST_PENALTY_PERCENTAGE_START) != -1
						|| threshold.indexOf(QuotaManagerConfiguration.POST_PENALTY_PERCENTAGE_END) != -1 ){
					result = quotaProfileSectionName + ": Property " + matchProperties[j].getName() + " threshold value(s) should be inside the square brackets " 
										+ QuotaManagerConfiguration.POST_PENALTY_PERCENTAGE_START + " " + QuotaManagerConfiguration.POST_PENALTY_PERCENTAGE_END + "if threshold value is configured as percentage";
					res.addError(result);
					logcat.error(result);
					return false;
				}
				//threshold is an integer for all buckets (All threshold value separated with | should equal to number of buckets if separated) 
				if ( threshold.indexOf(QuotaManagerConfiguration.POST_PENALTY_OR) != -1){
					// A value such as 500|800 gives one absolute threshold per bucket, and the
					// count must equal the number of buckets.
					thresholdValues = threshold.split("\\"+QuotaManagerConfiguration.POST_PENALTY_OR);
					if (!validateNumOfThresholdsAndBuckets(thresholdValues, penaltyProfileBucketSizes, quotaProfileSectionName, matchProperties, res, j))
						return false;
					
					for(int k=0 ;k < thresholdValues.length; k++){				
						try {
							thresholdValue = Long.parseLong(thresholdValues[k].trim());
						} 
						catch (NumberFormatException e) {
							return validateThresholdType(quotaProfileSectionName,thresholdValue, matchProperties, j, res);
						}
					}
				//One threshold value for all buckets
				} else{
					try {
						thresholdValue = Long.parseLong(threshold.trim());
					} 
					catch (NumberFormatException e) {
						return validateThresholdType(quotaProfileSectionName,thresholdValue, matchProperties, j, res);
					}
				}
				// compares the threshold value against all the buckets. 
				Vector bucketSizes = qmCfg.getPropertyList(quotaProfileSectionName, QuotaManagerConfiguration.QUOTA_PROFILE_BUCKET_SIZES);
				// Absolute thresholds may not exceed their bucket. With buckets 1000,2000,
				// post_penalty.500|2500 fails on bucket[2] and post_penalty.1500 fails on
				// bucket[1]. Percentages are not compared with bucket sizes.
				int bucketSizesSize = bucketSizes.size();
				for (int k = 0; k < bucketSizesSize; k++){
					bucketSize = bucketSizes.get(k).toString();
					long bucketThreshold = (threshold.indexOf(QuotaManagerConfiguration.POST_PENALTY_OR) != -1) ? Long.parseLong(thresholdValues[k].trim()) : thresholdValue;
					if (bucketThreshold > Long.parseLong(bucketSize)){				
						result = quotaProfileSectionName + ": Property " + matchProperties[j].getName() + " threshold value is bigger than " + "bucket[" + (k + 1) + "]=" + bucketSize;
						res.addError(result);
						logcat.error(result);
						return false;
					}							
				}
				
			}
			// postPenaltyPackages maps each target profile to the property that names it, so two
			// thresholds pointing at the same profile fail.
			Object tmp = postPenaltyPackages.get(matchProperties[j].getValue());			
			if (tmp != null) {
				result = quotaProfileSectionName + ": Both '" + matchProperties[j].getName() + "' and '" + tmp.toString() + "' properties has the same " + matchProperties[j].getValue() + " profile value";
				res.addError(result);
				logcat.error(result);
				return false;
			}
			
			postPenaltyPackages.put(matchProperties[j].getValue(), matchProperties[j].getName());			
			
			//check that post penalty profile exists in configuration file
			short postPenaltyProfileType = getProfileType(qmCfg.getSection1(tmpFullPenaltyProfileName));
			// The target must exist and must not be a plain profile. Its slice period is then
			// validated and compared with this profile's.
			if (postPenaltyProfileType == NON_EXISING_PROFILE){
				result = quotaProfileSectionName + ": Property '" + matchProperties[j].getName() + "'; " +
									matchProperties[j].getValue() + " profile does not exist in configuration file";
				res.addError(result);
				logcat.error(result);
				return false;				
			}

			if (postPenaltyProfileType == NON_PENALTY_PROFILE){
				result = quotaProfileSectionName + ": Property " + matchProperties[j].getName() + " is related to non penalty profile " + matchProperties[j].getValue();
				res.addError(result);
				logcat.error(result);
				return false;				
			}

			//validate and get slice peiod from penalty profil config
			long tmpPenaltySlicePeriod = validateAndGetSlicePeriodFromPenaltyProfile(qmCfg, quotaProfileSectionName, tmpFullPenaltyProfileName, res, debugMode);
			if (tmpPenaltySlicePeriod == QuotaManagerConfiguration.INVALID_SLICE_PERIOD)
				return false;
			
			//if slice_period from penalty profil not equal to slice_period in current profile
			if (!validatePenaltySlicePeriod(quotaProfileSectionName, slicePeriod, tmpFullPenaltyProfileName, tmpPenaltySlicePeriod, res))
				return false;
		}
		return true;
	}
	/*
	 * Checks that the number of configured threshold values equals the number of buckets.
	 */
	private boolean validateNumOfThresholdsAndBuckets(String[] thresholdValues,Vector penaltyProfileBucketSizes,String quotaProfileSectionName ,CompleteConfFile.Property[] matchProperties,ValidationResult res,int count){
		// count is the index of the post_penalty property in matchProperties and is used only to
		// name it in the message.
		if (thresholdValues.length != penaltyProfileBucketSizes.size()){
			String result = quotaProfileSectionName + ": Property " + matchProperties[count].getName() + " Number of threshold value should be same as bucket sizes";
			res.addError(result);
			logcat.error(result);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Percentage thresholds must be 1 to 100, so both 0 and 101 fail.
	 */
	private boolean validateThresholdValueWithinHundred(String quotaProfileSectionName,long thresholdValue,CompleteConfFile.Property[] matchProperties , int count, ValidationResult res){
		if (thresholdValue <= 0L || thresholdValue > MAX_PERCENT){
		String result = quotaProfileSectionName + ": Property " + matchProperties[count].getName() + " threshold value" +
		" should be between 1 - 100 % if threshold value is configured as percentage";
		res.addError(result);
		logcat.error(result);
		return false;
		}
		return true;	
	}
	
	/**
	 * Always records an error naming the property and returns false, so callers return its result
	 * directly.
	 */
	private boolean validateThresholdType(String quotaProfileSectionName,long thresholdValue,CompleteConfFile.Property[] matchProperties , int count ,ValidationResult res){
		String result = quotaProfileSectionName + ": Property '" + matchProperties[count].getName() + "' threshold part" +
		" must be an integer value within the brackets " + QuotaManagerConfiguration.POST_PENALTY_PERCENTAGE_START +		
		" " + QuotaManagerConfiguration.POST_PENALTY_PERCENTAGE_END + "if threshold value is configured as percentage";
		res.addError(result);
		logcat.error(result);
		return false;		
	}

	/**
	 * Compares slice lengths in minutes. For example, 60 against a penalty target's 30 fails, and
	 * both values appear in the message.
	 */
	private boolean validatePenaltySlicePeriod(String quotaProfileSectionName, long slicePeriod, String penaltyProfile, long penaltuSlicePeriod, ValidationResult res) {
		if (penaltuSlicePeriod != slicePeriod){
			String result = quotaProfileSectionName + ": Property " + QuotaManagerConfiguration.QUOTA_PROFILE_SLICE_PERIOD 
								+ " must be equal to " + "all associate penalty profile slice period." + QuotaManagerConfiguration.LINE_SEPARATOR
								+ QuotaManagerConfiguration.QUOTA_PROFILE_SLICE_PERIOD + " in "+ quotaProfileSectionName + " profile equal to " + slicePeriod + " while " 
								+ QuotaManagerConfiguration.QUOTA_PROFILE_SLICE_PERIOD + " in "+ penaltyProfile + " penalty profile equal to " + penaltuSlicePeriod;
			res.addError(result);
			logcat.error(result);
			return false;			
		}
		
		return true;
	}
	
	/**
	 * Reads the target section as Properties, falling back to slice_period -1 and the daily
	 * default, and validates those values as the target's own. An absent section, or a target
	 * whose period has no fixed length, gives INVALID_SLICE_PERIOD.
	 */
	private long validateAndGetSlicePeriodFromPenaltyProfile(CompleteConfFile qmCfg, String profileSectionName, 
														String penaltyProfileSectionName, ValidationResult res, boolean debugMode){
		Properties penaltyProperty  = qmCfg.getSection(penaltyProfileSectionName);
		if (penaltyProperty == null){
			String msg = profileSectionName + ": Property '" + QuotaManagerConfiguration.QUOTA_PROFILE_PENALTY_PROFILE + "'; " +
			penaltyProfileSectionName + " profile does not exist in configuration file";
			res.addError(msg);
			logcat.error(msg);
			return QuotaManagerConfiguration.INVALID_SLICE_PERIOD;
		}
		
		String penaltyStrSlicePeriod = penaltyProperty.getProperty(QuotaManagerConfiguration.QUOTA_PROFILE_SLICE_PERIOD, "-1");
		String penaltyStrAggPeriod = penaltyProperty.getProperty(QuotaManagerConfiguration.QUOTA_PROFILE_AGGR_PERIOD, 
								QuotaManagerConfiguration.QUOTA_PROFILE_AGGR_PERIOD_DEFAULT+"");
		long penaltySlicePeriod = validateAndGetSlicePeriod(penaltyProfileSectionName, 
																	penaltyStrSlicePeriod, penaltyStrAggPeriod, res, debugMode);
		if (penaltySlicePeriod == QuotaManagerConfiguration.INVALID_SLICE_PERIOD || penaltySlicePeriod == -1)
			return QuotaManagerConfiguration.INVALID_SLICE_PERIOD;
		
		return penaltySlicePeriod;
	}
	
	/**
	 * penalty_profile=none counts as absent here. A profile with none plus post_penalty properties
	 * is therefore LAST, and one with none alone is NON_PENALTY.
	 */
	private short getProfileType(CompleteConfFile.Section profileSection)
	{
		if (profileSection == null)
			return NON_EXISING_PROFILE;
		
		boolean isPenaltyProfileExists = false;
		CompleteConfFile.Property prop = profileSection.getProperty(QuotaManagerConfiguration.QUOTA_PROFILE_PENALTY_PROFILE);
		if (prop != null && !prop.getValue().equalsIgnoreCase("none"))
			isPenaltyProfileExists = true;

		boolean isPostPenaltyExists = false;
		CompleteConfFile.Property[] props = profileSection.getProperties(SMCompleteConf.getPropertiesFilter(QUOTA_PROFILE_POST_PENALTY_PREFIX));
		if (props != null && props.length > 0)
			isPostPenaltyExists = true;

		if (isPenaltyProfileExists && isPostPenaltyExists)
			return PENALTY_PROFILE_MIDDLE;
		
		if (isPostPenaltyExists)
			return PENALTY_PROFILE_LAST;
		
		if (isPenaltyProfileExists)
			return PENALTY_PROFILE_START;
		
		return NON_PENALTY_PROFILE;
	}
	
	private String noEffectConfigurationMsg(String section, String property, String value, String aggrPeriod){
		return section + ": the configuration of " + property + " to " + value + " has no effect since the aggregation period is configured to " + aggrPeriod;  
	}
	
	/**
	 * Parses every entry of vec as an int and checks it against minValue..maxValue, stopping at
	 * the first bad entry; packages 5,abc fails and names abc. Besides returning false, it sets
	 * FAILURE on res directly.
	 */
	private boolean validateIntVector(CompleteConfiguration cfg, String sectionName, String propertyName, Vector vec, int minValue, int maxValue, CompleteConfiguration errorCfg, ValidationResult res)
	{
		String msgPrefix = sectionName + ": property '" + propertyName + "' ";
		if( vec == null || vec.size() == 0 )
		{
			String msg = msgPrefix + "does not exist or empty";
			res.addError(msg);
			res.setResult("FAILURE");
			return false;
		}
		
		int vecSize = vec.size();
		for(int i=0; i < vecSize; i++)
		{
			try
			{
				int val = Integer.parseInt((String)vec.get(i));
				if( val < minValue || val > maxValue )
				{
					String msg = msgPrefix + "must be in range (" +minValue + '-' + maxValue + ')';
					res.addError(msg);
					res.setResult("FAILURE");
					return false;
				}
			}
			catch(NumberFormatException ex)
			{
				String msg = msgPrefix + "must be a list of integer types (" + (String)vec.get(i) + ')' ;
				res.addError(msg);
				res.setResult("FAILURE");
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Checks the Quota Manager section first. Only when start is true does it check the profiles
	 * in p3qm.cfg, with debug mode relaxing the minimum periods. Warnings reach res even when
	 * every check passes, and the caller reads FAILURE from res.
	 */
	public ValidationResult validateConfiguration(CompleteConfiguration cfg)
	{
        ValidationResult res = new ValidationResult();
        
        // Adds a separator after the root only when it lacks one, so roots /data and /data/ both
        // give /data/config/.
        StringBuffer confDirBuff = new StringBuffer();
        confDirBuff.append(FileManagerMBean.getRoot());
        	
        if (!confDirBuff.toString().endsWith(File.separator))
        	confDirBuff.append(File.separator);
        confDirBuff.append("config");
        confDirBuff.append(File.separator);
        confDir = confDirBuff.toString();
        
        // Registers the absolute path of p3qm.cfg with AgentDelegate before any check runs, so
        // this happens even when validation fails.
        AgentDelegate.addSupportAbsoluteFile(confDir + QuotaManagerConfiguration.QUOTA_MANAGER_CONFIGURATION_FILE_NAME);
        
        // A failure here returns before the profile checks, so profile errors are not reported in
        // the same run.
        if( !validateQuotaManagerSection(cfg, res) )
        {
        	res.setResult("FAILURE");
        	return res;
        }
        
		boolean isStartedCfg = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_START, QUOTA_MANAGER_START_DEFAULT);
		if (isStartedCfg)
		{
			boolean isDebug = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_DEBUG_MODE, QUOTA_MANAGER_DEBUG_MODE_DEFAULT);
			if( !validateQuotaProfileSection(cfg, res, isDebug) )
			{
				res.setResult("FAILURE");
			}
		}

		return res;
	}

	/**
	 * Converts a list of numeric strings to longs. A non-numeric entry throws
	 * NumberFormatException, so callers rely on the lists having passed validation.
	 */
	private long[] stringVectorToLongArray(Vector vec){
		int vecSize  = vec.size();
		long[] arr = new long[vecSize];

		for(int i=0; i < vecSize; i++){
			arr[i] = Long.parseLong((String)vec.get(i));
		}
		
		return arr;
	}

	/**
	 * Collects the values of the post_penalty.* properties, which are target profile names, in the
	 * order getProperties returns them. Returns null when the section has none.
	 */
	private String[] getPostPenaltyProfiles(CompleteConfiguration cfg, CompleteConfFile.Section section){
		// find all profile related properties
		CompleteConfFile.Property[] cfgProfiles = cfg.getProperties(section, new PenaltyProfileFilter());
		int numOfProfiles  = cfgProfiles.length;
		if (numOfProfiles > 0){
			String[] post_penalty_profile = new String[numOfProfiles];
			for(int i = 0; i < numOfProfiles; i++)
				post_penalty_profile[i] = cfgProfiles[i].getValue().toString();
			return post_penalty_profile;
		}
		else
			return null;
	}
	
	/**
	 * Builds threshold lists keyed by 1-based property position, holding absolute values, using
	 * the same filter and order as getPostPenaltyProfiles so that key i+1 pairs with target i.
	 * With buckets 1000,2000: 500 gives 500,500; 500|800 gives 500,800; [50] gives 500,1000;
	 * [10|20] gives 100,400. Returns null without post_penalty properties.
	 */
	private MultiHashMap getPostPenaltyProfilesThresholds(CompleteConfiguration cfg, CompleteConfFile.Section section){
		// Get the post_penalty properties
		CompleteConfFile.Property[] cfgProfiles = cfg.getProperties(section, new PenaltyProfileFilter());
		int numOfProfiles  = cfgProfiles.length;
		long[] bucketSizes = stringVectorToLongArray(section.getPropertyList(QUOTA_PROFILE_BUCKET_SIZES));
		if( numOfProfiles > 0 ){
			MultiHashMap thresholdToBucketMap = new MultiHashMap();
			for(int i = 0; i < numOfProfiles; i++)
			{
				CompleteConfFile.Property curProfile = cfgProfiles[i];
				String thresholdValue =  curProfile.getName().substring(QUOTA_PROFILE_POST_PENALTY_PREFIX.length()); 
				Long thLong = null;
				//single integer value
				if( thresholdValue.indexOf(QuotaManagerConfiguration.POST_PENALTY_PERCENTAGE_START) == -1 
						&& thresholdValue.indexOf(QuotaManagerConfiguration.POST_PENALTY_OR) == -1){
					thLong = Long.valueOf(thresholdValue.trim());
					for(int j=0 ; j < bucketSizes.length; j++){
						thresholdToBucketMap.add(i+1, thLong);
					}
				}
				//multiple integer values separated with Pipe
				if( thresholdValue.indexOf(QuotaManagerConfiguration.POST_PENALTY_PERCENTAGE_START) == -1 
						&& thresholdValue.indexOf(QuotaManagerConfiguration.POST_PENALTY_OR) != -1){
					String[] thresholdValues = thresholdValue.split("\\"+QuotaManagerConfiguration.POST_PENALTY_OR);									
						for(int k = 0; k < thresholdValues.length; k++){
							thLong = Long.valueOf(thresholdValues[k].trim()).longValue();
							thresholdToBucketMap.add(i+1, thLong);
						}
				}
				//multiple percentage values separated with Pipe
				if( thresholdValue.indexOf(QuotaManagerConfiguration.POST_PENALTY_PERCENTAGE_START) !=  -1 
						&& thresholdValue.indexOf(QuotaManagerConfiguration.POST_PENALTY_OR) != -1){
					String[] thresholdValues = thresholdValue.substring
												(1,(thresholdValue.length()-1)).split("\\"+QuotaManagerConfiguration.POST_PENALTY_OR);
						for(int k=0 ; k < thresholdValues.length;k++){

							// Percentages use long integer division, which truncates: 33% of 1001
							// is 33033 / 100 = 330.
							thLong = Long.valueOf(thresholdValues[k].trim()).longValue() * bucketSizes[k] / 100;
							thresholdToBucketMap.add(i+1, thLong);
						}					
				}
				//single percentage value for all buckets
				if( thresholdValue.indexOf(QuotaManagerConfiguration.POST_PENALTY_PERCENTAGE_START) !=  -1 
						&& thresholdValue.indexOf(QuotaManagerConfiguration.POST_PENALTY_OR) == -1){
					String threshold = thresholdValue.substring
												(1,(thresholdValue.length()-1)).trim();					
						for(int j=0; j < bucketSizes.length; j++){
								thLong = Long.valueOf(threshold).longValue() * bucketSizes[j] / 100;
								thresholdToBucketMap.add(i+1, thLong);
						}						
			    }
			}
			return thresholdToBucketMap;
		}
		else 
			return null;
	}

	/**
	 * Expects a configuration that has passed validateConfiguration, since values are parsed
	 * without checks and malformed numbers throw. It sets the flags and SmmConfig values, rebuilds
	 * profiles when start is true, then creates or destroys SCE API connections.
	 */
	public void applyConfiguration(CompleteConfiguration cfg)
	{
		CompleteConfFile.Section quotaManagerSection = cfg.getSection1(QUOTA_MANAGER_SECTION);
		if( quotaManagerSection == null )
		{
			return;
		}

		// startCfg is compared with isStarted, which still holds the previous apply's value until
		// the last line of this method.
		boolean startCfg = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_START, QUOTA_MANAGER_START_DEFAULT);
		isLogAll = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ALL, QUOTA_MANAGER_LOG_ALL_DEFAULT);
		isLogFailures = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_FAILURES, QUOTA_MANAGER_LOG_FAILURES_DEFAULT);
		isLogBreaches = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_BREACH, QUOTA_MANAGER_LOG_BREACHES_DEFAULT);
		isLogAdjacent = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ADJACENT, QUOTA_MANAGER_LOG_ADJACENT_DEFAULT);
		isResetNeededOnProfileSwitch = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH, QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH_DEFAULT);
		isResetNeededOnPenaltyProfileSwitch = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH, QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH_DEFAULT);
		gracePeriodAfterProvision = cfg.getIntParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION, QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION_DEFAULT);		
		quotaSetOperationOnLogin = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_SET_OPERATION_ON_LOGIN, QUOTA_MANAGER_QUOTA_SET_OPERATION_ON_LOGIN_DEFAULT);		
		handleSpecificQSRdrInGracePeriod = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_SPECIFIC_QS_RDR_IN_GRACE_PERIOD, QUOTA_MANAGER_HANDLE_SPECIFIC_QS_RDR_IN_GRACE_PERIOD_DEFAULT);
		remQuotaOnPenaltySwitchWithHistory = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_REM_QUOTA_ON_PENALTY_SWITCH_WITH_HISTORY, QUOTA_MANAGER_REM_QUOTA_ON_PENALTY_SWITCH_WITH_HISTORY_DEFAULT);
		gracePeriodForPenalty = cfg.getIntParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_FOR_PENALTY, QUOTA_MANAGER_GRACE_PERIOD_FOR_PENALTY_DEFAULT);
		quotaAllocationBasedOn = cfg.getStringParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON, QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON_DEFAULT);
		isDebugMode = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_DEBUG_MODE, QUOTA_MANAGER_DEBUG_MODE_DEFAULT);
		isLogPenalty = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_PENALTY, QUOTA_MANAGER_LOG_PENALTY_DEFAULT);
		isHandleOutOfPenaltyNeededOnAggregationPeriodEnd = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END, QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END_DEFAULT);
		isMultipleSceSupport = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT, QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT_DEFAULT);
		// Several settings are also passed to SmmConfig setters, so code outside this class sees
		// them without a reference to this object.
		SmmConfig.setisMultipleSceSupport(isMultipleSceSupport);
		
		isLoginWithQuotaSupport = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_SUPPORT, QUOTA_MANAGER_LOGIN_WITH_QUOTA_SUPPORT_DEFAULT);
		SmmConfig.setLoginWithQuotaSupport(isLoginWithQuotaSupport);
		
		loginWithQuotaQueueSize = cfg.getIntParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_QUEUE_SIZE, QUOTA_MANAGER_LOGIN_WITH_QUOTA_QUEUE_SIZE_DEFAULT);
		SmmConfig.setLoginWithQuotaQueueSize(loginWithQuotaQueueSize);
		loginWithQuotaThreadSize = cfg.getIntParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_SIZE, QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_SIZE_DEFAULT);
		SmmConfig.setLoginWithQuotaThreadSize(loginWithQuotaThreadSize);
		loginWithQuotaThreadKeepAliveTime = cfg.getLongParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_KEEP_ALIVE_TIME, QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_KEEP_ALIVE_TIME_DEFAULT);
		SmmConfig.setLoginWithQuotaThreadKeepAliveTime(loginWithQuotaThreadKeepAliveTime);
		loginWithQuotaUpdateInterval = cfg.getLongParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_UPDATE_INTERVAL, QUOTA_MANAGER_LOGIN_WITH_QUOTA_UPDATE_INTERVAL_DEFAULT);
		SmmConfig.setLoginWithQuotaUpdateInterval(loginWithQuotaUpdateInterval);
		gracePeriodForQuotaReUpdate = cfg.getIntParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_FOR_QUOTA_RE_UPDATE, QUOTA_MANAGER_GRACE_PERIOD_FOR_QUOTA_RE_UPDATE_DEFAULT);
		isQuotaReUpdateOnFailure = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_RE_UPDATE_ON_FAILURE, QUOTA_MANAGER_QUOTA_RE_UPDATE_ON_FAILURE_DEFAULT);				

		// p3qm.cfg is reloaded here rather than reused from validation. If loading fails, the
		// flags set above stay applied, while profiles, SCE connections and isStarted are left
		// unchanged.
		CompleteConfFile qmCfg = null;
		try {
			qmCfg  = LegUtils.loadConfigFile(QuotaManagerConfiguration.QUOTA_MANAGER_CONFIGURATION_FILE_NAME, true);
		} catch (IllegalArgumentException ex) {
			logcat.error(ex.getMessage());
			return;
		}
		if (qmCfg == null) { 
			logcat.error("Failed loading "+QuotaManagerConfiguration.QUOTA_MANAGER_CONFIGURATION_FILE_NAME);
			return;
		}
		
		// Profiles are rebuilt only when start is true. Otherwise the maps keep whatever the last
		// started apply or readConfigurationFromDb left there.
		if (startCfg)
		{
			//Configured profiles by name
			LinkedHashMap quotaProfilesTemp = new LinkedHashMap();
			//Configured packages by package id key
			HashMap packageToQuotaTemp = new HashMap();

			CompleteConfFile.Section[] quotaProfileSections = qmCfg.getSections(new QuotaProfileSectionFilter());

			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			Date date = new Date(System.currentTimeMillis());
			int[] profilePackages = null;
			for (int i = 0; i < quotaProfileSections.length; i++)
			{		    
				String sectionName  = quotaProfileSections[i].getName();
				String quotaProfileName = sectionName.substring(QuotaManagerConfiguration.QUOTA_PROFILE_SECTION.length() );
				QuotaProfile quotaProfile = new QuotaProfile();
				quotaProfile.setName(quotaProfileName);

				//Get the list of packages in current quota profile
				Vector vec = qmCfg.getPropertyList(sectionName, QuotaManagerConfiguration.QUOTA_PROFILE_PACKAGES);

				int vecSize = vec.size();
				profilePackages = new int[vecSize];

				for(int j=0;j < vecSize; j++)
				{
					// A later section would overwrite an earlier mapping for the same package,
					// which validation rules out beforehand.
					Integer packageId = Integer.valueOf((String)vec.get(j));
					packageToQuotaTemp.put(packageId, quotaProfileName);
					profilePackages[j] = packageId.intValue();
				}

				quotaProfile.setPackages(profilePackages);
				long[] bucketSizes = stringVectorToLongArray(qmCfg.getPropertyList(sectionName, QuotaManagerConfiguration.QUOTA_PROFILE_BUCKET_SIZES));
				quotaProfile.setQuotaBuckets(bucketSizes);
				
				long[] dosageSizes = stringVectorToLongArray(qmCfg.getPropertyList(sectionName, QuotaManagerConfiguration.QUOTA_PROFILE_DOSAGE_SIZES));
				quotaProfile.setDosageSizes(dosageSizes);

				String aggrPeriod = qmCfg.getStringParam(sectionName, QuotaManagerConfiguration.QUOTA_PROFILE_AGGR_PERIOD, QuotaManagerConfiguration.QUOTA_PROFILE_AGGR_PERIOD_DEFAULT);				
				// A space marks a custom period such as "90 minutes": the word after it is looked
				// up in AGGREGATION_PERIODS_TYPES to get the type, and the number becomes the
				// period. day_of_month and day_of_week are set only for named periods.
				int whiteSpacePose = aggrPeriod.indexOf(' ');
				if (whiteSpacePose != -1){
					//custom aggregation_period
					String valueString = aggrPeriod.substring(0, whiteSpacePose);
					String typeString = aggrPeriod.substring(whiteSpacePose+1);
					int type = ArrayUtilities.findInArrayIgnoreCase(typeString, QuotaProfile.AGGREGATION_PERIODS_TYPES);
					quotaProfile.setAggregationPeriodType(type);
					quotaProfile.setAggregationPeriod(Integer.valueOf(valueString));
				}
				else{
					String aggrPeriodString = qmCfg.getStringParam(sectionName, QuotaManagerConfiguration.QUOTA_PROFILE_AGGR_PERIOD, QuotaManagerConfiguration.QUOTA_PROFILE_AGGR_PERIOD_DEFAULT);				
					quotaProfile.setAggregationPeriodType(ArrayUtilities.findInArrayIgnoreCase(aggrPeriodString, QuotaProfile.AGGREGATION_PERIODS_TYPES));
					int dayOfMonth = qmCfg.getIntParam(sectionName, QuotaManagerConfiguration.QUOTA_PROFILE_DAY_OF_MONTH, 1);
					quotaProfile.setDayOfMonth(dayOfMonth);				
					String dayOfWeek = qmCfg.getStringParam(sectionName, QuotaManagerConfiguration.QUOTA_PROFILE_DAY_OF_WEEK, QuotaManagerConfiguration.QUOTA_PROFILE_DAY_OF_WEEK_DEFAULT);
					quotaProfile.setDayOfWeek(ArrayUtilities.findInArrayIgnoreCase(dayOfWeek, QuotaProfile.DAYS_OF_WEEK));				
				}
				
				String timeOfDay = qmCfg.getStringParam(sectionName, QuotaManagerConfiguration.QUOTA_PROFILE_TIME, QuotaManagerConfiguration.QUOTA_PROFILE_TIME_DEFAULT);
				try
				{
					// Parsing with HH:mm takes only the hour and minute from the value, for
					// example 06:30.
					date = dateFormat.parse(timeOfDay);
				}
				catch(ParseException ex)
				{
					logcat.debug(ex, ex);
				}

				quotaProfile.setTimeofDay(date);
				int gap = qmCfg.getIntParam(sectionName, QuotaManagerConfiguration.QUOTA_PROFILE_GAP, QuotaManagerConfiguration.QUOTA_PROFILE_GAP_DEFAULT);
				quotaProfile.setAggregationPeriodGap(gap);
				// penalty profile
				String penaltyProfileName = qmCfg.getStringParam(sectionName, QuotaManagerConfiguration.QUOTA_PROFILE_PENALTY_PROFILE, "NONE");
				// An absent penalty_profile becomes NONE and an absent penalty_period becomes -1L,
				// so non-penalty profiles still get explicit values.
				long penaltyPeriod = qmCfg.getLongParam(sectionName, QuotaManagerConfiguration.QUOTA_PROFILE_PENALTY_PERIOD, -1L);
				
				quotaProfile.setPenaltyProfile(penaltyProfileName);
				quotaProfile.setPenaltyPeriod(penaltyPeriod);

				// post penalty
				//Get the list of profiles
				String[] postPenalty = getPostPenaltyProfiles(cfg,quotaProfileSections[i]);
				// Both the targets and the thresholds are null for profiles without post_penalty
				// properties.
				quotaProfile.setPostPenaltyProfiles(postPenalty);
				
				//Get the list of thresholds -> for buckets
				MultiHashMap postPenaltyThresholds = getPostPenaltyProfilesThresholds(cfg, quotaProfileSections[i]);
				quotaProfile.setThresholdToPenaltyParameter(postPenaltyThresholds);
				
				// get number of slices from aggregation_period and slice_period properties
				String aggrPeriodString = qmCfg.getStringParam(sectionName, QuotaManagerConfiguration.QUOTA_PROFILE_AGGR_PERIOD, QuotaManagerConfiguration.QUOTA_PROFILE_AGGR_PERIOD_DEFAULT);							
				String strSlicePeriod = qmCfg.getProperty(sectionName,QuotaManagerConfiguration.QUOTA_PROFILE_SLICE_PERIOD, "-1");	
				// Recomputes slicing with res null, so nothing is reported. Daily with
				// slice_period 60 gives 24 slices of 60, and daily with slice_period unset gives 1
				// slice of 1440. A period without a minute length keeps 1 slice and the raw slice
				// value.
				int slicePeriod = validateAndGetSlicePeriod(sectionName, strSlicePeriod, null, isDebugMode);
				int aggregationPeriodInMinutes = validateAndGetAggregationPeriodInMinutes(sectionName, aggrPeriodString, null, isDebugMode);
				int numberOfSlices = QUOTA_PROFILE_NUMBER_OF_SLICES_DEFAULT; //a single slice by default
				if (aggregationPeriodInMinutes != INVALID_AGGREGATION_PERIOD)
					if (slicePeriod != -1)
						numberOfSlices = aggregationPeriodInMinutes/slicePeriod;
					else
						slicePeriod = aggregationPeriodInMinutes; //Infinity - No slices
				
				quotaProfile.setNumberOfSlices(numberOfSlices);				
				quotaProfile.setSlicePeriod(slicePeriod);

				// An unchanged profile, judged by QuotaProfile.equals against the same-named
				// profile from the last apply, keeps its previous modification timestamp. New or
				// changed profiles get the current time.
				QuotaProfile existingQuotaProfile = (QuotaProfile) quotaProfiles.get(quotaProfileName);
				if( existingQuotaProfile != null )
				{
					if( quotaProfile.equals(existingQuotaProfile) )
					{
						quotaProfile.setModificationTimestamp(existingQuotaProfile.getModificationTimestamp());
					}
					else
					{
						quotaProfile.setModificationTimestamp(System.currentTimeMillis());
					}
				}
				else
				{
					quotaProfile.setModificationTimestamp(System.currentTimeMillis());
				}
				
				quotaProfilesTemp.put(quotaProfileName, quotaProfile);
			}

			// Both maps are swapped together under the object lock after all sections are built.
			// Synchronized readers such as getQuotaProfileByPackage therefore see either the old
			// pair or the new pair.
			synchronized(this)
			{
				quotaProfiles = quotaProfilesTemp;
				packageToQuota = packageToQuotaTemp;
				SmmConfig.setConfiguredPackageToQuota(packageToQuota);
			}
		}

		// Switching from started to stopped destroys every SCE API connection the MBean holds.
		if( !startCfg && isStarted )
		{
			QuotaManagerApiConnections apiConnections = qmMbean.getApiConnections();
			String[] existingSCEs = apiConnections.getAllSceIps();
			for (int i = 0; i < existingSCEs.length ; i++){
				apiConnections.destroyApi(existingSCEs[i]);
			}
		}
		else if( startCfg )
		{
			//take a reference first of existing scems
			QuotaManagerApiConnections apiConnections = qmMbean.getApiConnections();
			// existingSceIps is captured before any create, so connections created below are not
			// touched by the cleanup loop. Existing IPs no longer listed in any SCE section are
			// destroyed.
			String[] existingSceIps = apiConnections.getAllSceIps();
			HashMap tempSceMap = new HashMap();
			ArrayList configuredSceIps = new ArrayList();

	        CompleteConfFile.Section[] SCESections = cfg.getSections(new SCESectionFilter());
	        
	        if (SCESections != null){
	        	
		        for (int i = 0; i < SCESections.length; i++){
			        String sceName = SCESections[i].getName().substring(SCE_SECTION_PREFIX.length());
			        Vector sceIps = cfg.getPropertyList(SCESections[i].getName(), SCE_IP_LABEL);
			        if (sceIps != null){
			        	tempSceMap.put(sceName, sceIps);
			        	int sceIpsSize = sceIps.size();
			        	for(int ipIndex = 0; ipIndex < sceIpsSize; ipIndex++){
				        	String ip = (String)sceIps.get(ipIndex);
				        	configuredSceIps.add(ip);
				        	//if scem not exist, create it.
				        	if (ArrayUtilities.findInArray(ip, existingSceIps) == -1){
				        		apiConnections.createApi(ip);
				        		
				        	}
			        	}
			        }
			    }
	        }
	        // sceMap is replaced wholesale, mapping each SCE name to its Vector of IPs; sections
	        // without an ip list are left out.
	        sceMap = tempSceMap;
	        // destroy scem if not exist in new config.
	    	if (existingSceIps != null && existingSceIps.length > 0){
	    		for (int i = 0; i < existingSceIps.length; i++)
			    	if (!configuredSceIps.contains(existingSceIps[i]))
			    		apiConnections.destroyApi(existingSceIps[i]);
	    	}	
	    	
			// Login-with-quota setup runs after the SCE connections have been created and pruned.
			if(isLoginWithQuotaSupport())
			{
				LogonOperationWithQuota.setApiConnection();
				logcat.info("LogonOperaionWithQuota Thread is initiated ");
			}						
				 
        	// Connections are opened only while the MBean reports an active operational state;
        	// otherwise they are created here but not connected.
        	if (qmMbean.IsOperationalStateActive())
        		apiConnections.connectAll();
		}

		// Setting isStarted last makes the next apply compare against this run's start value.
		isStarted = startCfg;
	}

	/**
	 * Writes the current flag values back into cfg's Quota Manager section. Profile settings from
	 * p3qm.cfg and the SCE sections are not written.
	 */
	public void getConfiguration(CompleteConfiguration cfg)
	{
		cfg.addSection(QUOTA_MANAGER_SECTION);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_START, isStarted);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ALL, isLogAll);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_FAILURES, isLogFailures);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_BREACH, isLogBreaches);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ADJACENT, isLogAdjacent);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH, isResetNeededOnProfileSwitch);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH, isResetNeededOnPenaltyProfileSwitch);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION, gracePeriodAfterProvision);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_SET_OPERATION_ON_LOGIN, quotaSetOperationOnLogin);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_SPECIFIC_QS_RDR_IN_GRACE_PERIOD, handleSpecificQSRdrInGracePeriod);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_REM_QUOTA_ON_PENALTY_SWITCH_WITH_HISTORY, remQuotaOnPenaltySwitchWithHistory);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_FOR_PENALTY, gracePeriodForPenalty);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON, quotaAllocationBasedOn);		
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_DEBUG_MODE, isDebugMode);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END, isHandleOutOfPenaltyNeededOnAggregationPeriodEnd);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT, isMultipleSceSupport);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_SUPPORT, isLoginWithQuotaSupport);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_QUEUE_SIZE, loginWithQuotaQueueSize);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_SIZE, loginWithQuotaThreadSize);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_THREAD_KEEP_ALIVE_TIME, loginWithQuotaThreadKeepAliveTime);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOGIN_WITH_QUOTA_UPDATE_INTERVAL, loginWithQuotaUpdateInterval);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_FOR_QUOTA_RE_UPDATE, gracePeriodForQuotaReUpdate);
		cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_RE_UPDATE_ON_FAILURE, isQuotaReUpdateOnFailure);
	}

	/**
	 * Delegates to getConfiguration, so keys are reported together with their current values.
	 */
	public void getConfigurationKeys(CompleteConfiguration cfg)
	{	
		getConfiguration(cfg);
	}

	/**
	 * Returns null for an unknown profile name, otherwise the package array the profile was built
	 * with.
	 */
	public int[] getPackagesRelatedToQuotaProfile(String quotaProfileName)
	{
		QuotaProfile profile = (QuotaProfile) quotaProfiles.get(quotaProfileName);
		if( profile == null )
		{
			return null;
		}

		return  profile.getPackages();
	}
	
	public QuotaProfile getQuotaProfileByName(String quotaProfileName)
	{
		return (QuotaProfile) quotaProfiles.get(quotaProfileName);	
	}

	/**
	 * Resolves the package to a profile name through packageToQuota, then the name through
	 * quotaProfiles. Returns null when the package belongs to no profile.
	 */
	public synchronized QuotaProfile getQuotaProfileByPackage(int packageId)
	{
		// Keys were stored as Integer, and a new Integer with the same value finds them through
		// equals.
		String quotaProfileName = (String) packageToQuota.get(new Integer(packageId));
		if( quotaProfileName == null )
		{
			return null;
		}

		return getQuotaProfileByName(quotaProfileName);
	}
	
	public String getQuotaProfileNameByPackage(int packageId)
	{
		return (String) packageToQuota.get(new Integer(packageId));		
	}

	/**
	 * These queries hand their arguments straight to the repository, where lastBulkEnd comes
	 * before numOfSubs, unlike this method's parameter order.
	 */
	public String[] getSubscribersInPenalty(int packageId, long currentDate, int numOfSubs, String lastBulkEnd)
	{
		return getDataRepository().getSubsInPenalty(packageId, currentDate, lastBulkEnd, numOfSubs);
	}

	public String[] getSubscribersInBreachPerProfile(int packageId, int numOfSubs, String lastBulkEnd)
	{
		return getDataRepository().getSubsInBreachPerProfile(packageId, lastBulkEnd, numOfSubs);
	}

	public String[] getSubscribersInBreach(int numOfSubs, String lastBulkEnd)
	{
		return getDataRepository().getSubsInBreach(lastBulkEnd, numOfSubs);
	}

	/**
	 * These getters return the applied values, or the initial field values before the first
	 * applyConfiguration.
	 */
	public final boolean isStarted(){
		return isStarted;
	}

	public final boolean isLogAll(){
		return isLogAll;
	}

	public final boolean isLogFailures(){
		return isLogFailures;
	}

	public final boolean isLogBreaches(){
		return isLogBreaches;
	}

	public final boolean isLogAdjacent(){
		return isLogAdjacent;
	}

	public final boolean isResetNeededOnProfileSwitch(){
		return isResetNeededOnProfileSwitch;
	}

	public final boolean isResetNeededOnPenaltyProfileSwitch(){
		return isResetNeededOnPenaltyProfileSwitch;
	}

	public final int gracePeriodAfterProvision(){
		return gracePeriodAfterProvision;
	}

	public final boolean quotaSetOperationOnLogin(){
		return quotaSetOperationOnLogin;
	}
	
	public final boolean handleSpecificQSRdrInGracePeriod(){
		return handleSpecificQSRdrInGracePeriod;
	}

	public final boolean remQuotaOnPenaltySwitchWithHistory(){
		return remQuotaOnPenaltySwitchWithHistory;
	}

	public int loginWithQuotaQueueSize(){
		return loginWithQuotaQueueSize;
	}

	public int loginWithQuotaThreadSize(){
		return loginWithQuotaThreadSize;
	}

	public long loginWithQuotaThreadKeepAliveTime(){
		return loginWithQuotaThreadKeepAliveTime;
	}

	public long loginWithQuotaUpdateInterval(){
		return loginWithQuotaUpdateInterval;
	}	

	public final int gracePeriodForPenalty(){
		return gracePeriodForPenalty;
	}
	
	public final String quotaAllocationBasedOn(){
		return quotaAllocationBasedOn;
	}
	
	public final int gracePeriodForQuotaReUpdate(){
		return gracePeriodForQuotaReUpdate;
	}
		
	public final boolean isHandleOutOfPenaltyNeededOnAggregationPeriodEnd(){
		return isHandleOutOfPenaltyNeededOnAggregationPeriodEnd;
	}
	
	public final boolean isMultipleSceSupport() {
		return isMultipleSceSupport;
	}
	
	public final boolean isLoginWithQuotaSupport() {
		return isLoginWithQuotaSupport;
	}
	
    /**
     * Returns true only when both re-update on failure and login with quota support are on. With
     * the defaults (true and false) it returns false.
     */
    public final boolean isQuotaReUpdateOnFailure(){
    	return isQuotaReUpdateOnFailure && isLoginWithQuotaSupport;
    }

	/**
	 * Serializes quotaProfiles under the object lock. The layout is an int count, then for each
	 * profile the name length in chars, the name as 2-byte chars (Gold takes 8 bytes), the
	 * QuotaProfile buffer length and the buffer. An IOException is logged and nothing is stored.
	 */
	public synchronized void writeConfigurationToDb()
	{
		try
		{
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buf);

			out.writeInt(quotaProfiles.size());

			Iterator iter = quotaProfiles.entrySet().iterator();
			while(iter.hasNext())
			{
				Map.Entry entry = (Map.Entry) iter.next();
				String profileName = (String) entry.getKey();
				QuotaProfile profile =  (QuotaProfile) entry.getValue();

				// The length is counted in chars, not bytes, matching the readChar loop in
				// readConfigurationFromDb.
				out.writeInt(profileName.length());
				out.writeChars(profileName);

				byte[] profileBuf = profile.getAsBuffer();
				out.writeInt(profileBuf.length);
				out.write(profileBuf);
			}

			out.flush();

			getDataRepository().setLocalProperty(PROFILE_CONFIGURATION_DATABASE_KEY, buf.toByteArray());
		} 
		catch (IOException ex)
		{
			logcat.error(ex, ex);
		}
	}

	/**
	 * Reads the layout written by writeConfigurationToDb and puts each profile into quotaProfiles,
	 * replacing same-named entries and keeping the rest. packageToQuota is not rebuilt, and
	 * nothing happens when the key has no stored value.
	 */
	public synchronized void readConfigurationFromDb()
	{
		try
		{		
			byte[] buf = getDataRepository().getLocalProperty(PROFILE_CONFIGURATION_DATABASE_KEY);
			if (buf != null)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));

				int numOfProfiles = in.readInt();

				for(int i=0; i < numOfProfiles; i ++)
				{
					// Reads exactly as many chars as were written for the name, so the stream
					// stays aligned for the size and buffer that follow.
					int profileNameLength = in.readInt();
					StringBuffer stringBuf = new StringBuffer(profileNameLength);
					for(int j=0; j < profileNameLength; j++){
						stringBuf.append(in.readChar());
					}
					String profileName = stringBuf.toString();

					int profileSize = in.readInt();
					byte[] profileBuf = new byte[profileSize];
					in.read(profileBuf);
					QuotaProfile profile = new QuotaProfile(profileBuf);
					quotaProfiles.put(profileName, profile);
				}
			}
		} 
		catch (IOException ex)
		{
			logcat.error(ex, ex);
		}
	}

	/**
	 * With a package id, returns the one profile for that package or an empty array. With null,
	 * returns every profile in insertion order. Calling the synchronized getQuotaProfileByPackage
	 * works because the lock is re-entrant.
	 */
	public synchronized String[] getQuotaProfilesAsString(Integer packageId)
	{
		if (packageId != null){
			QuotaProfile quotaProfile = getQuotaProfileByPackage(packageId.intValue());
			if (quotaProfile == null)
				return new String[0];
			
			return new String[]{quotaProfile.toString()};
		}
		
		String[] retVal = new String[quotaProfiles.size()];
		Iterator iter = quotaProfiles.values().iterator();
		int i = 0;
		while(iter.hasNext())
		{
			retVal[i] = iter.next().toString();
			i ++;
		}

		return retVal;
	}
	
	/**
	 * Names come back in insertion order, which is section order from the last apply plus any
	 * names added from the database.
	 */
	public String[] getQuotaProfileNames()
	{
		return (String[])quotaProfiles.keySet().toArray(new String[quotaProfiles.size()]);
	}

	public String getPackageToQuotaAsString()
	{
		return packageToQuota.toString();
	}

	/**
	 * Returns null for an unknown SCE name, otherwise the Vector held in sceMap.
	 */
	public Vector getSceIpsByName(String sceName){
		return (Vector)sceMap.get(sceName);
	}

    public String[] getAllSceNames(){
    	return (String[])sceMap.keySet().toArray(new String[sceMap.size()]);
    }

	/**
	 * Selects post_penalty.* properties inside QuotaProfile.* sections for getPostPenaltyProfiles
	 * and getPostPenaltyProfilesThresholds. The validation path selects the same prefix through
	 * SMCompleteConf.getPropertiesFilter.
	 */
	static class PenaltyProfileFilter implements CompleteConfFile.Filter
	{
		public  String toString()
		{
			return super.toString();
		}
		
		public boolean acceptSection(CompleteConfFile.Section s)
		{
			if (s.getName().length() < QUOTA_PROFILE_SECTION.length()) 
				return false;
			
			if (!s.getName().startsWith(QUOTA_PROFILE_SECTION)) 
				return false;

			return true;
		}    

		/**
		 * Checks the section again, so a property with the prefix is refused when it sits outside
		 * a QuotaProfile section.
		 */
		public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p)
		{
			if (!acceptSection(s)) 
				return false;
			

			if (p.getName().length() < QUOTA_PROFILE_POST_PENALTY_PREFIX.length()) 
				return false;
			
			if (!p.getName().startsWith(QUOTA_PROFILE_POST_PENALTY_PREFIX))
				return false;
			
			return true;
		}
	}

	public final boolean isLogPenalty() {
		return isLogPenalty;
	}
	
	/**
	 * Changes isLogPenalty at run time. The next applyConfiguration overwrites it from
	 * log_penalty_events.
	 */
	public final void setLogPenalty(boolean logAll) {
		this.isLogPenalty = logAll;
	}

	public String toString()
	{
		return super.toString();
	}

}
