package com.lorsaza.management.smm.database;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lorsaza.management.smm.database.framework.DataRepositoryObserver;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Builds the subscriber schema under the lorsaza owner. Tables that others point to by foreign key
 * must be created first, so the order of the create calls carries meaning.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
	private static Logger logcat = Logger.getLogger (DataRepositoryTimesTenImpl.class);

	/**
	 * Static, so every instance shares one observer list. Entries are cast to
	 * DataRepositoryObserver when read, so anything else added here fails with a
	 * ClassCastException in createTables.
	 */
	private static ArrayList observerList = new ArrayList<>();

	private SubscriberCachedEntity subscriberCachedEntity = new SubscriberCachedEntity();
	private VpnCachedEntity vpnCachedEntity = new VpnCachedEntity();


    /**
     * These limits are static but not final, so a change made before createTables changes the
     * sizes and column widths of every table created later. The row products below are int
     * arithmetic and must stay under Integer.MAX_VALUE.
     */
    static int maxNumberOfSubsribers = 200000;
	static int maxStateSize = 2048;
	static int maxSubscriberNameLength = 64;
	static int maxDomainNameLength = 200;
	static int maxTunableNameLength = 200;
	static int maxPropertyNameLength = 200;
	static int maxSENameLength = 200;
	static int maxAttributeNameLength = 256;
	static int avgNumberOfBuckets = 2;
    static int maxSceIpNameLength = 1000;
    static int maxBreachedTimeLength = 1000;
	static int averageNumberOfAttributes = 5;
	static int averageNumberOfProperties = 2;
	static int averageNumberOfTunables = 3;
	static int averageNumberOfMappings = 1;
	static int maxRepPropertyNameLength = 256;
	static int maxRepPropertyValueLength = 4096;


    protected void createQmBucketsTable(Statement stmt) throws SQLException {
        // Sized for 200000 * 2 = 400000 bucket rows. The key includes slice_start, so a subscriber
        // keeps one row per bucket for each time slice.
        int buckets = convertRowsToPages(maxNumberOfSubsribers * avgNumberOfBuckets);
        stmt.executeUpdate("CREATE TABLE lorsaza.QM_BUCKETS (" +
                "name_index INTEGER NOT NULL," +
                "bucket_id INTEGER NOT NULL," +
                "bucket_value BIGINT," +
                "breach_time TIMESTAMP," +
                "slice_start TIMESTAMP," +
                "breached_sce_ip VARCHAR(" + maxSceIpNameLength + ")," +
                "breachedtime_on_sce VARCHAR(" + maxBreachedTimeLength + ")," +
                "PRIMARY KEY (name_index,bucket_id,slice_start)," +
                "FOREIGN KEY (name_index) REFERENCES lorsaza.subs(name_index)) " +
                "UNIQUE HASH ON (name_index,bucket_id,slice_start) pages=" + buckets);
        stmt.executeUpdate("CREATE INDEX lorsaza.i_breach_time ON lorsaza.QM_BUCKETS(breach_time)");
        stmt.executeUpdate("CREATE INDEX lorsaza.i_qm_bucket_name_index ON lorsaza.QM_BUCKETS(name_index)");
    }

    /**
     * Keyed per SCE as well as per bucket. The hash is sized for the same 400000 rows as
     * QM_BUCKETS.
     */
    protected void createQmSceBucketsTable(Statement stmt) throws SQLException {
        int buckets = convertRowsToPages(maxNumberOfSubsribers * avgNumberOfBuckets);
        stmt.executeUpdate("CREATE TABLE lorsaza.QM_SCE_BUCKETS (" +
                "name_index INTEGER NOT NULL," +
                "sce_ip INTEGER NOT NULL," +
                "bucket_id INTEGER NOT NULL," +
                "bucket_value BIGINT," +
                "last_quota_prov_time TIMESTAMP," +
                "PRIMARY KEY (name_index,sce_ip,bucket_id)," +
                "FOREIGN KEY (name_index) REFERENCES lorsaza.subs(name_index)) " +
                "UNIQUE HASH ON (name_index,sce_ip,bucket_id) pages=" + buckets);
        stmt.executeUpdate("CREATE INDEX lorsaza.i_qm_sce_bucket_name_index ON lorsaza.QM_SCE_BUCKETS(name_index)");
    }

    /**
     * At most one row per subscriber, so the hash is sized like lorsaza.subs.
     */
    protected void createQmSubsTable(Statement stmt) throws SQLException {
        int numOfSubs = convertRowsToPages(maxNumberOfSubsribers);

        stmt.executeUpdate("CREATE TABLE lorsaza.QM_SUBS (" +
                "name_index INTEGER NOT NULL," +
                "quota_profile INTEGER," +
                "aggregation_timestamp TIMESTAMP," +
                "aggregation_gap_factor TINYINT," +
                "last_replanish_time TIMESTAMP," +
                "penalty_start TIMESTAMP," +
                "penalty_monitor_timestamp TIMESTAMP," +
                "PRIMARY KEY (name_index)," +
                "FOREIGN KEY (name_index) REFERENCES lorsaza.subs(name_index))" +
                " UNIQUE HASH ON (name_index) pages=" + numOfSubs);
        stmt.executeUpdate("CREATE INDEX lorsaza.i_penalty_monitor_timestamp ON lorsaza.QM_SUBS(penalty_monitor_timestamp)");
        stmt.executeUpdate("CREATE INDEX lorsaza.i_quota_profile ON lorsaza.QM_SUBS(quota_profile)");
        stmt.executeUpdate("CREATE INDEX lorsaza.i_aggregation_timestamp ON lorsaza.QM_SUBS(aggregation_timestamp)");
    }

    /**
     * Sized for 256 rows. Values are stored as binary of up to 4096 bytes, and names are limited
     * to 256 characters.
     */
    protected void createRepKeysValuesTable(Statement stmt) throws SQLException {
        int defaultVal = convertRowsToPages(256);
        stmt.executeUpdate("CREATE TABLE lorsaza.rep_keys_values (" +
                "name VARCHAR(" + maxRepPropertyNameLength + ") NOT NULL," +
                "value VARBINARY(" + maxRepPropertyValueLength + ") NOT NULL," +
                "PRIMARY KEY (name)) " +
                "UNIQUE HASH ON (name) pages=" + defaultVal);
    }

    /**
     * Drops this class's tables, then each observer's tables, and rebuilds everything. No rollback
     * happens here, so a failure part way leaves the tables created so far in place.
     */
    protected void createTables(Connection con) throws SQLException {
        Statement stmt = null;
        try {
            dropAllTables(con, TABLE_NAMES);
            DataRepositoryObserver observer = null;
            // The count is read once and reused by the create loop below, so both loops walk the
            // same number of observers.
            int observerSize = observerList.size();
            for (int i = 0; i < observerSize; i++) {
                observer = (DataRepositoryObserver) observerList.get(i);
                logcat.info("Drop all tables related to "+observer.getName()+" observer");
                observer.dropAllTables(con);
            }
            stmt = con.createStatement();
            // Lookup tables keyed by a TINYINT can hold at most 256 distinct keys, which is why
            // they are sized for 256 rows.
            int defaultPages = convertRowsToPages(256);
            stmt.executeUpdate("CREATE TABLE lorsaza.table_versions (" +
                    "table_name VARCHAR(200) NOT NULL," +
                    "table_version DOUBLE NOT NULL," +
                    "PRIMARY KEY (table_name)) " +
                    "UNIQUE HASH ON (table_name) pages=" + defaultPages
            );

            // Must exist before lorsaza.subs and the autologout tables, which reference
            // domain_index.
            stmt.executeUpdate("CREATE TABLE lorsaza.domain_indices (" +
                    "domain_index TINYINT NOT NULL," +
                    "domain_name VARCHAR(" + maxDomainNameLength + ") NOT NULL," +
                    "PRIMARY KEY (domain_index)) " +
                    " UNIQUE HASH ON (domain_index) pages=" + defaultPages
            );
            // One row per subscriber: 200000 rows.
            int subsPages = convertRowsToPages(maxNumberOfSubsribers);
            logcat.info("Create lorsaza.subs table - pages for index: " + subsPages);
            stmt.executeUpdate("CREATE TABLE lorsaza.subs (" +
                    "name_index INTEGER NOT NULL," +
                    "name VARCHAR(" + maxSubscriberNameLength + ") NOT NULL," +
                    "name_hash_code INTEGER, " +
                    "domain_index TINYINT," +
                    "state VARBINARY(" + maxStateSize + ")," +
                    "state_timestamp TIMESTAMP," +
                    "last_update TIMESTAMP," +
                    "parent INTEGER," +
                    "PRIMARY KEY (name_index)," +
                    "FOREIGN KEY (domain_index) REFERENCES lorsaza.domain_indices(domain_index))" +
                    " UNIQUE HASH ON (name_index)" +
                    " pages=" + subsPages
            );
            // Subscriber names are unique across the whole table, not only within a domain.
            stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_subs_name ON lorsaza.subs(name)");
            updateSubsTableAddLastUpdateIndex(stmt);
            stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_subs_name_domain ON lorsaza.subs(domain_index, name_index)");
            updateSubsTableHashCodeIndex(stmt);
            updateSubsTableNameIndex(stmt);

            // Free-index tables only store name_index values. fillFreeNameIndices fills them after
            // the first commit below.
            createFreeNameIndicesTable(stmt, subscriberCachedEntity);
            // The index name is built from the entity name, so each entity needs a distinct name
            // to avoid a clash in the lorsaza schema.
            createFreeNameTTreeIndex(stmt, subscriberCachedEntity);

            // Must precede lorsaza.properties, whose property_index references it.
            stmt.executeUpdate("CREATE TABLE lorsaza.property_indices (" +
                    "property_index TINYINT NOT NULL," +
                    "property_name VARCHAR(" + maxPropertyNameLength + ") NOT NULL," +
                    "PRIMARY KEY (property_index)) " +
                    "UNIQUE HASH ON (property_index) pages=" + defaultPages
            );
            // 200000 * 2 = 400000 property rows.
            int propertyPages = convertRowsToPages(maxNumberOfSubsribers * averageNumberOfProperties);
            logcat.info("Create lorsaza.properties table - pages for index: " + propertyPages);
            stmt.executeUpdate("CREATE TABLE lorsaza.properties (" +
                    "name_index INTEGER NOT NULL," +
                    "property_index TINYINT NOT NULL," +
                    "val BIGINT," +
                    "PRIMARY KEY (name_index, property_index)," +
                    "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index)," +
                    "FOREIGN KEY (property_index) REFERENCES lorsaza.property_indices(property_index))"
                    + " UNIQUE HASH ON (name_index,property_index)" +
                    " pages=" + propertyPages
            );
            stmt.executeUpdate("CREATE TABLE lorsaza.tunable_indices (" +
                    "tunable_index TINYINT NOT NULL," +
                    "tunable_name VARCHAR(" + maxTunableNameLength + ") NOT NULL," +
                    "PRIMARY KEY (tunable_index)) " +
                    "UNIQUE HASH ON (tunable_index) pages=" + defaultPages
            );
            // 200000 * 3 = 600000 tunable rows.
            int tunablePages = convertRowsToPages(maxNumberOfSubsribers * averageNumberOfTunables);
            logcat.info("Create lorsaza.tunables table - pages for index: " + tunablePages);
            stmt.executeUpdate("CREATE TABLE lorsaza.tunables (" +
                    "name_index INTEGER NOT NULL," +
                    "tunable_index TINYINT NOT NULL," +
                    "val INTEGER," +
                    "PRIMARY KEY (name_index, tunable_index)," +
                    "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index)," +
                    "FOREIGN KEY (tunable_index) REFERENCES lorsaza.tunable_indices(tunable_index))"
                    + " UNIQUE HASH ON (name_index,tunable_index)" +
                    " pages=" + tunablePages
            );
            int scePages = convertRowsToPages(256);
            stmt.executeUpdate("CREATE TABLE lorsaza.se_indices (" +
                    "se_index TINYINT NOT NULL," +
                    "se_name VARCHAR(" + maxSENameLength + ") NOT NULL," +
                    "PRIMARY KEY (se_index)) " +
                    "UNIQUE HASH ON (se_index) pages=" + scePages
            );
            // Sized for one SE entry per subscriber on average: 200000 rows.
            int sePages = convertRowsToPages(maxNumberOfSubsribers);
            logcat.info("Create lorsaza.se_lists table - pages for index: " + sePages);
            stmt.executeUpdate("CREATE TABLE lorsaza.se_lists (" +
                    "name_index INTEGER NOT NULL," +
                    "se_index TINYINT NOT NULL," +
                    "last_requested TIMESTAMP," +
                    "PRIMARY KEY (name_index, se_index)," +
                    "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index)," +
                    "FOREIGN KEY (se_index) REFERENCES lorsaza.se_indices(se_index))"
                    + " UNIQUE HASH ON (name_index,se_index)" +
                    " pages=" + sePages
            );
            // 200000 * 1 = 200000 rows. The same page count is reused for the IPv6 and IP-range
            // mapping tables.
            int mappingPages = convertRowsToPages(maxNumberOfSubsribers * averageNumberOfMappings);
            logcat.info("Create lorsaza.mappings_ip table - pages for index: " + mappingPages);
            stmt.executeUpdate("CREATE TABLE lorsaza.mappings_ip (" +
                    "ip BIGINT NOT NULL," +
                    "lease TIMESTAMP," +
                    "name_index INTEGER NOT NULL," +
                    "PRIMARY KEY (ip)," +
                    "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index)" +
                    ")" +
                    "UNIQUE HASH ON (ip)" +
                    " pages=" + mappingPages
            );
			// The key is the first 64 bits of the address plus the prefix length, so the same
			// leading bits with different prefixes are separate rows.
			StringBuilder createTable = new java.lang.StringBuilder();
			createTable.append("CREATE TABLE LORSAZA.MAPPINGS_IPV6 ");
			createTable.append("(NAME_INDEX INTEGER NOT NULL,");
			createTable.append("LEASE      TIMESTAMP,");
			createTable.append("PREFIX\t   TINYINT NOT NULL,");
			createTable.append("IPV6_PART1 BIGINT NOT NULL,");
			createTable.append("PRIMARY KEY (IPV6_PART1,PREFIX),");
			createTable.append("FOREIGN KEY (NAME_INDEX) references LORSAZA.SUBS (NAME_INDEX)) ");
			createTable.append("UNIQUE HASH ON (IPV6_PART1,PREFIX) pages =");
			createTable.append(mappingPages);
			// create mappings_ipv6 table
			logcat.info("Create lorsaza.mappings_ipv6 table - pages for index: " + createTable.toString());
			stmt.executeUpdate(createTable.toString());

            // Autologout tables are sized for 10000 rows. They hold a name and a domain rather
            // than a name_index, so their rows do not depend on lorsaza.subs.
            int valPages = convertRowsToPages(10000);
            stmt.executeUpdate("CREATE TABLE lorsaza.autologout_ip (" +
                    "ip BIGINT NOT NULL," +
                    "name VARCHAR(" + maxSubscriberNameLength + ") NOT NULL," +
                    "domain_index TINYINT," +
                    "logged_out TINYINT," +
                    "PRIMARY KEY (ip)," +
                        "FOREIGN KEY (domain_index) REFERENCES lorsaza.domain_indices(domain_index)" +
                    ") " +
                    "UNIQUE HASH ON (ip) pages=" + valPages
            );
			createTable = new StringBuilder();
			createTable.append("CREATE TABLE LORSAZA.autologout_ipv6 ");
			createTable.append("(IPV6_PART1 BIGINT NOT NULL,");
			createTable.append("PREFIX TINYINT NOT NULL, ");
			createTable.append("name VARCHAR("+  maxSubscriberNameLength + ") NOT NULL, ");
			createTable.append("domain_index TINYINT, logged_out TINYINT, ");
			createTable.append("PRIMARY KEY (IPV6_PART1,PREFIX),");
			createTable.append("FOREIGN KEY (domain_index) REFERENCES lorsaza.domain_indices(domain_index))");
			createTable.append("UNIQUE HASH ON (IPV6_PART1,PREFIX) pages =");
			createTable.append(valPages);
			logcat.info("Create lorsaza.autologout_ipv6 table - pages for index: " + createTable.toString());
			stmt.executeUpdate(createTable.toString());

            logcat.info("Create lorsaza.mappings_ip_ranges table - pages for index: " + mappingPages);
            stmt.executeUpdate("CREATE TABLE lorsaza.mappings_ip_ranges (" +
                    "low_ip BIGINT NOT NULL," +
                    "high_ip BIGINT NOT NULL," +
                    "lease TIMESTAMP," +
                    "name_index INTEGER NOT NULL," +
                    "PRIMARY KEY (low_ip, high_ip)," +
                    "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index)" +
                    ") " +
                    "UNIQUE HASH ON (low_ip, high_ip)" +
                    " pages=" + mappingPages
            );
            // Both bounds are uniquely indexed on their own, so no two ranges may share a low_ip
            // or a high_ip.
            stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_mappings_ip_ranges_l ON lorsaza.mappings_ip_ranges(low_ip)");
            stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_mappings_ip_ranges_h ON lorsaza.mappings_ip_ranges(high_ip)");

            stmt.executeUpdate("CREATE TABLE lorsaza.autologout_ip_ranges (" +
                    "low_ip BIGINT NOT NULL," +
                    "high_ip BIGINT NOT NULL," +
                    "name VARCHAR(" + maxSubscriberNameLength + ") NOT NULL," +
                    "domain_index TINYINT," +
                    "logged_out TINYINT," +
                    "PRIMARY KEY (low_ip, high_ip)," +
                    "FOREIGN KEY (domain_index) REFERENCES lorsaza.domain_indices(domain_index)" +
                    ") " +
                    "UNIQUE HASH ON (low_ip, high_ip) pages=" + valPages
            );

            // Everything from here on references tables created above, lorsaza.subs in particular,
            // so this block has to stay after them.
            createVpnTable(stmt);
            createFreeNameIndicesTable(stmt, vpnCachedEntity);
            createCommunityMappingsTable(stmt);
            createVpnMappingsMplsVpnTable(stmt);
            createVpnMappingsVlanTable(stmt);
            createTunneledMappingsIpRangeTable(stmt);
            createTunneledMappingsIpTable(stmt);
            createRepKeysValuesTable(stmt);
            createDeviceSceIndicesTable(stmt);
            createDeviceIndicesTable(stmt);
            createDeviceListTable(stmt);
            createDeviceVlinksTable(stmt);
            createDeviceChannelsTable(stmt);
            createVLinksFreeIdsTable(stmt);
            createQmBucketsTable(stmt);
            createQmSceBucketsTable(stmt);
            createQmSubsTable(stmt);

            createSubscriberAttributesIndicesTable(stmt);
            createSubscriberAttributesTable(stmt);

            // TABLE_VERSIONS is read at the same position as TABLE_NAMES and must be at least as
            // long. Each row is keyed as name plus "-version".
            for (int i = 0; i < TABLE_NAMES.length; i++) {
                stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('" + TABLE_NAMES[i] + "-version', " + TABLE_VERSIONS[i] + ')');
            }
            // The schema and version rows are committed before the free-index tables are filled,
            // and the fill is committed on its own.
            con.commit();
            fillFreeNameIndices(con, subscriberCachedEntity);
            fillFreeNameIndices(con, vpnCachedEntity);
            con.commit();

            // Observers create their tables after both commits. They receive this Statement, which
            // is closed in the finally block once they return.
            for (int i = 0; i < observerSize; i++) {
                observer = (DataRepositoryObserver) observerList.get(i);
                logcat.info("Start to create table related to Observer "+observer.getName());
                observer.createTables(con,stmt);
            }
    } finally {
            safeClose(null, stmt, null);
        }
    }

	/**
	 * Name table for sub_attributes; it must be created before that table.
	 */
	protected void createSubscriberAttributesIndicesTable(Statement stmt) throws SQLException {
		int defaultPages = convertRowsToPages(256);
		logcat.info("Create lorsaza.sub_attributes_indices table - pages for index: " + defaultPages);
		stmt.executeUpdate("CREATE TABLE lorsaza.sub_attributes_indices (" +
				"attribute_index TINYINT NOT NULL," +
				"attribute_name VARCHAR(" + maxAttributeNameLength + ") NOT NULL," +
				"PRIMARY KEY (attribute_index)) " +
				"UNIQUE HASH ON (attribute_index) pages=" + defaultPages
		);
	}

	protected void createSubscriberAttributesTable(Statement stmt) throws SQLException {
		// 200000 * 5 = 1000000 attribute rows.
		int attributesPages = convertRowsToPages(maxNumberOfSubsribers * averageNumberOfAttributes);
		logcat.info("Create lorsaza.sub_attributes table - pages for index: " + attributesPages);
		stmt.executeUpdate("CREATE TABLE lorsaza.sub_attributes (" +
				"name_index INTEGER NOT NULL," +
				"attribute_index TINYINT NOT NULL," +
				"val VARCHAR(255)," +
				"PRIMARY KEY (name_index, attribute_index)," +
				"FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index)," +
				"FOREIGN KEY (attribute_index) REFERENCES lorsaza.sub_attributes_indices(attribute_index))"
				+ " UNIQUE HASH ON (name_index,attribute_index)" +
				" pages=" + attributesPages
		);
	}

	/**
	 * Same layout and sizing as the mappings_ipv6 table built inside createTables.
	 */
	protected void createMapping_IPv6Table(Statement stmt) throws SQLException{
		int mappingPages = convertRowsToPages (maxNumberOfSubsribers * averageNumberOfMappings);
		logcat.info ("Create lorsaza.mappings_ipv6 table - pages for index: " + mappingPages);
		stmt.executeUpdate ("CREATE TABLE LORSAZA.MAPPINGS_IPV6 " +
				"(NAME_INDEX INTEGER NOT NULL," +
				"LEASE      TIMESTAMP," +
				"PREFIX\t   TINYINT NOT NULL," +
				"IPV6_PART1 BIGINT NOT NULL," +
				"PRIMARY KEY (IPV6_PART1,PREFIX)," +
				"FOREIGN KEY (NAME_INDEX) references LORSAZA.SUBS (NAME_INDEX))" +
				" UNIQUE HASH ON (IPV6_PART1,PREFIX)" +
				" pages =" +
				mappingPages
		);
	}

	/**
	 * Same layout as the autologout_ipv6 table built inside createTables, sized for 10000 rows.
	 */
	protected void createAutoLogout_IPv6Table(Statement stmt) throws SQLException{
		int valPages = convertRowsToPages(10000);
		logcat.info("Create lorsaza.autologout_ipv6 table - pages for index: " + valPages);
		stmt.executeUpdate("CREATE TABLE LORSAZA.autologout_ipv6 " +
				"(IPV6_PART1 BIGINT NOT NULL," +
                "PREFIX TINYINT NOT NULL," +
				"name VARCHAR("+  maxSubscriberNameLength + ") NOT NULL, " +
				"domain_index TINYINT, logged_out TINYINT, " +
				"PRIMARY KEY (IPV6_PART1,PREFIX)," +
				"FOREIGN KEY (domain_index) REFERENCES lorsaza.domain_indices(domain_index))" +
				"UNIQUE HASH ON (IPV6_PART1,PREFIX) pages =" + valPages);

	}

    /**
     * The table name and row count come from the entity, so one method serves both subscribers and
     * VPNs.
     */
    protected void createFreeNameIndicesTable(Statement stmt, LazyCacheEntity cachedEntity) throws SQLException {
        int pages = convertRowsToPages (cachedEntity.getMaxNumOfElements());
        String tableName = cachedEntity.getFreeIndicesTableName();

        logcat.info ("Create "+tableName+ " table - pages for index: " + pages);
        stmt.executeUpdate ("CREATE TABLE " + tableName + '(' +
                "name_index INTEGER NOT NULL," +
                "PRIMARY KEY (name_index))" +
                " UNIQUE HASH ON (name_index)" +
                " pages=" +
                pages
        );

    }

    protected void createFreeNameTTreeIndex(Statement stmt, LazyCacheEntity cachedEntity) throws SQLException {
        String tableName = cachedEntity.getFreeIndicesTableName();
        stmt.executeUpdate("create unique index lorsaza.t_name_index_" + cachedEntity.getEntityName() +
                " on " + tableName + "(name_index)");
    }

}
