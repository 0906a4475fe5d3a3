/*
 * Passes a notification only when its type exactly matches one of the listed types; an empty list
 * passes none.
 */
package com.lorsaza.management.framework.functionality;

import javax.management.Notification;
import javax.management.NotificationFilter;

/**
 * Lets through the notifications of the listed types.
 */
public class FunctionalityNotificationFilter implements NotificationFilter
{
	private String[] types;

	public FunctionalityNotificationFilter(String[] types)
	{
		this.types = types;
	}

	public boolean isNotificationEnabled(Notification n)
	{
		for (int i = 0; i < types.length; i++)
		{
			// Matching is exact and case-sensitive, with no prefix or wildcard.
			if (types[i].equals(n.getType()))
				return true;
		}
		return false;
	}
}
