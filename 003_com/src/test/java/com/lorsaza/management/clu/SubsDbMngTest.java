/*
 * Runs each p3subsdb command through the command-line client against a subscriber-management agent
 * started in this JVM. The agent keeps its subscriber database in memory. Before each test the
 * database is cleared and reloaded with the same three subscribers, so every test starts from one
 * known state. The assertions check two things: the client's result code and output, and the
 * database itself through the same DataRepository the server uses.
 */
package com.lorsaza.management.clu;

import static org.junit.jupiter.api.Assertions.*;

import com.lanravo.qm.QuotaState;
import com.lorsaza.management.framework.agent.TestAgent;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each p3subsdb operation through the main, against the subscriber-management server started in
 * this process from its MBean list, with its database in memory.
 */
class SubsDbMngTest
{
	/**
	 * One folder serves the whole class. It is the agent's root, where mbeans.cfg is written, and
	 * it also holds the CSV files the tests write and the import-results.txt and
	 * remove-results.txt files read back after each run.
	 */
	@TempDir
	static Path dir;

	/**
	 * This is the repository the commands change. The tests read it directly instead of trusting
	 * only the client's printed output.
	 */
	static DataRepository db;

	@BeforeAll
	static void startServer() throws Exception
	{
		// The configuration names two tunables, packageId then monitor, and that order is the
		// column order of the CSV files and of the export header. Only the domains subscribers and
		// corp are configured, which is why 'home' is refused below.
		int port = TestAgent.start("SM", "conf/sm", "SM.CFG", dir, TestAgent.dataRepository("subsdb")
			+ "support_ip_ranges = true\n"
			+ "[SSU]\n"
			+ "tunables = packageId, monitor\n"
			+ "[Domain.subscribers]\n"
			+ "Type = Subscriber\n"
			+ "[Domain.corp]\n"
			+ "Type = Subscriber\n");
		// CluMainTest.clu reaches the agent's RPC server through this property. stopServer clears
		// it again.
		System.setProperty(CluMain.PORT_PROPERTY, String.valueOf(port));
		db = DBFactory.getDataRepository();
	}

	@AfterAll
	static void stopServer()
	{
		TestAgent.stop();
		System.clearProperty(CluMain.PORT_PROPERTY);
	}

	@BeforeEach
	void threeSubscribers() throws Exception
	{
		// Clearing first matters because tests remove, add or change subscribers. Without it, each
		// test would see what the one before it left behind.
		assertEquals(3000, CluMainTest.clu("p3subsdb", "--clear-all").result);
		// Mappings are separated by ';' and may be a single address, an IPv4 range or an IPv6
		// prefix. An empty tunable field, such as bob's monitor, leaves that tunable unset. This
		// gives alice IPv4 only, bob both kinds and carol IPv6 only, which the mapping-type
		// filters rely on.
		Path file = write("subscribers.csv", "# name,domain,mappings,packageId,monitor",
			"alice,subscribers,10.1.1.1,5,1",
			"bob,subscribers,10.1.2.0/24;2001:db8:0:1::/64,7,",
			"carol,corp,2001:db8:0:2::/64,3,0");
		CluMainTest.Run run = CluMainTest.clu("p3subsdb", "--import", "--source-file", file.toString());
		// If the import fails, the message carries stderr and the per-line results file, so the
		// cause is visible.
		assertEquals(3000, run.result, run.err + Files.readAllLines(dir.resolve("import-results.txt")));
	}

	static Path write(String name, String... lines) throws Exception
	{
		return Files.write(dir.resolve(name), Arrays.asList(lines));
	}

	static List<String> lines(CluMainTest.Run run)
	{
		// Trimming first means a trailing line break yields no empty last element.
		return Arrays.asList(run.out.trim().split("\\R"));
	}

	@Test
	void importLogsInEachLineAndReportsTheBadOnes() throws Exception
	{
		// Only dave is valid. erin has an octet of 300, and frank's packageId is 'x'.
		Path file = write("more.csv", "dave,corp,10.2.0.0/24,9,", "erin,corp,10.1.300.1,1,1", "frank,corp,,x,1");
		CluMainTest.Run run = CluMainTest.clu("p3subsdb", "--import", "--source-file", file.toString());
		// One rejected line makes the whole run end with 3001, even though the good line is still
		// imported.
		assertEquals(3001, run.result);
		assertTrue(run.out.contains("Validation found 3 subscribers"), run.out);
		List<String> results = Files.readAllLines(dir.resolve("import-results.txt"));
		assertTrue(run.err.contains("Imported 1 Subscriber(s).  2 Error(s)."), run.err + results);
		// Result lines are numbered from 1 within the file, and this file has no header line.
		assertTrue(results.contains(file + ":1: dave imported"), results.toString());
		assertTrue(results.contains(file + ":2: error: bad mapping in '10.1.300.1': can't parse 10.1.300.1 into an IP"), results.toString());
		assertTrue(results.contains(file + ":3: error: tunable packageId: 'x' is not a number"), results.toString());

		DataRepository.SubscriberData dave = db.getSubscriber("dave");
		assertEquals("corp", dave.getDomain());
		// dave's empty monitor field leaves packageId as his only tunable.
		assertArrayEquals(new String[] { "packageId" }, dave.getTunableNames());
		assertArrayEquals(new int[] { 9 }, dave.getTunableValues());
		assertEquals("dave", db.getSubscriberNameByIpRange(0x0A020000L, 24));
	}

	@Test
	void aFailedImportLeavesNothingBehindAndTheNextOneSucceeds() throws Exception
	{
		// The '@corp9' suffix on the mapping makes this import fail. The next import must still
		// succeed, and nothing of vince may remain.
		assertEquals(3001, CluMainTest.clu("p3subsdb", "--import", "--source-file", write("vpn.csv", "vince,corp,10.9.6.1@corp9,1,1").toString()).result);
		CluMainTest.Run run = CluMainTest.clu("p3subsdb", "--import", "--source-file", write("next.csv", "wendy,corp,10.9.7.1,1,1").toString());
		assertEquals(3000, run.result, run.err + Files.readAllLines(dir.resolve("import-results.txt")));
		assertFalse(db.exists("vince"));
	}

	@Test
	void showSizeCountsAllByDomainAndByMappingType()
	{
		// The total line always comes first. A domain or mapping-type filter adds one more line.
		assertEquals(Arrays.asList("Total number of subscribers: 3"), lines(CluMainTest.clu("p3subsdb", "--show-size")));
		assertEquals(Arrays.asList("Total number of subscribers: 3", "Number of subscribers in domain 'corp': 1"),
			lines(CluMainTest.clu("p3subsdb", "--show-size", "--domain", "corp")));
		// bob is the only subscriber with both an IPv4 and an IPv6 mapping.
		assertEquals(Arrays.asList("Total number of subscribers: 3", "Number of subscribers with mapping type 'dual': 1"),
			lines(CluMainTest.clu("p3subsdb", "--show-size", "--mapping-type", "dual")));

		CluMainTest.Run run = CluMainTest.clu("p3subsdb", "--show-size", "--domain", "home");
		assertEquals(3001, run.result);
		assertTrue(run.err.contains("no such domain 'home'"), run.err);
	}

	@Test
	void showAllListsByPrefixPropertyAndMappingType()
	{
		assertEquals(Arrays.asList("alice", "bob", "carol"), lines(CluMainTest.clu("p3subsdb", "--show-all")));
		assertEquals(Arrays.asList("bob"), lines(CluMainTest.clu("p3subsdb", "--show-all", "--prefix", "b")));
		assertEquals(Arrays.asList("bob"), lines(CluMainTest.clu("p3subsdb", "--show-all", "--property", "packageId=7")));
		assertEquals(Arrays.asList("alice"), lines(CluMainTest.clu("p3subsdb", "--show-all", "--mapping-type", "ipv4-only")));
		// An empty match prints this message instead of no output.
		assertEquals(Arrays.asList("No subscribers in the system"), lines(CluMainTest.clu("p3subsdb", "--show-all", "--prefix", "z")));
	}

	@Test
	void showDomainListsTheDomainsSubscribers()
	{
		assertEquals(Arrays.asList("alice", "bob"), lines(CluMainTest.clu("p3subsdb", "--show-domain", "--domain", "subscribers")));
		// A domain and a mapping type combine: of corp's subscribers, carol has only IPv6.
		assertEquals(Arrays.asList("carol"), lines(CluMainTest.clu("p3subsdb", "--show-domain", "--domain", "corp", "--mapping-type", "ipv6-only")));
	}

	@Test
	void exportWritesTheSubscribersWithTheirMappingsWhenDynamic() throws Exception
	{
		Path file = dir.resolve("export.csv");
		// --dynamic is what puts the mappings into the file.
		CluMainTest.Run run = CluMainTest.clu("p3subsdb", "--export", "--dest-file", file.toString(), "--dynamic");
		assertEquals(3000, run.result);
		assertTrue(run.out.contains("Exported 3 Subscriber(s)."), run.out);
		// alice's single address comes back as a /32 range, and bob's IPv6 prefix is written
		// before his IPv4 range.
		assertEquals(Arrays.asList("# name,domain,mappings,packageId,monitor", "alice,subscribers,10.1.1.1/32,5,1",
			"bob,subscribers,2001:db8:0:1::/64;10.1.2.0/24,7,", "carol,corp,2001:db8:0:2::/64,3,0"), Files.readAllLines(file));

		// Without --dynamic the mappings column stays empty. The same file is overwritten with
		// only the domain's subscribers.
		assertEquals(3000, CluMainTest.clu("p3subsdb", "--export", "--dest-file", file.toString(), "--domain", "subscribers").result);
		assertEquals(Arrays.asList("# name,domain,mappings,packageId,monitor", "alice,subscribers,,5,1", "bob,subscribers,,7,"),
			Files.readAllLines(file));
	}

	@Test
	void clearAllRemovesEverySubscriber()
	{
		assertEquals(3000, CluMainTest.clu("p3subsdb", "--clear-all").result);
		assertEquals(0, db.getNumOfSubscribers());
	}

	@Test
	void clearDomainRemovesTheDomainsSubscribersOnly()
	{
		assertEquals(3000, CluMainTest.clu("p3subsdb", "--clear-domain", "--domain", "corp").result);
		assertFalse(db.exists("carol"));
		assertTrue(db.exists("alice"));
	}

	@Test
	void clearAllStatesDropsTheQuotaStates() throws Exception
	{
		QuotaState quota = new QuotaState(QuotaState.CREATE_OPERATION, 1);
		quota.setRemainingSceQuota(new long[] { 10 });
		// alice is given a quota state first, so clearing it has something to remove.
		assertTrue(db.setSubscriberQuota("alice", quota));
		assertEquals(3000, CluMainTest.clu("p3subsdb", "--clear-all-states").result);
		assertNull(db.getSubscriberQuota("alice", 0));
	}

	@Test
	void removeTakesTheSubscribersOfTheFileAway() throws Exception
	{
		// A remove file holds one subscriber name per line.
		Path file = write("remove.csv", "alice", "carol");
		CluMainTest.Run run = CluMainTest.clu("p3subsdb", "--remove", "--source-file", file.toString());
		assertEquals(3000, run.result, run.err + Files.readAllLines(dir.resolve("remove-results.txt")));
		assertTrue(run.out.contains("Removed 2 Subscriber(s)."), run.out);
		assertEquals(1, db.getNumOfSubscribers());
		assertTrue(db.exists("bob"));
	}

	@Test
	void removeTunableDropsItFromEverySubscriber() throws Exception
	{
		assertEquals(3000, CluMainTest.clu("p3subsdb", "--remove-tunable", "--property", "packageId").result);
		assertArrayEquals(new String[] { "monitor" }, db.getSubscriber("alice").getTunableNames());
		// bob had no tunable but packageId, so he is left with no tunable names at all (null, not
		// an empty array).
		assertNull(db.getSubscriber("bob").getTunableNames());
	}

	@Test
	void removeAllMappingsOfOneTypeKeepsTheOther() throws Exception
	{
		// Removing the IPv4 mappings empties alice's addresses but leaves bob's /64 IPv6 prefix.
		assertEquals(3000, CluMainTest.clu("p3subsdb", "--remove-all-mappings", "--mapping-type", "ipv4-only").result);
		assertNull(db.getSubscriber("alice").getIPs());
		assertArrayEquals(new short[] { 64 }, db.getSubscriber("bob").getIPV6Prefix());
	}
}
