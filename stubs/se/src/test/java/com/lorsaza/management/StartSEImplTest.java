package com.lorsaza.management;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.clu.util.ConnectUtils;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The device agent as README starts it, in a process of its own: it registers the MBeans of its
 * list, among them the SmmAgent with the services it calls; a client connects through
 * ConnectUtils and reads the agent type and an attribute; and the agent stops its MBeans when it
 * is told to end.
 */
class StartSEImplTest
{
	@Test
	void theAgentServesItsMBeansAndStopsThem(@TempDir Path root) throws Exception
	{
		DeviceAgent agent = new DeviceAgent(root);
		agent.start();
		try
		{
			assertTrue(agent.getOutput().contains("agent started with 10 MBeans"), agent.getOutput());
			assertTrue(agent.getOutput().contains("registered Agent:name=PRPC"), agent.getOutput());
			assertTrue(agent.getOutput().contains("registered SE:name=SmmAgent"), agent.getOutput());

			SessionObject session = ConnectUtils.connectRPC("localhost", agent.port, false);
			assertEquals("SE", AgentApiFactory.createAgentApi(session).getAgentType());
			assertEquals(8.5, session.getAttribute(MBeanNames.AGENT_DELEGATE, "smAgentMinorVersion"));
			ConnectUtils.disconnect(session, false);
		}
		finally
		{
			agent.stop();
		}
		agent.awaitLine("stopped Agent:name=AgentDelegate");
		assertTrue(agent.getOutput().contains("stopped Agent:name=PRPC"), agent.getOutput());
		assertTrue(agent.getOutput().contains("stopped SE:name=SmmAgent"), agent.getOutput());
	}
}
