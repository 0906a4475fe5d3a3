package com.lorsaza.management.framework.agent;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.auth.SmUserValidator;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.rpc.ServerSession;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * The user manager: the users that may log in to the RPC server, and the user contexts (the RPC
 * sessions that calls come in on). The users and their passwords are in the users file prpc.usr
 * of the agent's data folder; without that file no user may log in.
 */
public class UserManagerMBean extends ExtendedMBean
{
	private static Logger logcat = Logger.getLogger(UserManagerMBean.class);

	public static final String USERS_FILE_NAME = "prpc.usr";

	/**
	 * Whether the RPC session of the context is still open.
	 */
	public boolean isContextValid(Object context)
	{
		if (context == null)
			return false;
		try
		{
			ServerSession session = (ServerSession) getMBeanServer().invoke(MBeanNames.PRPC, "getSessionByName",
					new Object[] { context.toString() }, new String[] { String.class.getName() });
			return session != null && !session.isClosed();
		}
		catch (Exception e)
		{
			logcat.error("could not look up session " + context, e);
			return false;
		}
	}

	public boolean isUserValid(String user, String password)
	{
		File usersFile = AgentStarterBase.getRootFile(USERS_FILE_NAME);
		if (!usersFile.exists())
		{
			logcat.warn("no users file " + usersFile + " - user " + user + " refused");
			return false;
		}
		String expected = new SmUserValidator(usersFile.getPath()).getPassword(user);
		return expected != null && expected.equals(password);
	}
}
