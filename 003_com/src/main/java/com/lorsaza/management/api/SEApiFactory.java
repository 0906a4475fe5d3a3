/*
 * Creates SEApiImpl over either an MBean server, through a ProxyHandlerApiDispatcher, or a client
 * session, through a SessionApiDispatcher. Both give the same SEApi operations and differ only in
 * how each call is dispatched.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.common.SessionApiDispatcher;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.framework.client.SessionObject;

import javax.management.MBeanServer;

public class SEApiFactory
{
	public static SEApi createSEApi(MBeanServer mbeanServer)
	{
		return new SEApiImpl(new ProxyHandlerApiDispatcher(mbeanServer));
	}

	public static SEApi createSEApi(SessionObject session)
	{
		return new SEApiImpl(new SessionApiDispatcher(session));
	}
}
