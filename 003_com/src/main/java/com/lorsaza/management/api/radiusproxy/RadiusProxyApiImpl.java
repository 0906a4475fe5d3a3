/*
 * Queries and controls the RADIUS proxy MBean through the dispatcher. getFormattedInfo passes
 * failures on as the checked WrapperException. The other methods go through call, which turns
 * failures into InvocationException, since their signatures declare no checked exception.
 */
package com.lorsaza.management.api.radiusproxy;

import com.lorsaza.management.api.common.ApiDispatcher;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.radiusproxy.RadiusProxyApi;

/**
 * RadiusProxyApi over a dispatcher: each call is the operation of the same name on the RADIUS
 * proxy MBean.
 */
public class RadiusProxyApiImpl extends BaseApi implements RadiusProxyApi
{
	public RadiusProxyApiImpl(ApiDispatcher dispatcher)
	{
		super(dispatcher);
	}

	public Object[] getFormattedInfo() throws WrapperException
	{
		return (Object[]) invoke(MBeanNames.RADIUS_PROXY, "getFormattedInfo", new Object[0], new String[0]);
	}

	public boolean isRunning()
	{
		// Unboxes the MBean's Boolean reply, so a null reply ends in a NullPointerException here.
		return ((Boolean) call("isRunning")).booleanValue();
	}

	public Arguments getStatistics()
	{
		return (Arguments) call("getStatistics");
	}

	public void resetStatistics()
	{
		call("resetStatistics");
	}

	private Object call(String operation)
	{
		try
		{
			return invoke(MBeanNames.RADIUS_PROXY, operation, new Object[0], new String[0]);
		}
		catch (WrapperException e)
		{
			// The message starts with the operation name, for example "isRunning failed: "
			// followed by the wrapped exception's message, and that exception is passed along too.
			throw new InvocationException(e, operation + " failed: " + e.getMessage());
		}
	}
}
