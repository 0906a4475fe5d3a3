/*
 * An MBean event that tells which change of an RPC connection happened and which client, session
 * and peer address it concerns.
 */
package com.lorsaza.management.framework.rpc.events;

import com.lorsaza.management.common.events.MBeanEvent;

/**
 * A change of an RPC connection, fired by the PRPC MBean.
 */
public class RpcEvent extends MBeanEvent
{
	/**
	 * The event codes, 0 to 3, that the constructor hands to MBeanEvent; the four fields that
	 * follow carry no meaning of their own.
	 */
	public static final int CONNECTION_ESTABLISHMENT_FAILED = 0;
	public static final int CONNECTION_ESTABLISHED = 1;
	public static final int CONNECTION_CLOSED_NORMALLY = 2;
	public static final int CONNECTION_CLOSED_ERROR = 3;

	public String clientName;
	public String sessionName;
	public String ipAddress;

	public RpcEvent(int eventCode, String clientName, String sessionName, String ipAddress)
	{
		super(eventCode);
		this.clientName = clientName;
		this.sessionName = sessionName;
		this.ipAddress = ipAddress;
	}
}
