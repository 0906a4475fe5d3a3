/*
 * Builds SmmSEAgentApiImpl objects over a dispatcher. The dispatcher is either one client session
 * or an anonymous dispatcher that repeats each call over a list of network elements.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.common.ApiDispatcher;
import com.lorsaza.management.api.common.SessionApiDispatcher;
import com.lorsaza.management.api.subscribers.SmmSEAgentApiImpl;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

import javax.management.ObjectName;

public class SmmSEAgentApiFactory
{
	public static SmmSEAgentApi createSmmSEAgentApi(SessionObject session) throws WrapperException
	{
		return new SmmSEAgentApiImpl(new SessionApiDispatcher(session));
	}

	/**
	 * Each call goes to every element, over its session of the network model; the result is the
	 * last element's.
	 */
	public static SmmSEAgentApi createSmmSEAgentApi(final NetworkModelProxy networkModel, final String[] elements) throws WrapperException
	{
		return new SmmSEAgentApiImpl(new ApiDispatcher()
		{
			public Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws WrapperException
			{
				// With an empty elements array no call is made and null is returned. With elements
				// {a, b}, the call runs on a and then on b, and b's result is returned; a
				// WrapperException from a ends the loop, so b is never called.
				Object result = null;
				// A new SessionApiDispatcher is built for each element on each call, using the
				// session the network model holds at that moment. The elements array is captured
				// by reference, so later changes to it affect later calls.
				for (int i = 0; i < elements.length; i++)
					result = new SessionApiDispatcher(networkModel.getSessionObject(elements[i])).invoke(name, operation, params, signature);
				return result;
			}
		});
	}
}
