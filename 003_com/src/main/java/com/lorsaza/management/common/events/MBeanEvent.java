package com.lorsaza.management.common.events;

import java.io.Serializable;

/**
 * An event that an MBean sends through the event manager. The event code tells the listener
 * callbacks apart; listeners register for a range of codes.
 */
public class MBeanEvent implements Serializable
{
	public int eventCode;

	public MBeanEvent(int eventCode)
	{
		this.eventCode = eventCode;
	}
}
