/*
 * Exercises the subscriber repository that DBFactory builds from the test resource
 * subscriber-database.cfg: subscribers and their mappings, VPNs, SE lists, quota state, local
 * properties and schema upgrades. setUp reads the configuration before building the repository,
 * creates the schema and registers SE sce1. All tests share that one repository, so each uses its
 * own subscriber names and address ranges. Some tests reach into DataRepositoryTimesTenImpl's
 * package fields or swap its pool, and restore them in finally.
 */
package com.lorsaza.management.smm.database;

import static org.junit.jupiter.api.Assertions.*;

import com.lanravo.qm.QuotaState;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.device.DeviceChannelData;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.VpnMappings;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The subscriber database as the server creates it (DBFactory, with its configuration file) on
 * the stand-in for its SQL server, called as its callers call it.
 */
class DataRepositoryTest {

    static final String DOMAIN = "subscribers";
    static final String SCE = "sce1";

    static DataRepository db;

    @BeforeAll
    static void setUp() throws Exception {
        // The configuration must be read before DBFactory builds the repository from it.
        MBeanConfigurationManager.readConfiguration(DataRepositoryTest.class.getResource("/subscriber-database.cfg").getPath());
        db = DBFactory.getDataRepository();
        // Creates the tables on the fresh database; setupCreatesTheSchemaOnAFreshDatabase checks
        // the result.
        db.setup(true);
        // Registers the SE that the pulls below name.
        db.addSE(SCE);
    }

    @AfterAll
    static void tearDown() throws Exception {
        db.teardown();
    }

    static long ip(String dotted) {
        return IPUtilities.parseDottedIpToLong(dotted);
    }

    /**
     * Adds one mapping (address, significant bits, lease), tunable package = 5 and property quota
     * = 700; every other argument is left null or 0.
     */
    static void addSubscriber(String name, long ip, int sigBits, long lease) throws Exception {
        db.setSubscriber(DOMAIN, name, new long[] {ip}, new int[] {sigBits}, new long[] {lease}, null, null, null, (long[]) null, null,
                new String[] {"package"}, new int[] {5}, new String[] {"quota"}, new long[] {700L}, null, 0);
    }

    static Connection mainDatabase() throws Exception {
        // Opens a separate connection to the DSN named by main_dsn, for reading and altering
        // tables directly; callers must close it.
        return DriverManager.getConnection("jdbc:ttstandin:" + MBeanConfigurationManager.getConfiguration().getStringParam("Data Repository", "main_dsn", null));
    }

    @Test
    void setupCreatesTheSchemaOnAFreshDatabase() throws Exception {
        assertTrue(db.sanityCheck());
        assertTrue(db.isAlive());
        try (Connection con = mainDatabase(); Statement stmt = con.createStatement();
                ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM lorsaza.table_versions")) {
            rs.next();
            // There must be one version row for each table the implementation knows.
            assertEquals(DataRepositoryTimesTenImpl.TABLE_NAMES.length, rs.getInt(1), "a version per table");
        }
    }

    @Test
    void subscriberIsAddedReadByNameAndByIpAndRemoved() throws Exception {
        long ip = ip("10.0.0.1");
        addSubscriber("alice", ip, 32, -1);

        DataRepository.SubscriberData sub = db.getSubscriber("alice");
        assertEquals(DOMAIN, sub.getDomain());
        assertArrayEquals(new long[] {ip}, sub.getIPs());
        assertArrayEquals(new String[] {"package"}, sub.getTunableNames());
        assertArrayEquals(new int[] {5}, sub.getTunableValues());
        assertArrayEquals(new String[] {"quota"}, sub.getPropertyNames());
        assertArrayEquals(new long[] {700L}, sub.getPropertyValues());

        // Finding the subscriber by address also records SCE in its SE list, which the next line
        // reads back.
        DataRepository.SubscriberData pulled = db.getSubscriberAndUpdateSEList(ip, SCE, DOMAIN);
        assertEquals("alice", pulled.getName());
        assertArrayEquals(new String[] {SCE}, db.getSubscriberSEs("alice"));

        // The name is already taken, even though the address differs.
        assertThrows(SubscriberAlreadyExistsException.class, () -> addSubscriber("alice", ip("10.0.0.2"), 32, -1));

        db.removeSubscriber("alice");
        assertFalse(db.exists("alice"));
        assertThrows(SubscriberDoesNotExistException.class, () -> db.getSubscriber("alice"));
        assertThrows(SubscriberDoesNotExistException.class, () -> db.getSubscriberAndUpdateSEList(ip, SCE, DOMAIN));
    }

    @Test
    void rangesAndIpv6PrefixesAreFoundByAnyAddressInThem() throws Exception {
        addSubscriber("bob", ip("10.1.0.0"), 24, -1);
        assertEquals("bob", db.getSubscriberAndUpdateSEList(ip("10.1.0.77"), SCE, DOMAIN).getName());
        assertEquals("bob", db.getSubscriberNameByIpRange(ip("10.1.0.0"), 24));
        assertThrows(SubscriberDoesNotExistException.class, () -> db.getSubscriberAndUpdateSEList(ip("10.1.1.1"), SCE, DOMAIN));

        // carol gets the /64 prefix, with the lease -1 as for the IPv4 mappings.
        SubscriberMappings ipv6 = new SubscriberMappings(new String[] {"2001:db8:0:1::/64"}, SubscriberMappings.ALL_IPV6_MAPPINGS);
        db.updateAndReturnIfChangedIPV6(DOMAIN, "carol", new DataRepository.SubscriberMappingsData(ipv6, new long[] {-1}), false,
                null, null, null, null, null, null, null);
        long address = IPV6Utilities.getIPv6StringAsLong("2001:db8:0:1::5")[0][0];
        assertEquals("carol", db.getIPv6SubscriberAndUpdateSEList(address, SCE, DOMAIN).getName());
        assertArrayEquals(new short[] {64}, db.getSubscriber("carol").getIPV6Prefix());
    }

    @Test
    void aMappingTakenByAnotherSubscriberIsRemovedFromTheFirst() throws Exception {
        long ip = ip("10.2.0.1");
        addSubscriber("dave", ip, 32, -1);
        db.getSubscriberAndUpdateSEList(ip, SCE, DOMAIN);

        // erin takes dave's address; the call returns the subscribers the change touched, or null.
        DataRepository.SubscriberData[] changed = db.updateAndReturnCongestions(DOMAIN, "erin", new long[] {ip}, new int[] {32},
                new long[] {-1}, false, null, null, null, null, null);

        DataRepository.SubscriberData dave = null;
        // changed may be null, and the loop guards against that.
        for (int i = 0; changed != null && i < changed.length; i++) {
            if (changed[i].getName().equals("dave")) dave = changed[i];
        }
        assertNotNull(dave, "the subscriber that lost the mapping is reported");
        // dave is reported with the address he lost and keeps no addresses, while the address now
        // resolves to erin.
        assertArrayEquals(new long[] {ip}, dave.getRemovedIPs());
        assertNull(db.getSubscriber("dave").getIPs());
        assertEquals("erin", db.getSubscriberAndUpdateSEList(ip, SCE, DOMAIN).getName());
    }

    @Test
    void onlyExpiredLeasesAreRemoved() throws Exception {
        long now = System.currentTimeMillis();
        long expired = ip("10.3.0.1");
        long valid = ip("10.3.0.2");
        // One lease ended a minute ago (now − 60000 ms); the other ends in an hour (now + 3600000
        // ms).
        db.setSubscriber(DOMAIN, "frank", new long[] {expired, valid}, new int[] {32, 32}, new long[] {now - 60000, now + 3600000},
                null, null, null, (long[]) null, null, null, null, null, null, null, 0);

        db.deleteMappingsIfExpired(DOMAIN, "frank", new long[] {expired, valid}, new int[] {32, 32}, now);

        assertArrayEquals(new long[] {valid}, db.getSubscriber("frank").getIPs());
        // Moving the remaining lease to just before now makes it expire on the next check.
        assertTrue(db.extendLease(valid, 32, now - 1));
        db.deleteMappingsIfExpired(DOMAIN, "frank", new long[] {valid}, new int[] {32}, now);
        assertNull(db.getSubscriber("frank").getIPs());
    }

    @Test
    void subscribersAreUpdatedRenamedAndListedInPages() throws Exception {
        for (int i = 1; i <= 5; i++) {
            addSubscriber("page" + i, ip("10.4.0." + i), 32, -1);
        }
        // page1's package changes from 5 to 9 and its quota from 700 to 800.
        db.updateAndReturnIfChanged(DOMAIN, "page1", null, null, null, null, true, new String[] {"package"}, new int[] {9},
                new boolean[] {true}, new String[] {"quota"}, new long[] {800L});
        assertArrayEquals(new int[] {9}, db.getSubscriber("page1").getTunableValues());
        assertArrayEquals(new long[] {800L}, db.getSubscriber("page1").getPropertyValues());

        // The addresses move with the name.
        db.renameSubscriber("page5", "page6");
        assertFalse(db.exists("page5"));
        assertArrayEquals(new long[] {ip("10.4.0.5")}, db.getSubscriber("page6").getIPs());
        assertThrows(SubscriberAlreadyExistsException.class, () -> db.renameSubscriber("page6", "page1"));
        assertThrows(SubscriberDoesNotExistException.class, () -> db.renameSubscriber("nobody", "page7"));

        // Pages run in name order: null starts at the first name with the prefix, and a name
        // starts after that name. page5 was renamed page6, so the second page holds page4 and
        // page6.
        DataRepository.SubscriberData[] first = db.getSubscriberPrefix(null, 3, "page");
        assertEquals(Arrays.asList("page1", "page2", "page3"), names(first));
        assertEquals(Arrays.asList("page4", "page6"), names(db.getSubscriberPrefix("page3", 3, "page")));

        // Starting after page1, the next two names in the domain are page2 and page3.
        assertEquals(Arrays.asList("page2", "page3"), names(db.getSubscribersInDomain("page1", 2, DOMAIN)));

        // A paged lookup by tunable value: page1 now has package 9, so it is absent, and the
        // second call starts after the last name of the first page.
        String[] byPackage = db.getSubscribers(null, "package", "5", 2);
        assertEquals(2, byPackage.length);
        assertFalse(Arrays.asList(byPackage).contains("page1"));
        String[] next = db.getSubscribers(byPackage[1], "package", "5", 100);
        assertFalse(Arrays.asList(next).contains(byPackage[0]));
        assertFalse(Arrays.asList(next).contains(byPackage[1]));
    }

    static java.util.List<String> names(DataRepository.SubscriberData[] subs) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (int i = 0; i < subs.length; i++) names.add(subs[i].getName());
        return names;
    }

    @Test
    void clearingADomainLeavesItsSubscribersWithoutOne() throws Exception {
        addSubscriber("gina", ip("10.5.0.1"), 32, -1);
        // Returns how many subscribers lost the domain; every subscriber of DOMAIN is affected,
        // not only gina.
        int cleared = db.clearDomainFromAllSubscribers(DOMAIN);
        assertTrue(cleared > 0);
        assertNull(db.getSubscriber("gina").getDomain());
        db.setSubscriberDomain(DOMAIN, "gina");
        assertEquals(DOMAIN, db.getSubscriber("gina").getDomain());
    }

    @Test
    void vpnsKeepTheirVlansAndTheirSubscribersTunneledRanges() throws Exception {
        // VPN corp gets VLANs 100 and 101 as its tunnel ids.
        VpnMappings vlans = new VpnMappings(new String[] {"100", "101"}, VpnMappings.ALL_VLAN_MAPPINGS);
        db.updateVpnAndReturnIfChanged(DOMAIN, "corp", new DataRepository.VpnMappingsData(vlans));
        assertTrue(db.vpnExists("corp"));
        assertEquals(new HashSet<Integer>(Arrays.asList(100, 101)), set(db.getVpn("corp").getTunnelIDs()));
        assertEquals("corp", db.getVpnNameByTunnelID(101));

        db.setSubscriber(DOMAIN, "hank", null, null, null, new long[] {ip("192.168.0.0")}, new int[] {16}, new String[] {"corp"},
                (long[]) null, null, null, null, null, null, null, 0);
        assertEquals("hank", db.getSubscriberNameByTunneledIpRange(ip("192.168.0.0"), 16, "corp"));
        assertEquals(Arrays.asList("hank"), Arrays.asList(db.getSubscriberNamesOfVpn("corp", null, 10)));
        // A tunneled range in a VPN that does not exist is refused.
        assertThrows(VpnDoesNotExistException.class, () -> db.setSubscriber(DOMAIN, "ivan", null, null, null, new long[] {ip("192.168.0.0")},
                new int[] {16}, new String[] {"nocorp"}, (long[]) null, null, null, null, null, null, null, 0));

        // hank is removed before corp; corp's removal then frees tunnel id 101.
        db.removeSubscriber("hank");
        db.removeVpn("corp");
        assertFalse(db.vpnExists("corp"));
        assertNull(db.getVpnNameByTunnelID(101));
    }

    static HashSet<Integer> set(int[] values) {
        HashSet<Integer> set = new HashSet<Integer>();
        for (int i = 0; i < values.length; i++) set.add(values[i]);
        return set;
    }

    @Test
    void seListsFollowThePullsAndTheSeSynchronization() throws Exception {
        long ip = ip("10.6.0.1");
        addSubscriber("jack", ip, 32, -1);
        db.addSE("sce2");
        // The conditional pull returns the subscriber only when the address is mapped to the given
        // name, and returns null for any other name.
        assertEquals("jack", db.conditionalGetSubscriberAndUpdateSEList(ip, "jack", "sce2").getName());
        assertNull(db.conditionalGetSubscriberAndUpdateSEList(ip, "someone-else", "sce2"));
        // So far jack has been pulled only through sce2.
        assertEquals(new HashSet<String>(Arrays.asList("sce2")), new HashSet<String>(Arrays.asList(db.getSubscriberSEs("jack"))));

        db.getSubscriberAndUpdateSEList(ip, SCE, DOMAIN);
        // Keeps only the listed SEs in every subscriber's list, so sce2 drops out of jack's.
        db.synchronizeToSeList(new String[] {SCE});
        assertArrayEquals(new String[] {SCE}, db.getSubscriberSEs("jack"));
    }

    @Test
    void quotaStateIsStoredReadBackUpdatedAndRemoved() throws Exception {
        addSubscriber("kate", ip("10.7.0.1"), 32, -1);
        long sliceStart = 1700000000000L;
        // A state with two buckets, numbered from 1 here. Each bucket gets a remaining quota and a
        // slice start, then the SCE address, remaining SCE quota and provision time get two
        // entries each.
        QuotaState state = new QuotaState(QuotaState.CREATE_OPERATION, 2);
        state.setQuotaProfileID(3);
        state.setQmRemainingQuotaBuckets(1, new long[] {1000});
        state.setQmBucketsSliceStarts(1, new long[] {sliceStart});
        state.setQmRemainingQuotaBuckets(2, new long[] {2000});
        state.setQmBucketsSliceStarts(2, new long[] {sliceStart});
        state.setSceIP(new long[] {ip("172.16.0.1"), ip("172.16.0.1")});
        state.setRemainingSceQuota(new long[] {10, 20});
        state.setLastQuotaProvisionTime(new long[] {sliceStart, sliceStart});
        assertTrue(db.setSubscriberQuota("kate", state));

        QuotaState read = db.getSubscriberQuota("kate", 0);
        assertEquals(3, read.getQuotaProfileID());
        assertEquals(2, read.getNumOfQmBuckets());
        // Bucket 2 keeps the 2000 it was given, and the second SCE entry keeps 20.
        assertEquals(2000, read.getQmRemainingQuotaBucket(2, 1));
        assertEquals(20, read.getSceBucketRemainingQuota(2));
        assertEquals(ip("172.16.0.1"), read.getSceIP(1));

        // Only bucket 2 and the profile change, and the reads below show that bucket 1 kept its
        // 1000.
        read.setQmRemainingQuotaBuckets(2, new long[] {1500});
        read.setQuotaProfileID(4);
        assertTrue(db.setSubscriberQuota("kate", read));
        QuotaState updated = db.getSubscriberQuota("kate", 0);
        assertEquals(4, updated.getQuotaProfileID());
        assertEquals(1500, updated.getQmRemainingQuotaBucket(2, 1));
        assertEquals(1000, updated.getQmRemainingQuotaBucket(1, 1));

        assertTrue(db.removeSubscriberQuota("kate"));
        // After removal the subscriber has no quota state, which reads as null.
        assertNull(db.getSubscriberQuota("kate", 0));
    }

    @Test
    void localPropertiesAndTheConfigurationAreExported() throws Exception {
        db.setLocalProperty("qm.profiles", new byte[] {1, 2, 3});
        // A second set replaces the value.
        db.setLocalProperty("qm.profiles", new byte[] {4, 5});
        db.setLocalProperty("other", new byte[] {6});
        assertArrayEquals(new byte[] {4, 5}, db.getLocalProperty("qm.profiles"));
        // Only names beginning with qm. match, and other survives the clear.
        assertEquals(Arrays.asList("qm.profiles"), Arrays.asList(db.getLocalPropertyNames("qm.")));
        assertTrue(db.clearLocalProperties("qm."));
        assertNull(db.getLocalProperty("qm.profiles"));
        assertArrayEquals(new byte[] {6}, db.getLocalProperty("other"));

        CompleteConfiguration cfg = new CompleteConfiguration();
        // Fills cfg with the repository's Data Repository parameters as configured.
        db.getConfiguration(cfg);
        assertEquals("standin.timesten.Driver", cfg.getStringParam("Data Repository", "timesten_driver_name", null));
        assertEquals(1000, cfg.getIntParam("Data Repository", "max_number_of_subscribers", 0));
    }

    @Test
    void anUnderscoreInALocalPropertyPrefixMatchesOnlyItself() throws Exception {
        db.setLocalProperty("qm_a", new byte[] {7});
        db.setLocalProperty("qmXb", new byte[] {8});
        // In SQL LIKE an underscore matches any single character, so the prefix qm_ must match
        // only a literal underscore, and qmXb must survive the clear.
        assertEquals(Arrays.asList("qm_a"), Arrays.asList(db.getLocalPropertyNames("qm_")));
        assertTrue(db.clearLocalProperties("qm_"));
        assertArrayEquals(new byte[] {8}, db.getLocalProperty("qmXb"));
    }

    @Test
    void anOlderTableIsUpgradedWhenTheRepositoryIsSetUpAgain() throws Exception {
        try (Connection con = mainDatabase(); Statement stmt = con.createStatement()) {
            // Makes QM_BUCKETS look like version 1.0: its two breach columns are dropped and its
            // version row is set back.
            stmt.executeUpdate("ALTER TABLE lorsaza.qm_buckets DROP COLUMN breached_sce_ip");
            stmt.executeUpdate("ALTER TABLE lorsaza.qm_buckets DROP COLUMN breachedtime_on_sce");
            stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version=1.0 WHERE table_name='QM_BUCKETS-version'");
        }

        // Setting up again must detect the old version and upgrade the table.
        db.setup(true);

        try (Connection con = mainDatabase(); Statement stmt = con.createStatement()) {
            ResultSet rs = stmt.executeQuery("SELECT table_version FROM lorsaza.table_versions WHERE table_name='QM_BUCKETS-version'");
            rs.next();
            assertEquals(1.1, rs.getDouble(1));
            // Selecting these columns throws if the upgrade did not add them back.
            stmt.executeQuery("SELECT breached_sce_ip, breachedtime_on_sce FROM lorsaza.qm_buckets").close();
        }
        assertTrue(db.sanityCheck());
    }

    @Test
    void aDatabaseOlderThanMasterVersion7IsUpgradedWhenTheRepositoryIsSetUpAgain() throws Exception {
        try (Connection con = mainDatabase(); Statement stmt = con.createStatement()) {
            // Marks the version table as 6.0, below 7, with device_channels lacking
            // channelsetIndex.
            stmt.executeUpdate("ALTER TABLE lorsaza.device_channels DROP COLUMN channelsetIndex");
            stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version=6.0 WHERE table_name='TABLE_VERSIONS-version'");
        }

        db.setup(true);

        try (Connection con = mainDatabase(); Statement stmt = con.createStatement()) {
            ResultSet rs = stmt.executeQuery("SELECT table_version FROM lorsaza.table_versions WHERE table_name='DEVICE_CHANNELS-version'");
            rs.next();
            assertEquals(1.1, rs.getDouble(1));
            stmt.executeQuery("SELECT channelsetIndex FROM lorsaza.device_channels").close();
        }
    }

    @Test
    void readingAllAttributesGivesTheConnectionBackToThePool() throws Exception {
        addSubscriber("liam", ip("10.8.0.1"), 32, -1);
        SmDbConnectionPool pool = ((DataRepositoryTimesTenImpl) db).conPool;
        // Equal idle counts before and after the call mean that getAllAtributes gave its
        // connection back.
        int idle = pool.getNumberOfIdleConnections();
        db.getAllAtributes("liam");
        assertEquals(idle, pool.getNumberOfIdleConnections());
    }

    @Test
    void listingVpnNamesClosesItsStatement() throws Exception {
        java.util.List<Statement> prepared = new java.util.ArrayList<Statement>();
        Connection con = mainDatabase();
        // A proxy that passes every call on to con and records each Statement the calls return.
        Connection tracking = (Connection) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Connection.class}, (proxy, method, args) -> {
                    Object result = method.invoke(con, args);
                    if (result instanceof Statement) prepared.add((Statement) result);
                    return result;
                });
        DataRepositoryTimesTenImpl impl = (DataRepositoryTimesTenImpl) db;
        SmDbConnectionPool pool = impl.conPool;
        // The swapped pool holds only the tracking connection, so getVpnNames must use it; the
        // real pool is restored in finally.
        impl.conPool = new SmDbConnectionPool();
        impl.conPool.add(new SmDbConnection(tracking));
        try {
            assertNotNull(db.getVpnNames(null, 10, null));
        } finally {
            impl.conPool = pool;
            con.close();
        }
        // The first statement the call created must be closed once it returns.
        assertTrue(prepared.get(0).isClosed());
    }

    @Test
    void ipRangesAreReadForASubscriberThatIsNoLongerCached() throws Exception {
        addSubscriber("mia", ip("10.9.0.0"), 24, -1);
        // The repository is set up again between the add and the read, and the range must still
        // come back.
        db.setup(true);
        assertArrayEquals(new long[] {ip("10.9.0.0")}, db.getIPRanges("mia").getIPs());
    }

    @Test
    void theSubscriberListOfGiaddrGroupingIsReadAsNamesOnly() throws Exception {
        db.setSubscriber(DOMAIN, "lena", null, null, null, null, null, null, (long[]) null, null, null, null,
                new String[] {"giaddr"}, new long[] {ip("172.20.0.1")}, null, 0);
        assertEquals(Arrays.asList("lena"), db.getSubscriberNames("'lena'").get("172.20.0.1"));
        // A list whose text closes the quote and adds an always-true condition must match no
        // subscriber, giving one entry with an empty key and a null value.
        assertEquals(Collections.singletonMap("", null), db.getSubscriberNames("'nobody') OR ('1'='1'"));
    }

    @Test
    void aVpnIsPulledByItsTunnelId() throws Exception {
        db.updateVpnAndReturnIfChanged(DOMAIN, "vlans",
                new DataRepository.VpnMappingsData(new VpnMappings(new String[] {"300"}, VpnMappings.ALL_VLAN_MAPPINGS)));
        DataRepositoryTimesTenImpl impl = (DataRepositoryTimesTenImpl) db;
        // A connection taken straight from the timely-operation pool must go back through
        // safeClose, which is done in finally.
        SmDbConnection con = impl.timelyOpConPool.get();
        try (ResultSet rs = con.pullFromTunnelIDs(300)) {
            assertTrue(rs.next());
            // Column 2 of the row holds the VPN's name.
            assertEquals("vlans", rs.getString(2));
        } finally {
            impl.safeClose(null, null, con);
        }
    }

    @Test
    void removedVlinksReachEverySubscriberOverSeveralPagesAndChannels() throws Exception {
        long giaddr = ip("172.21.0.1");
        String[] subs = {"vla", "vlb", "vlc", "vld"};
        for (int i = 0; i < subs.length; i++) {
            // Four subscribers share one giaddr: vla has up vlink 8, the others have 7, and all
            // have down vlink 9.
            db.setSubscriber(DOMAIN, subs[i], null, null, null, null, null, null, (long[]) null, null,
                    new String[] {"upVlinkId", "downVlinkId"}, new int[] {i == 0 ? 8 : 7, 9}, new String[] {"giaddr"}, new long[] {giaddr}, null, 0);
        }
        VLinkData.DeviceVLinks up = new VLinkData.DeviceVLinks("up", VLinkData.DIRECTION_UP, 1);
        // Up channels 7 and 8 and down channel 9 are all marked deleted, so each of the four
        // subscribers holds a deleted vlink.
        up.addLegacyChannel(new DeviceChannel(0, 7, 0, "c7", DeviceChannelData.LEGACY_CHANNEL_TYPE, null, 0, 0, VLinkData.STATUS_DELETED));
        up.addLegacyChannel(new DeviceChannel(0, 8, 0, "c8", DeviceChannelData.LEGACY_CHANNEL_TYPE, null, 0, 0, VLinkData.STATUS_DELETED));
        VLinkData.DeviceVLinks down = new VLinkData.DeviceVLinks("down", VLinkData.DIRECTION_DOWN, 2);
        down.addLegacyChannel(new DeviceChannel(0, 9, 0, "c9", DeviceChannelData.LEGACY_CHANNEL_TYPE, null, 0, 0, VLinkData.STATUS_DELETED));

        // A page size of 1 makes removeVlinksFromSubs search over several pages; the static is
        // restored in finally because the tests share it.
        int pageSize = DataRepositoryTimesTenImpl.maxSubscriberSearchSize;
        DataRepositoryTimesTenImpl.maxSubscriberSearchSize = 1;
        try {
            java.util.List modified = db.removeVlinksFromSubs(new VLinkData.DeviceVLinks[] {up, down}, giaddr);
            assertEquals(subs.length, modified.size());
            for (int i = 0; i < modified.size(); i++) {
                // Each reported subscriber carries both of its vlink tunables.
                assertEquals(2, ((DataRepository.SubscriberData) modified.get(i)).getTunableNames().length);
            }
        } finally {
            DataRepositoryTimesTenImpl.maxSubscriberSearchSize = pageSize;
        }
    }

    @Test
    void aDomainIsRemovedWithItsSubscribersQuota() throws Exception {
        // quinn is in its own domain, doomed, so the removal below touches only quinn.
        db.setSubscriber("doomed", "quinn", null, null, null, null, null, null, (long[]) null, null, null, null, null, null, null, 0);
        QuotaState state = new QuotaState(QuotaState.CREATE_OPERATION, 1);
        state.setQuotaProfileID(3);
        state.setQmRemainingQuotaBuckets(1, new long[] {1000});
        state.setQmBucketsSliceStarts(1, new long[] {1700000000000L});
        assertTrue(db.setSubscriberQuota("quinn", state));

        // The result counts the removed subscribers, one here.
        assertEquals(1, db.removeDomainAndAllItsSubscribers("doomed"));
        assertFalse(db.exists("quinn"));
    }
}
