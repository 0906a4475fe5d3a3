/*
 * Forwards the listener and event calls to the agent's event manager MBean. Each public method
 * packs its arguments and a matching signature into arrays. It then hands them to invoke, which
 * calls the operation of the same name on MBeanNames.EVENT_MANAGER through the MBean server given
 * at construction.
 */
package com.lorsaza.management.common.events;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Reaches the agent's event manager MBean through the MBean server.
 */
class EventManagerApiImpl implements EventManagerApi
{
	/**
	 * Signatures are written as class-name strings. They must match the parameter types of the
	 * event manager's operation, or the server will not find the operation.
	 */
	private static final String OBJECT_NAME_CLASS = ObjectName.class.getName();
	private static final String OBJECT_CLASS = Object.class.getName();

	private MBeanServer mbeanServer;

	EventManagerApiImpl(MBeanServer mbeanServer)
	{
		this.mbeanServer = mbeanServer;
	}

	public void addEventListener(ObjectName source, int fromCode, int toCode, Object listener, EventFilter filter) throws WrapperException
	{
		// The int codes are boxed as Integer, while the signature gives the primitive type "int".
		invoke("addEventListener", new Object[] { source, new Integer(fromCode), new Integer(toCode), listener, filter },
				new String[] { OBJECT_NAME_CLASS, "int", "int", OBJECT_CLASS, EventFilter.class.getName() });
	}

	public void removeEventListener(ObjectName source, int fromCode, int toCode, Object listener) throws WrapperException
	{
		invoke("removeEventListener", new Object[] { source, new Integer(fromCode), new Integer(toCode), listener },
				new String[] { OBJECT_NAME_CLASS, "int", "int", OBJECT_CLASS });
	}

	public void fireEvent(ObjectName source, String callbackName, MBeanEvent event) throws WrapperException
	{
		invoke("fireEvent", new Object[] { source, callbackName, event },
				new String[] { OBJECT_NAME_CLASS, String.class.getName(), MBeanEvent.class.getName() });
	}

	private void invoke(String operation, Object[] params, String[] signature) throws WrapperException
	{
		try
		{
			// Whatever the operation returns is discarded.
			mbeanServer.invoke(MBeanNames.EVENT_MANAGER, operation, params, signature);
		}
		catch (Exception e)
		{
			// Every failure, such as an unregistered MBean, an exception from the operation or a
			// reflection error, reaches the caller as a WrapperException.
			throw new WrapperException(e);
		}
	}
}
