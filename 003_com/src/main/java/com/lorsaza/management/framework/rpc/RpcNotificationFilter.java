package com.lorsaza.management.framework.rpc;

import java.io.Serializable;

import javax.management.Notification;
import javax.management.NotificationFilter;

/**
 * Lets through the notifications of the listed types (all types when there is no list) that the
 * client's own filter, if any, also lets through. It travels to the agent, which applies it.
 */
class RpcNotificationFilter implements NotificationFilter, Serializable
{
	private String[] types;
	private NotificationFilter filter;

	RpcNotificationFilter(String[] types, NotificationFilter filter)
	{
		this.types = types;
		this.filter = filter;
	}

	public boolean isNotificationEnabled(Notification n)
	{
		if (types != null)
		{
			boolean listed = false;
			for (int i = 0; i < types.length && !listed; i++)
				listed = types[i].equals(n.getType());
			if (!listed)
				return false;
		}
		return filter == null || filter.isNotificationEnabled(n);
	}
}
