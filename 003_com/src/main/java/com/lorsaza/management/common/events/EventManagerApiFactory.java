/*
 * Returns the MBean-server implementation, which is package-private, so callers only ever see the
 * EventManagerApi interface.
 */
package com.lorsaza.management.common.events;

import javax.management.MBeanServer;

public class EventManagerApiFactory
{
	public static EventManagerApi createEventManagerApi(MBeanServer mbeanServer)
	{
		return new EventManagerApiImpl(mbeanServer);
	}
}
