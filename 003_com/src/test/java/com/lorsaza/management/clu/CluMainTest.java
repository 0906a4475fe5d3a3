/*
 * Tests the CluMain tools through CluMain.run, capturing what they print and the result they
 * return. startAgent registers the framework MBeans, a stub IPDR LEG and an unstarted RADIUS proxy
 * on an in-process MBean server, then points the RPC server and CluMain at one free port. clu
 * swaps System.out and System.err for buffers around each run and hands back a Run; P3QmTest
 * reuses clu against its own agent. Some tests point the port property elsewhere and always
 * restore it in a finally block, because every later run reads it.
 */
package com.lorsaza.management.clu;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.agent.Configuration;
import com.lorsaza.management.framework.agent.EventManagerMBean;
import com.lorsaza.management.framework.agent.TestAgent;
import com.lorsaza.management.framework.agent.UserManagerMBean;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.rpc.RpcServerMBean;
import com.lorsaza.management.radiusproxy.RadiusProxyMBean;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The command-line tools through their main: the parsers' rules, the usage, the failures when the
 * server or its MBeans are missing, and the jobs that need no server side of their own. The agent
 * runs in this process with the framework MBeans, an IPDR LEG that answers the queue calls and the
 * RADIUS listener's MBean, not started.
 */
public class CluMainTest
{
	/**
	 * A stub LEG that always reports started, answers each device's queue statistics with "queue
	 * of" plus the device, and records the last setQos call.
	 */
	public static class IpdrLeg extends ExtendedMBean
	{
		/**
		 * Holds the last setQos call as "type,value", so a test can see which arguments arrived.
		 */
		String qos;

		public Boolean getIsStarted()
		{
			return Boolean.TRUE;
		}

		public String getQueueStatistics(String device)
		{
			return "queue of " + device;
		}

		public void setQos(Integer type, Integer value)
		{
			qos = type + "," + value;
		}
	}

	static RpcServerMBean prpc;
	static IpdrLeg ipdrLeg = new IpdrLeg();
	/**
	 * Registered but never started, so the RADIUS show operations report a listener that is not
	 * running.
	 */
	static RadiusProxyMBean radiusProxy = new RadiusProxyMBean();
	static int port;

	@BeforeAll
	static void startAgent() throws Exception
	{
		// The free port goes to both the RPC server entry and CluMain's property, so the tools
		// connect to this agent.
		port = TestAgent.freePort();
		Configuration.setEntryDefaultValue(RpcServerMBean.PORT_ENTRY, String.valueOf(port));
		MBeanServer server = MBeanServerFactory.newMBeanServer();
		server.registerMBean(new EventManagerMBean(), MBeanNames.EVENT_MANAGER);
		server.registerMBean(new UserManagerMBean(), MBeanNames.USER_MANAGER);
		server.registerMBean(new AgentDelegate(), MBeanNames.AGENT_DELEGATE);
		server.registerMBean(ipdrLeg, MBeanNames.IPDR_LEG);
		server.registerMBean(radiusProxy, MBeanNames.RADIUS_PROXY);
		prpc = new RpcServerMBean();
		server.registerMBean(prpc, MBeanNames.PRPC);
		prpc.postAllRegister();
		System.setProperty(CluMain.PORT_PROPERTY, String.valueOf(port));
	}

	@AfterAll
	static void stopAgent()
	{
		prpc.stopMBean();
		System.clearProperty(CluMain.PORT_PROPERTY);
	}

	/**
	 * Holds what one run returned, its stdout and its stderr.
	 */
	public static class Run
	{
		public int result;
		public String out;
		public String err;
	}

	/**
	 * Runs CluMain with the arguments, its output with "\n" line ends.
	 */
	public static Run clu(String... args)
	{
		// The original streams are saved so the finally block can restore them, even if
		// CluMain.run throws.
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		Run run = new Run();
		try
		{
			// Autoflush print streams are used so the buffers hold everything before they are
			// read.
			System.setOut(new PrintStream(outBytes, true));
			System.setErr(new PrintStream(errBytes, true));
			run.result = CluMain.run(args);
		}
		finally
		{
			System.setOut(out);
			System.setErr(err);
		}
		// Only stdout is converted to "\n" line ends; stderr keeps the platform separator, so
		// callers trim it or use startsWith.
		run.out = outBytes.toString().replace(System.lineSeparator(), "\n");
		run.err = errBytes.toString();
		return run;
	}

	/**
	 * A refusal must return 3001 and print the parser's message followed by the fixed help hint on
	 * stderr.
	 */
	static void assertRefused(String message, String... args)
	{
		Run run = clu(args);
		assertEquals(3001, run.result);
		assertEquals(message + ". Use --help for more information", run.err.trim());
	}

	@Test
	void theParsersRefuseBadCommandLines()
	{
		assertRefused("--show and --set cannot be given together", "p3ipdr", "--show", "--set", "--qos", "2");
		assertRefused("--import and --export cannot be given together", "p3subsdb", "--import", "--export", "--source-file", "a", "--dest-file", "b");
		assertRefused("--set needs --qos", "p3ipdr", "--set");
		assertRefused("--clear-domain needs --domain", "p3subsdb", "--clear-domain");
		assertRefused("--add-quota needs --subscriber", "p3qm", "--add-quota", "-b", "1=100");
		assertRefused("--test-reduction needs --input", "p3radius", "--test-reduction", "--reg-exp", "a");
		// 7 is a number but not an allowed QOS value, while "two" fails earlier as a value that
		// cannot be read as the option's type.
		assertRefused("Not a valid QOS Value", "p3ipdr", "--set", "--qos", "7");
		assertRefused("Illegal value 'two' for option --qos", "p3ipdr", "--set", "--qos", "two");
		assertRefused("Not a valid value '1=x' (use : -b/--bucket id=value,...)", "p3qm", "--set-quota", "--subscriber", "s", "-b", "1=x");
		assertRefused("Option --domain is given more than once", "p3subsdb", "--show-size", "--domain", "a", "--domain", "b");
		assertRefused("Unknown option '--shw'", "p3ipdr", "--shw");
		assertRefused("No operation given", "p3subsdb", "--domain", "a");

		// An unknown tool name prints the general usage on stderr instead of a parser message.
		Run run = clu("p3vlink", "--show");
		assertEquals(3001, run.result);
		assertTrue(run.err.startsWith("usage: CluMain p3subsdb|p3qm|p3ipdr|p3radius"), run.err);
	}

	@Test
	void helpPrintsTheUsageAndNeedsNoServer()
	{
		// --help wins over the operations given with it: the tool's usage is printed with result
		// 3000, nothing on stderr and no server call.
		Run run = clu("p3qm", "--help", "--show-config", "--show-quota");
		assertEquals(3000, run.result);
		assertTrue(run.out.startsWith("usage: p3qm <operation> [options]"), run.out);
		assertTrue(run.out.contains("--show-penalty-subscribers [--profile P]"), run.out);
		assertEquals("", run.err);
	}

	@Test
	void aMissingServerOrMBeanIsAFailureWithTheCause() throws Exception
	{
		// A freshly found free port has no listener, so the connection fails; the finally block
		// puts the agent's port back before the assertions run.
		int closed = TestAgent.freePort();
		System.setProperty(CluMain.PORT_PROPERTY, String.valueOf(closed));
		Run run;
		try
		{
			run = clu("p3subsdb", "--show-size");
		}
		finally
		{
			System.setProperty(CluMain.PORT_PROPERTY, String.valueOf(port));
		}
		assertEquals(3001, run.result);
		assertTrue(run.err.startsWith("Failed to connect to localhost:" + closed + ": "), run.err);

		// The agent has no SMM or quota manager MBean, so these operations fail with a message
		// that names the missing MBean.
		run = clu("p3subsdb", "--clear-all");
		assertEquals(3001, run.result);
		assertEquals("Failed to remove the subscribers from the database: SMM:name=Smm", run.err.trim());

		run = clu("p3qm", "--show-config");
		assertEquals(3001, run.result);
		assertEquals("Failed to display configuration ... SMM:name=QuotaManager", run.err.trim());
	}

	@Test
	void anUnknownMappingTypeIsRefusedWithTheOperationsMessage()
	{
		Run run = clu("p3subsdb", "--show-all", "--mapping-type", "ipv5-only");
		assertEquals(3001, run.result);
		assertEquals("Invalid option value 'ipv5-only' for mapping type. Use --help for more information", run.err.trim());
	}

	@Test
	void theIpdrOperationsReadTheirOptionsByLongName()
	{
		// The comma list is split into one queue-statistics call per device.
		Run run = clu("p3ipdr", "--show-queue-statistics", "-d", "cmts1,cmts2");
		assertEquals(3000, run.result);
		assertEquals("queue of cmts1\nqueue of cmts2", run.out.trim());

		// -q 2 reaches the stub as setQos(1, 2), which the assertion reads back through qos.
		run = clu("p3ipdr", "--set", "-q", "2");
		assertEquals(3000, run.result);
		assertEquals("IPDR SET 2", run.out.trim());
		assertEquals("1,2", ipdrLeg.qos);
	}

	@Test
	void theRadiusTestBenchRunsTheRulesWithoutAServer() throws Exception
	{
		// The port property points to an unused port, so these RADIUS operations must work from
		// the configuration file alone without contacting the agent.
		String cfg = "conf/sm/p3sm.cfg";
		System.setProperty(CluMain.PORT_PROPERTY, String.valueOf(TestAgent.freePort()));
		try
		{
			Run run = clu("p3radius", "--test-manipulation", "--source-file", cfg, "--section", "RADIUS.Subscriber ID", "--fields",
				"User-Name=bob@isp.com");
			assertEquals(3000, run.result);
			assertTrue(run.out.contains("Manipulation result='bob'"), run.out);
			assertTrue(run.out.contains("is not valid value for policy"), run.out);

			run = clu("p3radius", "--test-manipulation", "--source-file", cfg, "--section", "RADIUS.Property.packageId", "--fields",
				"Class=5,NAS-Port-Type=Ethernet");
			assertEquals(3000, run.result);
			assertTrue(run.out.contains("Manipulation result='5'"), run.out);
			assertFalse(run.out.contains("Note"), run.out);

			run = clu("p3radius", "--test-reduction", "--reg-exp", "^(.*)@isp\\.com$", "--input", "bob@isp.com");
			assertEquals(3000, run.result);
			assertEquals("Reduction result='bob'", run.out.trim());

			// A failed match returns 3001 but prints its message on stdout.
			run = clu("p3radius", "--test-matching", "--reg-exp", "a.c", "--input", "abd");
			assertEquals(3001, run.result);
			assertEquals("'abd' does not match the matching rule 'a.c'", run.out.trim());

			// An invalid pattern is reported on stdout with result 3000.
			run = clu("p3radius", "--test-reg-exp", "--reg-exp", "([a");
			assertEquals(3000, run.result);
			assertTrue(run.out.startsWith("'([a' is an invalid regular expression pattern"), run.out);

			// An unknown engine returns 3001 with the allowed values on stderr and nothing on
			// stdout.
			run = clu("p3radius", "--test-reg-exp", "--reg-exp", "a", "--engine", "perl");
			assertEquals(3001, run.result);
			assertEquals("", run.out.trim());
			assertEquals("RE Engine is unknown perl, possible values are: jdk or gnu", run.err.trim());
		}
		finally
		{
			System.setProperty(CluMain.PORT_PROPERTY, String.valueOf(port));
		}
	}

	@Test
	void theRadiusShowPrintsTheListenerFromItsConfiguration() throws Exception
	{
		// The proxy must validate p3sm.cfg without errors and then apply it, so that --show has a
		// configuration to print while the listener stays stopped.
		CompleteConfiguration cfg = new CompleteConfiguration();
		cfg.readConfFile("conf/sm/p3sm.cfg");
		assertArrayEquals(new String[0], radiusProxy.validateConfiguration(cfg, true).getErrors());
		radiusProxy.applyConfiguration(cfg, true);

		Run run = clu("p3radius", "--show");
		assertEquals(3000, run.result);
		assertEquals("RADIUS Listener information\n============================\nListener state:     not running\n"
			+ "IP address:         127.0.0.1\nAccounting port:    1813\n\nNASs:\n====\nnas1: 127.0.0.1\n"
			+ "Subscriber ID\n=============\nfields = User-Name\nreduction_rule.User-Name = ^(.*)@isp\\.com$\n"
			+ "Properties\n==========\npackageId: fields = NAS-Port-Type,Class; matching_rule.1 = ^Ethernet_(\\d+)$; "
			+ "matching_result.1 = $1; matching_rule.2 = ^Wireless.*$; matching_result.2 = 2",
			run.out.trim());

		// With the listener stopped, --show-statistics prints only that it is not running.
		run = clu("p3radius", "--show-statistics");
		assertEquals(3000, run.result);
		assertEquals("The RADIUS Listener is not running", run.out.trim());
	}
}
