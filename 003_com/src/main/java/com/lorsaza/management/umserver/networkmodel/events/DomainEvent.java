package com.lorsaza.management.umserver.networkmodel.events;

import com.lorsaza.management.common.events.MBeanEvent;

/**
 * Elements of a domain were added (code 0) or removed (code 1).
 */
public class DomainEvent extends MBeanEvent
{
	public static final int ELEMENTS_ADDED = 0;
	public static final int ELEMENTS_REMOVED = 1;

	public String domainName;
	public String[] elements;

	public DomainEvent(int eventCode, String domainName, String[] elements)
	{
		super(eventCode);
		this.domainName = domainName;
		this.elements = elements;
	}
}
