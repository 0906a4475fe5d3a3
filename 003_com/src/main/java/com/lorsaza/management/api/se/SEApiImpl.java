package com.lorsaza.management.api.se;

import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.common.ApiDispatcher;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

/**
 * SEApi over a dispatcher: each call is the box function of the same name, an operation of the
 * FUNCTIONALITY MBean that takes its values as one Arguments; the free disk space comes from the
 * file manager.
 */
public class SEApiImpl extends BaseApi implements SEApi
{
	private static final String[] ARGUMENTS_SIGNATURE = new String[] { Arguments.class.getName() };
	private static final String[] NONE = new String[0];

	public SEApiImpl(ApiDispatcher dispatcher)
	{
		super(dispatcher);
	}

	public Object getFreeDiskSpace() throws WrapperException
	{
		return invoke(MBeanNames.FILE_MANAGER, "getFreeDiskSpace", new Object[0], new String[0]);
	}

	private Object call(String function, String[] names, Object[] values) throws WrapperException
	{
		return invoke(MBeanNames.FUNCTIONALITY, function, new Object[] { new Arguments(names, values) }, ARGUMENTS_SIGNATURE);
	}

	public Object setPartyNotifications(boolean pull, boolean logout, boolean logoutState) throws WrapperException
	{
		return call("setPartyNotifications", new String[] { "pull", "logout", "logoutState" },
				new Object[] { Boolean.valueOf(pull), Boolean.valueOf(logout), Boolean.valueOf(logoutState) });
	}

	public Object setExternalPartyNotifications(boolean logout, boolean logoutState) throws WrapperException
	{
		return call("setExternalPartyNotifications", new String[] { "logout", "logoutState" },
				new Object[] { Boolean.valueOf(logout), Boolean.valueOf(logoutState) });
	}

	public Object setPullRequestRetries(boolean enable) throws WrapperException
	{
		return call("setPullRequestRetries", new String[] { "enable" }, new Object[] { Boolean.valueOf(enable) });
	}

	public Object setRemovePartyOnImplicitLogout(boolean enable) throws WrapperException
	{
		return call("setRemovePartyOnImplicitLogout", new String[] { "enable" }, new Object[] { Boolean.valueOf(enable) });
	}

	/**
	 * The entry of the box's configuration database, in "value".
	 */
	public Object dbGetInterface(String name) throws WrapperException
	{
		return call("dbGetInterface", new String[] { "name" }, new Object[] { name });
	}

	/**
	 * The box's platform, in "platform".
	 */
	public Object getPlatform() throws WrapperException
	{
		return call("getPlatform", NONE, NONE);
	}

	public Object savePartyDB() throws WrapperException
	{
		return call("savePartyDB", NONE, NONE);
	}

	/**
	 * Turns the box's notifications of these codes on or off.
	 */
	public Object setNotificationStatus(int[] codes, boolean enable) throws WrapperException
	{
		return call("setNotificationStatus", new String[] { "codes", "enable" }, new Object[] { codes, Boolean.valueOf(enable) });
	}

	public Object setSMConnectionState(boolean connected) throws WrapperException
	{
		return call("setSMConnectionState", new String[] { "connected" }, new Object[] { Boolean.valueOf(connected) });
	}

	/**
	 * What the box does when the SM connection fails, in "action" (see
	 * extractSmConnectionFailAction).
	 */
	public Object getSmConnectionFailAction() throws WrapperException
	{
		return call("getSmConnectionFailAction", NONE, NONE);
	}

	/**
	 * The action of a getSmConnectionFailAction result: 0 nothing, 1 remove the mappings, 2 remove
	 * the mappings and shut the traffic.
	 */
	public int extractSmConnectionFailAction(Object result)
	{
		return ((Arguments) result).getAsLong("action").intValue();
	}

	/**
	 * The box's redundancy status, in "status".
	 */
	public Object getConnectionMode() throws WrapperException
	{
		return call("getConnectionMode", NONE, NONE);
	}
}
