/*
 * Creates the AgentApi for a client session: an AgentApiImpl whose calls go through a
 * SessionApiDispatcher on that session.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.agent.AgentApiImpl;
import com.lorsaza.management.api.common.SessionApiDispatcher;
import com.lorsaza.management.framework.client.SessionObject;

public class AgentApiFactory
{
	public static AgentApi createAgentApi(SessionObject session)
	{
		return new AgentApiImpl(new SessionApiDispatcher(session));
	}
}
