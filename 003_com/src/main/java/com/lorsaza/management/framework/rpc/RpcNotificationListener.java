package com.lorsaza.management.framework.rpc;

import javax.management.NotificationListener;

/**
 * A client's listener to an agent MBean: it gets the notifications of the listed types, or all
 * of them when getAllNotifications is true.
 */
public interface RpcNotificationListener extends NotificationListener
{
	String[] getNotificationTypes();
	boolean getAllNotifications();
}
