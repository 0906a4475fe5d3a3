package com.lorsaza.management.se.smm;

import java.io.Serializable;

/**
 * What one client of the SmmAgent wants the box to do: its mode (1 push, 2 pull, 3 don't care)
 * and which subscriber notifications it wants.
 */
public class SceConfigurationEntry implements Serializable
{
	public short mode;
	public boolean sendPullNotification;
	public boolean sendLogoutNotification;
	public boolean sendLogoutStateNotification;

	public SceConfigurationEntry(short mode, boolean sendPullNotification, boolean sendLogoutNotification, boolean sendLogoutStateNotification)
	{
		this.mode = mode;
		this.sendPullNotification = sendPullNotification;
		this.sendLogoutNotification = sendLogoutNotification;
		this.sendLogoutStateNotification = sendLogoutStateNotification;
	}

	public SceConfigurationEntry cloneMe()
	{
		return new SceConfigurationEntry(mode, sendPullNotification, sendLogoutNotification, sendLogoutStateNotification);
	}

	public String toString()
	{
		return "mode " + mode + " pull " + sendPullNotification + " logout " + sendLogoutNotification + " state " + sendLogoutStateNotification;
	}
}
