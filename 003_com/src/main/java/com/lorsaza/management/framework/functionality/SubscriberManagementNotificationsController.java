package com.lorsaza.management.framework.functionality;

import javax.management.Notification;

/**
 * Takes the box's subscriber notifications (the types ASYNC_party...) from the FUNCTIONALITY MBean
 * in place of its listeners. It is asked before each notification whether it can take one now.
 */
public interface SubscriberManagementNotificationsController
{
	boolean canProcessNextNotification();
	void sendNotification(String sourceMBean, Notification notification);
}
