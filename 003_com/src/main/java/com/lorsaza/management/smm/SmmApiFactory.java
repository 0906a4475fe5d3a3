/*
 * Builds SmmApi clients over either a client session or a proxy handler, each time wrapping the
 * matching dispatcher in a new SmmApiImpl.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.common.SessionApiDispatcher;
import com.lorsaza.management.api.smm.SmmApiImpl;
import com.lorsaza.management.framework.client.SessionObject;
import com.sun.jdmk.ProxyHandler;

import javax.management.MBeanServer;

public class SmmApiFactory
{
	public static SmmApi createSmmApi(SessionObject session)
	{
		return new SmmApiImpl(new SessionApiDispatcher(session));
	}

	/**
	 * The API of the SMM of the agent whose MBean server the proxy handler is.
	 */
	public static SmmApi createSmmApi(ProxyHandler proxyHandler)
	{
		// The cast throws ClassCastException unless the proxy handler is also an MBeanServer.
		return new SmmApiImpl(new ProxyHandlerApiDispatcher((MBeanServer) proxyHandler));
	}

	public static SmmTechnicianApi createSmmTechnicianApi(SessionObject session)
	{
		// The technician API is the same SmmApiImpl class over a session dispatcher.
		return new SmmApiImpl(new SessionApiDispatcher(session));
	}
}
