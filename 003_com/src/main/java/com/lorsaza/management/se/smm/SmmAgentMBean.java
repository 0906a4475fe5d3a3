package com.lorsaza.management.se.smm;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.se.DirectLinkSEApi;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.threads.CountdownTimer;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;
import com.lorsaza.management.framework.functionality.jni.DirectLinkNativeMethodsInterface;
import com.lorsaza.management.framework.functionality.jni.NativeMethodsFactory;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.framework.rpc.ServerSession;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.framework.rpc.events.RpcEvent;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.smm.ExternalPull.ExternalPullApi;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

public class SmmAgentMBean extends ExtendedMBean
	implements FlushToDefaultsSupport, CliParticipant, RpcConnectionEventListener, NotificationListener, SubscriberManagementNotificationsController
{
	protected static final String USERLOG_NAME = "SmmAgentMBean";
	
	protected static final int CONTROLLER_THRESHOLD_PERCENT = 95;
	protected static Logger logcat;
	static
	{
		logcat = Logger.getLogger(SmmAgentMBean.class);
	}

	public String toString()
	{
		return super.toString();
	}
	
	public static final String MBEAN_NAME_STRING = "SmmAgent";
	public static final int NO_AUTO_SAVE = 0;

	public static final String ERROR_ARG = "errorCodes";
	public static final String SIZE_ARG = "actualSizes";
	public static final String ERROR_DATA_ARG = "errorData";
	public static final int NO_CPU = 0xff;
	
	
	public final static String[] EMPTY_STR_ARR = new String[] {};
	public final static int[] EMPTY_INT_ARR = new int[] {};
	public final static long[] EMPTY_LONG_ARR = new long[] {};
	protected final byte[][] EMPTY_BYTES_AA = new byte[][] {};
	protected final byte[] EMPTY_BYTES_A= new byte[] {};

	protected final int[] EMPTY_INT_A = new int[] {};
	protected final long[] EMPTY_LONG_A = new long[] {};
	
	public static final long PARTY_NO_AGING = -1L;
	public static final long PARTY_DEFAULT_AGING = 0L;
	public static final long AUTO_LOGOUT_DISABLED = 0L;
	
	protected SEApiImpl _seApi = null;
	protected SchedulerApi _schedulerApi = null;
	protected ExternalPullApi _epullApi = null;
	protected DirectLinkSEApi _dlApi;
	protected DirectLinkNativeMethodsInterface directLinkMethods;
	protected long _saveDBCounter    = 0;
	protected long _saveDBInterval = 0;
	protected long _saveDBIntervalInMinutes = 0;
	protected Date _saveDBLastSaveDate;
	
	// holds the error codes for this mbean as a Map
	protected Map _errorCodesHash;
	
	boolean _saveTaskStarted	= false; // true once the save task has been started

	protected long loginCounter = 0;
	protected long logoutCounter = 0;
	protected long pullCounter = 0;
	/**
	 * Hashtable, so single operations on it are synchronized.
	 */
	protected Hashtable loginDataByUserContext = new Hashtable();

	/**
	 * -1 means use defaultSmDisconnectTimeout (90) instead of smDisconnectTimeout.
	 */
	protected static final int USE_DEFAULT_TIMEOUT = -1; //default timeout value for sm disconnect
	protected int defaultSmDisconnectTimeout = 90;
	protected int smDisconnectTimeout = USE_DEFAULT_TIMEOUT; //use default by default, set to user defined if user changes it during execution 
    
	public static final int SM_CONNECTION_FAIL_ACTION_NONE = 0;
	public static final int SM_CONNECTION_FAIL_ACTION_REMOVE_MAPPINGS = 1;
	public static final int SM_CONNECTION_FAIL_ACTION_REMOVE_MAPPINGS_AND_SHUT = 2; 
	
	/**
	 * volatile so a change made on one thread, such as an RPC event thread, is seen by the others
	 * without locking.
	 */
	protected volatile boolean isSMConnected = false;
	protected boolean onPullMode = false; //use the onPullMode if the SM is in PULL mode

	protected CountdownTimer smDisconnectTimer = null;
	
	// use this flag to turn off 'iPULL' response if CPU fails 
	protected boolean onDropPullResponseMode = false;
	
	protected static final String SM_CLIENT_NAME = "SM";
	/**
	 * Evaluates to "mcn.SM". It is used for prefix matching of RPC client names and for session
	 * lookup.
	 */
	protected static final String SM_RPC_CLIENT_NAME_PREFIX = "mcn."+SM_CLIENT_NAME;
	protected static final String EP_CLIENT_NAME = "ExternalPull";
	
	protected ObjectFIFO externalPullOperationQueue = null;

	protected static final String PULL_REQUEST_NOTIFICATION = "ASYNC_partySpanwed";
	protected static final String PULL_IPV6_REQUEST_NOTIFICATION = "ASYNC_partySpanwedIpv6";
	protected static final String LEASE_EXPIRED_NOTIFICATION = "ASYNC_partyAddrLeaseTimeExpired";
	protected static final String IP_ADRESS_ARGUMENT = "ipAddress";
	protected static final String IP_MASK_ARGUMENT = "ipMask";
	protected static final String PARTY_NAME_NAME = "partyName";
	
	ExternalPullController externalPullController;
	SceConfigurationEntry externalPullEntry;	
	ServerSession mcnSmSession = null;
	LeaseExpireController leaseExpireController = null;	
	/**
	 * Handles only lease-expired notifications and ignores every other type. It never asks for
	 * throttling because canProcessNextNotification always returns true.
	 */
	class LeaseExpireController implements SubscriberManagementNotificationsController
	{
		public boolean canProcessNextNotification() {
			return true;
		}
		
		public void sendNotification(String sourceMBean,
			Notification _notification) {
			
			if (_notification.getType().equals(LEASE_EXPIRED_NOTIFICATION))
			{
				FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification)
				_notification;
				try
				{
					// A missing argument or one of the wrong type throws here. The exception is
					// caught below, so that lease is not logged out and nothing reaches the
					// sender.
					long ip = ((Long)notification.getArgument(IP_ADRESS_ARGUMENT)).longValue();
					long mask = ((Long)notification.getArgument(IP_MASK_ARGUMENT)).longValue();
					String subName = (String)notification.getArgument(PARTY_NAME_NAME);
					// Logs out exactly one address/mask pair taken from the notification, with an
					// empty string list.
					logout(subName, false, true, new long[] { ip }, new long[] { mask }, new String[]{});
				}
				catch (Exception except)
				{
					logcat.error("Cannot create/send external auto logout operation", except);
				}
			}
		}
	}
	
	static final long DEFAULT_SM_SESSION_DISCONNECT_TIMEOUT = 300000;
	
	protected CountdownTimer smConfigurationTimer = null;
	
	Hashtable sceCfgEntries = new Hashtable();
	
	/**
	 * MODES is indexed by mode minus one, so MODE_PUSH (1) maps to "push" at index 0 and
	 * MODE_DONT_CARE (3) to "dont_care" at index 2.
	 */
	public final static short MODE_PUSH = 1;
	public final static short MODE_PULL = 2;
	public final static short MODE_DONT_CARE = 3; 
	public final static String[] MODES = { "push", "pull", "dont_care" };
	
	public static final String STATS_SMM_AGENT = "SmmAgent";
	public static final String STATS_LOGIN_COUNT = STATS_SMM_AGENT + ".loginCount";
	public static final String STATS_LOGOUT_COUNT = STATS_SMM_AGENT + ".logoutCount";
	public static final String STATS_PULL_RESPONSE = STATS_SMM_AGENT + ".pullResponse";
	public static final String STATS_VPN_LOGIN_COUNT = STATS_SMM_AGENT + ".vpnLoginCount";
	public static final String STATS_VPN_LOGOUT_COUNT = STATS_SMM_AGENT + ".vpnLogoutCount";
	public static final String STATS_EXTERNAL_PULL_SENT = STATS_SMM_AGENT + ".externalPullSent";
	public static final String STATS_EXTERNAL_PULL_DROPPED = STATS_SMM_AGENT + ".externalPullDropped";
	public static final String STATS_EXTERNAL_AUTO_LOGOUTS_SENT = STATS_SMM_AGENT + ".externalAutoLogoutsSent";
	public static final String STATS_EXTERNAL_AUTO_LOGOUTS_DROPPED = STATS_SMM_AGENT + ".externalAutoLogoutsDropped";
		
	protected StatsVar loginCount;
	protected StatsVar logoutCount;
	protected StatsVar pullResponseCount;
	protected StatsVar vpnLoginCount;
	protected StatsVar vpnLogoutCount;
	protected StatsVar externalPullSent;
	protected StatsVar externalPullDropped;
	protected StatsVar externalAutoLogoutsSent;
	protected StatsVar externalAutoLogoutsDropped;
	
	/** login processing time at path level */
	long loginParamProcessTime = 0;
	/** login processing time at native methods level */
	long loginNativeProcessTime = 0;
	/** number of logins counted for the average processing time */
	long loginStatsCnt = 0;
	/** debug switch: skip the native login */
	boolean skipNativeLogin = false;
	/** debug switch: log login processing times */
	boolean debugLogins = false;
	/** debug switch: skip all logins */
	boolean skipAllLogin = false;
	/** debug switch: delay all logins */
	boolean delayAllLogin = false;
	
	/**
	 * Static, so they are shared by every instance and the last postAllRegister wins. They stay -1
	 * until read from the database.
	 */
	public static int smManagerId = -1;
	public static int cliManagerId = -1;
	public static int superManagerId = -1;
	public static int dontCareManagerId = -1;
	public static int defaultManagerId = -1;
	public static String defaultManagerName = "";
	public static final String MANAGER_ID_SM_ATTR_NAME = "MANAGER_ID_SM";
	public static final String MANAGER_ID_CLI_ATTR_NAME = "MANAGER_ID_CLI";
	public static final String MANAGER_SUPER_ID_ATTR_NAME = "MANAGER_ID_SUPER";
	public static final String MANAGER_DEFAULT_ID_ATTR_NAME = "MANAGER_ID_DEFAULT";
	public static final String MANAGER_DEFAULT_NAME_ATTR_NAME = "MANAGER_NAME_DEFAULT";
	public static final String MANAGER_DONT_CARE_ATTR_NAME = "MANAGER_ID_DONT_CARE";
	
	public static final String ARGUMENTS_CLASS_NAME = "com.lorsaza.management.framework.functionality.Arguments";
	/**
	 * Signature for invoking functionality operations that take a single Arguments parameter.
	 */
	protected static final String [] FUNCTIONALITY_ARGS_SIGNATURE = 
	  		new String [] { ARGUMENTS_CLASS_NAME };
	
	public static final String REDUNDANCY_STATUS_CHANGED_NOTIF_NAME = "ASYNC_redundancyStatusChanged";
	public static final int REDUNDANCY_STATUS_CHANGED_NOTIF_CODE = 10043;
	public static final String CONST_DB_STATUS_INIT = "CcConstDb.topology.redundancyStatusInit";
	public static final String CONST_DB_STATUS_ACTIVE = "CcConstDb.topology.redundancyStatusActive";
	public static final String CONST_DB_STATUS_STANDBY = "CcConstDb.topology.redundancyStatusStadnby";
	public static final String CONST_DB_STATUS_FAILURE = "CcConstDb.topology.redundancyStatusFailure";
	public static final String CONST_DB_STATUS_FORCE_FAILURE = "CcConstDb.topology.redundancyStatusForceFailure";
	public static final String CONST_DB_STATUS_STANDALONE = "CcConstDb.topology.redundancyStatusStandalone";
	public static final String CONST_DB_STATUS_HANDSHAKE_NE = "CcConstDb.topology.redundancyStatusHandshakeNe";
	public static final String CONST_DB_STATUS_CONFIG_MISMATCH = "CcConstDb.topology.redundancyStatusConfigMismatch";
	public static final int CONST_DB_STATUS_INIT_INDEX = 0;
	public static final int CONST_DB_STATUS_ACTIVE_INDEX = 1;
	public static final int CONST_DB_STATUS_STANDBY_INDEX = 2;
	public static final int CONST_DB_STATUS_FAILURE_INDEX = 3;
	public static final int CONST_DB_STATUS_FORCE_FAILURE_INDEX = 4;
	public static final int CONST_DB_STATUS_STANDALONE_INDEX = 5;
	public static final int CONST_DB_STATUS_HANDSHAKE_NE_INDEX = 6;
	public static final int CONST_DB_STATUS_CONFIG_MISMATCH_INDEX = 7;
	/**
	 * Marks a redundancy status that has not yet been received. It is not a valid index into
	 * CONST_DB_REDUNDANCY_STATUS_NAME.
	 */
	public static final int REDUNDANCY_STATUS_NOT_INITILAIZED = -1;
	// indexed by the CONST_DB_STATUS_*_INDEX values
	public static final String[] CONST_DB_REDUNDANCY_STATUS_NAME = { CONST_DB_STATUS_INIT,
			CONST_DB_STATUS_ACTIVE, CONST_DB_STATUS_STANDBY,
			CONST_DB_STATUS_FAILURE, CONST_DB_STATUS_FORCE_FAILURE,
			CONST_DB_STATUS_STANDALONE, CONST_DB_STATUS_HANDSHAKE_NE,
			CONST_DB_STATUS_CONFIG_MISMATCH };
	
	RedundancyStateManager stateManager = new RedundancyStateManager();
	
	protected static final String COMMA = ",";
	protected static final String WHITESPACE = " ";
	protected static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	public SmmAgentMBean()
	{
		// Synchronized because error codes may be read from RPC and notification threads while
		// being updated.
		_errorCodesHash = Collections.synchronizedMap(new HashMap());
}

	public SmmAgentMBean getReference() {
		return this;
	}

	/**
	 * Teardown runs after the superclass stop. The save task is removed only if it was started,
	 * and smDisconnected() runs only while an SM is marked connected, so stopping twice does not
	 * repeat the disconnect handling.
	 */
	public void stopMBean() {
		super.stopMBean();
		
		 if (_saveTaskStarted)
	          removeSchedulerSaveTask();
	        removeSchedulerUserContextTask();
	        if (isSMConnected) {
	        	smDisconnected();
	        }
	        deregisterSMNotificationsController(this, "mcn.SM");
	        if (isExternalPullRegistered()) unregisterExternalPull();
	        
	        try {
	        	// The arguments 0 and 6 must match those passed to addEventListener in
	        	// postAllRegister. Throwable is caught so the rest of the stop has already
	        	// completed and nothing propagates.
	        	getEventManagerApi().removeEventListener(MBeanNames.PRPC, 0, 6, this);
	        }
	        catch(Throwable t) {
	        	logcat.error("could not remove listener from RPC", t);
	        }
	}

    /**
     * Defaults to true, and stays true when the platform query throws or returns something other
     * than Arguments.
     */
    private static boolean _isSCE8k = true;
    
	public static boolean isSCE8k() {
		return _isSCE8k;
	}
	
	public void deregisterSubscriberManagerNotifCntrlr()
	{
		deregisterSMNotificationsController(this, "mcn.SM");
	}

	/**
	 * Returns false instead of throwing. Any failure of the FUNCTIONALITY invoke is logged.
	 */
	public boolean deregisterSMNotificationsController(SubscriberManagementNotificationsController ctrl, String clientID)
	{
		try {
			getMBeanServer().invoke(
				MBeanNames.FUNCTIONALITY,
				"deregisterSMNotificationsController",
				new Object[] {ctrl },
				new String[] { SubscriberManagementNotificationsController.class.getName() }
				);
			
			logcat.info("Unregistered subscriber notifications controller for " + clientID);
			
			return true;
		} catch (Exception e) {
			logcat.error("Error deregistering subscriber notifications controller", e);
			return false;
		}
	}
	
	/**
	 * The signature must match the two-argument operation on FUNCTIONALITY: the controller
	 * interface, then a String client ID.
	 */
	public boolean registerSMNotificationsController(SubscriberManagementNotificationsController ctrl, String clientID) {
		try {
			getMBeanServer().invoke(
					MBeanNames.FUNCTIONALITY,
					"registerSMNotificationsController",
					new Object[] {ctrl, clientID },
					new String[] { SubscriberManagementNotificationsController.class.getName(), "java.lang.String" }
					);			
			logcat.info("Registered SM notifications controller for " + clientID);
			return true;
		} catch (Exception e) {
			logcat.error("Error registering subscriber notifications controller", e);
			return false;
		}
	}
	
	public void postAllRegister() {
		super.postAllRegister();

		_seApi = (SEApiImpl)SEApiFactory.createSEApi(getMBeanServer());
		_schedulerApi = SchedulerApiFactory.createSchedulerApi(getMBeanServer());
		_dlApi=new DirectLinkSEApi(new ProxyHandlerApiDispatcher(getMBeanServer()));
		directLinkMethods = NativeMethodsFactory.getDirectLinkNativeMethods();
		
		try{
			// Reads the owner IDs in order. The first failed read or non-numeric value skips every
			// later one, leaving those at -1 and the default name empty; a null value makes
			// Integer.valueOf throw and is caught here.
			Arguments ret = (Arguments) _seApi.dbGetInterface("CcDb.party.smOwnerId");
			smManagerId = Integer.valueOf((String) ret.get("value")).intValue();
			
			ret = (Arguments)_seApi.dbGetInterface("CcDb.party.cliOwnerId");
			cliManagerId = Integer.valueOf((String)ret.get("value")).intValue();
			
			ret = (Arguments)_seApi.dbGetInterface("CcDb.party.superOwnerId");
			superManagerId = Integer.valueOf((String)ret.get("value")).intValue();
			
			ret = (Arguments)_seApi.dbGetInterface("CcDb.party.dontcareOwnerId");
			dontCareManagerId = Integer.valueOf((String)ret.get("value")).intValue();
			
			ret = (Arguments)_seApi.dbGetInterface("CcDb.party.defaultScmpId");
			defaultManagerId = Integer.valueOf((String)ret.get("value")).intValue();
			
			ret = (Arguments)_seApi.dbGetInterface("CcDb.party.defaultScmpName");
			defaultManagerName = (String)ret.get("value");
		}
		catch (Exception ex) {
			logcat.error("Failed to obtain pre-defined owner IDs - may not function properly", ex);
		}
		
        try{
            Arguments args = null;
            String scePlatform = "SCE8000";
            Object obj = _seApi.getPlatform();
            // Any platform string other than "SCE8000" (case ignored) clears the flag.
            if(obj != null && (obj instanceof Arguments)){
                args = (Arguments) obj;
                if(scePlatform.equalsIgnoreCase(args.getAsString("platform")))
                    _isSCE8k = true;
                else
                    _isSCE8k = false;
            }
            // args is still null here when the platform was not returned as Arguments, so the log
            // shows null.
            logcat.info("SCE Platform: "+args);
        }
        catch (Exception ex) {
            logcat.warn("Unable to get SCE platform", ex);
        }
		
		try
		{
			// A failure stops the MBean, but the rest of postAllRegister still runs.
			closeSubscriberNotifications();
		}
		catch (WrapperException we)
		{
			logcat.error("Unable to close Subscribtion Notifications", we);
			stopMBean();
		}
		
		//update error hash
		translateErrorCodes();
		
		// start the save database task
		addSchedulerSaveTask(_saveDBIntervalInMinutes);
		addSchedulerUserContextTask();
		
		try {
			// Registers for RPC connection events with the same arguments that stopMBean uses to
			// remove the listener. A failure is logged as fatal but initialisation continues.
			this.getEventManagerApi().addEventListener(MBeanNames.PRPC,
					0, 6, this, null);
        } catch (Throwable t) {
			logcat.fatal("could not register to listen to RPC events", t);
        }

		loginCount = new SyncStatsVar(STATS_LOGIN_COUNT);
		logoutCount = new SyncStatsVar(STATS_LOGOUT_COUNT);
		pullResponseCount = new SyncStatsVar(STATS_PULL_RESPONSE);
		vpnLoginCount = new SyncStatsVar(STATS_VPN_LOGIN_COUNT);
		vpnLogoutCount = new SyncStatsVar(STATS_VPN_LOGOUT_COUNT);
		externalPullSent = new SyncStatsVar(STATS_EXTERNAL_PULL_SENT);
		externalPullDropped = new SyncStatsVar(STATS_EXTERNAL_PULL_DROPPED);
		externalAutoLogoutsSent = new SyncStatsVar(STATS_EXTERNAL_AUTO_LOGOUTS_SENT);
		externalAutoLogoutsDropped = new SyncStatsVar(STATS_EXTERNAL_AUTO_LOGOUTS_DROPPED);

		try
		{
			// Failure is logged without the throwable and does not abort initialisation.
			getMBeanServer().invoke(MBeanNames.FUNCTIONALITY, "LC_setSMFailureTimeout", new Object[] { new Arguments(new String[] {"slot", "timeout"}, new Object[]{new Integer(0),new Integer(15)}) }, 
					new String[] { "com.lorsaza.management.framework.functionality.Arguments" });
		}
		catch (Throwable t)
		{
			logcat.error("could not set SCE-SM connection tolerance parameter");
		}
	
		// The redundancy state manager is initialised last, after the APIs, stats and listeners it
		// may use are in place.
		registerLeaseExpireNotificationListener();
		stateManager.init(this);
	}
	
	//RPC CONN logic BEGIN
	public void connectionEstablishmentFailed(RpcEvent event) {
		
	}

	public void connectionEstablishedSuccessfully(RpcEvent event) {
		
		// Prefix match, so any client name starting with "mcn.SM" is treated as the SM, not only
		// an exact match.
		if (event.clientName.startsWith(SM_RPC_CLIENT_NAME_PREFIX))
		{
			// Only one SM session is tracked. A new SM connection replaces the current one; the
			// earlier SM gets just a warning and is not disconnected.
			if (mcnSmSession != null)
				logcat.warn("A second SM has connected to the SCE - " + event.ipAddress.toString() + ". Current SM connected - " + mcnSmSession.getPeerAddress().toString() + ". Switching to the second SM !!!!!");
			try 
			{
				// If the lookup throws, mcnSmSession keeps its previous value, the configuration
				// timer keeps running and the controller is not registered for this connection.
				mcnSmSession = (ServerSession)getMBeanServer().invoke(MBeanNames.PRPC, "getSessionByName", 
						new Object[] { event.sessionName },
						new String[] { "java.lang.String" });
				logcat.info("Registered sucessfully for subscriber management "
										+"notifications controller (" + mcnSmSession + ':' + event.sessionName + ')');				
				// The configuration timer is stopped before registering, so a registration failure
				// (logged, returns false) does not restart it.
				stopSmConfigurationTimer();
				registerSMNotificationsController(this, "SM");
			}
			catch (Exception e) 
			{
				logcat.error("Failed to get 'mcn.SM' session object ("+event.sessionName+") from RPC server: ", e);
			}
		}
	}

	/**
	 * Called for both normal and error closes. An SM client whose name has the "mcn.SM" prefix may
	 * still have another open session; it is looked up by prefix and becomes the current session.
	 * The failure and configuration countdowns start only when no such session remains.
	 */
	protected void connectionClosed(RpcEvent event)
	{
		logcat.debug("connectionClosed called");
		
		if (event.clientName.startsWith(SM_RPC_CLIENT_NAME_PREFIX))
		{
			try 
			{
				mcnSmSession = (ServerSession)
					getMBeanServer().invoke(MBeanNames.PRPC, "getSessionByClientNamePrefix", 
						new Object[] { SM_RPC_CLIENT_NAME_PREFIX },
						new String[] { "java.lang.String" });
				if (mcnSmSession != null)
					logcat.info("Switched subsctiber management "
										+"notifications controller (" + mcnSmSession + ')');				
			} 
			catch (Exception e) 
			{
				logcat.error("Failed to get 'mcn.SM' session object from RPC server: ", e);
			}
			if (mcnSmSession == null)
			{
				// The failure countdown runs only if the SM was marked connected, but the
				// configuration timer starts either way, so it also runs when an SM connected at
				// RPC level without reaching the connected state.
				if (isSMConnected)
				{
					logcat.debug("Connection to SM closed - starting failure countdown");
					startFailureCountdown();
				}

				logcat.debug("Connection to SM closed - starting controller countdown");
				startSmConfigurationTimer();
			}
			else logcat.debug("connectionClosed: found SM session - not starting failure & control countdown");
		}
		else
		{
			logcat.debug("Client " + event.clientName + " closed its connection to the agent");
		}
	}
	
	public void connectionClosedNormally(RpcEvent event) {
		connectionClosed(event);
	}
	
	public void connectionClosedError(RpcEvent event) {
		connectionClosed(event);
	}
	
	//RPC CONN logic END	
}
