package com.lorsaza.management.se.secommon;

import javax.management.Notification;

/**
 * A notification of the SmmAgent about the box's redundancy state: of type TYPES[0] when the box
 * became active, TYPES[1] when it is no longer active. The user data is the external status (0
 * active, 1 read-only active, 2 not active).
 */
public class SmmAgentNotification extends Notification
{
	public static final String[] TYPES = { "SmmAgent.redundancyStatusActive", "SmmAgent.redundancyStatusNotActive" };

	public SmmAgentNotification(Object source, int type, int externalStatus, String description, long sequenceNumber)
	{
		super(TYPES[type], source, sequenceNumber, description);
		setUserData(new Integer(externalStatus));
	}
}
