package com.lorsaza.management.se.smm;
import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.framework.rpc.ServerSession;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliInvokeCommand;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.cli.CliSessionInfo;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class SmmAgentMBean extends ExtendedMBean implements  FlushToDefaultsSupport,CliParticipant, RpcConnectionEventListener,NotificationListener,SubscriberManagementNotificationsController
{
	protected static Logger logcat = Logger.getLogger(SmmAgentMBean.class);
	protected SEApiImpl _seApi;
	protected SchedulerApi _schedulerApi;
	/**
	 * 0 means no periodic save task is scheduled.
	 */
	protected long _saveDBIntervalInMinutes = 0;
	boolean _saveTaskStarted = false;
	/**
	 * -1 means never configured, and such a timeout is not dumped.
	 */
	protected int smDisconnectTimeout = -1;
	protected boolean onDropPullResponseMode = false;
	ServerSession mcnSmSession = null;
	protected com.lorsaza.management.common.threads.CountdownTimer smConfigurationTimer = null;

	/**
	 * Static, so it is shared by every instance and passed to each bulk query; -1 until assigned.
	 */
	public static int smManagerId = -1;
	protected static final String LINE_SEPARATOR= System.getProperty("line.separator");

	/**
	 * Returns null on any failure, so callers cannot tell an error from an empty result.
	 */
	public Object getIntroducedBulk(long bulkSize, long iterHigh,
			long iterLow) {
		try {
			return FunctionalityHelper.getIntroducedBulk(getMBeanServer(),bulkSize,iterHigh,iterLow , smManagerId);
		} catch (Exception e) {
			logcat.error("Error in getIntroducedBulk:", e);
			return null;
		}
	}
	public Object getIntroducedBulkIPV6(long bulkSize, long iterHigh, long iterLow) 
	{
		try {
			return FunctionalityHelper.getIntroducedBulkIPv6(getMBeanServer(), bulkSize, iterHigh, iterLow , smManagerId);
		} catch (Exception e) {
			logcat.error("Error in getIntroducedBulkIPV6:", e);
			return null;
		}
	}

	public boolean isClearMappingOnFailure()
	{
		try {
			// Any nonzero action means mappings are cleared on link failure; if the action cannot
			// be read, the answer is false.
			int action = _seApi.extractSmConnectionFailAction(_seApi.getSmConnectionFailAction());
			return action != 0;
		}catch (java.lang.Exception exp)
		{
			logcat.error("unable to get action on SM link failure");
			return false;
		}
	}


	/**
	 * bytes and ilen must be at least as long as strs. Each ilen entry is the encoded byte length
	 * in the platform default charset, which can differ from the string's char count.
	 */
	protected static final void convert(String[] strs, byte[][] bytes,int[] ilen)
	{
		for(int i=0;i<strs.length;i++)
		{
			bytes[i] = strs[i].getBytes();
			ilen[i] = bytes[i].length;
		}
	}




	/**
	 * Safe to call repeatedly. Nulling the field lets a later start create a new timer.
	 */
	protected synchronized void stopSmConfigurationTimer()
	{
		if(smConfigurationTimer != null)
		{
			logcat.info("stopSmConfigurationTimer:: timer was stopped");
			smConfigurationTimer.requestStop();
			smConfigurationTimer = null;
		}
	}

	/**
	 * Returns null when the session lookup fails; callers treat null the same as no SM session.
	 */
	private ServerSession getSmSession()
	{
		try
		{
			return (ServerSession) getMBeanServer().invoke(MBeanNames.PRPC,
					"getSessionByClientNamePrefix",
					new Object[]
					{ "mcn.SM" },
					new String[]
					{ "java.lang.String" });


		} catch (InstanceNotFoundException ex)
		{
			return null;
		} catch (MBeanException ex1)
		{
			return null;
		} catch (ReflectionException ex2)
		{
			return null;
		}
	}



	

	// start a timer for waiting for the SM to be reconfigured
	// if the timer expires, de-register from receiving notifications
	// hence the SM is not in the system
	// should only be called if there's no existing timer
	protected synchronized void startSmConfigurationTimer()
	{
		// A second call while the timer runs only logs and leaves the existing countdown
		// untouched.
		if (smConfigurationTimer==null)
		{
			logcat.info("startSmConfigurationTimer:: creating timer for SM: "+new java.util.Date(System.currentTimeMillis()));
			Runnable dorun = new Runnable()
			{
				public void run()
				{
					// Locks the same monitor as startSmConfigurationTimer and
					// stopSmConfigurationTimer, so expiry cannot interleave with a concurrent
					// start or stop.
					synchronized (SmmAgentMBean.this)
					{
						// A stop may have cleared the field before this callback got the lock; in
						// that case expiry does nothing.
						if (smConfigurationTimer!=null) // just in case
						{
							smConfigurationTimer.requestStop();

							logcat.warn("SM configuration timeout expired(no SM session found). "+LINE_SEPARATOR+
									"Removing SM controller and " +
									"configuration entry from the SCE: "
									+ new java.util.Date(System.currentTimeMillis()));
							// Clearing the field lets a later startSmConfigurationTimer create a
							// fresh timer.
							smConfigurationTimer = null;
							// check if there's really no SM connection
							ServerSession smSession = getSmSession();
							// An SM that reconnected during the countdown keeps its controller;
							// cleanup happens only with no open session.
							if ((smSession==null)||(smSession.isClosed()))
							{
								deregisterSMNotificationsController(SmmAgentMBean.this, "SM");
								try
								{
									// Deregistration has already happened, so a failure here
									// leaves only the configuration entry behind, and it is just
									// logged.
									removeSceConfigurationEntry("SM");
								}catch (Exception ex)
								{
									logcat.error("Error occured when trying to remove configuration entry for SM");
								}
							}
						}
					}
				}
			};

			// The wait is never shorter than 300000 ms, even if the configured failure timeout is
			// smaller. The failure timeout is in seconds, so 600 gives 600000 ms.
			int timeout = Math.max(300000, getFailureTimeout() * 1000);
			smConfigurationTimer = new com.lorsaza.management.common.threads.CountdownTimer(timeout, dorun, "SMControllerTimer");
		} else
		{
			logcat
					.debug("start controller countdown called when already running");
		}
	}

	public boolean canProcessNextNotification()
	{
		// Accepts another notification only while an SM session exists and its output queue is
		// under 95% full. Integer math avoids division: with size 1000, length 949 gives 94900 <
		// 95000 (true), and 950 gives 95000 (false).
		return mcnSmSession != null
				&& (mcnSmSession.getOutputQueueLength() * 100) < (mcnSmSession
						.getOutputQueueSize() * 95);
	}

	/**
	 * An interval of 0 adds no task but is still stored. The started flag is set only when the
	 * task was added, and an already scheduled task is not removed here.
	 */
	synchronized void addSchedulerSaveTask(long intervalInMinultes)
	{
		if(intervalInMinultes != 0)
		{
			try
			{
				_schedulerApi.addTask("subscriber_mbean_task.saveDB",
						"SE:name=SmmAgent", "saveDB", new Object[0], new String[0],
						0,  new java.util.Date(),
						intervalInMinultes,
						2, true, false);
				_saveTaskStarted = true;
			} catch (WrapperException e)
			{
				logcat.error("addSchedulerSaveTask:: Failed adding task ", e);
			}
		}
		_saveDBIntervalInMinutes = intervalInMinultes;
	}

	synchronized void addSchedulerUserContextTask()
	{
		try
		{
			// Same argument position where addSchedulerSaveTask passes minutes, so this runs every
			// 5.
			_schedulerApi.addTask("subscriber_mbean_task.userContextMaintenance", "SE:name=SmmAgent",
					"userContextMaintenance", new Object[0], new String[0],
					0, new java.util.Date(),
					5L,
					2, true, false);
		} catch (WrapperException e)
		{
			logcat.error("addSchedulerUserContextTask:: Failed adding task ", e);
		}
	}



	void removeSchedulerSaveTask()
	{
		try
		{
			_schedulerApi.removeTask("subscriber_mbean_task.saveDB");
		} catch (WrapperException e)
		{
			logcat.error("Failed removing save task",e);
		}
		// The flag is cleared even when removal failed.
		_saveTaskStarted = false;
	}

	void removeSchedulerUserContextTask()
	{
		try
		{
			_schedulerApi.removeTask("subscriber_mbean_task.userContextMaintenance");
		} catch (WrapperException e)
		{
			logcat.error("Failed removing user context maintenance task",e);
		}
	}

	protected boolean isSolEntity()
	{
		String entityType = "";
		try {
			// If the lookup fails, entityType stays empty and the entity counts as non-SOL.
			entityType = (String) getMBeanServer().getAttribute(MBeanNames.AGENT_DELEGATE, "entityType");
		} catch (Exception e) {
			logcat.error(e,e);
		}
		return entityType.startsWith("SOL");
	}
	public CliCommandInfo[] getCliCommands()
	{
		boolean isSol = isSolEntity();
		// A system property can replace the "subscriber" keyword in every command below.
		String CLI_SUBSCRIBER_STR = System.getProperty("com.lanravo.sce.cli.subscriberString", "subscriber");
		java.util.ArrayList<CliCommandInfo> cliCmds = new java.util.ArrayList<CliCommandInfo>();
		//subscriber sm-connection-failure timeout <int>
		CliCommandInfo cliSetFailureTimeout = new CliCommandInfo(
				new String[] {
						"Command=" +  CLI_SUBSCRIBER_STR,
						"Command=sm-connection-failure",
						"Command=timeout,Help=the timeout to wait for an SM connection failure",
						"Type=decimal,Help=timeout in seconds"
				},
				10, 2,
				new CliInvokeCommand(getObjectName(), null, new int[] { 3 },
						"setFailureTimeout"));
		cliCmds.add(cliSetFailureTimeout);

		//default subscriber sm-connection-failure timeout
		CliCommandInfo cliSetFailureTimeoutToDefault = new CliCommandInfo(
				new String[] {
						"Command=default",
						"Command=" +  CLI_SUBSCRIBER_STR,
						"Command=sm-connection-failure",
						"Command=timeout,Help=Set the timeout to wait for an SM connection failure to default"
				},
				10, 2,
				new CliInvokeCommand(getObjectName(), null, null,
						"setFailureTimeoutToDefault"));
		cliCmds.add(cliSetFailureTimeoutToDefault);

		//show interface <intf> linecard <card> subscriber sm-connection-failure timeout
		cliCmds
		.add(new CliCommandInfo(new String[] { "Command=show",
				"Command=interface", 
				"Command=linecard","Type=decimal",
				"Command=" +  CLI_SUBSCRIBER_STR, 
				"Command=sm-connection-failure",
				"Command=timeout,Help=the timeout to wait for an SM connection failure"},
				5, 0,
				new CliInvokeCommand(getObjectName(), "SM-SCE link failure timeout is: {0}",null,"getFailureTimeout")));

		
		// debug commands for pull request and pull response handling
		cliCmds
		.add(new CliCommandInfo(new String[] { "Command=debug",
				"Command=sm,Help=SM-related commands",
				"Command=no,Help=No commands",
				"Command=handle-pull-response,Help=Set pull response mode to drop pull responses(for benchmark)"},
				15,0,new CliDropPullResponse()));

		cliCmds
		.add(new CliCommandInfo(new String[] { "Command=debug",
				"Command=sm,Help=SM-related commands",
				"Command=handle-pull-response,Help=Set pull response mode to handle pull responses"},
				15,0,new CliHandlePullResponse()));

		cliCmds
		.add(new CliCommandInfo(new String[] { "Command=debug",
				"Command=sm,Help=SM-related commands",
				"Command=show,Help=Show commands",
				"Command=handle-pull-response,Help=Current pull response mode"},
				15,0,new CliShowPullResponse()));

		cliCmds
		.add(new CliCommandInfo(new String[] { "Command=debug",
				"Command=sm,Help=SM-related commands",
				"Command=send-pull-request,Help=Send pull request to SM",
				"Command=first-ip",
				"Type=string,Help=First IP address",
				"Command=number",
				"Type=string,Help=Number of subscribers"},
				15,0,new CliSendPullRequest()));

		cliCmds
		.add(new CliCommandInfo(new String[] { "Command=debug",
				"Command=sm,Help=SM-related commands",
				"Command=send-pull-request,Help=Send pull request to SM",
				"Command=first-ipv6",
				"Type=string,Help=First IP address",
				"Command=number",
				"Type=string,Help=Number of subscribers"},
				15,0,new CliSendIPv6PullRequest()));

		// on SOL, replicate the failure timeout commands with table id 1
		if(isSol)
		{
			// The SOL copies go into table 1, the table dumpConfiguration writes for SOL entities;
			// the originals stay in table 2.
			try
			{
				CliCommandInfo clone = (CliCommandInfo)cliSetFailureTimeout.clone();
				clone.setPrivilege(10);
				clone.setTableId(1);
				cliCmds.add(clone);
				
				clone = (CliCommandInfo)cliSetFailureTimeoutToDefault.clone();
				clone.setPrivilege(10);
				clone.setTableId(1);
				cliCmds.add(clone);
			}
			catch(java.lang.CloneNotSupportedException ce)
			{
				logcat.warn(ce,ce);
			}

			//show subscriber sm-connection-failure timeout
			cliCmds
			.add(new CliCommandInfo(new String[] { "Command=show",
					"Command=" +  CLI_SUBSCRIBER_STR, 
					"Command=sm-connection-failure",
					"Command=timeout,Help=the timeout to wait for an SM connection failure"},
					5, 0,
					new CliInvokeCommand(getObjectName(), "SM-SCE link failure timeout is: {0}",null,"getFailureTimeout")));		
		}

		return cliCmds.toArray(new CliCommandInfo[cliCmds.size()]);
	}
	protected final void setDropPullResponse(boolean value) 
	{
		onDropPullResponseMode = value;
	}
	public class CliDropPullResponse implements CliCommand 
	{
		public String toString() 
		{
			return super.toString();
		}
		/**
		 * Executes after first token (pattern) match. 
		 * @param mbeanServer an MBeanServer object for interaction with The Management Layer.
		 * @param tokens In a manner that matches the command pattern, and with \" and \\-neutralized.
		 * @param sessionInfo the CLI session the command runs in.
		 * @param writer stream to io for formatting output during execution.
		 */ 
		public void execute(javax.management.MBeanServer mbeanServer,
				String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) 
		{
			setDropPullResponse(true);
		}
	} 
	public class CliHandlePullResponse implements CliCommand 
	{
		public String toString() 
		{
			return super.toString();
		}
		/**
		 * Executes after first token (pattern) match. 
		 * @param mbeanServer an MBeanServer object for interaction with The Management Layer.
		 * @param tokens In a manner that matches the command pattern, and with \" and \\-neutralized.
		 * @param sessionInfo the CLI session the command runs in.
		 * @param writer stream to io for formatting output during execution.
		 */ 
		public void execute(javax.management.MBeanServer mbeanServer,
				String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) 
		{
			setDropPullResponse(false);
		}
	} 
	public class CliShowPullResponse implements CliCommand 
	{
		public String toString() 
		{
			return super.toString();
		}
		/**
		 * Executes after first token (pattern) match. 
		 * @param mbeanServer an MBeanServer object for interaction with The Management Layer.
		 * @param tokens In a manner that matches the command pattern, and with \" and \\-neutralized.
		 * @param sessionInfo the CLI session the command runs in.
		 * @param writer stream to io for formatting output during execution.
		 */ 
		public void execute(javax.management.MBeanServer mbeanServer,
				String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) 
		{
			// "on" means pull responses are handled, "off" means they are dropped.
			String mode = onDropPullResponseMode ? "off" : "on";
			writer.write("handle-pull-response is " + mode +'\n');
		}
	} 
	public class CliSendPullRequest implements CliCommand
	{
		public String toString() 
		{
			return super.toString();
		}
		/**
		 * Executes after first token (pattern) match. 
		 * @param mbeanServer an MBeanServer object for interaction with The Management Layer.
		 * @param tokens In a manner that matches the command pattern, and with \" and \\-neutralized.
		 * @param sessionInfo the CLI session the command runs in.
		 * @param writer stream to io for formatting output during execution.
		 */ 
		public void execute(javax.management.MBeanServer mbeanServer,
				String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) 
		{
			// Token layout: debug sm send-pull-request first-ip <ip> number <n>, so the values are
			// at 4 and 6.
			String ipStr = tokens[4];
			String numberStr = tokens[6];
			long ip = -1;
			int number = -1;

			try 
			{
				// Invalid input ends the command with a message, and nothing is sent.
				ip = com.lorsaza.management.common.IPUtilities.createIpAddress(ipStr);
			} 
			catch (java.lang.NumberFormatException e) 
			{
				writer.writeln("Invalid value " + ipStr + " for IP address.");
				return;
			}
			try 
			{
				number = Integer.valueOf(numberStr).intValue();
			} 
			catch (java.lang.NumberFormatException e) 
			{
				writer.writeln("Invalid value " + numberStr + " for number.");
				return;
			}
			
			try 
			{
				// A failed invoke is only logged; the CLI user gets no feedback.
				getMBeanServer().invoke(
						MBeanNames.FUNCTIONALITY, 
						"sendMultipleSubscriberPullNotification",
						new Object[] {new Integer(number),new java.lang.Long(ip)},
						new String[] {"int","long"});
			}
			catch (java.lang.Exception e) 
			{
				logcat.error("Error occured when trying to activate sendMultipleSubscriberPullNotification: " , e);
			}
		}
	} 
	public class CliSendIPv6PullRequest implements CliCommand
	{
		public String toString() 
		{
			return super.toString();
		}
		/**
		 * Executes after first token (pattern) match. 
		 * @param mbeanServer an MBeanServer object for interaction with The Management Layer.
		 * @param tokens In a manner that matches the command pattern, and with \" and \\-neutralized.
		 * @param sessionInfo the CLI session the command runs in.
		 * @param writer stream to io for formatting output during execution.
		 */ 
		public void execute(javax.management.MBeanServer mbeanServer,
				String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) 
		{
			String ipStr = tokens[4];
			String numberStr = tokens[6];

			long ipv6[] = { -1, -1 };
			int number = -1;

			try 
			{
				// The IPv6 address comes back as two longs, passed below as one argument with
				// signature "long[]".
				ipv6 = com.lorsaza.management.common.IPV6Utilities.getIPv6StringNonPrefixAsLong(ipStr);
			} 
			catch (java.lang.NumberFormatException e) 
			{
				writer.writeln("Invalid value " + ipStr + " for IPV6 address.");
				return;
			}
			try 
			{
				number = Integer.valueOf(numberStr).intValue();
			} 
			catch (java.lang.NumberFormatException e) 
			{
				writer.writeln("Invalid value " + numberStr + " for number.");
				return;
			}
			
			try 
			{
				getMBeanServer()
						.invoke(
								MBeanNames.FUNCTIONALITY, 
								"sendMultipleIPv6SubscriberPullNotification",
								new Object[] {new Integer(number),
										(Object) ipv6}, new String[] {"int",
										"long[]"});
			}
			catch (java.lang.Exception e) 
			{
				logcat.error("Error occured when trying to activate sendMultipleIPv6SubscriberPullNotification: " , e);
			}
		}
	} 	

	public void dumpConfiguration(CliFeedbackWriter writer, boolean nonDefaultOnly, int tableId,
			String[] interfaceIds, String domainName)
	{
		// Writes the timeout only for this entity's table, only for the global (null) domain, and
		// only once it was configured.
		int configTable = isSolEntity() ? 1 : 2;
		// -1 means the timeout was never configured
		if (tableId == configTable && domainName == null && smDisconnectTimeout != -1)
		{
			writer.writeln("subscriber sm-connection-failure timeout " + smDisconnectTimeout);
		}
	}

	public void resetConfiguration(CliFeedbackWriter writer)
	{
		setFailureTimeoutToDefault();
	}

	protected static final boolean threadGroupExists(String name)
	{
		try
		{
			try
			{
				ThreadGroup root = Thread.currentThread().getThreadGroup();
				while (root.getParent() != null)
				{
					root = root.getParent();
				}
				// spare room for groups created while enumerating
				ThreadGroup[] groups = new ThreadGroup[root.activeGroupCount() + 20];
				// Groups beyond the array length are silently left out. Slots not filled stay
				// null, hence the null check below.
				root.enumerate(groups, true);
				for (int i = 0; i < groups.length; i++)
				{
					if (groups[i] != null && name.equals(groups[i].getName()))
					{
						return true;
					}
				}
				return false;
			} catch (Throwable t)
			{
				logcat.error("could not get groups", t);
				return false;
			}
		} catch (Throwable e)
		{
			return false;
		}
	}

	/**
	 * Result holders. Error codes, affected pids and value indexes each hold up to 1024 entries.
	 */
	protected class LoginData
	{
		public String toString()
		{
			return super.toString();
		}
		public long[] actualSizes = new long[1];
		public long[] errorCodes = new long[1024];
		public long[] pidsAffected = new long[1024];
		public long[] valueIndexAffected = new long[1024];
	}
	
	
	
	
	



	// logs out an address mapping when its lease time expires
	class LeaseExpireController implements SubscriberManagementNotificationsController
	{

		/**
		 * Never holds back notifications, unlike the SM controller's queue-based check.
		 */
		public boolean canProcessNextNotification()
		{
			return true;
		}

		/**
		 * Handles only lease-expiry notifications and ignores every other type.
		 */
		public void sendNotification(String sourceMBean, Notification _notification) 
		{
			if (_notification.getType().equals("ASYNC_partyAddrLeaseTimeExpired"))
			{
				FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification)_notification;
				try {
					// A missing or non-Long argument throws, and that is caught and logged below,
					// so no logout is sent.
					long ip		= (Long) notification.getArgument("ipAddress");
					long mask	= (Long) notification.getArgument("ipMask");
					String subName = (String)notification.getArgument("partyName");
					// Logs out exactly the one expired address and mask pair.
					logout(subName,false,true,new long[]{ip},new long[]{mask},new String[0]);

				}catch (Exception except)
				{
					logcat.error("Cannot create/send external auto logout operation",except);
				}
			}
		}

	}
}
