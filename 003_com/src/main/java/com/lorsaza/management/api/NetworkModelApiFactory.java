/*
 * Creates the NetworkModelApi as a NetworkModelApiImpl whose calls go through a
 * ProxyHandlerApiDispatcher on the given MBean server.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.smm.NetworkModelApiImpl;

import javax.management.MBeanServer;

public class NetworkModelApiFactory
{
	public static NetworkModelApi createNetworkModelApi(MBeanServer mbeanServer)
	{
		return new NetworkModelApiImpl(new ProxyHandlerApiDispatcher(mbeanServer));
	}
}
