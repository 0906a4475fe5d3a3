package com.lorsaza.management.framework.rpc;

import javax.management.Notification;

/**
 * Sends a notification to one client, as if the named MBean had sent it.
 */
public interface ServerSessionNotificationListener
{
	void sendNotification(String sourceMBean, Notification notification);
}
