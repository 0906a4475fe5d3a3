package com.lorsaza.management.umserver.networkmodel.events;

import com.lorsaza.management.common.events.MBeanEvent;

/**
 * The network model's connection to an element was made (code 4) or changed its state (code 3,
 * with the connection state: 0 connected, 1 disconnected).
 */
public class NetworkElementEvent extends MBeanEvent
{
	public static final int ELEMENT_STATE_CHANGED = 3;
	public static final int ELEMENT_CONNECTED = 4;
	public static final int CONNECTED = 0;
	public static final int DISCONNECTED = 1;

	public String elementName;
	public int connectionState;

	public NetworkElementEvent(int eventCode, String elementName, int connectionState)
	{
		super(eventCode);
		this.elementName = elementName;
		this.connectionState = connectionState;
	}
}
