package com.lorsaza.management.se.smm;

import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.rpc.ServerSession;
import com.lorsaza.management.se.cli.CliParticipant;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class SmmAgentMBean
	extends ExtendedMBean
	implements com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport
	, CliParticipant
	, com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener
	, javax.management.NotificationListener
	, SubscriberManagementNotificationsController
{
	protected static org.apache.log4j.Logger logcat = org.apache.log4j.Logger.getLogger(SmmAgentMBean.class);

	protected SEApiImpl _seApi = null;

	protected long _saveDBCounter = 0;
	protected long _saveDBInterval = 0;
	protected long _saveDBIntervalInMinutes = 0; //in minutes
	protected java.util.Date _saveDBLastSaveDate;
	boolean _saveTaskStarted = false;

	protected long loginCounter = 0;
	protected long logoutCounter = 0;
	protected long pullCounter = 0;

	//The login data that was processed in a specific user context.
	protected class LoginData
	{
		public String toString()
		{
			return super.toString();
		}
		
		/**
		 * actualSizes[0] is the number of error entries filled in the 1024-slot arrays below. A
		 * value of 0 means the login had no errors.
		 */
		public long[] actualSizes = new long[1];
		public long[] errorCodes = new long[1024];
		public long[] pidsAffected = new long[1024];
		public long[] valueIndexAffected = new long[1024];
	}


	//the table that correlates the current user context (=thread group) to a login data
	protected java.util.Hashtable loginDataByUserContext = new java.util.Hashtable();

	protected boolean onPullMode = false;
	protected boolean onDropPullResponseMode = false;
	ExternalPullController externalPullController;
	ServerSession mcnSmSession = null;
	Hashtable sceCfgEntries = new Hashtable();

	long loginParamProcessTime = 0;
	long loginNativeProcessTime = 0;
	long loginStatsCnt = 0;
	boolean skipNativeLogin = false;
	boolean debugLogins = false;
	boolean skipAllLogin = false;
	boolean delayAllLogin = false;

	/**
	 * These are static, so all instances share them. Each holds -1 until it is assigned.
	 */
	public static int smManagerId = -1;
	public static int cliManagerId = -1;
	public static int superManagerId = -1;
	public static int dontCareManagerId = -1;
	public static int defaultManagerId = -1;
	public static String defaultManagerName = "";

		
	protected void buildDynamicMBeanInfo()
	{
		mBeanAttributes = new javax.management.MBeanAttributeInfo[]{
						new javax.management.MBeanAttributeInfo("NO_AUTO_SAVE", "long", "The value need for saveDBInterval inorder to stop the autosave (counter or time).", true, false, false)
						, new javax.management.MBeanAttributeInfo("saveDBInterval", "long", "The number of actions between saving the DB (note - unreleated to saveDBIntervallInMinutes).", true, true, false)
			, new javax.management.MBeanAttributeInfo("saveDBIntervalInMinutes", "long", "The number of minutes between saves in the DB (note - unreleated to saveDBIntervall).", true, true, false)
			, new javax.management.MBeanAttributeInfo("saveDBCounter", "long", "The number of actions from the last DB save.", true, false, false)
			, new javax.management.MBeanAttributeInfo("version", "java.lang.String", "the SMM agent version", true, false, false)
			, new javax.management.MBeanAttributeInfo("saveDBDate", "java.util.Date", "the time and date of the last save", true, false, false)
			, new javax.management.MBeanAttributeInfo("BoxErrorCodes", "String[]", "The recognized box error codes", true, false, false)
			, new javax.management.MBeanAttributeInfo("loginCount", "long", "A counter of login operations", true, true, false)
			, new javax.management.MBeanAttributeInfo("logoutCount", "long", "A counter of logout operations", true, true, false)
			, new javax.management.MBeanAttributeInfo("pullCount", "long", "A counter of pull response operations", true, true, false)
			, new javax.management.MBeanAttributeInfo("stats.loginParamProcessTime", "long", "A accumulation of login parameter processing time in milli", true, false, false)
			, new javax.management.MBeanAttributeInfo("stats.loginNativeProcessTime", "long", "A accumulation of login native processing time in milli", true, false, false)
			, new javax.management.MBeanAttributeInfo("stats.loginStatsCnt", "long", "A counter of login operations calculated in the stats.XXX parameters", true, false, false)
			, new javax.management.MBeanAttributeInfo("skipNativeLogin", "boolean", "skipNativeLogin", true, true, false)
			, new javax.management.MBeanAttributeInfo("skipAllLogin", "boolean", "skipAllLogin", true, true, false)
			, new javax.management.MBeanAttributeInfo("delayAllLogin", "boolean", "delayAllLogin", true, true, false)
			, new javax.management.MBeanAttributeInfo("onDropPullResponseMode", "boolean", "Flag that defines whether to drop pull responses when in pull mode", true, true, false)

			, new javax.management.MBeanAttributeInfo("smMcnSessionExists", "boolean", "If session object of the connected SM is not null (sm connected)", true, false, false)
			, new javax.management.MBeanAttributeInfo("smMcnSessionInfo", "java.lang.String", "the session information", true, false, false)
			, new javax.management.MBeanAttributeInfo("smMcnSessionQueueLength", "int", "Output queue length (to the SM)", true, false, false)
			, new javax.management.MBeanAttributeInfo("smMcnSessionQueueFull", "boolean", "Output queue full flag", true, false, false)
			, new javax.management.MBeanAttributeInfo("isExternalPullRegistered", "boolean", "Is external pull registered", true, false, false)
			, new javax.management.MBeanAttributeInfo("config_entries", "String[]", "Entries that configure the SCE", true, false, false)
			, new javax.management.MBeanAttributeInfo("pullMode", "boolean", "Is SCE configured for pull mode", true, false, false)
			, new javax.management.MBeanAttributeInfo("canProcess", "String", "SM&EP Controllers allow to process", true, false, false)
			
			, new javax.management.MBeanAttributeInfo("MANAGER_ID_SM", "int", "Manager Id of the SM", true, false, false)
			, new javax.management.MBeanAttributeInfo("MANAGER_ID_CLI", "int", "Manager Id of the CLI", true, false, false)
			, new javax.management.MBeanAttributeInfo("MANAGER_ID_DEFAULT", "int", "Default manager Id", true, false, false)
			, new javax.management.MBeanAttributeInfo("MANAGER_NAME_DEFAULT", "String", "Default manager name", true, false, false)
			, new javax.management.MBeanAttributeInfo("MANAGER_ID_SUPER", "int", "Manager Id of the super", true, false, false)
				
		};
		super.buildDynamicMBeanInfo();
	}



	public Object getAttribute(String attribute_name) throws javax.management.AttributeNotFoundException, javax.management.MBeanException, javax.management.ReflectionException
	{
		preGetAttribute(attribute_name);

		// 0 is the interval value that turns off the counter-based save in getSaveDB.
		if(attribute_name.equals("NO_AUTO_SAVE")) return new Integer(0);
		if(attribute_name.equals("saveDBInterval")) return getSaveDBInterval();
		if(attribute_name.equals("saveDBIntervalInMinutes")) return getSaveDBIntervalInMinutes();
		if(attribute_name.equals("saveDBCounter")) return getSaveDBActionsCounter();
		if(attribute_name.equals("saveDBDate")) return getSaveDBLastOperationTime();
		if(attribute_name.equals("version")) return getVersion();

		if(attribute_name.equals("BoxErrorCodes")) return getBoxErrorCodes();

		if(attribute_name.equals("loginCount")) return new Long(loginCounter);
		if(attribute_name.equals("logoutCount")) return new Long(logoutCounter);
		if(attribute_name.equals("pullCount")) return new Long(pullCounter);
		if(attribute_name.equals("stats.loginParamProcessTime")) return new Long(loginParamProcessTime);
		if(attribute_name.equals("stats.loginNativeProcessTime")) return new Long(loginNativeProcessTime);
		if(attribute_name.equals("stats.loginStatsCnt")) return new Long(loginStatsCnt);
		if(attribute_name.equals("skipNativeLogin")) return skipNativeLogin ? Boolean.TRUE : Boolean.FALSE;
		if(attribute_name.equals("skipAllLogin")) return skipAllLogin ? Boolean.TRUE : Boolean.FALSE;
		if(attribute_name.equals("delayAllLogin")) return delayAllLogin ? Boolean.TRUE : Boolean.FALSE;
		if(attribute_name.equals("onDropPullResponseMode")) return onDropPullResponseMode ? Boolean.TRUE : Boolean.FALSE;
		if(attribute_name.equals("smMcnSessionInfo")) return mcnSmSession != null
			? mcnSmSession.getClientName() + ':' + mcnSmSession.getName() + ':' + mcnSmSession.getPeerAddress() : "N/A";
		if(attribute_name.equals("smMcnSessionExists")) return mcnSmSession != null
			? Boolean.TRUE : Boolean.FALSE;
		if(attribute_name.equals("smMcnSessionQueueLength")) {
			// With no SM session, the queue length reads 0 and the queue-full flag reads false
			// instead of failing.
			int l = mcnSmSession != null
				? mcnSmSession.getOutputQueueLength() : 0;
			return new Integer(l);
		}
		if(attribute_name.equals("smMcnSessionQueueFull")) {
			boolean l = mcnSmSession != null
				? mcnSmSession.outputQueueFull() : false;
			return l ? Boolean.TRUE : Boolean.FALSE;
		}
		if(attribute_name.equals("isExternalPullRegistered"))
			return isExternalPullRegistered() ? Boolean.TRUE : Boolean.FALSE;
		if(attribute_name.equals("config_entries"))
			return getConfigurationEntries();
		if(attribute_name.equals("pullMode"))
			return onPullMode ? Boolean.TRUE : Boolean.FALSE;
		if(attribute_name.equals("canProcess")) {
			if(attribute_name.equals("canProcess")) {
				String str = "SM: " + canProcessNextNotification();
				if(isExternalPullRegistered()) {
					// The external pull controller is asked only when it is registered.
					str += " EP: " + externalPullController.canProcessNextNotification();
				}
				return str;
			}
		}
		
		if(attribute_name.equals("MANAGER_ID_SM")) 
			return new Integer(smManagerId);
		if(attribute_name.equals("MANAGER_ID_CLI")) 
			return new Integer(cliManagerId);
		if(attribute_name.equals("MANAGER_ID_DEFAULT")) 
			return new Integer(defaultManagerId);
		if(attribute_name.equals("MANAGER_NAME_DEFAULT")) 
			return defaultManagerName;
		if(attribute_name.equals("MANAGER_ID_DONT_CARE")) 
			return new Integer(dontCareManagerId);
		if (attribute_name.equals("MANAGER_ID_SUPER")) 
			return new Integer(superManagerId);
		// Names not matched here go to the base MBean, which decides about unknown attributes.
		return super.getAttribute(attribute_name);
	}

	public String[] getConfigurationEntries() {
		String[] desc;
		// Size and enumeration are read under the table's lock, so the array length matches the
		// number of entries walked.
		synchronized(sceCfgEntries) {
			java.util.Enumeration entries = 
				sceCfgEntries.keys();
			int i = 0;
			desc = new String[sceCfgEntries.size()];
			while(entries.hasMoreElements()) {
				String name = (String)entries.nextElement();
				SceConfigurationEntry entry =
					(SceConfigurationEntry)sceCfgEntries.get(name);
				
				desc[i] = "name: " + name + " mode: " + entry.mode
						+ " pull: " + entry.sendPullNotification
						+ " logout: " + entry.sendLogoutNotification
						+ " state: " + entry.sendLogoutStateNotification;
				logcat.debug("getConfigurationEntries: " + desc[i]);
				i++;
			}
		}
		return desc;
	}


	public void setAttribute( javax.management.Attribute attribute ) throws javax.management.AttributeNotFoundException, javax.management.InvalidAttributeValueException, javax.management.MBeanException, javax.management.ReflectionException
	{
		preSetAttribute(attribute);
		
		if(attribute.getName().equals("saveDBInterval"))
		{
			setSaveDBInterval((Long)attribute.getValue());
			return;
		}
		else if(attribute.getName().equals("saveDBIntervalInMinutes"))
		{
			setSaveDBIntervalInMinutes((Long)attribute.getValue());
			return;
		}
		else if(attribute.getName().equals("loginCount")) {
			// The counters can be written so they can be reset. A value that is not a Long throws
			// ClassCastException, and a null value fails when unboxed.
			loginCounter = (Long)attribute.getValue();
			return;
		}
		else if(attribute.getName().equals("logoutCount")) {
			logoutCounter = (Long)attribute.getValue();
			return;
		}
		else if(attribute.getName().equals("pullCount")) {
			pullCounter = (Long)attribute.getValue();
			return;
		}
		else if(attribute.getName().equals("skipNativeLogin")) {
			skipNativeLogin = (Boolean)attribute.getValue();
			return;
		}
		else if(attribute.getName().equals("skipAllLogin")) {
			skipAllLogin = (Boolean)attribute.getValue();
			// debugLogins is recomputed from both flags whenever either one changes. It is true
			// while skipping or delaying logins is on.
			debugLogins = skipAllLogin || delayAllLogin;
			return;
		}
		else if(attribute.getName().equals("delayAllLogin")) {
			delayAllLogin = (Boolean)attribute.getValue();
			debugLogins = skipAllLogin || delayAllLogin;
			return;
		}
		else if(attribute.getName().equals("onDropPullResponseMode")) {
			setDropPullResponse((Boolean)attribute.getValue());
			return;
		}

		super.setAttribute(attribute);
	}	


	public void flushToDefaults() throws Exception
	{
		// The counter-based save is turned off and the count cleared. A scheduled save task is
		// removed only if one was started.
		_saveDBCounter = 0;
		_saveDBInterval = 0;
		if(_saveTaskStarted)
		{
			removeSchedulerSaveTask();
		}
			
		_saveDBIntervalInMinutes = 0;
		// The user-context task is removed and added again, which restarts its schedule. Login
		// data is cleared after that.
		removeSchedulerUserContextTask();
		addSchedulerUserContextTask();
		loginDataByUserContext.clear();
	}


	public java.lang.String getVersion()
	{
		return "SmmAgent V1.0";
	}


	public void setSaveDBIntervalInMinutes(java.lang.Long min)
	{
		try
		{
			long minutes = min.longValue();
			// Negative values are rejected and 0 is accepted. The exception is caught below and
			// only logged, so the caller never sees it and the current save task stays as it was.
			if(minutes<1 && minutes!=0) throw new IllegalArgumentException("interval given ["+minutes+"] is not in range (60>=minutes>=1");
			// A running save task is removed before the new one is added, so two save tasks never
			// run side by side.
			if(_saveTaskStarted)
			{
				removeSchedulerSaveTask();
			}
			addSchedulerSaveTask(minutes);
		}
		catch(Exception e)
		{
			logcat.error("setSaveDBIntervalInMinutes",e);
		}
	}


	public void saveDB() throws WrapperException
	{
		// The date is recorded before the save, so it changes even if savePartyDB throws.
		_saveDBLastSaveDate = new Date();
		_seApi.savePartyDB();
	}

	public void userContextMaintenance() throws WrapperException
	{
		clearOldLoginData();
	}

	//iterate over the login data table and remove the data of user contexts that are no longer valid
	//and whose thread group no longer exists
	final void clearOldLoginData()
	{
		// Keys to drop are collected first and removed after the enumeration finishes, so the
		// table is not changed while it is being enumerated.
		Enumeration _enum = loginDataByUserContext.keys();
		ArrayList list = new ArrayList();
		synchronized (loginDataByUserContext) {
			while(_enum.hasMoreElements()) {
				Object context = _enum.nextElement();
				// An entry is removed only when the user manager calls the context invalid and no
				// thread group exists under the context's string form. Fallback keys are thread
				// group names, which is why toString() is used for this check.
				if(!isUserContextValid(context) && !threadGroupExists(context.toString())) {
					list.add(context);
				}
			}
			int len = (int)list.size();
			for(int i=0; i<len; i++) {
				loginDataByUserContext.remove(list.get(i));
			}
		}
	}

	public int getNumOfCurrentLoginData()
	{
		return loginDataByUserContext.size();
	}


	public boolean isUserContextValid(Object context)
	{
		try
		{
			
			Boolean b = (Boolean)getMBeanServer().invoke(
					com.lorsaza.management.common.MBeanNames.USER_MANAGER,
					"isContextValid",
					new Object[]{context},
					new String[]{"java.lang.Object"});
			return b.booleanValue();
		}
		catch(Exception e)
		{
			logcat.error(e,e);
			return false;
		}
	}

	public LoginData getOrCreateCurrentLoginDataFromTable() 
	{
		Object userContext = getCurrentUserContext();
		// Without a user context, data is keyed by the thread group name. If that is null too, all
		// such threads share one fixed key.
		if(userContext == null) userContext = Thread.currentThread().getThreadGroup().getName();
		if(userContext == null) userContext = "UserContext";
		LoginData loginData = (LoginData) loginDataByUserContext.get(
			userContext);
		if(loginData==null)
		{
			loginData = new LoginData();
			loginDataByUserContext.put(userContext, loginData);
		}
		
		return loginData;
	}

	public java.lang.Long getSaveDBIntervalInMinutes()
	{
		return new Long(_saveDBIntervalInMinutes);
	}

	public void setSaveDBInterval(java.lang.Long interval)
	{
		long inter = interval.longValue();
		// Negative intervals are ignored without any error. Setting an accepted interval restarts
		// the count from zero, so the first save comes after a full new interval.
		if(inter>=0)
		{
			_saveDBInterval = inter;
			_saveDBCounter = 0;
		}
	}

	public java.lang.Long getSaveDBInterval()
	{
		return new Long(_saveDBInterval);
	}

	public java.lang.Long getSaveDBActionsCounter()
	{
		return new Long(_saveDBCounter);
	}

	public final java.util.Date getSaveDBLastOperationTime()
	{
		return _saveDBLastSaveDate;
	}

	//Returns true if a save is required according to the current parameters, otherwise false.
	//Calling this method when a save-data modifying operation occurs increases the action counter by one; when a save
	//is required the counter is reset and the last op time is set to now
	protected final boolean getSaveDB()
	{
		// Every call counts one data-changing action, even when no save follows. A save is due
		// once the counter reaches _saveDBInterval, and an interval of 0 turns this off. For
		// example, with an interval of 3, calls 1 and 2 return false, call 3 returns true and the
		// counter goes back to 0. The last-save date is set here, before any save has run.
		_saveDBCounter++;
		if(_saveDBCounter>=_saveDBInterval&&0!=_saveDBInterval)
		{
			_saveDBCounter = 0;
			_saveDBLastSaveDate = new Date();
			return true;
		}
		return false;
	}

	protected final com.lorsaza.management.framework.functionality.Arguments createLoginArguments(boolean success, LoginData loginData, 
																 Object[] errorData)
	{
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if(isDebugEnabled) logcat.debug("createLoginArguments: login succeeded - " + success);
		// A null result means nothing went wrong. Arguments are built only when at least one error
		// was recorded.
		if(loginData.actualSizes[0]==0) {
			if(isDebugEnabled) logcat.debug("createLoginArguments: returning null because there was no errors");
			return null;		//So far a successful login - no need to create Arguments
		}

		com.lorsaza.management.framework.functionality.Arguments args = new com.lorsaza.management.framework.functionality.Arguments();
		args.putArgument("errorCodes", loginData.errorCodes);
		args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));
		if(isDebugEnabled) logcat.debug("createLoginArguments: loginData.actualSizes[0] - " + loginData.actualSizes[0]);

		// errorData[0] is read only for a failed login, so callers may pass null or an empty array
		// on success.
		if(!success) {
			if(isDebugEnabled) logcat.debug("createLoginArguments: errorData[0] - " + errorData[0]);
			args.putArgument("errorData", errorData[0]);
		}

		// The recorded count is cast to int and tells formatLoginArguments how many array slots
		// are valid.
		args = formatLoginArguments(args, (int)(loginData.actualSizes[0]));

		return args;
	}

	public com.lorsaza.management.framework.functionality.Arguments login(String name, String[] tunableNames
							, String[] tunableValues, String[] meterNames, String[] meterValues, int cpu
							, long[] ips, long[] masks, int[] vlans, byte[] applicativeState, boolean create
							, boolean staticParty, boolean isMappingAddative) throws javax.management.MBeanException, javax.management.ReflectionException, javax.management.InstanceNotFoundException
	{
		// Every login made through this overload advances the save counter. The returned flag
		// decides whether this login also asks for a DB save.
		return login(name, tunableNames, tunableValues, meterNames, meterValues, cpu, ips, masks, vlans, applicativeState,
					 create, staticParty, getSaveDB(), isMappingAddative);
	}

	
	public com.lorsaza.management.framework.functionality.Arguments login(String name, String[] tunableNames
							, String[] tunableValues, int cpu
							, long[] ips, long[] masks, int[] vlans, boolean create, boolean isMappingAddative) 
		throws javax.management.MBeanException
		, javax.management.ReflectionException
		, javax.management.InstanceNotFoundException
	{
		return login(name, tunableNames, tunableValues, null, null, cpu, ips, masks, vlans, null,
					 create, false, getSaveDB(), isMappingAddative);
	}

	public long benchmarkLogin2(int numOfSubscribers, String tunableName, String tunableValue,
								boolean putNameInTunable) throws Exception {
		return benchmarkLogin(numOfSubscribers,
							  new String [] { tunableName },
							  new String[] { tunableValue },
							  putNameInTunable ? 0: -1);
	}

	public long benchmarkLogin(int numOfSubscribers, String[] tunableNames, String[] tunableValues,
							   int indexOfName) throws Exception {
		// Addresses are kept as unsigned 32-bit values in a long. The address is increased before
		// each login, so the first subscriber gets the base plus one.
		long[] ips = new long[]{ 3221229312L };
		// All 32 mask bits are set, so each login maps exactly one address.
		long[] masks = new long[]{ 4294967295L };
		int[] vlans = new int[0];
		long startTime = System.currentTimeMillis();
		// This call comes after startTime is taken, so the measured time includes it.
		closeSubscriberNotifications();
		for(int i=0; i<numOfSubscribers; i++) {
			String name = "bench" + i;
			ips[0]++;
			if(indexOfName != -1) {
				// This writes into the caller's array, so after the run it holds the last
				// subscriber name.
				tunableValues[indexOfName] = name;
			}
			// This takes the 13-argument overload, so each benchmark login also advances the save
			// counter.
			login(name, 
				  tunableNames,
				  tunableValues, null, null,
				  255, ips, masks, vlans,
				  new byte[0], true, false, true);
		}
		return System.currentTimeMillis() - startTime;
	}
	
	public long benchmarkPullResponse(int numOfSubscribers,
		String tunableNames1, String tunableValues1, String tunableNames2, String tunableValues2) throws Exception {
		String[] tunableNames = new String[] {tunableNames1, tunableNames2};
		String[] tunableValues = new String[] {tunableValues1, tunableValues2};
		// 0x0a000000 - 10.0.0.0
		long[] ips = new long[]{ 167772160L };
		long[] masks = new long[]{ 4294967295L };
		int[] vlans = new int[0];
		long startTime = System.currentTimeMillis();
		closeSubscriberNotifications();
		for(int i=0; i<numOfSubscribers; i++) {
			// The old name comes from the address before it is increased. So the response for a
			// name built from address N carries address N+1.
			String oldName = com.lorsaza.management.common.IPUtilities.ipLongToString(ips[0]) + "@testGroup";
			String newName = "responded" + i;
			ips[0]++;
			
			pullResponse(oldName, newName,
						 tunableNames,
						 tunableValues, null, null,
						 255, ips, masks, vlans,
						 new byte[0], true);
		}
		return System.currentTimeMillis() - startTime;
	}

	public long benchmarkLogout(int numOfSubscribers) throws Exception {
		long[] ips = new long[]{ 3221229312L };
		long[] masks = new long[]{ 4294967295L };
		String[] vpns = null;
		long startTime = System.currentTimeMillis();
		closeSubscriberNotifications();
		for(int i=0; i<numOfSubscribers; i++) {
			String name = "bench" + i;
			ips[0]++;
			logout(name,
				   true, true,
				   ips, masks, vpns,
				   false);
		}
		return System.currentTimeMillis() - startTime;
	}
	
	
	public Arguments login(String partyName, String[] variableNames
			, String[] variableValues, String[] meterNames, String[] meterValues, int cpu
			, long[] ips, long[] masks, int[] vlans, byte[] applicativeState
			, boolean create, boolean staticParty, boolean saveDB, boolean isMappingAddative)
			throws javax.management.MBeanException, javax.management.ReflectionException, javax.management.InstanceNotFoundException
	 {
		 // Calls without an explicit manager take smManagerId, which stays -1 until it is
		 // assigned.
		 return login(partyName, variableNames, variableValues, meterNames, meterValues, cpu, ips,
				 masks, vlans, applicativeState, create, staticParty, saveDB, isMappingAddative, 0L, 0L, smManagerId);
	 }
	
	

}
