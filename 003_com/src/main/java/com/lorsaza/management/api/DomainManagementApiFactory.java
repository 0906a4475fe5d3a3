/*
 * Creates DomainManagementApiImpl over either of two dispatchers: a ProxyHandlerApiDispatcher on
 * an MBean server, or a SessionApiDispatcher on a client session. The implementation is the same
 * in both cases; only the route of its calls differs.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.common.SessionApiDispatcher;
import com.lorsaza.management.api.smm.DomainManagementApiImpl;
import com.lorsaza.management.framework.client.SessionObject;

import javax.management.MBeanServer;

public class DomainManagementApiFactory
{
	public static DomainManagementApi createDomainManagementApi(MBeanServer mbeanServer)
	{
		return new DomainManagementApiImpl(new ProxyHandlerApiDispatcher(mbeanServer));
	}

	public static DomainManagementApi createDomainManagementApi(SessionObject session)
	{
		return new DomainManagementApiImpl(new SessionApiDispatcher(session));
	}
}
