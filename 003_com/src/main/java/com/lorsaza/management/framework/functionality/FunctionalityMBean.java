package com.lorsaza.management.framework.functionality;

import com.lorsaza.management.framework.functionality.jni.NativeMethodsFactory;
import com.lorsaza.management.framework.functionality.jni.NativeMethodsInterface;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.MBeanException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * The FUNCTIONALITY MBean (SE:name=NativeFunctionality), the bridge to the functions of the box's
 * native library: an operation that takes one Arguments is the native function of that name. The
 * box's notifications are sent from here as FunctionalityMBeanNotifications, except the subscriber
 * notifications (types ASYNC_party...): those go to the registered subscriber management
 * notification controllers instead, to each one that can take it at that moment.
 */
public class FunctionalityMBean extends ExtendedMBean
{
	private static Logger logcat = Logger.getLogger(FunctionalityMBean.class);

	public static final String SUBSCRIBER_NOTIFICATION_PREFIX = "ASYNC_party";

	private NativeMethodsInterface nativeMethods;
	private Map<SubscriberManagementNotificationsController, String> controllers = new LinkedHashMap<SubscriberManagementNotificationsController, String>();
	private long sequence = 0;

	public void startMBean()
	{
		super.startMBean();
		nativeMethods = NativeMethodsFactory.getNativeMethods();
		nativeMethods.setNotificationListener(new NotificationListener()
		{
			public void handleNotification(Notification n, Object handback)
			{
				boxNotification(n);
			}
		});
	}

	public void registerSMNotificationsController(SubscriberManagementNotificationsController controller, String clientID)
	{
		synchronized (controllers)
		{
			controllers.put(controller, clientID);
		}
		logcat.info("subscriber notifications go to the controller of " + clientID);
	}

	public void deregisterSMNotificationsController(SubscriberManagementNotificationsController controller)
	{
		String clientID;
		synchronized (controllers)
		{
			clientID = controllers.remove(controller);
		}
		if (clientID != null)
			logcat.info("subscriber notifications no longer go to the controller of " + clientID);
	}

	/**
	 * Has the box send pull requests for number addresses from firstIp on.
	 */
	public void sendMultipleSubscriberPullNotification(int number, long firstIp) throws NativeMethodStatusFailException
	{
		nativeMethods.invoke("sendMultipleSubscriberPullNotification",
				new Arguments(new String[] { "number", "ipAddress" }, new Object[] { new Integer(number), new Long(firstIp) }));
	}

	/**
	 * The same for IPv6 addresses; firstIp holds the upper and the lower 64 bits.
	 */
	public void sendMultipleIPv6SubscriberPullNotification(int number, long[] firstIp) throws NativeMethodStatusFailException
	{
		nativeMethods.invoke("sendMultipleIPv6SubscriberPullNotification",
				new Arguments(new String[] { "number", "ipAddress" }, new Object[] { new Integer(number), firstIp }));
	}

	public Object invoke(String operationName, Object[] params, String[] signature) throws MBeanException, ReflectionException
	{
		if (params != null && params.length == 1 && params[0] instanceof Arguments)
		{
			try
			{
				return nativeMethods.invoke(operationName, (Arguments) params[0]);
			}
			catch (NativeMethodStatusFailException e)
			{
				throw new MBeanException(e, e.getMessage());
			}
		}
		return super.invoke(operationName, params, signature);
	}

	private void boxNotification(Notification n)
	{
		FunctionalityMBeanNotification notification;
		synchronized (this)
		{
			notification = new FunctionalityMBeanNotification(n.getType(), getObjectName(), ++sequence, (Arguments) n.getUserData());
		}
		if (!n.getType().startsWith(SUBSCRIBER_NOTIFICATION_PREFIX))
		{
			sendNotification(notification);
			return;
		}
		Map<SubscriberManagementNotificationsController, String> targets;
		synchronized (controllers)
		{
			targets = new LinkedHashMap<SubscriberManagementNotificationsController, String>(controllers);
		}
		for (Map.Entry<SubscriberManagementNotificationsController, String> e : targets.entrySet())
		{
			if (e.getKey().canProcessNextNotification())
				e.getKey().sendNotification(getObjectName().toString(), notification);
			else
				logcat.debug("the controller of " + e.getValue() + " cannot take " + n.getType() + " now - not sent to it");
		}
	}
}
