package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Subscriber repository over TimesTen. It serves the scan iterators and reads, writes back and
 * validates the "Data Repository" configuration section.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

    // connection pools
    protected SmDbConnectionPool conPool;
    /**
     * Every scan iterator takes its connection from this pool and keeps it until finishup().
     */
    protected SmDbConnectionPool timelyOpConPool;

    /* construction-time parameters */
    static String urlPrefix = "jdbc:timesten:direct:";
    static String driver = "com.timesten.jdbc.TimesTenDriver";
    static String dsn = "LorsaZa_SM_Repository";
    static String localDsn = "LorsaZa_SM_Local_Repository";
    static int connectionPoolSize = 30;
    static int timelyOpConnectionPoolSize = 20;
    static boolean useSELists = true;
    static boolean supportIPRanges = false;
    static boolean forceSubOnOneSce = false;
    static boolean warnOnLowMemory = false;
    static int cacheSize = 100000;
    static int vpnCacheSize = 2048;

    /* Database constraints */
    static int maxNumberOfSubsribers = 200000;
    static int maxNumberofVPNs = 2048;
    static int maxStateSize = 2048;
    static int maxSubscriberNameLength = 64;
    static int maxVpnNameLength = 64;
    static int maxDomainNameLength = 200;
    static int maxTunableNameLength = 200;
    static int maxPropertyNameLength = 200;
    static int maxSENameLength = 200;
    static int maxAttributeNameLength = 256;

    /* SM parameters */
    static int maxLogoutProcessingTimeInMillis = 30000;
    static int timeBetweenCheckpointsInMillis = 60000;
    static int maxSubscriberSearchSize = 1000;
    static int maxNumberOfProperties = 10;
    static int maxNumberOfTunables = 40;
    static int maxNumberOfSEs = 10;
    static int maxNumberOfAttributes = 10;
    static int averageNumberOfAttributes = 5;
    static int averageNumberOfProperties = 2;
    static int averageNumberOfTunables = 3;
    static int averageNumberOfSEs = 2;
    static int averageNumberOfMappings = 1;
    static int averageNumberOfVpnMappings = 1;
    static int maxLocalPropertyNameLength = 256;
    static int maxLocalPropertyValueLength = 4096;
    static int maxRepPropertyNameLength = 256;
    static int maxRepPropertyValueLength = 4096;

    // bulk size for operations
    static int operationBulkSize = 10000;

    
    /**
     * Result of resolving a name to its name and domain indexes. wasCreated starts false on every
     * new holder.
     */
    static class NameAndDomainIndexHolder {
        int nameIndex;
        short domainIndex;
        boolean wasCreated;

        NameAndDomainIndexHolder(int _nameIndex, short _domainIndex) {
            nameIndex = _nameIndex;
            domainIndex = _domainIndex;

            wasCreated = false;
        }
    }

    /**
     * Scans the VPNs of one domain in name order. The first item is fetched in the constructor, so
     * hasNext() is true only when a resolved VPN is waiting. The caller must call finishup() to
     * commit and return the connection.
     */
    class VpnSyncIterator implements ScanOperation.Iterator {
        private int domainIndex;
        private String domain;

        private SmDbConnection con;
        private Statement stmnt;
        private ResultSet rs;

        private VpnData next;
        int count;

        VpnSyncIterator(String _domain) {
            domain = _domain;

            try {
                // A lookup failure here ends construction, so the iterator never holds a
                // connection without a usable domain index.
                domainIndex = getDomainIndex(_domain, true);
            } catch (SQLException ex) {
                reportSQLException(ex);
                throw new RuntimeException("unexpected SQL Exception while initiation VpnSyncIterator");
            }

            // init() must run before internalNext(), which reads the result set that init() opens.
            init();

            next = internalNext();
        }

        /**
         * Left empty: nothing is done between items.
         */
        public void previousCompletedSuccessfuly() {}

        public void finishup() {
            try {
                // The return in the catch still runs the finally block, so the result set,
                // statement and connection are released whether or not the commit succeeds.
                con.commit();
            } catch (SQLException ex) {
                reportSQLException(ex);
                return;
            } finally {
                safeClose(rs, stmnt, con);
            }
        }

        /**
         * Taken from a separate COUNT query before the scan. Names that no longer resolve are
         * skipped, so this can be larger than the number of items returned.
         */
        public final int getTotal() {
            return count;
        }

        public boolean hasNext() {
            return next != null;
        }

        public Object next() {
            VpnData tmp = next;
            // Fetching stops once the end is reached, so calls past the end keep returning null
            // without touching the result set again.
            if (next != null)
                next = internalNext();

            return tmp;
        }

        /**
         * Returns the next VPN that still resolves, or null at the end or on an SQL error. Names
         * whose holder or data lookup gives null are skipped, not returned.
         */
        protected VpnData internalNext() {
            try {
                while (rs.next()) {
                    String currentName = rs.getString(1);
                    NameAndDomainIndexHolder holder = getVpnNameAndDomainIndexHolder(con, currentName, null, false);
                    if (holder != null) {
                        VpnData vpn = internalGetVpn(con, currentName, holder);
                        if (vpn != null)
                            return vpn;
                    }
                }
                return null;
            } catch (SQLException ex) {
                reportSQLException(ex);
                // The connection stays open so that finishup() can still commit and release it.
                safeClose(rs, stmnt, null);
                return null;
            }
        }

        /**
         * The scan is read-only.
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }

        private void init() {
            try {
                con = timelyOpConPool.get();
                stmnt = con.createStatement();

                String sql = "SELECT COUNT (*) FROM lorsaza.vpns WHERE domain_index=" + domainIndex;

                rs = stmnt.executeQuery(sql);

                if (rs.next()) {
                    count = rs.getInt(1);
                } else
                    logcat.error("VpnSyncIterator:: could not get vpns count");

                // The count result set is closed before the same statement runs the name query.
                safeClose(rs, null, null);

                // The fetch size is set after the count query, so only the name scan fetches 128
                // rows at a time.
                stmnt.setFetchSize(128);
                rs = stmnt.executeQuery("SELECT name FROM lorsaza.vpns WHERE domain_index=" + domainIndex + " ORDER BY name");
                reportSQLWarning(stmnt.getWarnings());
            } catch (SQLException ex) {
                reportSQLException(ex);
                safeClose(rs, stmnt, null);
            }
        }
    }

    /**
     * Iterates the names of subscribers in one domain that have at least one IP, tunneled IP or
     * IPv6 mapping, in name order. It yields names only; no subscriber data is loaded.
     */
    class DomainSyncIterator implements ScanOperation.Iterator {
        int domainIndex;
        String domain;

        SmDbConnection con;
        Statement stmnt;
        ResultSet rs;

        String next;
        int count;

        DomainSyncIterator(String _domain) {
            domain = _domain;

            try {
                domainIndex = getDomainIndex(_domain, true);
            } catch (SQLException ex) {
                reportSQLException(ex);
                throw new RuntimeException("unexpected SQL Exception while initiation DomainIterator");
            }

            init();

            next = internalNext();
        }

        public void previousCompletedSuccessfuly() {

        }

        public void finishup() {
            try {
                con.commit();
            } catch (SQLException ex) {
                reportSQLException(ex);
                return;
            } finally {
                safeClose(rs, stmnt, con);
            }
        }

        public final int getTotal() {
            return count;
        }

        public boolean hasNext() {
            return next != null;
        }

        public Object next() {
            String tmp = next;
            if (next != null)
                next = internalNext();

            return tmp;
        }

        /**
         * Rows with a null name are skipped. Null means the end of the scan or an SQL error.
         */
        protected String internalNext() {
            try {
                String currentName = null;
                while (rs.next()) {
                    currentName = rs.getString(1);
                    if (currentName != null)
                        return currentName;
                }
                return null;
            } catch (SQLException ex) {
                reportSQLException(ex);
                safeClose(rs, stmnt, null);
                return null;
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        private void init() {
            try {
                con = timelyOpConPool.get();
                stmnt = con.createStatement();

                // The IP and tunneled-IP tables depend on supportIPRanges. The IPv6 table is the
                // same in both modes.
                String ipTableName = supportIPRanges ? "lorsaza.mappings_ip_ranges" : "lorsaza.mappings_ip";
                String tunneledIpTableName = supportIPRanges ? "lorsaza.mappings_tunneled_ip_ranges" : "lorsaza.mappings_tunneled_ip";
                String ipv6MappingTableName = "lorsaza.mappings_ipv6";

                StringBuilder sql = new StringBuilder();
                // "(+)" marks outer joins, so each subscriber row is kept even when a mapping
                // table has no match. The rowid test keeps only subscribers matched in at least
                // one table. DISTINCT counts each subscriber once, even when it has several
                // mappings.
                sql.append("SELECT COUNT ( DISTINCT B.name_index ) ")
                .append("FROM lorsaza.subs B, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A, ").append(ipv6MappingTableName).append(" D ")
                .append("WHERE  A.name_index(+)=B.name_index ")
                .append("AND C.name_index(+) = B.name_index ")
                .append("AND D.name_index(+) = B.name_index ")
                .append("AND B.domain_index = ").append(domainIndex).append(" AND (A.rowid IS NOT NULL OR C.rowid IS NOT NULL OR D.rowid IS NOT NULL)");

                rs = stmnt.executeQuery(sql.toString());

                if (rs.next()) {
                    count = rs.getInt(1);
                } else
                    logcat.error("DomainSyncIterator:: could not get ip_ranges count");

                safeClose(rs, null, null);

                stmnt.setFetchSize(128);

                // The builder is reused for the name query, which must use the same joins and
                // filter as the count so that getTotal() matches what is scanned.
                sql.setLength(0);
                sql.append("SELECT DISTINCT B.name ")
                .append("FROM lorsaza.subs B, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A, ").append(ipv6MappingTableName).append(" D ")
                .append("WHERE  A.name_index(+)=B.name_index ")
                .append("AND C.name_index(+) = B.name_index ")
                .append("AND D.name_index(+) = B.name_index ")
                .append("AND B.domain_index = ").append(domainIndex).append(" AND (A.rowid IS NOT NULL OR C.rowid IS NOT NULL OR D.rowid IS NOT NULL) ORDER BY B.NAME");

                rs = stmnt.executeQuery(sql.toString());
                reportSQLWarning(stmnt.getWarnings());
            } catch (SQLException ex) {
                reportSQLException(ex);
                safeClose(rs, stmnt, null);
            }
        }
    }

    /**
     * Scans full subscriber data in name order. Unlike the sync iterators, it resolves the domain
     * with false as the second argument.
     */
    class DomainIterator implements ScanOperation.Iterator {
        int domainIndex;
        String domain;

        SmDbConnection con;
        Statement stmnt;
        ResultSet rs;

        SubscriberData next;
        int count;

        DomainIterator(String _domain) {
            domain = _domain;

            try {
                domainIndex = getDomainIndex(_domain, false);
            } catch (SQLException ex) {
                reportSQLException(ex);
                throw new RuntimeException("unexpected SQL Exception while initiation DomainIterator");
            }

            init();

            next = internalNext();
        }

        public void previousCompletedSuccessfuly() {

        }

        public void finishup() {
            try {
                con.commit();
            } catch (SQLException ex) {
                reportSQLException(ex);
                return;
            } finally {
                safeClose(rs, stmnt, con);
            }
        }

        public final int getTotal() {
            return count;
        }

        public boolean hasNext() {
            return next != null;
        }

        public Object next() {
            SubscriberData tmp = next;
            if (next != null)
                next = internalNext();

            return tmp;
        }

        protected SubscriberData internalNext() {
            try {
                while (rs.next()) {
                    String currentName = rs.getString(1);

                    // A SubscriberAlreadyExistsException skips only this name, and the scan goes
                    // on.
                    try {
                        NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, currentName, null, false, false);
                        if (holder != null) {
                            SubscriberData sub = internalGetSubscriberImpl(con, currentName, holder);
                            if (sub != null)
                                return sub;
                        }
                    } catch (SubscriberAlreadyExistsException exception) {
                    }
                }
                return null;
            } catch (SQLException ex) {
                reportSQLException(ex);
                safeClose(rs, stmnt, null);
                return null;
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        private void init() {
            try {
                con = timelyOpConPool.get();
                stmnt = con.createStatement();

                String searchString = "";
                // A negative domain index leaves out the WHERE clause, so the count and the scan
                // both cover all of lorsaza.subs.
                if (domainIndex >= 0)
                    searchString = " WHERE domain_index = " + domainIndex;

                rs = stmnt.executeQuery("SELECT count(*) FROM lorsaza.subs" + searchString);

                if (rs.next()) {
                    count = rs.getInt(1);
                } else
                    logcat.error("DomainIterator:: could not get scan count");

                safeClose(rs, null, null);

                // sets the fetch size
                stmnt.setFetchSize(128);

                rs = stmnt.executeQuery("SELECT name FROM lorsaza.subs" + searchString + " ORDER BY name");
                reportSQLWarning(stmnt.getWarnings());

            } catch (SQLException ex) {
                reportSQLException(ex);
                safeClose(rs, stmnt, null);
            }
        }
    }

    /**
     * These helpers read from the "Data Repository" section and fall back to the given default.
     */
    private static final int getParameter(String key, int defaultValue) {
        return MBeanConfigurationManager.getConfiguration().getIntParam("Data Repository", key, defaultValue);
    }

    private static final long getParameter(String key, long defaultValue) {
        return MBeanConfigurationManager.getConfiguration().getLongParam("Data Repository", key, defaultValue);
    }

    private static final boolean getParameter(String key, boolean defaultValue) {
        return MBeanConfigurationManager.getConfiguration().getBooleanParam("Data Repository", key, defaultValue);
    }

    private static final String getParameter(String key, String defaultValue) {
        return MBeanConfigurationManager.getConfiguration().getStringParam("Data Repository", key, defaultValue);
    }

    /**
     * Same as above, but for a named section, such as "SM General".
     */
    private static final boolean getParameterBySection(String section, String key, boolean defaultValue) {
        return MBeanConfigurationManager.getConfiguration().getBooleanParam(section, key, defaultValue);
    }

    /**
     * fill configuration according to the static fields
     */
    public void getConfiguration(CompleteConfiguration cfg) {
        cfg.addSection("Data Repository");

        setParameter(cfg, "Data Repository", "max_search", maxSubscriberSearchSize);
        setParameter(cfg, "Data Repository", "timesten_driver_url", urlPrefix);
        setParameter(cfg, "Data Repository", "timesten_driver_name", driver);
        setParameter(cfg, "Data Repository", "main_dsn", dsn);
        setParameter(cfg, "Data Repository", "local_dsn", localDsn);
        setParameter(cfg, "Data Repository", "connection_pool_size", connectionPoolSize);
        setParameter(cfg, "Data Repository", "timely_op_connection_pool_size", timelyOpConnectionPoolSize);
        setParameter(cfg, "Data Repository", "support_ip_ranges", supportIPRanges);
        // This key belongs to "SM General", not to "Data Repository".
        setParameter(cfg, "SM General", "force_subscriber_on_one_sce", forceSubOnOneSce);
        setParameter(cfg, "Data Repository", "cache_size", cacheSize);
        setParameter(cfg, "Data Repository", "vpn_cache_size", vpnCacheSize);
        setParameter(cfg, "Data Repository", "max_number_of_subscribers", maxNumberOfSubsribers);
        setParameter(cfg, "Data Repository", "max_number_of_vpns", maxNumberofVPNs);
        setParameter(cfg, "Data Repository", "max_state_size", maxStateSize);
        setParameter(cfg, "Data Repository", "max_subscriber_name_length", maxSubscriberNameLength);
        setParameter(cfg, "Data Repository", "max_vpn_name_length", maxVpnNameLength);
        setParameter(cfg, "Data Repository", "max_domain_name_length", maxDomainNameLength);
        setParameter(cfg, "Data Repository", "max_tunable_name_length", maxTunableNameLength);
        setParameter(cfg, "Data Repository", "max_property_name_length", maxPropertyNameLength);
        setParameter(cfg, "Data Repository", "max_attribute_name_length", maxAttributeNameLength);
        setParameter(cfg, "Data Repository", "max_se_name_length", maxSENameLength);
        // Milliseconds are written as whole seconds by integer division. For example, 30000
        // becomes 30, and 1500 would become 1.
        setParameter(cfg, "Data Repository", "max_se_logout_processing_time", maxLogoutProcessingTimeInMillis / 1000);
        setParameter(cfg, "Data Repository", "checkpoint_interval_in_seconds", timeBetweenCheckpointsInMillis / 1000);
        setParameter(cfg, "Data Repository", "max_number_of_properties_per_subscriber", maxNumberOfProperties);
        setParameter(cfg, "Data Repository", "max_number_of_tunables_per_subscriber", maxNumberOfTunables);
        setParameter(cfg, "Data Repository", "max_number_of_attributes_per_subscriber", maxNumberOfAttributes);
        setParameter(cfg, "Data Repository", "max_number_of_ses_per_subscriber", maxNumberOfSEs);
        setParameter(cfg, "Data Repository", "average_number_of_properties_per_subscriber", averageNumberOfProperties);
        setParameter(cfg, "Data Repository", "average_number_of_tunables_per_subscriber", averageNumberOfTunables);
        setParameter(cfg, "Data Repository", "average_number_of_attributes_per_subscriber", averageNumberOfAttributes);
        setParameter(cfg, "Data Repository", "average_number_of_ses_per_subscriber", averageNumberOfSEs);
        setParameter(cfg, "Data Repository", "average_number_of_mappings_per_subscriber", averageNumberOfMappings);
        setParameter(cfg, "Data Repository", "average_number_of_mappings_per_vpn", averageNumberOfVpnMappings);
        setParameter(cfg, "Data Repository", "warn_on_low_memory",warnOnLowMemory);
        setParameter(cfg, "Data Repository", "track_subscriber_se_devices", useSELists);
        // The value comes from SmDbConnection, not from this class.
        setParameter(cfg, "Data Repository", "max_range_size", SmDbConnection.maxRangeSize);
        setParameter(cfg, "Data Repository", "max_local_property_name_length", maxLocalPropertyNameLength);
        setParameter(cfg, "Data Repository", "max_local_property_value_length", maxLocalPropertyValueLength);
        setParameter(cfg, "Data Repository", "max_replicated_property_name_length", maxRepPropertyNameLength);
        setParameter(cfg, "Data Repository", "max_replicated_property_value_length", maxRepPropertyValueLength);
        setParameter(cfg, "Data Repository", "operation_bulk_size", operationBulkSize);
    }
    
    private void setParameter(CompleteConfiguration cfg, String section, String property, String currentValue) {
      
        cfg.setProperty(section, property, currentValue); 
            
    }

    /**
     * int values widen to this long overload.
     */
    private void setParameter(CompleteConfiguration cfg, String section, String property, long currentValue) {
        setParameter(cfg, section, property, Long.toString(currentValue));
    }

    private void setParameter(CompleteConfiguration cfg, String section, String property, boolean currentValue) {
        setParameter(cfg, section, property, currentValue ? "true" : "false");
    }

    /**
     * Semantics Checks - DB
     */
    public void validateConfiguration(CompleteConfiguration cfg, ValidationResult res) {
        SmmConfig.validateDbParameters(cfg, res);

        // -1 means the key is absent. The warning is given only for an explicit value that differs
        // from the current range size.
        int cfgMaxRange = cfg.getIntParam("Data Repository", "max_range_size", -1);
        if ((cfgMaxRange != -1) && (SmDbConnection.maxRangeSize != cfgMaxRange))
            res.addWarning("'max_range_size' value was changed - this might affect the existing ranges in the DB");


        // Max total number of subscribers for the DB
        SmDbConnection con = conPool.get();
        int newMaxNumOfSubs = cfg.getIntParam("Data Repository", "max_number_of_subscribers", 200000);
        // If the database read fails, the current value stays equal to the new one, so only the
        // internal error is reported and the decrease check cannot fire.
        int currMaxNumOfSubs = newMaxNumOfSubs;
        try {
            currMaxNumOfSubs = getMaxNumFromDb(con.getConnection(), "maxNumberOfSubsribers");
        } catch (Exception e) {
            logcat.error("validateConfiguration: getMaxNumFromDb failed for subscribers");
            res.addError("internal error - failed to get max-numer-of-subscribers from the database");
        } finally {
            safeClose(null, null, con);
        }
        // The checks form one else-if chain, so at most one error is given per parameter. A
        // decrease is reported before the upper limit or the sign. Zero passes.
        if (newMaxNumOfSubs < currMaxNumOfSubs) {
            res.addError("Parameter max_number_of_subscribers cannot be decreased. " + "it must be larger than " + currMaxNumOfSubs);
        } else if (newMaxNumOfSubs > 20000000) {
            res.addError("Parameter max_number_of_subscribers is limited to 20000000");
        } else if (newMaxNumOfSubs < 0) {
            res.addError("Parameter max_number_of_subscribers must be positive");
        }

        // Cache size
        int newCacheSize = cfg.getIntParam("Data Repository", "cache_size", 100000);
        if (newCacheSize > 20000000) {
            res.addError("Parameter cache_size is limited to 20000000");
        } else if (newCacheSize < 0) {
            res.addError("Parameter cache_size must be positive");
        }

        //Max number of VPNs
        con = conPool.get();
        int newMaxNumOfVPNs = cfg.getIntParam("Data Repository", "max_number_of_vpns", 2048);
        int currMaxNumOfVPNs = newMaxNumOfVPNs;
        try {
            // The key string is passed exactly as written. The subscriber lookup above uses
            // "maxNumberOfSubsribers".
            currMaxNumOfVPNs = getMaxNumFromDb(con.getConnection(), "maxNumberOfVPNs");
        } catch (Exception e) {
            logcat.error("validateConfiguration: getMaxNumFromDb failed for VPNs");
            res.addError("internal error - failed to get max-numer-of-vpns from the database");
        } finally {
            safeClose(null, null, con);
        }
        // The same rule as for subscribers: the VPN maximum may grow but never shrink below the
        // value stored in the database.
        if (newMaxNumOfVPNs < currMaxNumOfVPNs) {
            res.addError("Parameter max_number_of_vpns cannot be decreased. " + "it must be larger than " + currMaxNumOfVPNs);
        } else if (newMaxNumOfVPNs > 20000000) {
            res.addError("Parameter max_number_of_vpns is limited to 20000000");
        } else if (newMaxNumOfVPNs < 0) {
            res.addError("Parameter max_number_of_vpns must be positive");
        }

        // VPN Cache size
        int newVpnCacheSize = cfg.getIntParam("Data Repository", "vpn_cache_size", 2048);
        if (newVpnCacheSize > 20000000) {
            res.addError("Parameter vpn_cache_size is limited to 20000000");
        } else if (newVpnCacheSize < 0) {
            res.addError("Parameter vpn_cache_size must be positive");
        }

        // Domains configuration
        validateDomainsConfiguration(cfg, res);
    }
    
    
}
