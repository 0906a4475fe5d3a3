/*
 * Fetches the session object for a named network element by invoking the network model MBean's
 * getSessionObject operation through the dispatcher.
 */
package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.api.common.ApiDispatcher;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

/**
 * The network model as its clients reach it: the sessions to its elements.
 */
public class NetworkModelProxy
{
	private ApiDispatcher dispatcher;

	public NetworkModelProxy(ApiDispatcher dispatcher)
	{
		this.dispatcher = dispatcher;
	}

	public SessionObject getSessionObject(String elementName) throws WrapperException
	{
		// The one-entry signature array must match the single String argument, and the untyped
		// result is cast, so any other returned type throws ClassCastException here.
		return (SessionObject) dispatcher.invoke(MBeanNames.NETWORK_MODEL, "getSessionObject", new Object[] { elementName },
			new String[] { String.class.getName() });
	}
}
