package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;

/**
 * Operations of a service engine device (SE): the functions of the box that its FUNCTIONALITY MBean
 * serves, its free disk space, and whether its SmmAgent sees it active. Every call returns the
 * result and signals failure with WrapperException.
 */
public interface SEApi
{
	/**
	 * The free space of the device's disk, as {names, values}: availableSpace, in units of
	 * diskUnits bytes.
	 */
	Object getFreeDiskSpace() throws WrapperException;

	/**
	 * Which subscriber notifications the box sends: pull requests, logouts, and the state with a
	 * logout.
	 */
	Object setPartyNotifications(boolean pull, boolean logout, boolean logoutState) throws WrapperException;
	Object setExternalPartyNotifications(boolean logout, boolean logoutState) throws WrapperException;
	Object setPullRequestRetries(boolean enable) throws WrapperException;
	Object setRemovePartyOnImplicitLogout(boolean enable) throws WrapperException;
	Object setPartyAging(boolean enable) throws WrapperException;
	/**
	 * Whether the box is active in its redundancy (Boolean).
	 */
	Object isRedundancyStatusActive() throws WrapperException;
}
