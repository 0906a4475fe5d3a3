/*
 * Creates the SchedulerApi as a SchedulerApiImpl that dispatches through a
 * ProxyHandlerApiDispatcher on the given MBean server; there is no session variant.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.agent.SchedulerApiImpl;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;

import javax.management.MBeanServer;

public class SchedulerApiFactory
{
	public static SchedulerApi createSchedulerApi(MBeanServer mbeanServer)
	{
		return new SchedulerApiImpl(new ProxyHandlerApiDispatcher(mbeanServer));
	}
}
