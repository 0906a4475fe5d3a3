package com.lorsaza.management.common.events;

import com.lorsaza.management.common.WrapperException;

import javax.management.ObjectName;

/**
 * Adds and removes event listeners of an MBean, and fires its events. A listener gets the events
 * of the source whose codes lie in fromCode..toCode and that its filter (if any) lets through;
 * the callback named by the event's firer is called on the listener.
 */
public interface EventManagerApi
{
	void addEventListener(ObjectName source, int fromCode, int toCode, Object listener, EventFilter filter) throws WrapperException;
	void removeEventListener(ObjectName source, int fromCode, int toCode, Object listener) throws WrapperException;
	void fireEvent(ObjectName source, String callbackName, MBeanEvent event) throws WrapperException;
}
