package com.lorsaza.management.common.events;

/**
 * Lets a listener choose the events it gets.
 */
public interface EventFilter
{
	boolean eventEnabled(MBeanEvent event);
}
