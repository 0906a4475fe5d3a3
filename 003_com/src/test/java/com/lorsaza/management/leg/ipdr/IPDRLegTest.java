/*
 * Starts the subscriber-management agent in this process on copies of the shipped IPDR
 * configuration, rewritten to point at a loopback test exporter and, where snmpd is installed, at
 * a local snmpd. It then drives the IPDR LEG by sending records through the exporter. Effects are
 * read back from the subscriber database, from the LEG's MBean and from p3ipdr runs in this
 * process. startServer fills the shared static fields that every helper and test uses, so it must
 * run first. Records are handled asynchronously, so checks on their effects go through await,
 * which polls until they hold.
 */
package com.lorsaza.management.leg.ipdr;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceQueryObserver;
import com.lorsaza.management.clu.CluMain;
import com.lorsaza.management.clu.CluMainTest;
import com.lorsaza.management.clu.CluMainTest.Run;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.agent.NetworkEntityAgent;
import com.lorsaza.management.framework.agent.TestAgent;
import com.lorsaza.management.framework.snmp.cable.SnmpQueryBrowser;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ipdr.Exporter;

/**
 * The IPDR LEG on the subscriber-management server started in this process from its MBean list,
 * with the shipped ipdr.cfg, ipdr_templates_dict.cfg and vlink.cfg in ipdr_snmp mode: records of
 * the test exporter on loopback, the CMTS answering SNMP by Debian's snmpd on loopback (the tests
 * that need it are skipped where snmpd is not installed), and p3ipdr through its main.
 */
class IPDRLegTest
{
	/**
	 * The modem whose registration and service flows snmpd answers for; the SNMP tests expect its
	 * vlinks to come from those answers.
	 */
	static final String CM = "c8b373324f8a";
	// a CM whose MAC's bytes are all printable, a line feed among them
	static final String PRINTABLE_CM = "5c260a445566";
	/**
	 * The CMTS fields every record here carries; the trailing tab lets the next key=value field
	 * follow directly.
	 */
	static final String CMTS = "CmtsIpv4Addr=127.0.0.1\tCmtsMdIfIndex=2\t";

	/**
	 * One directory for the whole class: copy writes the config files under its config folder, and
	 * snmpd writes its config, pid file and log here.
	 */
	@TempDir
	static Path dir;

	static Exporter exporter;
	/**
	 * Stays null when snmpd is not installed, and the tests that need SNMP answers skip on that.
	 */
	static Process snmpd;
	/**
	 * 0 when snmpd is not installed, in which case vlink.cfg gets port 0.
	 */
	static int snmpPort;
	/**
	 * Read by await's checks through tunable and ips; IPDRSubscriberIdTest points it at its own
	 * repository.
	 */
	static DataRepository db;

	@BeforeAll
	static void startServer() throws Exception
	{
		exporter = new Exporter(0);
		// snmpd starts first because its port is written into vlink.cfg below.
		snmpPort = startSnmpd();
		Files.createDirectories(dir.resolve("config"));
		// Pairs of text and replacement: the collector gets the exporter's port, a 1-second retry,
		// and ipdr_snmp mode with 900-second query intervals. The line feed in "collector_mode =
		// ipdr\n" limits the match to that exact line. p3ipdrShowsTheLegItsExportersAndItsQueues
		// relies on the 900 s: the next SNMP operation must fall within 900000 ms of now.
		copy("ipdr.cfg", "port = 4737", "port = " + exporter.getPort(), "retry_interval = 5", "retry_interval = 1",
			"collector_mode = ipdr\n", "collector_mode = ipdr_snmp\ntime_interval_for_aggregated_query = 900\ntime_interval_for_retry_query = 900\nbulk_query_time_interval = 1\n");
		copy("ipdr_templates_dict.cfg");
		copy("vlink.cfg", "snmp_port = 16161", "snmp_port = " + snmpPort);
		// The repository configuration gets a domain named subscribers on element sce1, and
		// logged-in modems are expected to land in it. The returned port is the agent's.
		int port = TestAgent.start("SM", "conf/sm", "SM.CFG", dir, TestAgent.dataRepository("ipdr")
			+ "[Domain.subscribers]\n"
			+ "Type = Subscriber\n"
			+ "elements = sce1\n");
		// The agent's port goes under the property CluMain defines, for the p3ipdr runs;
		// stopServer clears it again.
		System.setProperty(CluMain.PORT_PROPERTY, String.valueOf(port));
		db = DBFactory.getDataRepository();
		// Every test sends through the exporter, so setup fails here if the LEG's collector has
		// not connected within 10000 ms.
		assertTrue(exporter.waitForCollector(10000), "the collector did not connect");
	}

	@AfterAll
	static void stopServer() throws Exception
	{
		// Shuts down in reverse order of startup: the agent, its port property, the exporter, then
		// snmpd if one was started.
		TestAgent.stop();
		System.clearProperty(CluMain.PORT_PROPERTY);
		exporter.close();
		if (snmpd != null)
			snmpd.destroy();
	}

	static void copy(String file, String... replacements) throws Exception
	{
		String text = new String(Files.readAllBytes(Paths.get("conf/sm/config", file)), "UTF-8");
		for (int i = 0; i < replacements.length; i += 2)
			text = text.replace(replacements[i], replacements[i + 1]);
		Files.write(dir.resolve("config").resolve(file), text.getBytes("UTF-8"));
	}

	/**
	 * snmpd on a free UDP port of loopback, with the CM registrations of CM and PRINTABLE_CM and the
	 * service flows of CM: up (flow 7) on channel set 3, down (flow 8) on channel set 5 of MAC domain 2,
	 * and the up flows 9 on channel set 3 of 0002aabb0005 in MAC domain 2 and of 0002aabb0006 in MAC domain 3.
	 * 
	 * @return its port, or 0 when snmpd is not installed
	 */
	static int startSnmpd() throws Exception
	{
		if (!new File("/usr/sbin/snmpd").exists())
			return 0;
		int port;
		// Binding UDP port 0 lets the system pick a free port; the socket closes at the end of the
		// block so that snmpd can bind the same port.
		try (DatagramSocket s = new DatagramSocket(0))
		{
			port = s.getLocalPort();
		}
		String qos = "1.3.6.1.4.1.4491.2.1.21.1.";
		// snmpd listens on loopback only and answers read-only for community public from
		// 127.0.0.1. Each override line fixes the typed value returned for one OID, which gives
		// the registrations and flows listed above. The last two lines return the MACs of CM and
		// PRINTABLE_CM as octet strings.
		Path conf = Files.write(dir.resolve("snmpd.conf"), Arrays.asList("agentAddress udp:127.0.0.1:" + port, "rocommunity public 127.0.0.1",
			"override " + qos + "11.1.3.200.179.115.50.79.138.7 integer 2", "override " + qos + "11.1.3.200.179.115.50.79.138.8 integer 2",
			"override " + qos + "3.1.10.2.7 uinteger 3", "override " + qos + "3.1.10.2.8 uinteger 5",
			"override " + qos + "3.1.7.2.7 integer 2", "override " + qos + "3.1.7.2.8 integer 1",
			"override " + qos + "11.1.3.0.2.170.187.0.5.9 integer 2", "override " + qos + "11.1.3.0.2.170.187.0.6.9 integer 3",
			"override " + qos + "3.1.10.2.9 uinteger 3", "override " + qos + "3.1.7.2.9 integer 2",
			"override " + qos + "3.1.10.3.9 uinteger 3", "override " + qos + "3.1.7.3.9 integer 2",
			"override 1.3.6.1.4.1.4491.2.1.20.1.3.1.2.1 octet_str 0x" + CM, "override 1.3.6.1.4.1.4491.2.1.20.1.3.1.2.2 octet_str 0x" + PRINTABLE_CM));
		// -f keeps snmpd in the foreground, so this Process is the daemon that stopServer
		// destroys. -C skips the default config files and -M /dev/null loads no MIBs, so only the
		// file above counts. -Lo logs to stdout, which goes together with stderr into snmpd.log.
		snmpd = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lo", "-C", "-M", "/dev/null", "-c", conf.toString(),
			"-p", dir.resolve("snmpd.pid").toString()).redirectErrorStream(true).redirectOutput(dir.resolve("snmpd.log").toFile()).start();
		// Waits up to 50 × 100 ms = 5 s for snmpd's version line in its log; the port is returned
		// even if that line never appears.
		for (int i = 0; i < 50 && !new String(Files.readAllBytes(dir.resolve("snmpd.log"))).contains("NET-SNMP version"); i++)
			Thread.sleep(100);
		return port;
	}

	static void send(String... records)
	{
		for (int i = 0; i < records.length; i++)
			exporter.send(records[i]);
	}

	interface Check
	{
		boolean holds() throws Exception;
	}

	/**
	 * Polls up to 200 times, 50 ms apart, which is about 10 s plus the time the checks take.
	 * SubscriberDoesNotExistException counts as "not yet", since the subscriber appears only once
	 * the LEG has handled its record.
	 */
	static void await(Check check) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			try
			{
				if (check.holds())
					return;
			}
			catch (SubscriberDoesNotExistException e)
			{
			}
			Thread.sleep(50);
		}
		// One last check runs after the time is up, so a failing check is reported through
		// assertTrue, or through its own exception if the subscriber still does not exist.
		assertTrue(check.holds());
	}

	/**
	 * Finds the name's index in the parallel arrays of tunable names and values. -1 stands for an
	 * absent tunable, so a tunable stored as -1 reads the same. Example: a modem logged in without
	 * vlinks has no upVlinkId and gives -1.
	 */
	static int tunable(String subscriber, String name) throws Exception
	{
		DataRepository.SubscriberData data = db.getSubscriber(subscriber);
		int i = Arrays.asList(data.getTunableNames()).indexOf(name);
		return i < 0 ? -1 : data.getTunableValues()[i];
	}

	/**
	 * A subscriber without addresses reads as null from the repository; the empty array lets
	 * checks use length, as they do after a logout.
	 */
	static long[] ips(String subscriber) throws Exception
	{
		long[] ips = db.getSubscriber(subscriber).getIPs();
		return ips == null ? new long[0] : ips;
	}

	/**
	 * Builds a record with the CPE's MAC and IPv4 address for the given modem. In these tests
	 * RecType 3 logs the CPE's address in and RecType 2 logs it out.
	 */
	static String cpe(String recType, String cm, String cpeIp)
	{
		return "1 12 RecType=" + recType + '\t' + CMTS + "CmMacAddr=" + cm + "\tCpeMacAddr=00aabbccddee\tCpeIpv4Addr=" + cpeIp;
	}

	/**
	 * Builds a record that places the modem's service flow in a channel set and direction. The
	 * tests expect set 3 with direction 2 to give upVlinkId 11, and set 5 with direction 1 to give
	 * downVlinkId 21.
	 */
	static String samis(String cm, int channelSet, int direction)
	{
		return "1 10 RecType=1\t" + CMTS + "CmMacAddr=" + cm + "\tServiceFlowChSet=" + channelSet + "\tServiceDirection=" + direction
			+ "\tRecCreationTime=2024-01-01T10:00:00.0";
	}

	@Test
	void recordsLogTheCableModemInWithItsPackageAndVlinksAndOut() throws Exception
	{
		String cm = "0002aabb0001";
		send(cpe("3", cm, "10.1.1.5"));
		await(() -> Arrays.equals(new long[] { 0x0A010105L }, ips(cm)));
		assertEquals(5, tunable(cm, "packageId"));
		assertEquals("subscribers", db.getSubscriber(cm).getDomain());

		send(samis(cm, 3, 2), samis(cm, 5, 1));
		await(() -> tunable(cm, "upVlinkId") == 11 && tunable(cm, "downVlinkId") == 21);

		send(cpe("2", cm, "10.1.1.5"));
		await(() -> ips(cm).length == 0);
	}

	@Test
	void aCableModemRecordWithoutVlinksIsCompletedBySnmp() throws Exception
	{
		assumeTrue(snmpd != null, "snmpd is not installed");
		// Empties the SNMP query queue that earlier records may have filled, so only this record
		// waits in it.
		NetworkEntityAgent.getMBeanServer().invoke(MBeanNames.IPDR_LEG, "clearSnmpQueue", null, null);
		// A modem record with no channel sets: the subscriber logs in with its package at once,
		// but its vlinks wait for SNMP, hence upVlinkId -1 below.
		send("1 11 RecType=3\t" + CMTS + "CmMacAddr=" + CM + "\tCmtsRcsId=300\tCmtsTcsId=300");
		await(() -> tunable(CM, "packageId") == 5);
		assertEquals(-1, tunable(CM, "upVlinkId"));

		// Triggers SNMP completion of the waiting records now, without waiting out the 900-second
		// intervals set in startServer; snmpd's flows of CM then yield vlinks 11 and 21.
		NetworkEntityAgent.getMBeanServer().invoke(MBeanNames.IPDR_LEG, "loginDelayedIPDRMessages", new Object[] { Boolean.TRUE },
			new String[] { "boolean" });
		await(() -> tunable(CM, "upVlinkId") == 11 && tunable(CM, "downVlinkId") == 21);
	}

	@Test
	void aCombinedWalkKeepsTheFlowsOfModemsWithTheSameServiceFlowId() throws Exception
	{
		assumeTrue(snmpd != null, "snmpd is not installed");
		// Queries snmpd directly with community public, bypassing the LEG.
		DeviceQueryObserver observer = new DeviceQueryObserver(new DeviceData("cmts", "127.0.0.1", "public", snmpPort, false));
		SnmpQueryBrowser browser = new SnmpQueryBrowser("127.0.0.1", observer.getTarget(), observer);
		// Both modems' flows have the same flow index 9 but sit in different MAC domains, and both
		// must stay in the result.
		assertEquals(new HashSet<String>(Arrays.asList("0002aabb0005", "0002aabb0006")),
			browser.getBGAssociation(new String[] { "0002aabb0005", "0002aabb0006" }).keySet());
	}

	@Test
	void importSubsOnDeviceWritesTheDevicesCableModems() throws Exception
	{
		assumeTrue(snmpd != null, "snmpd is not installed");
		Path file = dir.resolve("cms.txt");
		Object cms = NetworkEntityAgent.getMBeanServer().invoke(MBeanNames.IPDR_LEG, "importSubsOnDevice",
			new Object[] { "cmts1", file.toString() }, new String[] { "java.lang.String", "java.lang.String" });
		// The modems come back in the order of snmpd's registration entries 1 and 2.
		assertArrayEquals(new String[] { CM, PRINTABLE_CM }, (String[]) cms);
		assertEquals(Arrays.asList(CM + ",2130706433", PRINTABLE_CM + ",2130706433"), Files.readAllLines(file));
	}

	@Test
	void updateRemoveGiaddrForgetsTheGiaddrsGivenInLongForm() throws Exception
	{
		IPDRDataEngine engine = new IPDRDataEngine();
		// knownGiaddr is private, so it is read by reflection, and the cast below is unchecked.
		Field field = IPDRDataEngine.class.getDeclaredField("knownGiaddr");
		field.setAccessible(true);
		Set<String> known = (Set<String>) field.get(engine);
		known.add("127.0.0.1");
		engine.updateRemoveGiaddr(new Long[] { 0x7F000001L });
		assertTrue(known.isEmpty(), known.toString());
	}

	/**
	 * Runs the CLU in this process, with p3ipdr as the command name ahead of the given options.
	 */
	static Run p3ipdr(String... args)
	{
		String[] cluArgs = new String[args.length + 1];
		cluArgs[0] = "p3ipdr";
		System.arraycopy(args, 0, cluArgs, 1, args.length);
		return CluMainTest.clu(cluArgs);
	}

	static List<String> ok(String... args)
	{
		Run run = p3ipdr(args);
		// 3000 is the result a successful run gives, and err carries the message if it fails. The
		// output is split into lines for the contains checks.
		assertEquals(3000, run.result, run.err);
		return Arrays.asList(run.out.split("\n"));
	}

	@Test
	void theRecordTypesAreCountedAndTheCountersReset() throws Exception
	{
		// Other tests send records too, so the counters are reset to zero here first.
		ok("--reset-statistics");
		String cm = "0002aabb0002";
		// Five records: a CPE login, a SAMIS record of RecType 1, one of RecType 9, a CPE logout,
		// and a SAMIS record of RecType 2. The expected counts follow from these: RecType 9 is the
		// one invalid record, the two RecType 2 records are the two logouts, and the SAMIS RecType
		// 1 record is the one interim.
		send(cpe("3", cm, "10.1.2.5"), samis(cm, 3, 2), "1 12 RecType=9\t" + CMTS + "CmMacAddr=" + cm, cpe("2", cm, "10.1.2.5"),
			"1 10 RecType=2\t" + CMTS + "CmMacAddr=" + cm + "\tServiceFlowChSet=3\tServiceDirection=2");
		// Each poll runs p3ipdr again, until all five records are counted.
		await(() -> ok("--show-statistics").contains("Total Received IPDR Messages  :  5"));
		List<String> lines = ok("--show-statistics");
		assertTrue(lines.containsAll(Arrays.asList("IPDR Login Messages           :  1", "IPDR Interim Messages         :  1",
			"IPDR Logout Messages          :  2", "Invalid IPDR Messages         :  1", "CPE TYPE Login Messages       :  1",
			"CPE TYPE Logout Messages      :  1", "SAMIS Login/Interim Messages  :  1")), lines.toString());

		ok("--reset-statistics");
		assertTrue(ok("--show-statistics").contains("Total Received IPDR Messages  :  0"));
	}

	@Test
	void p3ipdrShowsTheLegItsExportersAndItsQueues() throws Exception
	{
		List<String> show = ok("--show");
		assertTrue(show.contains("Active                                                 : TRUE"), show.toString());
		assertTrue(show.contains("Time Interval For Aggregated Query                     : 900"), show.toString());
		assertTrue(show.contains("Templates                                              : SAMIS-TYPE-1_3.5.1-A.1 , "
			+ "CMTS-CM-REG-STATUS-TYPE_3.5.1-A.1 , CPE-TYPE_3.5.1-A.1"), show.toString());
		assertTrue(show.containsAll(Arrays.asList("SubscriberID : ", "CmMacAddr", "Policy Name  : upVlinkId")), show.toString());
		long next = Long.parseLong(String.valueOf(NetworkEntityAgent.getMBeanServer().getAttribute(MBeanNames.IPDR_LEG,
			"nextExpectedSnmpQueryOperation")));
		// With the 900-second interval, the next operation lies at most 900000 ms ahead; the
		// 800000 ms lower bound leaves time for the run itself.
		assertTrue(next - System.currentTimeMillis() > 800000 && next - System.currentTimeMillis() <= 900000, String.valueOf(next));

		assertTrue(ok("--show-exporters").contains("Exporter Port           : " + exporter.getPort()));

		send("1 11 RecType=3\t" + CMTS + "CmMacAddr=0002aabb0003\tCmtsRcsId=301\tCmtsTcsId=301");
		await(() -> ok("--show-queue-statistics", "-d", "cmts1").contains("Primary (127.0.0.1) Queue Statistics:"));
		assertTrue(ok("--show").stream().anyMatch(line -> line.startsWith("IpdrQueueForDevice_127.0.0.1 - ")));
		// Empties the SNMP queue; the reset of cmts1's queue statistics below then leaves no queue
		// to show.
		ok("--reset-snmp-queue");
		assertTrue(ok("--show").contains("Number of IPDR Messages waiting in SNMP BG query queue : No Queue is been created."));
		ok("--reset-queue-statistics", "-d", "cmts1");
		assertEquals(Arrays.asList("\tNo queue is been created."), ok("--show-queue-statistics"));

		// An unknown device gives 3001, with the message on err, for show and reset alike.
		Run run = p3ipdr("--show-queue-statistics", "-d", "cmts2");
		assertEquals(3001, run.result);
		assertEquals("The device 'cmts2' does not exist", run.err.trim());
		run = p3ipdr("--reset-queue-statistics", "-d", "cmts2");
		assertEquals(3001, run.result);
		assertEquals("The device 'cmts2' does not exist", run.err.trim());
	}
}
