/*
 * Gives access to the network model. One method fetches the mediator of a named element from the
 * network model MBean, and the other builds a proxy over the same dispatcher.
 */
package com.lorsaza.management.api.smm;

import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.common.ApiDispatcher;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.umserver.networkmodel.NetworkElementMediator;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

/**
 * NetworkModelApi over a dispatcher to the network model MBean.
 */
public class NetworkModelApiImpl extends BaseApi implements NetworkModelApi
{
	public NetworkModelApiImpl(ApiDispatcher dispatcher)
	{
		super(dispatcher);
	}

	public NetworkElementMediator getNetworkElementMediator(String elementName) throws WrapperException
	{
		return (NetworkElementMediator) invoke(MBeanNames.NETWORK_MODEL, "getNetworkElementMediator", new Object[] { elementName },
			new String[] { STRING_CLASS_NAME });
	}

	public NetworkModelProxy getNetworkModelProxy()
	{
		// Makes no call itself. Each call returns a new proxy that shares this object's
		// dispatcher, so it reaches the agent by the same route.
		return new NetworkModelProxy(dispatcher);
	}
}
