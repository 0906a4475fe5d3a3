package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Cache;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Implementation of DataRepository, using TimesTen database as persistent level, and having a coherent Cache in memory for
 * subscriber and VPN names.
 */
public class DataRepositoryTimesTenImpl implements DataRepository,DataRepositoryInterface {
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

    /**
     * DataStore-level Compaction thread for main DSN
     */
    private CompactThread compactThreadMain = null;
    /**
     * DataStore-level Compaction thread for local DSN
     */
    private CompactThread compactThreadLocal = null;


    /**
     * Map of Domain names
     */
    private HashMap domainNamesMap = new HashMap();
    /**
     * Cache entity associated to this Database
     */
    private HashMapEntity domainNamesCacheEntity = new HashMapEntity("domainNamesMap", domainNamesMap);
    /**
     * Map of Tunable names
     */
    private HashMap tunableNamesMap = new HashMap();
    /**
     * Cache entity associated to this Database
     */
    private HashMapEntity tunableNamesCacheEntity = new HashMapEntity("tunableNamesMap", tunableNamesMap);
    /**
     * Map of Property names
     */
    private HashMap propertyNamesMap = new HashMap();
    /**
     * Cache entity associated to this Database
     */
    private HashMapEntity propertyNamesCacheEntity = new HashMapEntity("propertyNamesMap", propertyNamesMap);
    /**
     * Map of Service Elements names
     */
    private HashMap seNamesMap = new HashMap();
    /**
     * Cache entity associated to this Database
     */
    private HashMapEntity seNamesCacheEntity = new HashMapEntity("seNamesMap", seNamesMap);

    /**
     * Map of Service Control Element names
     */
    private HashMap sceVlinkNamesMap = new HashMap();
    /**
     * Cache entity associated to this Database
     */
    private HashMapEntity sceVlinkNamesCacheEntity = new HashMapEntity("sceVlinkNamesMap", sceVlinkNamesMap);

    /**
     * Map of Device names
     */
    private HashMap deviceNamesMap = new HashMap();
    /**
     * Cache entity associated to this Database
     */
    private HashMapEntity deviceNamesCacheEntity = new HashMapEntity("deviceNamesMap", deviceNamesMap, (short) 0, (short) 2000);

    /**
     * Map of Attributes names
     */
    private HashMap attributesNamesMap = new HashMap();
    /**
     * Cache entity associated to this Database
     */
    private HashMapEntity attributesNamesCacheEntity = new HashMapEntity("attributesNamesMap", attributesNamesMap);

    /**
     * Map of subscriber names->Indexes
     */
    private Cache subscriberNamesMap;
    /**
     * Map of VPN names->Indexes
     */
    private Cache vpnNamesMap;
    /**
     * Object locker
     */
    private LockedObjects locker;
    private LocalConnection localDsnConnection = null;

    /**
     * Dedicated monitoring connection.
     */
    private SmDbConnection monitorConnection = null;

    /**
     * Maximum IP range size signifiant bits (in no more than 32)
     */
    private int maxRangeSizeInSignificantBits = 32;

    /**
     * Locker for long operations.
     */
    private LockedObjects longOpLocker = new LockedObjects();
    /**
     * Operation locker key for long operations
     */
    private static final String LONG_OPERATION = "long-operation";

    protected static final String USERLOG_NAME = "DataRepositoryTimesTenImpl";

    /**
     * A Cache Entity for subscribers. Can be decoded from the DataStoreElement retrieved from DB
     */
    private SubscriberCachedEntity subscriberCachedEntity = new SubscriberCachedEntity();

    /**
     * A Cache Entity for VPNs. Can be decoded from the DataStoreElement retrieved from DB
     */
    private VpnCachedEntity vpnCachedEntity = new VpnCachedEntity();


    /**
     * Was set in order to clean the subs state column.
     */

    private boolean isToCleanSubsStateColumnVal = false;


    /**
     * Data store level lock indicator.
     */
    protected boolean dataStoreLevelLockIsOn = false;

    /**
     * Connection pool in main DB
     */
    protected SmDbConnectionPool conPool ;

    /**
     * Connection pool that is used for timely ops. 
     */
    protected SmDbConnectionPool timelyOpConPool ;

    /**
     * SubVersion variables
     */
    double newSubsVersion = 5.0;

    /**
     * Data Repository stats variables.
     */
    private DataRepositoryStatsVar dataRepositoryStatsVar = null;

    /**
     * extended vsa support
     */
    private boolean enableVSASupport = false;


    /**
     * Runs on every configuration load. Values set before the configurationWasAppliedOnce check
     * are re-read each time. The ones inside the check are read only on the first successful call,
     * because the flag is static and shared by every instance of this class.
     */
    public void applyConfiguration() {
        try {
            logcat.debug("Apply configuration - start");

            useSELists = getParameter("track_subscriber_se_devices", TRACK_SUBSCRIBER_SE_DEFAULT_VALUE);
            // The setting is in seconds and stored in milliseconds, so the default of 60 becomes
            // 60000.
            timeBetweenCheckpointsInMillis = 1000 * getParameter("checkpoint_interval_in_seconds", CHECKPOINT_INTERVAL_IN_SECONDS_DEFAULT_VALUE);
            maxSubscriberSearchSize = getParameter("max_search", MAX_SEARCH_SIZE_DEFAULT_VALUE);
            // This writes a static field of SmDbConnection, so the limit is shared by all
            // connections. It must be set before the next line, which derives the significant-bit
            // count from it.
            SmDbConnection.maxRangeSize = getParameter("max_range_size", MAX_RANGE_SIZE_DEFAULT_VALUE);
            // With the default max_range_size of 256, this becomes 24.
            maxRangeSizeInSignificantBits = rangeSizeToSignificantBits(SmDbConnection.maxRangeSize);
            operationBulkSize = getParameter("operation_bulk_size", OPERATION_BULK_SIZE_DEFAULT_VALUE);
            // Seconds to milliseconds, so the default of 30 becomes 30000, the same value as the
            // static initializer below.
            maxLogoutProcessingTimeInMillis = getParameter("max_se_logout_processing_time", MAX_LOGOUT_PROCESS_TIME_DEFAULT_VALUE) * 1000;

            // Settings in this block only take effect after a restart. Later calls leave them
            // unchanged even if the file changed.
            if (!configurationWasAppliedOnce) {
                logcat.debug("Applying configuration on parameters that require restart to take effect");
                urlPrefix = getParameter("timesten_driver_url", TIMES_TEN_DRIVER_URL_DEFAULT_VALUE);
                driver = getParameter("timesten_driver_name", TIMES_TEN_DRIVER_NAME_DEFAULT_VALUE);
                dsn = getParameter("main_dsn", MAIN_DSN_DEFAULT_VALUE);
                localDsn = getParameter("local_dsn", LOCAL_DSN_DEFAULT_VALUE);
                connectionPoolSize = getParameter("connection_pool_size", CONNECTION_POOL_SIZE_DEFAULT_VALUE);
                timelyOpConnectionPoolSize = getParameter("timely_op_connection_pool_size", TIMELY_OP_CONNETION_POOL_SIZE_DEFAULT_VALUE);
                supportIPRanges = getParameter("support_ip_ranges", SUPPORT_IP_RANGES_DEFAULT_VALUE);
                // This one is read from the "SM General" section rather than through getParameter
                // like its neighbours.
                forceSubOnOneSce = getParameterBySection("SM General", "force_subscriber_on_one_sce", FORCE_SUB_ON_ONE_SCE_DEFAULT_VALUE);
                cacheSize = getParameter("cache_size", CACHE_SIZE_DEFAULT_VALUE);
                vpnCacheSize = getParameter("vpn_cache_size", VPN_CACHE_SIZE_DEFAULT_VALUE);
                maxNumberOfSubsribers = getParameter("max_number_of_subscribers", MAX_NUMBER_OF_SUBSCRIBERS_DEFAULT_VALUE);

                if (!unittestMode) {
                    // when tests are running, the max number of VPNs is not taken from the configuration file
                    maxNumberofVPNs = getParameter("max_number_of_vpns", MAX_NUMBER_OF_VPNS_DEFAULT_VALUE);
                }

                maxStateSize = getParameter("max_state_size", MAX_STATE_SIZE_DEFAULT_VALUE);
                maxSubscriberNameLength = getParameter("max_subscriber_name_length", MAX_SUBSCRIBER_NAME_LENGTH_DEFAULT_VALUE);
                maxVpnNameLength = getParameter("max_vpn_name_length", MAX_VPN_NAME_LENGTH_DEFAULT_VALUE);
                maxDomainNameLength = getParameter("max_domain_name_length", MAX_DOMAIN_NAME_LENGTH_DEFAULT_VALUE);
                maxTunableNameLength = getParameter("max_tunable_name_length", MAX_TUNABLE_NAME_LENGTH_DEFAULT_VALUE);
                maxPropertyNameLength = getParameter("max_property_name_length", MAX_PROPERTY_NAME_LENGTH_DEFAULT_VALUE);
                maxSENameLength = getParameter("max_se_name_length", MAX_SE_NAME_LENGTH_DEFAULT_VALUE);

                maxNumberOfProperties = getParameter("max_number_of_properties_per_subscriber", MAX_NUMBER_OF_PROPERTIES_PER_SUBSCRIBER_DEFAULT_VALUE);
                maxNumberOfAttributes = getParameter("max_number_of_attributes_per_subscriber", MAX_NUMBER_OF_ATTRIBUTES_PER_SUBSCRIBER_DEFAULT_VALUE);
                maxNumberOfTunables = getParameter("max_number_of_tunables_per_subscriber", MAX_NUMBER_OF_TUNABLES_PER_SUBSCRIBER_DEFAULT_VALUE);
                maxNumberOfSEs = getParameter("max_number_of_ses_per_subscriber", MAX_NUMBER_OF_SES_PER_SUBSCRIBER_DEFAULT_VALUE);
                averageNumberOfProperties = getParameter("average_number_of_properties_per_subscriber", AVERAGE_NUMBER_OF_PROPERTIES_PER_SUBSCRIBER_DEFAULT_VALUE);
                averageNumberOfAttributes = getParameter("average_number_of_tunables_per_subscriber", AVERAGE_NUMBER_OF_ATTRIBUTES_PER_SUBSCRIBER_DEFAULT_VALUE);
                averageNumberOfTunables = getParameter("average_number_of_tunables_per_subscriber", AVERAGE_NUMBER_OF_TUNABLES_PER_SUBSCRIBER_DEFAULT_VALUE);
                averageNumberOfSEs = getParameter("average_number_of_ses_per_subscriber", AVERAGE_NUMBER_OF_SES_PER_SUBSCRIBER_DEFAULT_VALUE);
                averageNumberOfMappings = getParameter("average_number_of_mappings_per_subscriber", AVERAGE_NUMBER_OF_MAPPINGS_PER_SUBSCRIBER_DEFAULT_VALUE);
                averageNumberOfVpnMappings = getParameter("average_number_of_mappings_per_vpn", AVERAGE_NUMBER_OF_MAPPINGS_PER_VPN_DEFAULT_VALUE);
                warnOnLowMemory = getParameter("warn_on_low_memory", WARN_ON_LOW_MEMORY_DEFAULT_VALUE);
                maxLocalPropertyNameLength = getParameter("max_local_property_name_length", MAX_LOCAL_PROPERTY_NAME_LENGTH_DEFAULT_VALUE);
                maxLocalPropertyValueLength = getParameter("max_local_property_value_length", MAX_LOCAL_PROPERTY_VALUE_LENGTH_DEFAULT_VALUE);
                maxRepPropertyNameLength = getParameter("max_replicated_property_name_length", MAX_REP_PROPERTY_NAME_LENGTH_DEFAULT_VALUE);
                maxRepPropertyValueLength = getParameter("max_replicated_property_value_length", MAX_REP_PROPERTY_VALUE_LENGTH_DEFAULT_VALUE);
                maxAttributeNameLength = getParameter("max_attribute_name_length", MAX_ATTRIBUTE_NAME_LENGTH_DEFAULT_VALUE);
                maxAttributeValueLength = getParameter("max_attribute_value_length", MAX_ATTRIBUTE_VALUE_LENGTH_DEFAULT_VALUE);
                avgNumberOfBuckets = getParameter("avg_num_of_bucket_per_subscriber", AVG_NUM_OF_BUCKET_DEFAULT);
            }
            // These two are taken from SmmConfig on every call, not from this repository's
            // section.
            isMultipleSceSupport = SmmConfig.getisMultipleSceSupport();

            enableVSASupport = SmmConfig.getExtendedVSASupport();

            // Set only when every read above has succeeded. If an exception is thrown earlier, the
            // restart-only settings are read again on the next call.
            configurationWasAppliedOnce = true;

        } catch (Throwable t) {
            // Any failure is logged and swallowed, so the caller cannot tell it happened. Fields
            // assigned before the failing read keep their new values.
            logcat.error(t, t);
        }
    }


    /**
     * Returns the significant bits of a range size. e.g. if range size is 16, significant bits will be 28
     */
    public static int rangeSizeToSignificantBits(long rangeSize) {
        // Counts how many times the range size can be doubled from 2 without exceeding it, and
        // takes one bit off 32 for each doubling. So 16 gives 28, the default 256 gives 24, and a
        // size of 20 rounds down like 16 to 28. A size of 0, 1 or a negative size leaves all 32
        // bits.
        int sigBits = 32;
        // range is a long and the loop stops once sigBits reaches 0. So range never goes past 2^33
        // and cannot overflow, and any size of 2^32 or more yields 0.
        for (long range = 2; range <= rangeSize && sigBits > 0; range *= 2, sigBits--) {

        }
        return sigBits;
    }

    /**
     * Returns false if a domain known in memory is missing from the new configuration but still
     * has VPNs. Only the first such domain is reported in res. Domains that are added or kept are
     * not checked here.
     */
    private boolean validateDomainsConfiguration(CompleteConfiguration cfg, ValidationResult res) {
        CompleteConfFile.Section domains[] = cfg.getSections(new SmmConfig.DomainSectionFilter());
        String[] domainNames;
        if (domains != null && domains.length > 0) {
            domainNames = new String[domains.length + 1];
            for (int i = 0 ; i < domains.length ; i++) {
                // Section names are expected to begin with "Domain."; that many characters are cut
                // off, so "Domain.corp" becomes "corp".
                domainNames[i] = domains[i].getName().substring("Domain.".length());

            }

            // "subscribers" is always in the list, so that domain is never treated as removed,
            // whatever the configuration file holds.
            domainNames[domains.length] = "subscribers";

        } else {
            domainNames = new String[]{"subscribers"};
        }

        // The key set is iterated while holding the map's monitor. Code that changes
        // domainNamesMap must lock the same object, or this iterator can throw
        // ConcurrentModificationException. The monitor stays held during the getNumOfVpns calls
        // below.
        synchronized (domainNamesMap) {
            Iterator keys = domainNamesMap.keySet().iterator();
            boolean isDebugEnabled = logcat.isDebugEnabled();
            while (keys.hasNext()) {
                Object key = keys.next();
                // Keys that are not strings are passed over and never block the new configuration.
                if (key instanceof String) {
                    String domain = (String) key;
                    int index = ArrayUtilities.findInArray(domain, domainNames);
                    // -1 means the cached domain name no longer appears among the configured
                    // domains.
                    if (index == -1) {
                        // not found, therefore the domain is about to be removed
                        if (isDebugEnabled) logcat.debug("validateDomainsConfiguration identified to remove "+domain);
                        // a domain can only be removed if it has no VPNs
                        try {
                            int count = getNumOfVpns(domain);
                            if (count > 0) {
                                res.addError(new StringBuilder().append("Domain ").append(domain).append(" cannot be removed because it contains VPNs.").append(" Remove all VPNs of this domain before loading the configuration").toString());
                                // Stops at the first domain that still has VPNs; any others are
                                // not checked or reported.
                                return false;
                            }
                        }
                        catch (DomainNotFoundException dnf) {
                            // If the domain cannot be found when counting VPNs, that is logged and
                            // the removal is allowed to go ahead.
                            logcat.error(dnf, dnf);
                        }
                    }
                }
            }
        }

        return true;

    }

    public static final String TIMES_TEN_DRIVER_URL_DEFAULT_VALUE = "jdbc:timesten:direct:";
    public static final String TIMES_TEN_DRIVER_NAME_DEFAULT_VALUE = "com.timesten.jdbc.TimesTenDriver";
    public static final String MAIN_DSN_DEFAULT_VALUE = "LorsaZa_SM_Repository";
    public static final String LOCAL_DSN_DEFAULT_VALUE = "LorsaZa_SM_Local_Repository";
    public static final int CONNECTION_POOL_SIZE_DEFAULT_VALUE = 30;
    public static final int TIMELY_OP_CONNETION_POOL_SIZE_DEFAULT_VALUE = 20;
    public static final boolean TRACK_SUBSCRIBER_SE_DEFAULT_VALUE = true;
    public static final boolean SUPPORT_IP_RANGES_DEFAULT_VALUE = false;
    public static final boolean FORCE_SUB_ON_ONE_SCE_DEFAULT_VALUE = false;
    public static final int CACHE_SIZE_DEFAULT_VALUE = 100000;


    public static final int VPN_CACHE_SIZE_DEFAULT_VALUE = 2048;
    public static final int MAX_NUMBER_OF_SUBSCRIBERS_DEFAULT_VALUE = 200000;
    public static final int MAX_NUMBER_OF_VPNS_DEFAULT_VALUE = 2048;
    public static final int MAX_NUMBER_OF_DEVICES_DEFAULT_VALUE = 1280;
    public static final int MAX_STATE_SIZE_DEFAULT_VALUE = 2048;
    public static final int MAX_SUBSCRIBER_NAME_LENGTH_DEFAULT_VALUE = 64;
    public static final int MAX_VPN_NAME_LENGTH_DEFAULT_VALUE = 64;
    public static final int MAX_DOMAIN_NAME_LENGTH_DEFAULT_VALUE = 200;
    public static final int MAX_TUNABLE_NAME_LENGTH_DEFAULT_VALUE = 200;
    public static final int MAX_PROPERTY_NAME_LENGTH_DEFAULT_VALUE = 200;
    public static final int MAX_LOGOUT_PROCESS_TIME_DEFAULT_VALUE = 30;
    public static final int MAX_SE_NAME_LENGTH_DEFAULT_VALUE = 200;
    public static final int CHECKPOINT_INTERVAL_IN_SECONDS_DEFAULT_VALUE = 60;
    public static final int COMPACT_INTERVAL_IN_MILLI_SECONDS_DEFAULT_VALUE = 1000;
    public static final int DATA_BLOCKS_TO_COMPACT_DEFAULT_VALUE = 5;
    public static final int MAX_NUMBER_OF_TUNABLES_PER_SUBSCRIBER_DEFAULT_VALUE = 40;
    public static final int MAX_SEARCH_SIZE_DEFAULT_VALUE = 1000;

    // parameters required for repository preallocation
    public static final int MAX_NUMBER_OF_PROPERTIES_PER_SUBSCRIBER_DEFAULT_VALUE = 10;
    public static final int MAX_NUMBER_OF_SES_PER_SUBSCRIBER_DEFAULT_VALUE = 10;
    public static final int MAX_NUMBER_OF_ATTRIBUTES_PER_SUBSCRIBER_DEFAULT_VALUE = 10;
    public static final int AVERAGE_NUMBER_OF_TUNABLES_PER_SUBSCRIBER_DEFAULT_VALUE = 3;
    public static final int AVERAGE_NUMBER_OF_PROPERTIES_PER_SUBSCRIBER_DEFAULT_VALUE = 2;
    public static final int AVERAGE_NUMBER_OF_ATTRIBUTES_PER_SUBSCRIBER_DEFAULT_VALUE = 5;
    public static final int AVERAGE_NUMBER_OF_SES_PER_SUBSCRIBER_DEFAULT_VALUE = 2;
    public static final int AVERAGE_NUMBER_OF_MAPPINGS_PER_SUBSCRIBER_DEFAULT_VALUE = 1;
    public static final int AVERAGE_NUMBER_OF_MAPPINGS_PER_VPN_DEFAULT_VALUE = 1;
    public static final boolean WARN_ON_LOW_MEMORY_DEFAULT_VALUE = false;
    public static final int MAX_RANGE_SIZE_DEFAULT_VALUE = 256;
    public static final int MAX_LOCAL_PROPERTY_NAME_LENGTH_DEFAULT_VALUE = 256;
    public static final int MAX_LOCAL_PROPERTY_VALUE_LENGTH_DEFAULT_VALUE = 4096;
    public static final int MAX_REP_PROPERTY_NAME_LENGTH_DEFAULT_VALUE = 256;
    public static final int MAX_REP_PROPERTY_VALUE_LENGTH_DEFAULT_VALUE = 4096;
    public static final int MAX_ATTRIBUTE_NAME_LENGTH_DEFAULT_VALUE = 256;
    public static final int MAX_ATTRIBUTE_VALUE_LENGTH_DEFAULT_VALUE = 256;
    public static final int MAX_VLINK_BLOB_VALUE_LENGTH_DEFAULT_VALUE = 1024;

    public static final int OPERATION_BULK_SIZE_DEFAULT_VALUE = 10000;
    public static final int DEFAULT_DB_PAGE_SIZE = 256;
    public static final int MAX_DEVICE_NAME_LENGTH_DEFAULT_VALUE = 200;
    public static final int MAX_VLINK_NAME_LENGTH_DEFAULT_VALUE = 200;
    public static final int AVG_NUM_OF_SUBS_PER_SCE = 100000;
    public static final int MAX_NUM_OF_VLINK_PER_SCE = 100000;
    public static final int MAX_CHANNEL_SET_INDEX_LENGTH = 200;
    public final static int AVG_NUM_OF_BUCKET_DEFAULT = 2;
    public static final boolean ISMULTIPLESCESUPPORT_DEFAULT = false;


    // configuration limits
    public static final int MAX_NUM_OF_SUBS_CFG_LIMIT = 20000000;
    public static final int MAX_NUM_OF_VPNS_CFG_LIMIT = 20000000;

    public static final int MAX_Sce_NAME_LENGTH_DEFAULT_VALUE = 1000;

    public static final int MAX_NUMBER_OF_SCE_IN_DB = 256;

    // small, constant values...
    public static final short GET_INDEX_INVALID_PARAM = -2;
    /**
     * Lookups return these negative values to mean "no such index" or "bad argument", so valid
     * indexes start at 0.
     */
    public static final short INDEX_DOES_NOT_EXIST = -1;
    public static final short FIRST_VALID_INDEX = 0;
    /**
     * Together with FIRST_VALID_INDEX this allows 256 values, 0 to 255.
     */
    public static final short LAST_VALID_INDEX = 255;
    public static final short FIRST_VALID_DEVICE_VLINK_INDEX = 0;
    /**
     * These are the same bounds, 0 and 2000, that deviceNamesCacheEntity is built with.
     */
    public static final short LAST_VALID_DEVICE_VLINK_INDEX = 2000;


    /**
     * All of these settings are static, so every instance of this class shares them. A value
     * changed through one instance is seen by all.
     */
    static boolean unittestMode = false;
    private static boolean configurationWasAppliedOnce = false;
    private static boolean isDbFullWarning = false;
    static String urlPrefix = TIMES_TEN_DRIVER_URL_DEFAULT_VALUE;
    static String driver = TIMES_TEN_DRIVER_NAME_DEFAULT_VALUE;
    static String dsn = MAIN_DSN_DEFAULT_VALUE;
    static String localDsn = LOCAL_DSN_DEFAULT_VALUE;
    static int connectionPoolSize = CONNECTION_POOL_SIZE_DEFAULT_VALUE;
    static int timelyOpConnectionPoolSize = TIMELY_OP_CONNETION_POOL_SIZE_DEFAULT_VALUE;
    static boolean useSELists = TRACK_SUBSCRIBER_SE_DEFAULT_VALUE;
    static boolean supportIPRanges = SUPPORT_IP_RANGES_DEFAULT_VALUE;
    static boolean forceSubOnOneSce = FORCE_SUB_ON_ONE_SCE_DEFAULT_VALUE;
    static boolean warnOnLowMemory = WARN_ON_LOW_MEMORY_DEFAULT_VALUE;

    static int cacheSize = CACHE_SIZE_DEFAULT_VALUE;
    static int vpnCacheSize = VPN_CACHE_SIZE_DEFAULT_VALUE;
    static int maxNumberOfSubsribers = MAX_NUMBER_OF_SUBSCRIBERS_DEFAULT_VALUE;
    static int maxNumberofVPNs = MAX_NUMBER_OF_VPNS_DEFAULT_VALUE;
    static int maxNumberofDevices = MAX_NUMBER_OF_DEVICES_DEFAULT_VALUE;
    static int maxStateSize = MAX_STATE_SIZE_DEFAULT_VALUE;
    static int maxSubscriberNameLength = MAX_SUBSCRIBER_NAME_LENGTH_DEFAULT_VALUE;
    static int maxVpnNameLength = MAX_VPN_NAME_LENGTH_DEFAULT_VALUE;
    static int maxDomainNameLength = MAX_DOMAIN_NAME_LENGTH_DEFAULT_VALUE;
    static int maxTunableNameLength = MAX_TUNABLE_NAME_LENGTH_DEFAULT_VALUE;
    static int maxPropertyNameLength = MAX_PROPERTY_NAME_LENGTH_DEFAULT_VALUE;
    static int maxSENameLength = MAX_SE_NAME_LENGTH_DEFAULT_VALUE;
    static int maxAttributeNameLength = MAX_ATTRIBUTE_NAME_LENGTH_DEFAULT_VALUE;
    static int maxAttributeValueLength = MAX_ATTRIBUTE_VALUE_LENGTH_DEFAULT_VALUE;
    static int maxDeviceNameLength = MAX_DEVICE_NAME_LENGTH_DEFAULT_VALUE;
    static int maxVlinkNameLength = MAX_VLINK_NAME_LENGTH_DEFAULT_VALUE;
    static int avgNumOfSubsPerSce = AVG_NUM_OF_SUBS_PER_SCE;
    static int maxNumOfVlinksPerSce = MAX_NUM_OF_VLINK_PER_SCE;
    static int maxChannelSetIndexLength = MAX_CHANNEL_SET_INDEX_LENGTH;
    static int avgNumberOfBuckets = AVG_NUM_OF_BUCKET_DEFAULT;
    static boolean isMultipleSceSupport = false;
    static int maxSceIpNameLength = 1000;
    static int maxBreachedTimeLength = 1000;

    /**
     * 30 seconds by default, held as 30000 milliseconds.
     */
    static int maxLogoutProcessingTimeInMillis = MAX_LOGOUT_PROCESS_TIME_DEFAULT_VALUE * 1000 ;
    //to save the time between checkpoint operations
    static int timeBetweenCheckpointsInMillis = CHECKPOINT_INTERVAL_IN_SECONDS_DEFAULT_VALUE * 1000;
    // to save the time between compactions
    static int timeBetweenCompactsInMillis = COMPACT_INTERVAL_IN_MILLI_SECONDS_DEFAULT_VALUE;

    static int dataBlocksToCompact = DATA_BLOCKS_TO_COMPACT_DEFAULT_VALUE;
    /**
     * Maximum number of search result
     */
    static int maxSubscriberSearchSize = MAX_SEARCH_SIZE_DEFAULT_VALUE;

    // parameters required for repository preallocation
    static int maxNumberOfProperties = MAX_NUMBER_OF_PROPERTIES_PER_SUBSCRIBER_DEFAULT_VALUE;
    static int maxNumberOfTunables = MAX_NUMBER_OF_TUNABLES_PER_SUBSCRIBER_DEFAULT_VALUE;
    static int maxNumberOfSEs = MAX_NUMBER_OF_SES_PER_SUBSCRIBER_DEFAULT_VALUE;
    static int maxNumberOfAttributes = MAX_NUMBER_OF_ATTRIBUTES_PER_SUBSCRIBER_DEFAULT_VALUE;
    static int averageNumberOfAttributes = AVERAGE_NUMBER_OF_ATTRIBUTES_PER_SUBSCRIBER_DEFAULT_VALUE;
    static int averageNumberOfProperties = AVERAGE_NUMBER_OF_PROPERTIES_PER_SUBSCRIBER_DEFAULT_VALUE;
    static int averageNumberOfTunables = AVERAGE_NUMBER_OF_TUNABLES_PER_SUBSCRIBER_DEFAULT_VALUE;
    static int averageNumberOfSEs = AVERAGE_NUMBER_OF_SES_PER_SUBSCRIBER_DEFAULT_VALUE;
    static int averageNumberOfMappings = AVERAGE_NUMBER_OF_MAPPINGS_PER_SUBSCRIBER_DEFAULT_VALUE;
    static int averageNumberOfVpnMappings = AVERAGE_NUMBER_OF_MAPPINGS_PER_VPN_DEFAULT_VALUE;
    static int maxLocalPropertyNameLength = MAX_LOCAL_PROPERTY_NAME_LENGTH_DEFAULT_VALUE;
    static int maxLocalPropertyValueLength = MAX_LOCAL_PROPERTY_VALUE_LENGTH_DEFAULT_VALUE;
    static int maxRepPropertyNameLength = MAX_REP_PROPERTY_NAME_LENGTH_DEFAULT_VALUE;
    static int maxRepPropertyValueLength = MAX_REP_PROPERTY_VALUE_LENGTH_DEFAULT_VALUE;
    static int maxVlinkBlobValueLength = MAX_VLINK_BLOB_VALUE_LENGTH_DEFAULT_VALUE;

    /**
     * Maximum number of vlinks retrieved as a result of a getVlinks operation
     */
    static int maxVLinksSearchSize = MAX_SEARCH_SIZE_DEFAULT_VALUE;
    static int operationBulkSize = OPERATION_BULK_SIZE_DEFAULT_VALUE;

    static int maxCancelDataStoreLevelLock = 10;


    /**
     * wasCreated always starts false; the constructor never sets it.
     */
    static class NameAndDomainIndexHolder {
        int nameIndex;
        short domainIndex;
        boolean wasCreated;

        NameAndDomainIndexHolder(int _nameIndex, short _domainIndex) {
            this.nameIndex = _nameIndex;
            this.domainIndex = _domainIndex;
            this.wasCreated = false;
        }
    }

    /**
     * community stays -1 when the three-argument constructor is used.
     */
    static class TunneledIpRangeHolder {
        protected long community = -1;
        protected IpRange range;
        protected int vpnId;
        protected String vpnName;

        TunneledIpRangeHolder(IpRange r, int index, String name) {
            this.range = r;
            this.vpnId = index;
            this.vpnName = name;
        }

        TunneledIpRangeHolder(IpRange r, int index, String name, long comm) {
            this(r, index, name);
            this.community = comm;
        }

        @Override
        public String toString() {
            // Prints the range and the VPN name joined by '@'. It throws if range is null.
            return this.range.toString() + '@' + this.vpnName;
        }
    }

    /**
     * Copies the ranges into parallel arrays, one slot per range at the same index. If the input
     * is null or empty, all arrays stay null, and get then throws NullPointerException for any
     * index.
     */
    static class TunneledIpRangesHolder {
        TunneledIpRangesHolder(TunneledIpRangeHolder[] ranges) {
            if (ranges != null && ranges.length > 0) {
                ips = new long[ranges.length];
                sigbits = new int[ranges.length];
                vpnIds = new int[ranges.length];
                vpnNames = new String[ranges.length];
                communities = new long[ranges.length];

                for (int i = 0 ; i < ranges.length ; i++) {
                    ips[i] = ranges[i].range.getIpAddr();
                    sigbits[i] = ranges[i].range.getNumOfSignificantBits();
                    vpnIds[i] = ranges[i].vpnId;
                    vpnNames[i] = ranges[i].vpnName;
                    communities[i] = ranges[i].community;
                }
            }
        }

        public TunneledIpRangeHolder get(int index) {

            // Each call builds a new holder from the stored arrays, so changing the returned
            // object does not change this holder. The significant-bit count is narrowed to a byte,
            // which holds values from 0 to 32 without loss.
            return new TunneledIpRangeHolder(
                    IpRange.createFromSignificantBits(this.ips[index], (byte) this.sigbits[index])
                    , this.vpnIds[index]
                    , this.vpnNames[index]
                    , this.communities[index]
            );
        }

        long[] ips = null;
        int[] sigbits = null;
        int[] vpnIds = null;
        String[] vpnNames = null;
        long[] communities = null;
    }


    /**
     * Holds 35 table names. TABLE_VERSIONS holds 35 values in the same order, so SUBS at index 14
     * has version 4.0. Adding, removing or reordering a name here changes that pairing.
     */
    static final String[] TABLE_NAMES = new String[]{
            "TABLE_VERSIONS", "DOMAIN_INDICES"
            , "AUTOLOGOUT_IP_RANGES", "MAPPINGS_IP_RANGES"
            , "AUTOLOGOUT_IP", "AUTOLOGOUT_IPV6"
            , "MAPPINGS_IP", "MAPPINGS_IPV6"
            , "SE_LISTS", "SE_INDICES"
            , "TUNABLES", "TUNABLE_INDICES"
            , "PROPERTIES", "PROPERTY_INDICES"
            , "SUBS"
            , "VPNS", "VPN_MAPPINGS_VLAN", "VPN_MAPPINGS_MPLS_VPN"
            , "REP_KEYS_VALUES"
            , "FREE_NAME_INDICES", "FREE_VPN_INDICES"
            , "MAPPINGS_COMMUNITY"
            , "MAPPINGS_TUNNELED_IP_RANGES", "MAPPINGS_TUNNELED_IP"
            , "DEVICE_SCE_INDICES", "DEVICE_INDICES", "DEVICE_LIST", "DEVICE_VLINKS", "DEVICE_CHANNELS"
            , "VLINK_FREE_IDS"
            , "QM_BUCKETS", "QM_SCE_BUCKETS", "QM_SUBS", "SUB_ATTRIBUTES_INDICES", "SUB_ATTRIBUTES"
    };

    /**
     * The first value, 8, lines up with the TABLE_VERSIONS table itself at index 0 of TABLE_NAMES.
     */
    static final double[] TABLE_VERSIONS = new double[]{
            8, 1.1, 1.1, 1.1, 1.1, 1.0, 1.0, 1.0,
            1.1, 1.1, 1.1, 1.1, 1.0, 1.1, 4.0, 1.1, 1.0, 1.0, 1.1, 1.1, 1.0, 1.1, 1.0, 1.0, 1.1, 1.1
            , 2.0
            , 2.0, 1.1, 1.1, 1.1, 1.0, 1.0, 1.0, 1.0
    };

    static final double[] OLD_TABLE_VERSIONS = new double[]{
            7, 1.1, 1.1, 1.1, 1.1, 1.0, 1.1, 1.1,
            1.1, 1.1, 1.0, 1.1, 4.0, 1.1, 1.0, 1.0, 1.1, 1.1, 1.0, 1.1, 1.0, 1.0, 1.1, 1.1
            , 2.0
            , 2.0, 1.0, 1.1, 1.1, 1.0, 1.0, 1.0, 1.0
    };

    /**
     * Holds two names, paired in order with the two values in LOCAL_TABLE_VERSIONS.
     */
    static final String[] LOCAL_TABLE_NAMES = new String[]{
            "TABLE_VERSIONS", "KEYS_VALUES"
    };


    static final double[] LOCAL_TABLE_VERSIONS = new double[]{
            1, 1
    };

}
