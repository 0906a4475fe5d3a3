/*
 * Runs the p3qm tool end to end against a quota manager on an in-process agent. startServer builds
 * that agent: it copies the shipped profile file into a temporary config directory, points the RPC
 * server and CluMain at one free port, and fills the subscriber database with four subscribers. It
 * then registers the framework MBeans and the quota manager, applies the configuration and queues
 * logins with quota for every subscriber except carol. Each test runs p3qm through CluMainTest.clu
 * and checks what it prints. All tests share one server and one database, so a quota change made
 * by one test is still there for the others.
 */
package com.lanravo.qm;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.clu.CluMain;
import com.lorsaza.management.clu.CluMainTest;
import com.lorsaza.management.clu.CluMainTest.Run;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.agent.Configuration;
import com.lorsaza.management.framework.agent.EventManagerMBean;
import com.lorsaza.management.framework.agent.StatisticsMBean;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.agent.TestAgent;
import com.lorsaza.management.framework.agent.UserManagerMBean;
import com.lorsaza.management.framework.rpc.RpcServerMBean;
import com.lorsaza.management.smm.LogonOperationWithQuota;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * p3qm through its main against the quota manager on an agent in this process, with the
 * subscriber database, the shipped p3qm.cfg (profiles gold and penalty) and one SCE. The
 * subscribers get their quota state by login with quota, as the server gives it.
 */
class P3QmTest
{
	/**
	 * A single quota manager instance that is registered on the MBean server and that tests also
	 * call directly, for example to page through breached subscribers.
	 */
	static QuotaManagerMBean qm = new QuotaManagerMBean();
	/**
	 * Kept so that stopServer can stop the RPC listener that the p3qm runs connect to.
	 */
	static RpcServerMBean prpc;
	static DataRepository db;

	static CompleteConfiguration serverConfiguration(boolean start)
	{
		CompleteConfiguration cfg = new CompleteConfiguration();
		cfg.setProperty("Quota Manager", "start", start);
		cfg.setProperty("Quota Manager", "login_with_quota_support", true);
		cfg.setProperty("SCE.sce1", "ip", "127.0.0.1");
		return cfg;
	}

	@BeforeAll
	static void startServer(@TempDir Path root) throws Exception
	{
		// filemanager.defaultPath is set to root, so the quota manager reads its profiles from
		// root/config/p3qm.cfg; the gold and penalty profiles the tests expect come from this
		// copied file.
		Files.createDirectories(root.resolve("config"));
		Files.copy(Paths.get("conf/sm/config/p3qm.cfg"), root.resolve("config/p3qm.cfg"));
		Configuration.setEntryDefaultValue("filemanager.defaultPath", root.toString());
		// The same free port goes to the RPC server's port entry and to CluMain's port property,
		// so every p3qm run reaches this agent and not some other one.
		int port = TestAgent.freePort();
		Configuration.setEntryDefaultValue(RpcServerMBean.PORT_ENTRY, String.valueOf(port));
		System.setProperty(CluMain.PORT_PROPERTY, String.valueOf(port));

		// The database configuration must be read before DBFactory hands out the repository.
		MBeanConfigurationManager.readConfiguration(P3QmTest.class.getResource("/subscriber-database.cfg").getPath());
		db = DBFactory.getDataRepository();
		db.setup(true);
		// Each subscriber gets a consecutive value in the first array and packageId 1; package 1
		// maps to the gold profile, which is why alice later shows "gold (package 1)".
		String[] names = { "alice", "bob", "carol", "dave" };
		for (int i = 0; i < names.length; i++)
		{
			db.setSubscriber("subscribers", names[i], new long[] { 0x0a000001L + i }, new int[] { 32 }, new long[] { -1 }, null, null, null,
				(long[]) null, null, new String[] { "packageId" }, new int[] { 1 }, null, null, null, 0);
		}

		MBeanServer server = MBeanServerFactory.newMBeanServer();
		server.registerMBean(new EventManagerMBean(), MBeanNames.EVENT_MANAGER);
		server.registerMBean(new UserManagerMBean(), MBeanNames.USER_MANAGER);
		server.registerMBean(new AgentDelegate(), MBeanNames.AGENT_DELEGATE);
		server.registerMBean(new StatisticsMBean(), MBeanNames.STATISTICS);
		server.registerMBean(qm, MBeanNames.QUOTA_MANAGER);
		prpc = new RpcServerMBean();
		server.registerMBean(prpc, MBeanNames.PRPC);
		prpc.postAllRegister();

		// Configuration is validated, then applied, then post-applied, with the same settings each
		// time; a failed validation stops the setup at this point.
		assertEquals("SUCCESS", qm.validateConfiguration(serverConfiguration(true), true).getResult());
		qm.applyConfiguration(serverConfiguration(true), true);
		qm.postAllApply(serverConfiguration(true));
		// carol logs in with no quota
		LogonOperationWithQuota.insertDataToQueue(new Object[] { "alice", Integer.valueOf(1), "sce1" });
		LogonOperationWithQuota.insertDataToQueue(new Object[] { "bob", Integer.valueOf(1), "sce1" });
		LogonOperationWithQuota.insertDataToQueue(new Object[] { "dave", Integer.valueOf(1), "sce1" });
		// The logins are handled asynchronously. dave was queued last, so the loop polls dave's
		// quota state every 50 ms, up to 100 times (about 5 s). If the state never arrives, setup
		// carries on and the tests fail on their own assertions.
		for (int i = 0; i < 100 && qm.getFormattedQuotaState("dave", false) == null; i++)
			Thread.sleep(50);
	}

	@AfterAll
	static void stopServer() throws Exception
	{
		// Clears the port property so later test classes do not inherit this port.
		prpc.stopMBean();
		System.clearProperty(CluMain.PORT_PROPERTY);
		db.teardown();
	}

	/**
	 * Prepends the tool name: p3qm("--show-config") runs clu("p3qm", "--show-config").
	 */
	static Run p3qm(String... args)
	{
		String[] cluArgs = new String[args.length + 1];
		cluArgs[0] = "p3qm";
		System.arraycopy(args, 0, cluArgs, 1, args.length);
		return CluMainTest.clu(cluArgs);
	}

	/**
	 * Checks for a 3000 result, the value every successful run in these tests returns, and shows
	 * stderr if it differs. It then checks only that the output contains the fragment, so one run
	 * can be asserted several times.
	 */
	static void assertPrints(String expected, Run run)
	{
		assertEquals(3000, run.result, run.err);
		assertTrue(run.out.contains(expected), run.out);
	}

	@Test
	void showConfigListsTheProfilesOrThoseOfAPackage()
	{
		Run run = p3qm("--show-config");
		assertPrints("Quota Profile: gold\n  Packages: 1\n  Bucket Sizes: 1000,2000\n", run);
		assertPrints("Quota Profile: penalty\n", run);

		// --package 9 narrows the listing to the profile that owns that package, which is penalty.
		run = p3qm("--show-config", "--package", "9");
		assertPrints("Quota Profile: penalty\n", run);
		assertFalse(run.out.contains("gold\n"), run.out);

		// Package 5 belongs to no profile, so the run returns 3001 with a short message.
		run = p3qm("--show-config", "--package", "5");
		assertEquals(3001, run.result);
		assertEquals("no quota profile", run.out.trim());

		// The profiles are also kept in the database; a fresh configuration read back from it must
		// produce the same strings as the live manager. Passing null asks for all profiles.
		QuotaManagerConfiguration stored = new QuotaManagerConfiguration(qm);
		stored.readConfigurationFromDb();
		assertArrayEquals(qm.getQuotaProfilesAsString(), stored.getQuotaProfilesAsString(null), "the profiles kept in the database");
	}

	@Test
	void showQuotaGivesTheBucketsAndWithDetailTheSlicesAndSces()
	{
		Run run = p3qm("--show-quota", "--subscriber", "alice", "--detail");
		assertPrints("Subscriber: alice\nQuota Profile: gold (package 1)\n", run);
		assertPrints("\nPenalty: none\nBucket 1: ", run);
		assertPrints("\n  Slice 1 from ", run);
		// With --detail, each SCE gets a per-bucket line; bucket 2 has 0 provisioned because no
		// SCE ever answered.
		assertPrints("\nSCE 127.0.0.1 bucket 2: 0 provisioned, last at none\n", run);

		// carol never logged in with quota and nobody is not a subscriber, yet both get the same
		// message.
		assertPrints("No quota information exist for the subscriber", p3qm("--show-quota", "--subscriber", "carol"));
		assertPrints("No quota information exist for the subscriber", p3qm("--show-quota", "--subscriber", "nobody"));
		assertPrints("No quota status was received from SCE 127.0.0.1", p3qm("--get-quota", "--subscriber", "alice"));
	}

	@Test
	void quotaIsSetAddedAndReplenished()
	{
		// Set then add: bucket 1 goes 300 + 200 = 500, and bucket 2 goes from gold's size 2000 to
		// 2000 + 5 = 2005, so adding does not reset a bucket that set left untouched.
		assertPrints("Quota set for subscriber alice\n", p3qm("--set-quota", "--subscriber", "alice", "-b", "1=300"));
		Run run = p3qm("--add-quota", "--subscriber", "alice", "-b", "1=200,2=5");
		assertPrints("\nBucket 1: 500 remaining\n", run);
		assertPrints("\nBucket 2: 2005 remaining", run);
		// alice has two buckets, matching gold's two bucket sizes, so bucket 3 is refused with a
		// message.
		assertPrints("Bucket 3 does not exist, the subscriber has 2 buckets", p3qm("--add-quota", "--subscriber", "alice", "-b", "3=1"));

		// Without -b, set-quota is refused with the error on stderr.
		run = p3qm("--set-quota", "--subscriber", "alice");
		assertEquals(3001, run.result);
		assertEquals("-b/--bucket option must be specified", run.err.trim());

		// Replenishing restores gold's sizes of 1000 and 2000 and records a replenish time.
		run = p3qm("--replenish", "--subscriber", "alice");
		assertPrints("Quota replenished for subscriber alice\n", run);
		assertPrints("\nBucket 1: 1000 remaining\nBucket 2: 2000 remaining", run);
		assertFalse(run.out.contains("Last Replenish Time: none"), run.out);
		assertPrints("No quota information exist for the subscriber", p3qm("--replenish", "--subscriber", "carol"));
	}

	@Test
	void aDepletedBucketIsABreachThatStartsThePenalty()
	{
		// Emptying bob's bucket 2 is a breach; bob moves to the penalty profile (package 9) named
		// in gold's penalty chain, and the penalty line is no longer "none".
		Run run = p3qm("--set-quota", "--subscriber", "bob", "-b", "2=0");
		assertPrints("Quota Profile: penalty (package 9)\nLast Replenish Time: ", run);
		assertPrints("\nBucket 2: 0 remaining, breached at ", run);
		assertFalse(run.out.contains("Penalty: none"), run.out);
		// dave breaches through bucket 1 instead, giving two breached subscribers.
		p3qm("--set-quota", "--subscriber", "dave", "-b", "1=0");

		assertPrints("bob\ndave\nSystem found 2 subscribers", p3qm("--show-breach-subscribers"));
		// Breached subscribers now sit in the penalty profile, so filtering by penalty finds both
		// of them and filtering by gold finds none.
		assertPrints("bob\ndave\nSystem found 2 subscribers", p3qm("--show-breach-subscribers", "--profile", "penalty"));
		assertPrints("System did not find any Subscribers in Breach", p3qm("--show-breach-subscribers", "--profile", "gold"));
		assertPrints("System did not find any Subscribers in Breach", p3qm("--show-breach-subscribers", "--profile", "nosuch"));
		assertPrints("bob\ndave\nSystem found 2 subscribers", p3qm("--show-penalty-subscribers"));
		assertPrints("System did not find any Subscribers in Penalty", p3qm("--show-penalty-subscribers", "--profile", "gold"));
		// For an unknown profile, the penalty listing prints both the missing-package message and
		// the empty result.
		run = p3qm("--show-penalty-subscribers", "--profile", "nosuch");
		assertPrints("System did not find any packages related to quota profile nosuch", run);
		assertPrints("System did not find any Subscribers in Penalty", run);

		// pages follow the last name of the page before
		assertArrayEquals(new String[] { "bob" }, qm.getSubscribersInBreach(1, null));
		// With a page size of 1, the name given is the last one of the previous page: after "bob"
		// comes "dave", and after "dave" the page is empty.
		assertArrayEquals(new String[] { "dave" }, qm.getSubscribersInBreach(1, "bob"));
		assertArrayEquals(new String[] { "dave" }, qm.getSubscribersInPenalty(9, System.currentTimeMillis(), 1, "bob"));
		assertEquals(0, qm.getSubscribersInBreachPerProfile(9, 1, "dave").length);

		// Replenishing dave clears his breach, so only bob is left and the output uses the
		// singular wording.
		run = p3qm("--replenish", "--subscriber", "dave");
		assertFalse(run.out.contains("breached"), run.out);
		assertPrints("bob\nSystem found single subscriber", p3qm("--show-breach-subscribers", "--profile", "penalty"));
	}

	@Test
	void statisticsShowTheCountersOfEachConnectionAndAreReset()
	{
		assertPrints("sce1 (127.0.0.1) - connected", p3qm("--show-connections"));
		assertPrints("No connections", p3qm("--show-connections", "--sce", "nosuch"));

		// Counters are named per SCE IP; one increment appears as 1 on the depleted line, while
		// untouched counters print 0 (0).
		StatsVar depleted = StatsVar.getStatsVar("QuotaManager.[127.0.0.1].QuotaDepleted");
		depleted.increaseCount();
		Run run = p3qm("--show-statistics", "--sce", "sce1");
		assertPrints("Quota Manager Statistics:\n=========================\nsce1 (127.0.0.1) - connected\n", run);
		assertPrints("\nQuota Status Notifications:\t\t0 (0)\n", run);
		assertPrints("\nQuota Depleted Notifications:\t\t1 (", run);
		assertPrints("\nQuota Re-Update Success Acknowledge:\t0 (0)\n", run);

		// Reset for sce1 and reset with no --sce both bring the counter back to 0.
		assertEquals(3000, p3qm("--reset-statistics", "--sce", "sce1").result);
		assertEquals(0, depleted.getCounter());
		depleted.increaseCount();
		assertEquals(3000, p3qm("--reset-statistics").result);
		assertEquals(0, depleted.getCounter());
	}

	@Test
	void theQuotaEventsOfASubscriberAreLoggedWhileLoggingIsOn()
	{
		StringWriter log = new StringWriter();
		// Captures the quota manager's user-log category in memory, so the test can count what was
		// logged.
		Logger.getLogger("userlog." + QuotaManagerMBean.USER_LOG_CATEGORY).addAppender(new WriterAppender(new SimpleLayout(), log));

		// While logging is on, one add-quota produces exactly one INFO line naming alice.
		assertEquals(3000, p3qm("--enable-logging", "--subscriber", "alice").result);
		p3qm("--add-quota", "--subscriber", "alice", "-b", "1=1");
		assertEquals("INFO - Subscriber alice: Quota added to subscriber alice", log.toString().trim());

		// After logging is turned off, a further add leaves the log at the single earlier line.
		assertEquals(3000, p3qm("--disable-logging", "--subscriber", "alice").result);
		p3qm("--add-quota", "--subscriber", "alice", "-b", "1=1");
		assertEquals(1, log.toString().trim().split("\n").length);
	}

	@Test
	void aStoppedQuotaManagerIsNotActive()
	{
		// Stops the manager in place; the finally block reapplies start = true so the other tests
		// find it active again.
		qm.applyConfiguration(serverConfiguration(false), false);
		try
		{
			assertEquals(Arrays.asList(Boolean.FALSE), Arrays.asList(qm.getAttribute("isStarted")));
			Run run = p3qm("--show-config");
			// A stopped manager still gives result 3000 but prints that it is not active instead
			// of the profiles.
			assertEquals(3000, run.result);
			assertEquals("Quota Manager is not active", run.out.trim());
			assertEquals(0, qm.getApiConnections().getAllSceIps().length);
		}
		catch (Exception e)
		{
			// Turns any checked exception into a test failure; the finally block still restarts
			// the manager.
			fail(e);
		}
		finally
		{
			qm.applyConfiguration(serverConfiguration(true), false);
		}
	}
}
