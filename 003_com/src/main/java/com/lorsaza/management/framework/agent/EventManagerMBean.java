package com.lorsaza.management.framework.agent;

import com.lorsaza.management.common.events.EventFilter;
import com.lorsaza.management.common.events.MBeanEvent;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * The event manager of the agent: keeps the event listeners of each MBean and calls them when the
 * MBean fires an event. A listener is called on the thread that fires the event.
 */
public class EventManagerMBean extends ExtendedMBean
{
	private static Logger logcat = Logger.getLogger(EventManagerMBean.class);

	private static class Registration
	{
		ObjectName source;
		int fromCode;
		int toCode;
		Object listener;
		EventFilter filter;

		Registration(ObjectName source, int fromCode, int toCode, Object listener, EventFilter filter)
		{
			this.source = source;
			this.fromCode = fromCode;
			this.toCode = toCode;
			this.listener = listener;
			this.filter = filter;
		}
	}

	private CopyOnWriteArrayList<Registration> registrations = new CopyOnWriteArrayList<Registration>();

	public void addEventListener(ObjectName source, int fromCode, int toCode, Object listener, EventFilter filter)
	{
		registrations.add(new Registration(source, fromCode, toCode, listener, filter));
	}

	public void removeEventListener(ObjectName source, int fromCode, int toCode, Object listener)
	{
		for (Registration r : registrations)
		{
			if (r.source.equals(source) && r.fromCode == fromCode && r.toCode == toCode && r.listener == listener)
				registrations.remove(r);
		}
	}

	/**
	 * Calls callbackName(event) on each listener of the source whose code range holds the event's
	 * code and whose filter lets it through. A failing listener is logged and the others still get
	 * the event.
	 */
	public void fireEvent(ObjectName source, String callbackName, MBeanEvent event)
	{
		for (Registration r : registrations)
		{
			if (!r.source.equals(source) || event.eventCode < r.fromCode || event.eventCode > r.toCode)
				continue;
			try
			{
				if (r.filter != null && !r.filter.eventEnabled(event))
					continue;
				Method callback = findCallback(r.listener.getClass(), callbackName, event.getClass());
				if (callback == null)
				{
					logcat.warn(r.listener.getClass().getName() + " has no " + callbackName + " for " + source);
					continue;
				}
				callback.setAccessible(true);
				callback.invoke(r.listener, new Object[] { event });
			}
			catch (Exception e)
			{
				logcat.error("event listener " + r.listener + " of " + source + " failed in " + callbackName, e);
			}
		}
	}

	private static Method findCallback(Class listenerClass, String name, Class eventClass)
	{
		Method[] methods = listenerClass.getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			Class[] types = methods[i].getParameterTypes();
			if (methods[i].getName().equals(name) && types.length == 1 && types[0].isAssignableFrom(eventClass))
				return methods[i];
		}
		return null;
	}
}
