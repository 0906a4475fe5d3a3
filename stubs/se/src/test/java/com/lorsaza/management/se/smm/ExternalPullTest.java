package com.lorsaza.management.se.smm;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.DeviceAgent;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SmmAgent's external pull on the device agent, with the lease query stand-in as the source
 * that registers it: a pull request of the box is answered from the leases, and an expired lease is
 * asked about again (auto logout).
 */
class ExternalPullTest
{
	@Test
	void pullRequestsAndExpiredLeasesAreAnsweredByTheSource(@TempDir Path root) throws Exception
	{
		DeviceAgent agent = new DeviceAgent(root);
		agent.addMBean("SE:name=LeaseQuery standin.se.LeaseQuerySource");
		agent.addEntry("leasequery.autoLogout=true");
		agent.addFile("leases", "10.9.0.8 extsub 1 packageId=4\n");
		agent.start();
		RpcSessionObjectImpl clu = new RpcSessionObjectImpl("CLU", "localhost", agent.port, 10000, false, true);
		try
		{
			assertEquals(Boolean.TRUE, clu.getAttribute(MBeanNames.SMM_AGENT, "isExternalPullRegistered"));
			String[] entries = (String[]) clu.getAttribute(MBeanNames.SMM_AGENT, "config_entries");
			assertTrue(Arrays.asList(entries).contains("name: ExternalPull mode: 2 pull: true logout: false state: false"), Arrays.toString(entries));
			clu.invoke(MBeanNames.SMM_AGENT, "login", new Object[] { "extsub", null, null, null, null, 255, new long[] { IPUtilities.parseDottedIpToLong("10.9.0.9") },
				new long[] { 0xFFFFFFFFL }, new int[0], null, true, false, false, false }, SmmAgentTest.LOGIN_SIGNATURE);

			agent.type("debug sm send-pull-request first-ip 10.9.0.8 number 1");
			awaitMappings(clu, "extsub 10.9.0.9,  10.9.0.8");

			// the lease is renewed before it ends: the expired lease is logged out, then in again
			agent.addFile("leases", "10.9.0.8 extsub 0\n");
			Thread.sleep(2000);
			awaitMappings(clu, "extsub 10.9.0.9,  10.9.0.8");

			// a lease that is gone ends with a logout, and an address without one is not logged in
			agent.addFile("leases", "10.9.0.10 extsub 1\n");
			agent.type("debug sm send-pull-request first-ip 10.9.0.10 number 1");
			awaitMappings(clu, "extsub 10.9.0.9,  10.9.0.8,  10.9.0.10");
			agent.addFile("leases", "");
			agent.type("debug sm send-pull-request first-ip 10.9.0.7 number 1");
			awaitMappings(clu, "extsub 10.9.0.9,  10.9.0.8");
		}
		finally
		{
			clu.logout();
			agent.stop();
		}
	}

	/**
	 * Waits until the SM's subscribers have just the IPv4 mappings "name address, address, ..." (a
	 * subscriber's name is given before its first one).
	 */
	private static void awaitMappings(RpcSessionObjectImpl session, String expected) throws Exception
	{
		long deadline = System.currentTimeMillis() + 10000;
		String mappings;
		do
		{
			Thread.sleep(50);
			Arguments bulk = (Arguments) session.invoke(MBeanNames.SMM_AGENT, "getIntroducedBulk", new Object[] { 100L, 0xFFFFFFFFL, 0L },
					new String[] { "long", "long", "long" });
			String[] names = (String[]) bulk.get("names");
			long[] ips = bulk.getAsLongArray("ips");
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < names.length; i++)
				text.append(i > 0 ? ", " : "").append(names[i]).append(' ').append(IPUtilities.ipLongToString(ips[i]));
			mappings = text.toString();
		}
		while (!mappings.equals(expected) && System.currentTimeMillis() < deadline);
		assertEquals(expected, mappings);
	}
}
