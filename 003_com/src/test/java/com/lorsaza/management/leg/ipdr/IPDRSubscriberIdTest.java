/*
 * Starts the agent in plain ipdr mode, with ipdr.cfg given an [IPDR.Subscriber ID] section that
 * names a subscriber by its modem's MAC and its own CPE MAC, joined by "-". It then checks the
 * subscriber that a CPE record creates. It reuses IPDRLegTest's helpers, which read IPDRLegTest's
 * static dir and db, so both are pointed at this class's directory and repository before the
 * helpers are used.
 */
package com.lorsaza.management.leg.ipdr;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.framework.agent.TestAgent;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ipdr.Exporter;

/**
 * A subscriber of the IPDR LEG that is a CPE, named by its cable modem's and its own MAC address
 * ([IPDR.Subscriber ID]), on the server started in this process with the shipped configuration
 * files in ipdr mode.
 */
class IPDRSubscriberIdTest
{
	@TempDir
	static Path dir;

	static Exporter exporter;

	@BeforeAll
	static void startServer() throws Exception
	{
		exporter = new Exporter(0);
		// copy writes under IPDRLegTest.dir, so this must be set before the copies below.
		IPDRLegTest.dir = dir;
		Files.createDirectories(dir.resolve("config"));
		// The new section and its two fields go in ahead of the [IPDR.Field.cmts_ip] header, which
		// the replacement repeats at its end so that section is kept.
		IPDRLegTest.copy("ipdr.cfg", "port = 4737", "port = " + exporter.getPort(), "retry_interval = 5", "retry_interval = 1",
			"[IPDR.Field.cmts_ip]", "[IPDR.Subscriber ID]\nfields = cm_mac, cpe_mac\nfield_seperator = -\n[IPDR.Field.cm_mac]\n"
				+ "ipdr_key = CmMacAddr\n[IPDR.Field.cpe_mac]\nipdr_key = CpeMacAddr\n[IPDR.Field.cmts_ip]");
		IPDRLegTest.copy("ipdr_templates_dict.cfg");
		IPDRLegTest.copy("vlink.cfg");
		TestAgent.start("SM", "conf/sm", "SM.CFG", dir, TestAgent.dataRepository("ipdrsub")
			+ "[Domain.subscribers]\n"
			+ "Type = Subscriber\n"
			+ "elements = sce1\n");
		assertTrue(exporter.waitForCollector(10000), "the collector did not connect");
	}

	@AfterAll
	static void stopServer() throws Exception
	{
		TestAgent.stop();
		exporter.close();
	}

	@Test
	void theCpeIsNamedByItsFieldsAndTakesTheVlinksOfItsDocsis2CableModem() throws Exception
	{
		DataRepository db = DBFactory.getDataRepository();
		// The modem's own record comes first, carrying its channel ids, and the CPE's record
		// follows; the CPE then takes the modem's vlinks 12 and 22.
		exporter.send("1 11 RecType=3\t" + IPDRLegTest.CMTS + "CmMacAddr=0002aabb0009\tCmtsRcsId=6\tCmtsTcsId=4");
		exporter.send("1 12 RecType=3\t" + IPDRLegTest.CMTS + "CmMacAddr=0002aabb0009\tCpeMacAddr=00ccddee0001\tCpeIpv4Addr=10.3.0.1");
		String name = "0002aabb0009-00ccddee0001";
		// await, ips and tunable read IPDRLegTest.db, so it must be this repository.
		IPDRLegTest.db = db;
		IPDRLegTest.await(() -> IPDRLegTest.ips(name).length == 1);
		assertArrayEquals(new long[] { 0x0A030001L }, IPDRLegTest.ips(name));
		assertEquals(5, IPDRLegTest.tunable(name, "packageId"));
		assertEquals(12, IPDRLegTest.tunable(name, "upVlinkId"));
		assertEquals(22, IPDRLegTest.tunable(name, "downVlinkId"));
		Object[] attributes = db.getSubscriberAttributes(name, new String[] { "CmMacAddr" });
		assertEquals(Arrays.asList("CmMacAddr"), Arrays.asList((String[]) attributes[0]));
		assertEquals(Arrays.asList("0002aabb0009"), Arrays.asList((String[]) attributes[1]));
		// Only the CPE becomes a subscriber, not the modem.
		assertEquals(1, db.getNumOfSubscribers());
	}
}
