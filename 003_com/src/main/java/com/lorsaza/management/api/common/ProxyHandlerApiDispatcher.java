/*
 * Runs each API call directly on a local MBeanServer, with no session in between.
 */
package com.lorsaza.management.api.common;

import com.lorsaza.management.common.WrapperException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Carries API calls to the MBeans of the agent it runs in.
 */
public class ProxyHandlerApiDispatcher implements ApiDispatcher
{
	private MBeanServer mbeanServer;

	public ProxyHandlerApiDispatcher(MBeanServer mbeanServer)
	{
		this.mbeanServer = mbeanServer;
	}

	public Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws WrapperException
	{
		try
		{
			return mbeanServer.invoke(name, operation, params, signature);
		}
		catch (Exception e)
		{
			// Any Exception reaches the caller wrapped in WrapperException, whether it is a
			// checked JMX exception or a runtime one. WrapperException is the only checked type
			// the ApiDispatcher contract declares.
			throw new WrapperException(e);
		}
	}
}
