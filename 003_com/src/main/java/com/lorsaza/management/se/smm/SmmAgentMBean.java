/*
 * Routes subscriber (party) operations to native direct-link methods: IPv4, IPv6 and VPN login,
 * logout and pull-response calls come in through typed overloads or the generic invoke dispatcher,
 * and their error arrays are turned into ErrorCode results. postAllRegister builds the APIs,
 * manager IDs, error-code table, scheduler tasks, RPC listener, statistics counters and redundancy
 * tracking, and the login paths depend on all of these. stopMBean takes them down again. RPC
 * connection events keep track of the current SM session and start failure and configuration
 * countdowns when it goes away. Per-client SceConfigurationEntry values are merged into
 * party-notification settings, and per-user-context LoginData buffers are shared by the operations
 * running in the same context.
 */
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
import java.util.ArrayList;
import java.util.Enumeration;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;
import java.util.Arrays;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.functionality.FunctionalityNotificationFilter;
import com.lorsaza.management.se.seutilities.SEUtilities;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliInvokeCommand;
import com.lorsaza.management.se.cli.CliSessionInfo;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.threads.ThreadPool;
import com.lorsaza.management.framework.rpc.RpcNotificationListener;
import com.lorsaza.management.se.secommon.SmmAgentNotification;
import com.lorsaza.management.smm.ExternalPull.ExternalAutoLogoutOperationFromSE;
import com.lorsaza.management.smm.ExternalPull.ExternalPullOperationFromSE;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappings;

/**
 * JMX MBean that plays several roles at once: a CLI participant, a listener for RPC connection
 * events, and the subscriber-notifications controller whose canProcessNextNotification and
 * sendNotification hand notifications to the current SM session.
 */
public class SmmAgentMBean extends ExtendedMBean
	implements FlushToDefaultsSupport, CliParticipant, RpcConnectionEventListener, NotificationListener, SubscriberManagementNotificationsController
{
	protected static final String USERLOG_NAME = "SmmAgentMBean";
	
	/**
	 * Back-pressure limit used by canProcessNextNotification: notifications are accepted only
	 * while the SM session's output queue is below this percentage of its size.
	 */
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
	/**
	 * Value of saveDBInterval that turns off counter-based saving; getSaveDB never asks for a save
	 * while the interval is 0, and addSchedulerSaveTask adds no task for 0 minutes.
	 */
	public static final int NO_AUTO_SAVE = 0;

	/**
	 * Keys of the Arguments built from native login results; createLoginArguments and
	 * formatLoginArguments write the same key text as literals.
	 */
	public static final String ERROR_ARG = "errorCodes";
	public static final String SIZE_ARG = "actualSizes";
	public static final String ERROR_DATA_ARG = "errorData";
	/**
	 * Equal to the cpu value 255 (0xFF) that the shorter login and pullResponse overloads pass to
	 * the native layer.
	 */
	public static final int NO_CPU = 0xff;
	
	
	/**
	 * Shared zero-length arrays that stand in for null arguments, so the native calls get an array
	 * and a length of 0 rather than null.
	 */
	public final static String[] EMPTY_STR_ARR = new String[] {};
	public final static int[] EMPTY_INT_ARR = new int[] {};
	public final static long[] EMPTY_LONG_ARR = new long[] {};
	protected final byte[][] EMPTY_BYTES_AA = new byte[][] {};
	protected final byte[] EMPTY_BYTES_A= new byte[] {};

	/**
	 * Instance copies of the empty arrays, used by the IPv6, VPN and pull paths to normalize null
	 * or rejected inputs before they are handed to native code.
	 */
	protected final int[] EMPTY_INT_A = new int[] {};
	protected final long[] EMPTY_LONG_A = new long[] {};
	
	public static final long PARTY_NO_AGING = -1L;
	public static final long PARTY_DEFAULT_AGING = 0L;
	public static final long AUTO_LOGOUT_DISABLED = 0L;
	
	/**
	 * API handles created in postAllRegister; they stay null until then, so none of the login,
	 * logout or scheduling methods can run before registration completes.
	 */
	protected SEApiImpl _seApi = null;
	protected SchedulerApi _schedulerApi = null;
	protected ExternalPullApi _epullApi = null;
	protected DirectLinkSEApi _dlApi;
	protected DirectLinkNativeMethodsInterface directLinkMethods;
	/**
	 * Number of save-relevant operations since the last save request; getSaveDB advances it and
	 * resets it to 0 when it reaches _saveDBInterval.
	 */
	protected long _saveDBCounter    = 0;
	/**
	 * Operations between save requests, where 0 disables counter-based saving; setSaveDBInterval
	 * ignores negative values.
	 */
	protected long _saveDBInterval = 0;
	/**
	 * Minutes between scheduled saveDB runs, where 0 means no scheduled save; it is stored by
	 * addSchedulerSaveTask even when adding the task fails.
	 */
	protected long _saveDBIntervalInMinutes = 0;
	/**
	 * Set by saveDB and by getSaveDB whenever a save is requested, and returned as the saveDBDate
	 * attribute.
	 */
	protected Date _saveDBLastSaveDate;
	
	// holds the error codes for this mbean as a Map
	protected Map _errorCodesHash;
	
	/**
	 * Read before removing the save task, so that removeSchedulerSaveTask runs only after
	 * addSchedulerSaveTask has succeeded; removeSchedulerSaveTask clears it again.
	 */
	boolean _saveTaskStarted	= false; // true once the save task has been started

	/**
	 * Plain counters exposed as the loginCount, logoutCount and pullCount attributes and writable
	 * through setAttribute; they are separate from the StatsVar counters and are incremented even
	 * when a call later returns early.
	 */
	protected long loginCounter = 0;
	protected long logoutCounter = 0;
	protected long pullCounter = 0;
	/**
	 * Per-context LoginData buffers, keyed by user context, by thread-group name or by the fixed
	 * key "UserContext"; entries are created on demand and pruned by clearOldLoginData from the
	 * userContextMaintenance task.
	 */
	protected Hashtable loginDataByUserContext = new Hashtable();

	/**
	 * Sentinel stored in smDisconnectTimeout to mean "use defaultSmDisconnectTimeout";
	 * dumpConfiguration writes the timeout only when it differs from this.
	 */
	protected static final int USE_DEFAULT_TIMEOUT = -1; //default timeout value for sm disconnect
	/**
	 * Fallback failure timeout in seconds, changeable through setDefaultSmDisconnectTimeout
	 * (minimum 1).
	 */
	protected int defaultSmDisconnectTimeout = 90;
	/**
	 * Timeout set by the user in seconds (minimum 90 through setFailureTimeout), or -1;
	 * getFailureTimeout picks between this and the default.
	 */
	protected int smDisconnectTimeout = USE_DEFAULT_TIMEOUT; //use default by default, set to user defined if user changes it during execution 
    
	/**
	 * Values of the SM connection-failure action; isClearMappingOnFailure treats any value other
	 * than 0 as a request to clear mappings.
	 */
	public static final int SM_CONNECTION_FAIL_ACTION_NONE = 0;
	public static final int SM_CONNECTION_FAIL_ACTION_REMOVE_MAPPINGS = 1;
	public static final int SM_CONNECTION_FAIL_ACTION_REMOVE_MAPPINGS_AND_SHUT = 2; 
	
	/**
	 * Changed only inside the synchronized smConnectionEstablished and smDisconnected; volatile so
	 * that stopMBean and connectionClosed can read it without the lock.
	 */
	protected volatile boolean isSMConnected = false;
	/**
	 * Set by configureSCE through setPullMode; while true, formatLoginArguments does not report
	 * PARTY_NOT_EXIST errors.
	 */
	protected boolean onPullMode = false; //use the onPullMode if the SM is in PULL mode

	/**
	 * Non-null only while an SM failure countdown is running; created, stopped and cleared under
	 * the MBean's monitor.
	 */
	protected CountdownTimer smDisconnectTimer = null;
	
	// use this flag to turn off 'iPULL' response if CPU fails 
	protected boolean onDropPullResponseMode = false;
	
	protected static final String SM_CLIENT_NAME = "SM";
	/**
	 * Prefix "mcn.SM" that connection events and session lookups use to recognize SM clients; any
	 * client name starting with it counts as an SM.
	 */
	protected static final String SM_RPC_CLIENT_NAME_PREFIX = "mcn."+SM_CLIENT_NAME;
	protected static final String EP_CLIENT_NAME = "ExternalPull";
	
	/**
	 * Queue of external-pull and auto-logout operations; a non-null value is exactly what
	 * isExternalPullRegistered reports as registered.
	 */
	protected ObjectFIFO externalPullOperationQueue = null;

	/**
	 * Notification types and argument names read by LeaseExpireController; ExternalPullController
	 * matches the same type strings as literals.
	 */
	protected static final String PULL_REQUEST_NOTIFICATION = "ASYNC_partySpanwed";
	protected static final String PULL_IPV6_REQUEST_NOTIFICATION = "ASYNC_partySpanwedIpv6";
	protected static final String LEASE_EXPIRED_NOTIFICATION = "ASYNC_partyAddrLeaseTimeExpired";
	protected static final String IP_ADRESS_ARGUMENT = "ipAddress";
	protected static final String IP_MASK_ARGUMENT = "ipMask";
	protected static final String PARTY_NAME_NAME = "partyName";
	
	/**
	 * Controller registered under "ExternalPull" by registerExternalPull; it turns pull and
	 * lease-expiry notifications into queued operations.
	 */
	ExternalPullController externalPullController;
	/**
	 * Pull-mode configuration entry stored in sceCfgEntries under "ExternalPull" while external
	 * pull is registered.
	 */
	SceConfigurationEntry externalPullEntry;	
	/**
	 * Current SM RPC session. It is replaced when a new SM connects, looked up again when one
	 * closes, and null when no SM session is known; canProcessNextNotification and
	 * sendNotification read it.
	 */
	ServerSession mcnSmSession = null;
	/**
	 * Controller registered under "LeaseExpire" by registerLeaseExpireNotificationListener and
	 * deregistered in stopMBean.
	 */
	LeaseExpireController leaseExpireController = null;	
	/**
	 * Notification controller that never throttles and turns lease-expiry notifications into
	 * direct logouts of the expired mapping; other notification types are ignored.
	 */
	class LeaseExpireController implements SubscriberManagementNotificationsController
	{
		/**
		 * Returns true unconditionally, so lease-expiry notifications are never held back.
		 */
		public boolean canProcessNextNotification() {
			return true;
		}
		
		/**
		 * Expects notifications of the lease-expired type to be FunctionalityMBeanNotification
		 * instances that carry Long ipAddress and ipMask values and a String partyName.
		 */
		public void sendNotification(String sourceMBean,
			Notification _notification) {
			
			if (_notification.getType().equals(LEASE_EXPIRED_NOTIFICATION))
			{
				FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification)
				_notification;
				try
				{
					long ip = ((Long)notification.getArgument(IP_ADRESS_ARGUMENT)).longValue();
					long mask = ((Long)notification.getArgument(IP_MASK_ARGUMENT)).longValue();
					String subName = (String)notification.getArgument(PARTY_NAME_NAME);
					// Removes only the expired ip/mask pair: removeParty is false and the ips
					// array is not empty, so the party itself is removed only if the native layer
					// applies removeOnNoMoreMappings. The save decision comes from getSaveDB
					// through the six-argument logout.
					logout(subName, false, true, new long[] { ip }, new long[] { mask }, new String[]{});
				}
				catch (Exception except)
				{
					// Any failure, including a native logout failure, is logged and the
					// notification is dropped.
					logcat.error("Cannot create/send external auto logout operation", except);
				}
			}
		}
	}
	
	/**
	 * 300000 ms, the same value startSmConfigurationTimer uses as the lower limit of its
	 * countdown.
	 */
	static final long DEFAULT_SM_SESSION_DISCONNECT_TIMEOUT = 300000;
	
	/**
	 * Non-null while waiting for an SM session to come back after the last one closed; stopped
	 * when an SM connects again.
	 */
	protected CountdownTimer smConfigurationTimer = null;
	
	/**
	 * Configuration entries keyed by client ID; every change recomputes the combined settings in
	 * configureSCE while holding this table's lock.
	 */
	Hashtable sceCfgEntries = new Hashtable();
	
	/**
	 * Mode codes combined by configureSCE; MODE_DONT_CARE entries do not affect the chosen mode.
	 */
	public final static short MODE_PUSH = 1;
	public final static short MODE_PULL = 2;
	public final static short MODE_DONT_CARE = 3; 
	/**
	 * Mode names listed in the same order as the values 1 to 3.
	 */
	public final static String[] MODES = { "push", "pull", "dont_care" };
	
	/**
	 * Statistic names are prefixed with "SmmAgent.", for example "SmmAgent.loginCount".
	 */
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
		
	/**
	 * Statistic counters created as SyncStatsVar in postAllRegister and incremented after native
	 * calls; they are null before registration.
	 */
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
	 * Owner IDs read from the party database in postAllRegister; -1 (and "" for the name) until
	 * then or when the read fails. smManagerId is the owner passed by the shorter login, logout
	 * and pull overloads. The fields are static, so every instance shares them.
	 */
	public static int smManagerId = -1;
	public static int cliManagerId = -1;
	public static int superManagerId = -1;
	public static int dontCareManagerId = -1;
	public static int defaultManagerId = -1;
	public static String defaultManagerName = "";
	/**
	 * Attribute names for the manager IDs; getAttribute compares against the same text as
	 * literals.
	 */
	public static final String MANAGER_ID_SM_ATTR_NAME = "MANAGER_ID_SM";
	public static final String MANAGER_ID_CLI_ATTR_NAME = "MANAGER_ID_CLI";
	public static final String MANAGER_SUPER_ID_ATTR_NAME = "MANAGER_ID_SUPER";
	public static final String MANAGER_DEFAULT_ID_ATTR_NAME = "MANAGER_ID_DEFAULT";
	public static final String MANAGER_DEFAULT_NAME_ATTR_NAME = "MANAGER_NAME_DEFAULT";
	public static final String MANAGER_DONT_CARE_ATTR_NAME = "MANAGER_ID_DONT_CARE";
	
	/**
	 * Signature for functionality operations that take one Arguments parameter.
	 */
	public static final String ARGUMENTS_CLASS_NAME = "com.lorsaza.management.framework.functionality.Arguments";
	protected static final String [] FUNCTIONALITY_ARGS_SIGNATURE = 
	  		new String [] { ARGUMENTS_CLASS_NAME };
	
	/**
	 * Same type text as RedundancyStateManager.REDUNDANCY_STATUS_CHANGED_NOTIFICATION;
	 * RedundancyStateManager.init enables notification code 10043 before listening for it.
	 */
	public static final String REDUNDANCY_STATUS_CHANGED_NOTIF_NAME = "ASYNC_redundancyStatusChanged";
	public static final int REDUNDANCY_STATUS_CHANGED_NOTIF_CODE = 10043;
	/**
	 * Database interface names whose values give the numeric redundancy status codes;
	 * RedundancyStateManager.init reads them in array order.
	 */
	public static final String CONST_DB_STATUS_INIT = "CcConstDb.topology.redundancyStatusInit";
	public static final String CONST_DB_STATUS_ACTIVE = "CcConstDb.topology.redundancyStatusActive";
	public static final String CONST_DB_STATUS_STANDBY = "CcConstDb.topology.redundancyStatusStadnby";
	public static final String CONST_DB_STATUS_FAILURE = "CcConstDb.topology.redundancyStatusFailure";
	public static final String CONST_DB_STATUS_FORCE_FAILURE = "CcConstDb.topology.redundancyStatusForceFailure";
	public static final String CONST_DB_STATUS_STANDALONE = "CcConstDb.topology.redundancyStatusStandalone";
	public static final String CONST_DB_STATUS_HANDSHAKE_NE = "CcConstDb.topology.redundancyStatusHandshakeNe";
	public static final String CONST_DB_STATUS_CONFIG_MISMATCH = "CcConstDb.topology.redundancyStatusConfigMismatch";
	/**
	 * Positions into CONST_DB_REDUNDANCY_STATUS_NAME and into the REDUNDANCY_STATUS_CODES array
	 * that is read from the database.
	 */
	public static final int CONST_DB_STATUS_INIT_INDEX = 0;
	public static final int CONST_DB_STATUS_ACTIVE_INDEX = 1;
	public static final int CONST_DB_STATUS_STANDBY_INDEX = 2;
	public static final int CONST_DB_STATUS_FAILURE_INDEX = 3;
	public static final int CONST_DB_STATUS_FORCE_FAILURE_INDEX = 4;
	public static final int CONST_DB_STATUS_STANDALONE_INDEX = 5;
	public static final int CONST_DB_STATUS_HANDSHAKE_NE_INDEX = 6;
	public static final int CONST_DB_STATUS_CONFIG_MISMATCH_INDEX = 7;
	/**
	 * Same value as the initial internalRedundancyStatus, kept until RedundancyStateManager.init
	 * reads the current status.
	 */
	public static final int REDUNDANCY_STATUS_NOT_INITILAIZED = -1;
	// indexed by the CONST_DB_STATUS_*_INDEX values
	public static final String[] CONST_DB_REDUNDANCY_STATUS_NAME = { CONST_DB_STATUS_INIT,
			CONST_DB_STATUS_ACTIVE, CONST_DB_STATUS_STANDBY,
			CONST_DB_STATUS_FAILURE, CONST_DB_STATUS_FORCE_FAILURE,
			CONST_DB_STATUS_STANDALONE, CONST_DB_STATUS_HANDSHAKE_NE,
			CONST_DB_STATUS_CONFIG_MISMATCH };
	
	/**
	 * Created with the MBean; usable only after postAllRegister calls init, because its status
	 * code table is null until then.
	 */
	RedundancyStateManager stateManager = new RedundancyStateManager();
	
	protected static final String COMMA = ",";
	protected static final String WHITESPACE = " ";
	/**
	 * Platform line separator placed inside multi-line debug messages.
	 */
	protected static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	/**
	 * Uses a synchronized map because translateErrorCodes writes error codes during registration
	 * while formatLoginArguments reads them from the threads that run logins.
	 */
	public SmmAgentMBean()
	{
		_errorCodesHash = Collections.synchronizedMap(new HashMap());
}

	/**
	 * Returns this instance.
	 */
	public SmmAgentMBean getReference() {
		return this;
	}

	/**
	 * Undoes postAllRegister: the superclass stop runs first, then scheduled tasks, SM connection
	 * state, notification controllers, the redundancy listener and task, external pull and the RPC
	 * listener are removed. Each step logs its own failure and continues, so one failure does not
	 * stop the remaining cleanup.
	 */
	public void stopMBean() {
		super.stopMBean();
		
		 // The save task exists only when _saveTaskStarted is set; the user-context task is
		 // removed unconditionally.
		 if (_saveTaskStarted)
	          removeSchedulerSaveTask();
	        removeSchedulerUserContextTask();
	        // Tells the device that the SM link is down if it was marked up, so the connection
	        // state is not left set after the MBean stops.
	        if (isSMConnected) {
	        	smDisconnected();
	        }
	        // The client ID text is used only in the log message; the deregistration works on the
	        // controller object.
	        deregisterSMNotificationsController(this, "mcn.SM");
	        // The flag is reset so that a later registerLeaseExpireNotificationListener can
	        // register again.
	        if (_isLeaseExpiredNotfReg) {
	        	deregisterSMNotificationsController(leaseExpireController, "LeaseExpire");
	        	_isLeaseExpiredNotfReg = false;
	        }
	        // Removes the redundancy listener that RedundancyStateManager.init added to the
	        // functionality MBean.
	        try {
	        	getMBeanServer().removeNotificationListener(MBeanNames.FUNCTIONALITY, stateManager);
	        }
	        catch(Throwable t) {
	        	logcat.error("could not remove redundancy status listener", t);
	        }
	        // Removes the task added by RedundancyStateManager.addSchedulerTask.
	        try {
	        	_schedulerApi.removeTask(RedundancyStateManager.STATUS_CHANGE_NOTIFICATION_TASK_NAME);
	        }
	        catch(Throwable t) {
	        	logcat.error("could not remove redundancy status task", t);
	        }
	        // Deregisters the external-pull controller and configuration entry only when a queue
	        // is registered.
	        if (isExternalPullRegistered()) unregisterExternalPull();
	        
	        // Uses the same event range arguments (0, 6) as the addEventListener call in
	        // postAllRegister, so the same registration is removed.
	        try {
	        	getEventManagerApi().removeEventListener(MBeanNames.PRPC, 0, 6, this);
	        }
	        catch(Throwable t) {
	        	logcat.error("could not remove listener from RPC", t);
	        }
	}

    /**
     * Platform flag, true by default and recomputed in postAllRegister when the platform query
     * returns Arguments; it is static, so every instance shares it.
     */
    private static boolean _isSCE8k = true;
    
	/**
	 * Also reachable as the "isSCE8k" operation through invoke.
	 */
	public static boolean isSCE8k() {
		return _isSCE8k;
	}
	
	/**
	 * Deregisters this MBean as the SM notifications controller.
	 */
	public void deregisterSubscriberManagerNotifCntrlr()
	{
		deregisterSMNotificationsController(this, "mcn.SM");
	}

	/**
	 * Calls the functionality MBean's deregisterSMNotificationsController through the MBean
	 * server, with the controller's interface name as the signature; returns false and logs
	 * instead of throwing on any failure.
	 */
	public boolean deregisterSMNotificationsController(SubscriberManagementNotificationsController ctrl, String clientID)
	{
		try {
			// The signature names the interface, not the implementation class, so any controller
			// implementation matches the target operation.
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
	 * Registers a controller with the functionality MBean together with its client ID; returns
	 * false and logs on any failure, so callers can go on without it.
	 */
	public boolean registerSMNotificationsController(SubscriberManagementNotificationsController ctrl, String clientID) {
		try {
			// The client ID is passed as the second argument so that the functionality MBean
			// receives it with the controller.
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
	
	/**
	 * Registration sequence: the superclass step first, then APIs, owner IDs, platform,
	 * notification codes, error-code table, scheduled tasks, RPC listener, statistics, failure
	 * tolerance, lease-expiry controller and redundancy tracking. Later steps depend on the APIs
	 * created at the start.
	 */
	public void postAllRegister() {
		super.postAllRegister();

		// These API handles are needed by almost every later step and by every login, logout and
		// pull path.
		_seApi = (SEApiImpl)SEApiFactory.createSEApi(getMBeanServer());
		_schedulerApi = SchedulerApiFactory.createSchedulerApi(getMBeanServer());
		_dlApi=new DirectLinkSEApi(new ProxyHandlerApiDispatcher(getMBeanServer()));
		// Native direct-link method set used by every login, logout and pull path.
		directLinkMethods = NativeMethodsFactory.getDirectLinkNativeMethods();
		
		// Each value is read as a String and parsed as an int. An exception at any step skips the
		// remaining reads, leaving those IDs at -1 and the default name empty.
		try{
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
			// The default manager name is kept as the raw string value.
			defaultManagerName = (String)ret.get("value");
		}
		catch (Exception ex) {
			logcat.error("Failed to obtain pre-defined owner IDs - may not function properly", ex);
		}
		
        // Only an Arguments result changes _isSCE8k: its "platform" value is compared
        // case-insensitively with scePlatform. A null or non-Arguments result keeps the current
        // flag and logs a null args.
        try{
            Arguments args = null;
            String scePlatform = "SCE8000";
            Object obj = _seApi.getPlatform();
            if(obj != null && (obj instanceof Arguments)){
                args = (Arguments) obj;
                if(scePlatform.equalsIgnoreCase(args.getAsString("platform")))
                    _isSCE8k = true;
                else
                    _isSCE8k = false;
            }
            logcat.info("SCE Platform: "+args);
        }
        catch (Exception ex) {
            logcat.warn("Unable to get SCE platform", ex);
        }
		
		// Turns off the subscriber notification codes listed in closeSubscriberNotifications
		// before the agent starts working.
		try
		{
			closeSubscriberNotifications();
		}
		catch (WrapperException we)
		{
			logcat.error("Unable to close Subscribtion Notifications", we);
			// If disabling the notifications fails, the MBean is stopped; the registration steps
			// below still execute.
			stopMBean();
		}
		
		//update error hash
		translateErrorCodes();
		
		// start the save database task
		addSchedulerSaveTask(_saveDBIntervalInMinutes);
		// translateErrorCodes has filled _errorCodesHash and the save task (if its interval is
		// non-zero) has been scheduled; the user-context cleanup task runs every
		// USER_CONTEXT_INTERVAL_IN_MINUTES.
		addSchedulerUserContextTask();
		
		try {
			// Subscribes to PRPC connection events; they arrive at
			// connectionEstablishedSuccessfully, connectionClosedNormally and
			// connectionClosedError.
			this.getEventManagerApi().addEventListener(MBeanNames.PRPC,
					0, 6, this, null);
        } catch (Throwable t) {
			logcat.fatal("could not register to listen to RPC events", t);
        }

		// Synchronized statistic variants, because logins and pulls can run on several threads at
		// once.
		loginCount = new SyncStatsVar(STATS_LOGIN_COUNT);
		logoutCount = new SyncStatsVar(STATS_LOGOUT_COUNT);
		pullResponseCount = new SyncStatsVar(STATS_PULL_RESPONSE);
		vpnLoginCount = new SyncStatsVar(STATS_VPN_LOGIN_COUNT);
		vpnLogoutCount = new SyncStatsVar(STATS_VPN_LOGOUT_COUNT);
		externalPullSent = new SyncStatsVar(STATS_EXTERNAL_PULL_SENT);
		externalPullDropped = new SyncStatsVar(STATS_EXTERNAL_PULL_DROPPED);
		externalAutoLogoutsSent = new SyncStatsVar(STATS_EXTERNAL_AUTO_LOGOUTS_SENT);
		externalAutoLogoutsDropped = new SyncStatsVar(STATS_EXTERNAL_AUTO_LOGOUTS_DROPPED);

		// Sends slot 0 and timeout 15 to the functionality MBean's LC_setSMFailureTimeout; a
		// failure is logged without the exception and registration continues.
		try
		{
			getMBeanServer().invoke(MBeanNames.FUNCTIONALITY, "LC_setSMFailureTimeout", new Object[] { new Arguments(new String[] {"slot", "timeout"}, new Object[]{new Integer(0),new Integer(15)}) }, 
					new String[] { "com.lorsaza.management.framework.functionality.Arguments" });
		}
		catch (Throwable t)
		{
			logcat.error("could not set SCE-SM connection tolerance parameter");
		}
	
		// Registers the lease-expiry controller once, guarded by _isLeaseExpiredNotfReg.
		registerLeaseExpireNotificationListener();
		// Must run after _seApi exists: init enables the redundancy notification, reads status
		// codes and the current status, and schedules the retry task.
		stateManager.init(this);
	}
	
	//RPC CONN logic BEGIN
	public void connectionEstablishmentFailed(RpcEvent event) {
		
	}

	/**
	 * Only clients whose name starts with "mcn.SM" are handled. A new SM replaces the current
	 * session, the configuration countdown is stopped and this MBean is registered as controller.
	 * If the session lookup throws, neither step runs.
	 */
	public void connectionEstablishedSuccessfully(RpcEvent event) {
		
		// Other RPC clients are ignored here.
		if (event.clientName.startsWith(SM_RPC_CLIENT_NAME_PREFIX))
		{
			// A second SM replaces the first; the warning records both peer addresses.
			if (mcnSmSession != null)
				logcat.warn("A second SM has connected to the SCE - " + event.ipAddress.toString() + ". Current SM connected - " + mcnSmSession.getPeerAddress().toString() + ". Switching to the second SM !!!!!");
			try 
			{
				// Looks the session object up by the event's session name on the PRPC MBean.
				mcnSmSession = (ServerSession)getMBeanServer().invoke(MBeanNames.PRPC, "getSessionByName", 
						new Object[] { event.sessionName },
						new String[] { "java.lang.String" });
				logcat.info("Registered sucessfully for subscriber management "
										+"notifications controller (" + mcnSmSession + ':' + event.sessionName + ')');				
				// An SM is present again, so the countdown that would remove the SM controller and
				// configuration entry is cancelled; the failure countdown is stopped separately by
				// smConnectionEstablished.
				stopSmConfigurationTimer();
				// Registration failures are logged and reported as false by
				// registerSMNotificationsController.
				registerSMNotificationsController(this, "SM");
			}
			catch (Exception e) 
			{
				logcat.error("Failed to get 'mcn.SM' session object ("+event.sessionName+") from RPC server: ", e);
			}
		}
	}

	/**
	 * After an SM client closes, another session with the "mcn.SM" prefix is looked up. If one
	 * exists it becomes current and no countdown starts. Otherwise the failure countdown starts
	 * (only while the SM is marked connected) and the configuration countdown starts as well.
	 */
	protected void connectionClosed(RpcEvent event)
	{
		logcat.debug("connectionClosed called");
		
		// Closing any non-SM client only logs.
		if (event.clientName.startsWith(SM_RPC_CLIENT_NAME_PREFIX))
		{
			try 
			{
				// Another SM may still be connected; if so, it takes over as the current session.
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
			// With no SM session left, timers decide what happens: startFailureCountdown ends in
			// smDisconnected, and startSmConfigurationTimer ends in removing the SM controller and
			// entry.
			if (mcnSmSession == null)
			{
				// The failure countdown applies only to an SM that completed
				// smConnectionEstablished.
				if (isSMConnected)
				{
					logcat.debug("Connection to SM closed - starting failure countdown");
					startFailureCountdown();
				}

				// The configuration countdown starts whatever isSMConnected is; it is a no-op if
				// one is already running.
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
	
	/**
	 * Normal and error closes go through the same connectionClosed logic.
	 */
	public void connectionClosedNormally(RpcEvent event) {
		connectionClosed(event);
	}
	
	/**
	 * Same handling as a normal close.
	 */
	public void connectionClosedError(RpcEvent event) {
		connectionClosed(event);
	}
	
	//RPC CONN logic END


	//The login data that was processed in a specific user context.
	protected class LoginData
	{
		/**
		 * Delegates to Object.toString.
		 */
		public String toString()
		{
			return super.toString();
		}
		
		/**
		 * Output buffers filled by the native methods: actualSizes[0] receives how many leading
		 * entries of the parallel arrays are valid. One LoginData is reused for every call in the
		 * same user context, so each caller resets actualSizes[0] to 0 before the native call.
		 */
		public long[] actualSizes = new long[1];
		/**
		 * Capacity of 1024 entries per array; the IPv6 and VPN paths pass these lengths to native
		 * code as the buffer capacity.
		 */
		public long[] errorCodes = new long[1024];
		public long[] pidsAffected = new long[1024];
		public long[] valueIndexAffected = new long[1024];
	}

		
	/**
	 * Declares attribute metadata. The MBeanAttributeInfo flags are readable, writable and
	 * is-getter, and the writable ones match the branches handled in setAttribute.
	 */
	protected void buildDynamicMBeanInfo()
	{
		// Each entry's name must match the literal that getAttribute compares, or reads fall
		// through to the superclass.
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
		// Superclass step runs after mBeanAttributes is filled, so it sees this attribute list.
		super.buildDynamicMBeanInfo();
	}



	/**
	 * Resolves attributes by comparing names in order and returns boxed values; names matched
	 * nowhere are passed to the superclass.
	 */
	public Object getAttribute(String attribute_name) throws javax.management.AttributeNotFoundException, javax.management.MBeanException, javax.management.ReflectionException
	{
		// Runs the superclass's pre-read hook before any name is matched.
		preGetAttribute(attribute_name);

		// Counters and timing attributes are returned as fresh boxed values, so callers get a
		// snapshot of the current value.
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
		// Formatted as clientName:sessionName:peerAddress, or "N/A" when there is no current SM
		// session.
		if(attribute_name.equals("smMcnSessionInfo")) return mcnSmSession != null
			? mcnSmSession.getClientName() + ':' + mcnSmSession.getName() + ':' + mcnSmSession.getPeerAddress() : "N/A";
		if(attribute_name.equals("smMcnSessionExists")) return mcnSmSession != null
			? Boolean.TRUE : Boolean.FALSE;
		// Queue length reads 0 and queue-full reads false when there is no SM session.
		if(attribute_name.equals("smMcnSessionQueueLength")) {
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
		// Reports each controller's throttle state, for example "SM: true EP: false"; the EP part
		// appears only while external pull is registered.
		if(attribute_name.equals("canProcess")) {
			if(attribute_name.equals("canProcess")) {
				String str = "SM: " + canProcessNextNotification();
				if(isExternalPullRegistered()) {
					str += " EP: " + externalPullController.canProcessNextNotification();
				}
				return str;
			}
		}
		
		// Manager IDs are the static values loaded in postAllRegister, or -1 when loading failed.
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
		// Anything not matched above is the superclass's attribute.
		return super.getAttribute(attribute_name);
	}

	/**
	 * Builds one description per configuration entry, for example "name: ExternalPull mode: 2
	 * pull: true logout: false state: false".
	 */
	public String[] getConfigurationEntries() {
		String[] desc;
		// Holding the table lock keeps size() and the key enumeration consistent, so the array is
		// filled exactly.
		synchronized(sceCfgEntries) {
			java.util.Enumeration entries = 
				sceCfgEntries.keys();
			int i = 0;
			desc = new String[sceCfgEntries.size()];
			while(entries.hasMoreElements()) {
				String name = (String)entries.nextElement();
				SceConfigurationEntry entry =
					(SceConfigurationEntry)sceCfgEntries.get(name);
				
				// Entries are listed in Hashtable key order.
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


	/**
	 * Writes attributes by name; values must be non-null Long or Boolean objects, because unboxing
	 * a null throws NullPointerException. Names not handled here go to the superclass.
	 */
	public void setAttribute( javax.management.Attribute attribute ) throws javax.management.AttributeNotFoundException, javax.management.InvalidAttributeValueException, javax.management.MBeanException, javax.management.ReflectionException
	{
		// Runs the superclass's pre-write hook before any name is matched.
		preSetAttribute(attribute);
		
		if(attribute.getName().equals("saveDBInterval"))
		{
			// saveDBInterval resets the action counter; saveDBIntervalInMinutes reschedules the
			// save task.
			setSaveDBInterval((Long)attribute.getValue());
			return;
		}
		else if(attribute.getName().equals("saveDBIntervalInMinutes"))
		{
			setSaveDBIntervalInMinutes((Long)attribute.getValue());
			return;
		}
		else if(attribute.getName().equals("loginCount")) {
			// Counter attributes can be overwritten, for example set to 0 to restart counting.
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
			// Setting skipNativeLogin makes every login, logout and pull path skip its native call
			// and report success.
			skipNativeLogin = (Boolean)attribute.getValue();
			return;
		}
		else if(attribute.getName().equals("skipAllLogin")) {
			skipAllLogin = (Boolean)attribute.getValue();
			// debugLogins caches skipAllLogin OR delayAllLogin, so the login paths test a single
			// flag first.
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


	/**
	 * Resets save settings: counter and interval become 0 and the save task is removed. The
	 * user-context task is removed and added again, and all LoginData buffers are dropped.
	 */
	public void flushToDefaults() throws Exception
	{
		_saveDBCounter = 0;
		_saveDBInterval = 0;
		// Removes the save task only if one was started.
		if(_saveTaskStarted)
		{
			removeSchedulerSaveTask();
		}
			
		// Set directly, since no save task is added here.
		_saveDBIntervalInMinutes = 0;
		// Removing before adding keeps a single task under this name.
		removeSchedulerUserContextTask();
		addSchedulerUserContextTask();
		// Drops the buffers of every user context; they are recreated on the next call.
		loginDataByUserContext.clear();
	}


	/**
	 * Fixed version string returned as the version attribute.
	 */
	public java.lang.String getVersion()
	{
		return "SmmAgent V1.0";
	}


	/**
	 * Accepts 0 (stop scheduled saves) or a value of at least 1. A negative value throws inside
	 * the try and is only logged, leaving the current task as it is. For example, 15 replaces any
	 * existing task with one that runs every 15 minutes.
	 */
	public void setSaveDBIntervalInMinutes(java.lang.Long min)
	{
		try
		{
			long minutes = min.longValue();
			// Rejects negative values before the existing task is touched.
			if(minutes<1 && minutes!=0) throw new IllegalArgumentException("interval given ["+minutes+"] is not in range (60>=minutes>=1");
			// Removing first lets addSchedulerSaveTask reuse the same task name.
			if(_saveTaskStarted)
			{
				removeSchedulerSaveTask();
			}
			// For 0, addSchedulerSaveTask adds nothing but records 0 minutes.
			addSchedulerSaveTask(minutes);
		}
		catch(Exception e)
		{
			logcat.error("setSaveDBIntervalInMinutes",e);
		}
	}


	/**
	 * Operation the scheduled "saveDB" task calls. The date is recorded before savePartyDB, so it
	 * reflects the last attempt even when the save throws WrapperException.
	 */
	public void saveDB() throws WrapperException
	{
		// Marks the save time first, then asks the device to save the party database.
		_saveDBLastSaveDate = new Date();
		_seApi.savePartyDB();
	}

	/**
	 * Operation the scheduled "userContextMaintenance" task calls every
	 * USER_CONTEXT_INTERVAL_IN_MINUTES.
	 */
	public void userContextMaintenance() throws WrapperException
	{
		clearOldLoginData();
	}

	//iterate over the login data table and remove the data of user contexts that are no longer valid
	//and whose thread group no longer exists
	final void clearOldLoginData()
	{
		// An entry is removed only when the user manager reports its context invalid and no live
		// thread group is named by the context's string form; the second test keeps entries keyed
		// by thread-group name while that group exists.
		Enumeration _enum = loginDataByUserContext.keys();
		ArrayList list = new ArrayList();
		// Keys to drop are collected first and removed after the scan, so the table is not changed
		// while its keys are still being walked.
		synchronized (loginDataByUserContext) {
			while(_enum.hasMoreElements()) {
				Object context = _enum.nextElement();
				// Both checks must fail; either a valid context or an existing group keeps the
				// buffer.
				if(!isUserContextValid(context) && !threadGroupExists(context.toString())) {
					list.add(context);
				}
			}
			// Removes the collected keys while still holding the table lock.
			int len = list.size();
			for(int i=0; i<len; i++) {
				loginDataByUserContext.remove(list.get(i));
			}
		}
	}

	/**
	 * Number of user contexts that currently hold a buffer.
	 */
	public int getNumOfCurrentLoginData()
	{
		return loginDataByUserContext.size();
	}


	/**
	 * Asks the USER_MANAGER MBean's isContextValid. Any exception, including a missing MBean, is
	 * logged and counts as invalid, which leaves the decision to the thread-group check.
	 */
	public boolean isUserContextValid(Object context)
	{
		try
		{
			
			// The context is passed as a plain Object, matching the "java.lang.Object" signature.
			Boolean b = (Boolean)getMBeanServer().invoke(
					com.lorsaza.management.common.MBeanNames.USER_MANAGER,
					"isContextValid",
					new Object[]{context},
					new String[]{"java.lang.Object"});
			return b.booleanValue();
		}
		catch(Exception e)
		{
			// The error is logged and the context is treated as invalid.
			logcat.error(e,e);
			return false;
		}
	}

	/**
	 * Returns the buffer of the caller's context, creating and storing one if absent. Calls in the
	 * same context share it, so each caller resets actualSizes[0] before use.
	 */
	public LoginData getOrCreateCurrentLoginDataFromTable() 
	{
		Object userContext = getCurrentUserContext();
		// With no user context, the thread-group name is the key; clearOldLoginData keeps such
		// entries while the group exists.
		if(userContext == null) userContext = Thread.currentThread().getThreadGroup().getName();
		// Final fallback key shared by all callers that have neither a context nor a group name.
		if(userContext == null) userContext = "UserContext";
		LoginData loginData = (LoginData) loginDataByUserContext.get(
			userContext);
		// First call in a context allocates a new buffer with 1024-entry arrays.
		if(loginData==null)
		{
			loginData = new LoginData();
			loginDataByUserContext.put(userContext, loginData);
		}
		
		return loginData;
	}

	/**
	 * Returned as a new Long each time.
	 */
	public java.lang.Long getSaveDBIntervalInMinutes()
	{
		return new Long(_saveDBIntervalInMinutes);
	}

	/**
	 * Non-negative values replace the interval and restart counting; negative values are ignored
	 * silently. For example, 100 makes every 100th getSaveDB call request a save.
	 */
	public void setSaveDBInterval(java.lang.Long interval)
	{
		long inter = interval.longValue();
		// Zero is allowed and disables counter-based saving.
		if(inter>=0)
		{
			_saveDBInterval = inter;
			_saveDBCounter = 0;
		}
	}

	/**
	 * Operations-between-saves setting, as a new Long.
	 */
	public java.lang.Long getSaveDBInterval()
	{
		return new Long(_saveDBInterval);
	}

	/**
	 * Operations counted since the last save request.
	 */
	public java.lang.Long getSaveDBActionsCounter()
	{
		return new Long(_saveDBCounter);
	}

	/**
	 * Null until the first save or save request.
	 */
	public final java.util.Date getSaveDBLastOperationTime()
	{
		return _saveDBLastSaveDate;
	}

	//Returns true if a save is required according to the current parameters, otherwise false.
	//Calling this method when a save-data modifying operation occurs increases the action counter by one; when a save
	//is required the counter is reset and the last op time is set to now
	protected final boolean getSaveDB()
	{
		// Example with interval 3: calls 1 and 2 return false, call 3 returns true and resets the
		// counter, call 4 returns false. With interval 0 the counter keeps growing and the method
		// always returns false.
		_saveDBCounter++;
		// Both a reached threshold and a non-zero interval are required.
		if(_saveDBCounter>=_saveDBInterval&&0!=_saveDBInterval)
		{
			_saveDBCounter = 0;
			_saveDBLastSaveDate = new Date();
			return true;
		}
		return false;
	}

	/**
	 * Converts a native login result into client errors. It returns null when the native layer
	 * reported no error entries. Otherwise it packs the raw codes and count, adds errorData[0]
	 * when the native call failed, and lets formatLoginArguments translate them, which can also
	 * return null.
	 */
	protected final com.lorsaza.management.framework.functionality.Arguments createLoginArguments(boolean success, LoginData loginData, 
																 Object[] errorData)
	{
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if(isDebugEnabled) logcat.debug("createLoginArguments: login succeeded - " + success);
		// Zero entries means the call produced nothing to report, whatever the success flag says.
		if(loginData.actualSizes[0]==0) {
			if(isDebugEnabled) logcat.debug("createLoginArguments: returning null because there was no errors");
			return null;		//So far a successful login - no need to create Arguments
		}

		// Raw codes are stored under the key names that formatLoginArguments reads back.
		com.lorsaza.management.framework.functionality.Arguments args = new com.lorsaza.management.framework.functionality.Arguments();
		args.putArgument("errorCodes", loginData.errorCodes);
		args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));
		if(isDebugEnabled) logcat.debug("createLoginArguments: loginData.actualSizes[0] - " + loginData.actualSizes[0]);

		// errorData is attached only for failed calls, so formatLoginArguments adds it to the
		// reported codes only then.
		if(!success) {
			if(isDebugEnabled) logcat.debug("createLoginArguments: errorData[0] - " + errorData[0]);
			args.putArgument("errorData", errorData[0]);
		}

		// The count is narrowed to int; only the first actualSizes[0] raw codes are translated.
		args = formatLoginArguments(args, (int)(loginData.actualSizes[0]));

		return args;
	}

	/**
	 * Overload with int[] VLANs: the save decision is taken from getSaveDB, so every call counts
	 * as one save-relevant action.
	 */
	public com.lorsaza.management.framework.functionality.Arguments login(String name, String[] tunableNames
							, String[] tunableValues, String[] meterNames, String[] meterValues, int cpu
							, long[] ips, long[] masks, int[] vlans, byte[] applicativeState, boolean create
							, boolean staticParty, boolean isMappingAddative) throws javax.management.MBeanException, javax.management.ReflectionException, javax.management.InstanceNotFoundException
	{
		return login(name, tunableNames, tunableValues, meterNames, meterValues, cpu, ips, masks, vlans, applicativeState,
					 create, staticParty, getSaveDB(), isMappingAddative);
	}

	
	/**
	 * Overload without meters, applicative state or static creation; staticParty is false and the
	 * save decision comes from getSaveDB.
	 */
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

	/**
	 * Runs benchmarkLogin with a single tunable. With putNameInTunable, index 0 is overwritten
	 * with each generated name, so every subscriber carries its own name as the tunable value.
	 */
	public long benchmarkLogin2(int numOfSubscribers, String tunableName, String tunableValue,
								boolean putNameInTunable) throws Exception {
		return benchmarkLogin(numOfSubscribers,
							  new String [] { tunableName },
							  new String[] { tunableValue },
							  putNameInTunable ? 0: -1);
	}

	/**
	 * Logs in numOfSubscribers subscribers named "bench0", "bench1" and so on, each with one
	 * full-mask address. Notifications are turned off first and the elapsed time in milliseconds
	 * is returned.
	 */
	public long benchmarkLogin(int numOfSubscribers, String[] tunableNames, String[] tunableValues,
							   int indexOfName) throws Exception {
		// Single-element arrays are reused; ips[0] is advanced before each login, so the first
		// subscriber gets the base value plus 1.
		long[] ips = new long[]{ 3221229312L };
		long[] masks = new long[]{ 4294967295L };
		int[] vlans = new int[0];
		// Timing includes closeSubscriberNotifications and every login.
		long startTime = System.currentTimeMillis();
		// Turns off subscriber notifications before the timed logins.
		closeSubscriberNotifications();
		for(int i=0; i<numOfSubscribers; i++) {
			String name = "bench" + i;
			// Gives every subscriber a different address.
			ips[0]++;
			// An indexOfName of -1 leaves the tunable values unchanged; otherwise the caller's
			// array is modified in place.
			if(indexOfName != -1) {
				tunableValues[indexOfName] = name;
			}
			// Uses the int[]-VLAN overload with create true, static false and additive mappings;
			// the save decision comes from getSaveDB.
			login(name, 
				  tunableNames,
				  tunableValues, null, null,
				  255, ips, masks, vlans,
				  new byte[0], true, false, true);
		}
		// Elapsed wall-clock milliseconds for the whole run.
		return System.currentTimeMillis() - startTime;
	}
	
	public long benchmarkPullResponse(int numOfSubscribers,
		String tunableNames1, String tunableValues1, String tunableNames2, String tunableValues2) throws Exception {
		String[] tunableNames = new String[] {tunableNames1, tunableNames2};
		String[] tunableValues = new String[] {tunableValues1, tunableValues2};
		// 0x0a000000 - 10.0.0.0
		long[] ips = new long[]{ 167772160L };
		// Mask with all 32 bits set, so each mapping covers a single address.
		long[] masks = new long[]{ 4294967295L };
		int[] vlans = new int[0];
		long startTime = System.currentTimeMillis();
		closeSubscriberNotifications();
		for(int i=0; i<numOfSubscribers; i++) {
			// The old name is built from the address before it is advanced.
			String oldName = com.lorsaza.management.common.IPUtilities.ipLongToString(ips[0]) + "@testGroup";
			String newName = "responded" + i;
			// The response maps the renamed party to the advanced address.
			ips[0]++;
			
			// Uses the 12-argument VLAN form, which ends up in the ESA pullResponse with the owner
			// set to smManagerId.
			pullResponse(oldName, newName,
						 tunableNames,
						 tunableValues, null, null,
						 255, ips, masks, vlans,
						 new byte[0], true);
		}
		return System.currentTimeMillis() - startTime;
	}

	/**
	 * Logs out the subscribers that benchmarkLogin created, using the same names and address
	 * sequence. The parties are removed, nothing is saved, and the elapsed milliseconds are
	 * returned.
	 */
	public long benchmarkLogout(int numOfSubscribers) throws Exception {
		long[] ips = new long[]{ 3221229312L };
		long[] masks = new long[]{ 4294967295L };
		String[] vpns = null;
		long startTime = System.currentTimeMillis();
		closeSubscriberNotifications();
		for(int i=0; i<numOfSubscribers; i++) {
			String name = "bench" + i;
			// Advanced before each logout, so it matches the address benchmarkLogin gave
			// subscriber i.
			ips[0]++;
			// removeParty is true and saveDB is false for every call.
			logout(name,
				   true, true,
				   ips, masks, vpns,
				   false);
		}
		return System.currentTimeMillis() - startTime;
	}
	
	
	/**
	 * Adds the defaults: no auto-logout time, no aging and smManagerId as owner.
	 */
	public Arguments login(String partyName, String[] variableNames
			, String[] variableValues, String[] meterNames, String[] meterValues, int cpu
			, long[] ips, long[] masks, int[] vlans, byte[] applicativeState
			, boolean create, boolean staticParty, boolean saveDB, boolean isMappingAddative)
			throws javax.management.MBeanException, javax.management.ReflectionException, javax.management.InstanceNotFoundException
	 {
		 // Passes 0L for auto-logout and aging.
		 return login(partyName, variableNames, variableValues, meterNames, meterValues, cpu, ips,
				 masks, vlans, applicativeState, create, staticParty, saveDB, isMappingAddative, 0L, 0L, smManagerId);
	 }
    
    
    /**
     * Adds the default aging 0 and smManagerId to a call that has an auto-logout time.
     */
    public Arguments login(
            final String partyName,
            final String[] variableNames,
            final String[] variableValues,
            final String[] meterNames,
            final String[] meterValues,
            final int cpu,
            final long[] ips,
            final long[] masks,
            final int[] vlans,
            final byte[] applicativeState,
            final boolean create,
            final boolean staticParty,
            final boolean saveDB,
            final boolean isMappingAddative,
            final long autoLogoutTime) 
    throws MBeanException,
        ReflectionException,
        InstanceNotFoundException
    {
        return login(partyName,variableNames,variableValues,meterNames,meterValues,cpu,
              ips,masks,vlans,applicativeState,create,staticParty,saveDB,isMappingAddative,autoLogoutTime, 0L, smManagerId);
    }

    /**
     * Same arguments with converted error results enabled (convertErrorsResult true).
     */
    public Arguments login(
                           final String partyName, 
                           final String[] variableNames, 
                           final String[] variableValues, 
                           final String[] meterNames, 
                           final String[] meterValues, 
                           final int cpu,
                           final long[] ips,
                           final long[] masks,
                           final int[] vlans,
                           final byte[] applicativeState, 
                           final boolean create,
                           final boolean staticParty,
                           final boolean saveDB, 
                           final boolean isMappingAddative, 
                           final long autoLogoutTime,
                           final long agingTime,
                           final int ownerid) 
    throws MBeanException, 
           ReflectionException,
           InstanceNotFoundException 
    {
        // Forwards to the overload that turns VLANs into VPN names.
        return login(partyName,variableNames,variableValues,meterNames,meterValues,cpu,
              ips,masks,vlans,applicativeState,create,staticParty,saveDB,isMappingAddative,autoLogoutTime, agingTime, ownerid,true);
    }
    
    /**
     * Turns int VLANs into VPN names, each with a zero ip/mask entry. When VLANs are given, the
     * caller's ips and masks are not sent.
     */
    public Arguments login(
                           final String partyName, 
                           final String[] variableNames, 
                           final String[] variableValues, 
                           final String[] meterNames, 
                           final String[] meterValues, 
                           final int cpu,
                           final long[] ips,
                           final long[] masks,
                           final int[] vlans,
                           final byte[] applicativeState, 
                           final boolean create,
                           final boolean staticParty,
                           final boolean saveDB, 
                           final boolean isMappingAddative, 
                           final long autoLogoutTime,
                           final long agingTime,
                           final int ownerid,
                           final boolean convertErrorsResult) 
    throws MBeanException, 
           ReflectionException,
           InstanceNotFoundException 
    {
        // Example: vlans {7, 9} become vpnNames {"7", "9"}, ips {0, 0} and masks {0, 0}. Without
        // VLANs, vpnNames stays null and ips and masks pass through unchanged.
        String[] vpnNames = null;
        long[] ipsToSend = ips;
        long[] masksToSend = masks;

        // The VLANs list provides the VPN-ID mappings, sent with zero ip/mask entries.
        if ((vlans != null) && vlans.length > 0)
        {
            // One zero ip/mask pair per VLAN keeps the three arrays the same length.
            vpnNames = ArrayUtilities.intArrayToStringArray(vlans); 
            ipsToSend = new long[vlans.length];
            masksToSend = new long[vlans.length];
            for (int i=0;i<vlans.length; i++)
            {
                ipsToSend[i] = 0L;
                masksToSend[i] = 0L;
            }
        }
        // Attributes are not given on this path, so null is passed.
        return login(partyName,variableNames,variableValues,meterNames,meterValues,cpu,ipsToSend,
              masksToSend, vpnNames,applicativeState,create,staticParty,saveDB,isMappingAddative,autoLogoutTime, agingTime, ownerid, convertErrorsResult, null);
    }

    /**
     * String[] VPN form that passes null attributes to the main login.
     */
    public Arguments login(final String partyName, 
                           final String[] tunableNames, 
                           final String[] tunableValues, 
                           final String[] meterNames, 
                           final String[] meterValues, 
                           final int cpu,
                           final long[] ips,
                           final long[] masks,
                           final String[] vpns,
                           final byte[] state, 
                           final boolean create,
                           final boolean staticParty,
                           final boolean saveDB, 
                           final boolean isMappingAddative, 
                           final long leaseTime,
                           final long agingTime,
                           final int ownerid,
                           final boolean convertErrorResults) 
    throws MBeanException, 
           ReflectionException,
           InstanceNotFoundException
    {
              return login(partyName,tunableNames,tunableValues,meterNames,meterValues,cpu,ips,masks,vpns,
                           state,create,staticParty,saveDB,isMappingAddative,leaseTime,agingTime,ownerid,convertErrorResults, null);
     }


    /**
     * Attribute-carrying form with cpu 255, no meters or state, non-static party, no auto-logout
     * or aging, owner smManagerId and converted errors; the save decision comes from getSaveDB.
     */
    public Arguments login( final String name, 
                            final String[] tunableNames, 
                            final String[] tunableValues,
                            final String[] attributes, 
                            final long[] ips,
                            final long[] masks,
                            final String[] vpns,
                            final boolean create,
                            final boolean isMappingAddative) 
   throws MBeanException, 
          ReflectionException, 
          InstanceNotFoundException
          {
       // Passes the attributes through to the main login.
       return login(name,tunableNames,tunableValues,null,null /*Meters*/ ,255,ips,masks,vpns,null,create,
                    false,getSaveDB(),isMappingAddative,0L,0L,smManagerId,true, attributes);
          }
   
   
   /**
    * VSA (extended attribute) form that routes to the ESA login with the same defaults as the
    * attribute form above.
    */
   public Arguments login( final String name, 
                           final String[] tunableNames, 
                           final String[] tunableValues,
                           final long[] ips,
                           final long[] masks,
                           final String[] vpns,
                           final boolean create,
                           final boolean isMappingAddative,
                           final long[] vsaCodeArray,
                           final long[] vsaVendorIdArray,
                           final byte[] vsaFlagsArray,
                           final byte[] vsaDataTypeArray,
                           final String[] vsaDataArray) 
   throws MBeanException, 
          ReflectionException, 
          InstanceNotFoundException
          {
       // The five VSA arrays are checked for equal lengths in the ESA login before use.
       return login(name,tunableNames,tunableValues,null,null /*Meters*/ ,255,ips,masks,vpns,
                    null,create,false,getSaveDB(),isMappingAddative,0L,0L,smManagerId,true,
                    vsaCodeArray,
                    vsaVendorIdArray,
                    vsaFlagsArray,
                    vsaDataTypeArray,
                    vsaDataArray);
          }

    /**
     * Attribute form of pull response: cpu 255, no meters or applicative state, owner smManagerId.
     */
    public Arguments pullResponse(final String oldPartyName, 
                                  final String newPartyName, 
                                  final String[] variableNames, 
                                  final String[] variableValues, 
                                  final String[] attributes, 
                                  final long[] ips,
                                  final long[] masks,
                                  final long autoLogoutTime,
                                  final String[] vpns,
                                  final boolean isMappingAddative) 
    throws MBeanException,
           ReflectionException,
           InstanceNotFoundException
    {
           // Forwards to the pullResponse that takes attributes and converts them to empty VSA
           // arrays.
           return pullResponse(oldPartyName,newPartyName,variableNames,variableValues,null,null/*Meters*/,255,
                               ips,masks,autoLogoutTime,vpns,null,isMappingAddative, smManagerId, attributes);
    }
    
   /**
    * VSA form of pull response with cpu 255, no meters or state, owner smManagerId.
    */
   public Arguments pullResponse(final String oldPartyName, 
                                 final String newPartyName, 
                                 final String[] variableNames, 
                                 final String[] variableValues, 
                                 final long[] ips,
                                 final long[] masks,
                                 final long autoLogoutTime,
                                 final String[] vpns,
                                 final boolean isMappingAddative,
                                 final long[] vsaCodeArray,
                                 final long[] vsaVendorIdArray,
                                 final byte[] vsaFlagsArray,
                                 final byte[] vsaDataTypeArray,
                                 final String[] vsaDataArray) 
   throws MBeanException,
          ReflectionException,
          InstanceNotFoundException
   {
   // Forwards to the main ESA pullResponse, which checks the VSA array lengths.
   return pullResponse(oldPartyName,newPartyName,variableNames,variableValues,null,null/*Meters*/,255,
                       ips,masks,autoLogoutTime,vpns,null,isMappingAddative, smManagerId, vsaCodeArray,
                       vsaVendorIdArray,
                       vsaFlagsArray,
                       vsaDataTypeArray,
                       vsaDataArray);
   }
    
   /**
    * VPN-name form whose save decision comes from getSaveDB.
    */
   public Arguments login(final String name, 
                          final String[] tunableNames, 
                          final String[] tunableValues, 
                          final String[] meterNames, 
                          final String[] meterValues,
                          final int cpu,
                          final long[] ips,
                          final long[] masks,
                          final String[] vpns,
                          final byte[] applicativeState,
                          final boolean create,
                          final boolean staticParty,
                          final boolean isMappingAddative ) throws MBeanException, ReflectionException, InstanceNotFoundException 
        { 
          // Adds getSaveDB to the argument list.
          return login(name,tunableNames,tunableValues,meterNames,meterValues,cpu,ips,masks,vpns,applicativeState, create, staticParty, getSaveDB(), isMappingAddative);
        }
    
    /**
     * Adds no auto-logout, no aging and smManagerId.
     */
    public Arguments login( final String partyName, 
                            final String[] variableNames, 
                            final String[] variableValues, 
                            final String[] meterNames, 
                            final String[] meterValues,
                            final int cpu,
                            final long[] ips,
                            final long[] masks,
                            final String[] vpns,
                            final byte[] applicativeState,
                            final boolean create,
                            final boolean staticParty,
                            final boolean saveDB, 
                            final boolean isMappingAddative ) 
        throws MBeanException, 
               ReflectionException, 
               InstanceNotFoundException 
        { 
          return login(partyName, variableNames, variableValues,meterNames,meterValues,cpu,ips,masks,vpns,applicativeState,
                       create,staticParty,saveDB,isMappingAddative,0L,0L,smManagerId);
        }

    public Arguments login(final String partyName, 
                           final String[] variableNames, 
                           final String[] variableValues, 
                           final String[] meterNames, 
                           final String[] meterValues,
                           final int cpu,
                           final long[] ips,
                           final long[] masks,
                           final String[] vpns,
                           final byte[] applicativeState,
                           final boolean create,
                           final boolean staticParty, 
                           final boolean saveDB, 
                           final boolean isMappingAddative,
                           final long autoLogoutTime,
                           final long agingTime,
                           final int ownerid) 
        throws MBeanException, 
               ReflectionException, 
               InstanceNotFoundException 
    { 
              return login(partyName, variableNames, variableValues,meterNames,meterValues,cpu,ips,masks,vpns,applicativeState,
                           create,staticParty,saveDB,isMappingAddative,autoLogoutTime,agingTime,ownerid,true, null);
    }
    
    /**
     * Accepts a state timestamp and forwards the same way as the VPN-name form above, with the
     * save decision from getSaveDB.
     */
    public Arguments login(final String name, 
                           final String[] tunableNames, 
                           final String[] tunableValues, 
                           final String[] meterNames, 
                           final String[] meterValues,
                           final int cpu,
                           final long[] ips,
                           final long[] masks,
                           final String[] vpns,
                           final byte[] applicativeState,
                           final boolean create,
                           final boolean staticParty,
                           final boolean isMappingAddative,
                           final long stateTimestamp) throws MBeanException, ReflectionException, InstanceNotFoundException 
        { 
          // The timestamp is not part of the forwarded argument list.
          return login(name,tunableNames,tunableValues,meterNames,meterValues,cpu,ips,masks,vpns,applicativeState, create, staticParty, getSaveDB(), isMappingAddative);
        }

    /**
     * Adds aging 0 and smManagerId to a call that has an auto-logout time.
     */
    public Arguments login(
            final String partyName, 
            final String[] variableNames, 
            final String[] variableValues, 
            final String[] meterNames, 
            final String[] meterValues,
            final int cpu,
            final long[] ips,
            final long[] masks,
            final String[] vpns,
            final byte[] applicativeState,
            final boolean create,
            final boolean staticParty, 
            final boolean saveDB,
            final boolean isMappingAddative,
            final long autoLogoutTime) 
        throws MBeanException, 
               ReflectionException, 
               InstanceNotFoundException 
    { 
        return login(partyName, variableNames, variableValues,
                 meterNames, meterValues, cpu, ips, masks, vpns, applicativeState, create, staticParty,
                 saveDB, isMappingAddative, autoLogoutTime, 0L, smManagerId);
    }

    /**
     * Main VPN-aware login. A non-additive call without any mappings becomes a party logout.
     * Otherwise native loginWithVpn fills the context's buffers, timing and counters are updated,
     * and the result is converted errors, the raw buffers, or an MBeanException when the native
     * call fails and conversion is off.
     */
    public Arguments login(   final String partyName,
                              final String[] variableNames,
                              final String[] variableValues,
                              final String[] meterNames,
                              final String[] meterValues,
                              final int cpu,
                              final long[] ips,
                              final long[] masks,
                              final String[] vpns,
                              final byte[] applicativeState,
                              final boolean create,
                              final boolean staticParty,
                              final boolean saveDB,
                              final boolean isMappingAddative,
                              final long autoLogoutTime,
                              final long agingTime,
                              final int manager,
                              final boolean convertErrorsResult,
                              final String attributes[]) 
               throws MBeanException,
                      ReflectionException,
                      InstanceNotFoundException
    {
        // Logging level is read once and reused for the rest of the call.
        final boolean isDebugEnabled = logcat.isDebugEnabled();
        if (isDebugEnabled)
        {
           logcat.debug("login of " + partyName);
        }
        // Single-slot output for the native error description.
        Object[] errorData = new Object[1];

        // Counted before any early return, so skipped and logged-out calls are included; the
        // loginCount statistic counts only calls that reach the end.
        loginCounter++;

        // With skipAllLogin, null is returned with no native call; with delayAllLogin, the call
        // sleeps 60 seconds and then continues.
        if (debugLogins)
        {
            if (skipAllLogin) return null;
            if (delayAllLogin) {
               try {
               Thread.sleep(60000L);
               } catch (Exception ex) {}
            }
        }

        long start = System.currentTimeMillis();

        //table is allocating its own return data object for this call
        LoginData loginData=getOrCreateCurrentLoginDataFromTable();
        // Clears the count left by an earlier call in the same context, so stale entries are not
        // reported.
        loginData.actualSizes[0]=0L;

        // Logs every argument, including array contents, only at debug level.
        if (isDebugEnabled)
        {
            logcat.debug("calling loginWithVpn :" + LINE_SEPARATOR + " name: " + partyName + " tuneables: "
                      + stringArrayToString(variableNames) + " " + stringArrayToString(variableValues) + " meters: "
                      + stringArrayToString(meterNames) + " " + stringArrayToString(meterValues) + " cpu: " + cpu
                      + " ips: " + longArrayToString(ips) + " masks: " + longArrayToString(masks) + " vpns: "
                      + ArrayUtilities.stringArrayToString(vpns, ",") + " attributes: " + stringArrayToString(attributes)
                      + " " + " applicative state size: "
                      + (applicativeState!=null?Integer.toString(applicativeState.length):"null")
                      + " create if not exist: " + create + " create static: " + staticParty + " save db: " + saveDB
                      + " is mapping addative: " + isMappingAddative + " auto logout time: "
                      + autoLogoutTime + " aging time: "
                      + agingTime + " manager: " + manager + " "
                      + " convertErrors: " + convertErrorsResult);
        }

        /**
         * If is mapping additive is false and no mappings were passed, the subscriber
         * is logged out instead of calling the native login method.
         * If is mapping additive is true we don't change mapping unless a new one was received
         */
        if ((!isMappingAddative) && ((ips == null) || (ips.length == 0)) && ((vpns == null) || (vpns.length == 0)))
        {
           // Only reached when mappings are non-additive and both ips and vpns are null or empty;
           // such a login is treated as a logout of the whole party.
           try
           {
              if (isDebugEnabled)
              {
                 logcat.debug("Login: logging out " + partyName
                 		+ " because isMappingAddative is false and no mappings were passed");
              }
              // removeParty is true, and the empty mappings would also make the logout remove the
              // party.
              logout(partyName, true, true, ips, masks, vpns, saveDB);
              return null;
           }
           catch (NativeMethodStatusFailException ex)
           {
              if (isDebugEnabled)
              {
                 logcat.debug("Login: logout with null mappings thrown NativeMethodStatusFailException "
                             + ex.getMessage());
              }
              // A native logout failure is wrapped so that it matches the login's declared
              // exceptions.
              throw new MBeanException(ex);
           }
        }
           
        // Marks the end of parameter processing and the start of native timing.
        long interm=System.currentTimeMillis();

        boolean success=true;
        boolean[] partyWasCreated=new boolean[1];
        
        // With skipNativeLogin, success stays true and the buffers stay empty, so the converted
        // result is null.
        if (!skipNativeLogin)
        {
            // The native method writes error codes, affected ids and indexes, and the count into
            // the context's LoginData, and the error description into errorData[0].
            success=directLinkMethods.loginWithVpn(partyName,variableNames,variableValues,meterNames,meterValues,ips,masks,
                                                        vpns,applicativeState,cpu,false,create,staticParty,saveDB,
                                                        isMappingAddative,autoLogoutTime,agingTime,
                                                        manager,loginData.errorCodes,loginData.pidsAffected,
                                                        loginData.valueIndexAffected,loginData.actualSizes,
                                                        errorData,partyWasCreated);
        }
        // Debug summary of the native outcome and the number of entries written.
        if (isDebugEnabled)
        {
           StringBuffer msg = new StringBuffer();
           if (!success)
              msg = msg.append("Unable to call fastLogin method (success=false)");
           else
              msg = msg.append("fastLogin succeeded: ");
           if (errorData!=null && errorData.length>0)
              msg = msg.append(", Error Data is: ") .append(errorData[0]);
           if (loginData.actualSizes!=null && loginData.actualSizes.length>0)
              msg = msg.append(", Login Data size is: ") .append(loginData.actualSizes[0]);
           logcat.debug(msg);
        }

        // Both time statistics are cumulative until resetStatistics.
        long end=System.currentTimeMillis();
        
        // Example: start 1000, interm 1002 and end 1010 add 2 ms to parameter time and 8 ms to
        // native time.
        loginParamProcessTime+=(interm-start);
        loginNativeProcessTime+=(end-interm);
        loginStatsCnt++;
        // The statistic is counted whether the native call succeeded or not.
        loginCount.increaseCount();

        // Converted mode never throws for a native failure; the failure shows in the translated
        // error list.
        if (convertErrorsResult)
        {
           // May return null when there are no errors or when none of them is to be reported.
           return createLoginArguments(success, loginData, errorData);
        }
        else if (success) {
            // call returns the actualSize value (as a new Long)
            Arguments args = new Arguments();
            // Raw mode returns the whole buffers; only the first actualSizes entries are valid.
            args.putArgument("errorCodes", loginData.errorCodes);
            args.putArgument("pidsAffected", loginData.pidsAffected);
            args.putArgument("valueIndexAffected", loginData.valueIndexAffected);
            args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));
            return args;
        }
        else {
            // Raw mode reports a native failure as an exception that carries the error
            // description.
            throw new MBeanException(new NativeMethodStatusFailException(
                                     errorData[0].toString(), null, null, null,
                                     "directLinkMethods.loginWithVpn()"));
        }
    }

   /**
    * ESA login: same flow as the main login, except that VSA extended attributes are sent with
    * loginWithVpnEsa when their arrays agree in length, and plain loginWithVpn is used otherwise.
    * vsaCodeArray must not be null when the native step runs, because its length is read directly.
    */
   public Arguments login(final String partyName, 
                          final String[] variableNames, 
                          final String[] variableValues, 
                          final String[] meterNames, 
                          final String[] meterValues,
                          final int cpu,
                          final long[] ips,
                          final long[] masks,
                          final String[] vpns,
                          final byte[] applicativeState,
                          final boolean create,
                          final boolean staticParty, 
                          final boolean saveDB, 
                          final boolean isMappingAddative,
                          final long autoLogoutTime,
                          final long agingTime,
                          final int manager,
                          final boolean convertErrorsResult,
                          final long[] vsaCodeArray,
                          long[] vsaVendorIdArray,
                          final byte[] vsaFlagsArray,
                          final byte[] vsaDataTypeArray,
                          final String[] vsaDataArray) 
       throws MBeanException, ReflectionException, InstanceNotFoundException 
   {
       // Logging level is read once per call.
       final boolean isDebugEnabled = logcat.isDebugEnabled();
       if (isDebugEnabled)
       {
          logcat.debug("login of " + partyName); 
       }
       Object[] errorData = new Object[1];
              
       // Counted before the debug switches and the logout shortcut.
       loginCounter++;
       
       // Same debug switches as the main login: skip returns null, delay sleeps 60 seconds.
       if (debugLogins)
       {
           if (skipAllLogin) return null;
           if (delayAllLogin) {
              try {
              Thread.sleep(60000L);
              } catch (Exception ex) {}
           }
       }
       
       long start = System.currentTimeMillis();
       
       //table is allocating its own return data object for this call
       LoginData loginData=getOrCreateCurrentLoginDataFromTable();
       // Resets the shared context buffer before use.
       loginData.actualSizes[0]=0L;
       
       if (isDebugEnabled)
       {
         logcat.debug("calling loginWithVpnEsa :" + LINE_SEPARATOR + " name: " + partyName + " tuneables: "
                   + stringArrayToString(variableNames) + " " + stringArrayToString(variableValues) + " meters: "
                   + stringArrayToString(meterNames) + " " + stringArrayToString(meterValues) + " cpu: " + cpu
                   + " ips: " + longArrayToString(ips) + " masks: " + longArrayToString(masks) + " vpns: "
                   + ArrayUtilities.stringArrayToString(vpns, ",")
                   + " applicative state size: "
                   + (applicativeState!=null?Integer.toString(applicativeState.length):"null")
                   + " create if not exist: " + create + " create static: " + staticParty + " save db: " + saveDB
                   + " is mapping addative: " + isMappingAddative + " auto logout time: "
                   + autoLogoutTime + " aging time: "
                   + agingTime + " manager: " + manager + " "
                   + " convertErrors: " + convertErrorsResult
                   + " vsaCodeArray: " + longArrayToString(vsaCodeArray)
                   + " vsaVendorIdArray: " + longArrayToString(vsaVendorIdArray)
                   + " vsaFlagsArray: " + byteArrayToString(vsaFlagsArray)
                   + " vsaDataType: " + byteArrayToString(vsaDataTypeArray)
                   + " vsaDataArray: " + ArrayUtilities.stringArrayToString(vsaDataArray, ","));
       }

       /**
        * If is mapping additive is false and no mappings were passed, the subscriber
        * is logged out instead of calling the native login method.
        * If is mapping additive is true we don't change mapping unless a new one was received
        */
       if ((!isMappingAddative) && ((ips == null) || (ips.length == 0)) && ((vpns == null) || (vpns.length == 0)))
       {
          // A non-additive call without ips or vpns logs out the party and returns null.
          try
          {
             if (isDebugEnabled)
             {
                logcat.debug("Login: logging out " + partyName
                     + " because isMappingAddative is false and no mappings were passed");
             }
             // Uses the caller's saveDB flag for the logout.
             logout(partyName, true, true, ips, masks, vpns, saveDB);
             return null;
          }
          catch (NativeMethodStatusFailException ex)
          {
             if (isDebugEnabled)
             {
                logcat.debug("Login: logout with null mappings thrown NativeMethodStatusFailException "
                            + ex.getMessage());
             }
             throw new MBeanException(ex);
          }
       }
           
       // Native timing starts here, after the argument checks.
       long interm=System.currentTimeMillis();
       
       boolean success=true;
       boolean[] partyWasCreated=new boolean[1];

       // The VSA checks run only when the native call is enabled.
       if (!skipNativeLogin)
       {
           // Example: codes of length 2 with vendor ids of length 2, data types of length 2 and
           // data of length 1 do not match, so the extended attributes are dropped with a warning.
           int numOfVsaParameter = vsaCodeArray.length;

           // Flags are not part of the length comparison.
           if ( (numOfVsaParameter != vsaVendorIdArray.length) ||
                (numOfVsaParameter != vsaDataTypeArray.length) ||
                (numOfVsaParameter != vsaDataArray.length)
              )
           {
               /* Error Case, ignore ESA parameter */
               vsaVendorIdArray = null;
               // The warning names the subscriber whose extended attributes were ignored.
               StringBuilder strBuilder = new StringBuilder();
               strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
               strBuilder.append("Ignoring ESA Parameter for the subscriber: ").append(partyName);
               logcat.warn(strBuilder.toString());
           }

           // A null vendor array, set by the mismatch branch, selects the plain login without
           // extended attributes.
           if (vsaVendorIdArray == null)
           {
               if (isDebugEnabled)
               {
                   logcat.debug("Skipping invocation of loginWithVpnEsa native call, Using default loginWithVpn \t" +
                           "as there is no more extended VSA attributes for this subscriber: " + partyName);
               }
               // Plain login, the same call as in the main login.
               success=directLinkMethods.loginWithVpn(partyName,variableNames,variableValues,meterNames,meterValues,ips,masks,
                       vpns,applicativeState,cpu,false,create,staticParty,saveDB,
                       isMappingAddative,autoLogoutTime,agingTime,
                       manager,loginData.errorCodes,loginData.pidsAffected,
                       loginData.valueIndexAffected,loginData.actualSizes,
                       errorData,partyWasCreated);
           }
           else
           {

               // The VSA arrays are passed as received; the flags array is passed along with the
               // others.
               success=directLinkMethods.loginWithVpnEsa(partyName, variableNames, variableValues, meterNames, meterValues,
                       ips, masks, vpns, applicativeState, cpu, false, create, staticParty, saveDB,
                       isMappingAddative, autoLogoutTime, agingTime,
                       manager, vsaCodeArray, vsaVendorIdArray, vsaFlagsArray, vsaDataTypeArray, vsaDataArray,
                       loginData.errorCodes, loginData.pidsAffected,
                       loginData.valueIndexAffected, loginData.actualSizes,
                       errorData,partyWasCreated);
           }
       }
       if (isDebugEnabled)
       {
          StringBuffer msg = new StringBuffer();
          if (!success)
             msg = msg.append("Unable to call loginWithVpnEsa method (success=false)");
          else
             msg = msg.append("loginWithVpnEsa succeeded: ");
          if (errorData!=null && errorData.length>0)
             msg = msg.append(", Error Data is: ") .append(errorData[0]);
          if (loginData.actualSizes!=null && loginData.actualSizes.length>0)
             msg = msg.append(", Login Data size is: ") .append(loginData.actualSizes[0]);
          logcat.debug(msg);
        }

        // Timing and counting are the same as in the main login.
        long end=System.currentTimeMillis();
         
        loginParamProcessTime+=(interm-start);
        loginNativeProcessTime+=(end-interm);
        loginStatsCnt++;
        loginCount.increaseCount();
         
        // Result handling is the same as in the main login.
        if (convertErrorsResult)
        {
           return createLoginArguments(success, loginData, errorData);
        }
        else if (success) {
            // call returns the actualSize value (as a new Long)
            Arguments args = new Arguments();
            args.putArgument("errorCodes", loginData.errorCodes);
            args.putArgument("pidsAffected", loginData.pidsAffected);
            args.putArgument("valueIndexAffected", loginData.valueIndexAffected);
            args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));
            return args;
        }
         else {
             // The failure names loginWithVpnEsa as its source.
             throw new MBeanException(new NativeMethodStatusFailException(
                                      errorData[0].toString(), null, null, null,
                                      "directLinkMethods.loginWithVpnEsa()"));
         }
    }

    /**
     * IPv6 login. Every string is converted to bytes with lengths, missing or mismatched VSA
     * arrays become empty ones, and loginWithVpnEsaIPV6 is called with no VPNs, no auto-logout or
     * aging and owner smManagerId. The result is always converted errors.
     */
    public Arguments ipv6Login(final String partyName,
            final String[] variableNames,
            final String[] variableValues,
            final int cpu,
            final int[] ips,
            final byte[] prefix,
            byte[] applicativeState,
            final boolean create,
            final boolean staticParty,
            final boolean isMappingAdditive,
            long[] vsaCodeArray,
            long[] vsaVendorIdArray,
            byte[] vsaFlagsArray,
            byte[] vsaDataTypeArray,
            String[] vsaDataArray)
            throws MBeanException, ReflectionException, InstanceNotFoundException {
        // Logging level is read once per call.
        boolean isDebugEnabled = logcat.isDebugEnabled();
        if (isDebugEnabled) {
            logcat.debug("login of " + partyName);
        }
        Object[] errorData = new Object[1];
        // Counted before the debug switches, as in the IPv4 logins.
        loginCounter++;
        // Same debug switches as the IPv4 logins.
        if (this.debugLogins) {
            if (this.skipAllLogin) {
                return null;
            }
            if (this.delayAllLogin) {
                try {
                    Thread.sleep(60000L);
                } catch (Exception e) {
                }

            }

        }

        long start = System.currentTimeMillis();

        SmmAgentMBean.LoginData loginData = getOrCreateCurrentLoginDataFromTable();

        // Resets the context buffer before use.
        loginData.actualSizes[0] = 0;

        // The save decision is taken once here; only calls that get past the debug switches count
        // as an action.
        boolean saveDB = getSaveDB();
        if (isDebugEnabled) {
            StringBuilder msgBuilder = new StringBuilder("calling loginWithVpnEsaIPV6 :");
            msgBuilder.append(LINE_SEPARATOR).append(" name: ").append(partyName);
            msgBuilder.append(" tuneables: ").append(stringArrayToString(variableNames));
            msgBuilder.append(" ").append(stringArrayToString(variableValues));
            msgBuilder.append(" ips: ").append(intArrayToString(ips));
            msgBuilder.append(" prefix ").append(byteArrayToString(prefix));
            msgBuilder.append(" applicative state size: ").append(applicativeState != null ? Integer.toString(applicativeState.length) : "null");
            msgBuilder.append(" create if not exist: ").append(create);
            msgBuilder.append(" create static: ").append(staticParty);
            msgBuilder.append(" save db: ").append(saveDB);
            msgBuilder.append(" is mapping additive: ").append(isMappingAdditive);
            msgBuilder.append(" vsaCodeArray: ").append(longArrayToString(vsaCodeArray));
            msgBuilder.append(" vsaVendorIdArray: ").append(longArrayToString(vsaVendorIdArray));
            msgBuilder.append(" vsaFlagsArray: ").append(byteArrayToString(vsaFlagsArray));
            msgBuilder.append(" vsaDataType: ").append(byteArrayToString(vsaDataTypeArray));
            msgBuilder.append(" vsaDataArray: ").append(ArrayUtilities.stringArrayToString(vsaDataArray, ","));
            logcat.debug(msgBuilder);
        }
        //corner case. If isMappingAdditive is false and no mappings are passed - logout but don't fail
        if ((!isMappingAdditive) && ((ips == null) || (ips.length == 0))) {
            // Non-additive with no ips: the party is logged out through ipv6Logout and null is
            // returned.
            try {
                if (isDebugEnabled) {
                    logcat.debug("Login: logging out " + partyName + " because isMappingAddative is false and no mappings were passed");
                }
                // Null ips make ipv6Logout remove the whole party.
                ipv6Logout(partyName, true, true, null, null);
                return null;
            } catch (NativeMethodStatusFailException ex) {
                if (isDebugEnabled) {
                    logcat.debug("Login: logout with null mappings thrown NativeMethodStatusFailException " + ex.getMessage());
                }
                throw new MBeanException(ex);
            }
        }
        long interm = System.currentTimeMillis();

        boolean success = true;
        boolean[] partyWasCreated = new boolean[1];
        // Skipping the native call leaves success true and the buffers empty.
        if (!this.skipNativeLogin) {
            // A null code array counts as zero attributes.
            int numOfVsaParameter = (vsaCodeArray != null) ? vsaCodeArray.length : 0;
            // Example: 3 codes with 2 data strings fail the length check, and all five VSA arrays
            // are replaced by empty ones, exactly as when no attributes are given.
            if (numOfVsaParameter > 0) {
                if ((numOfVsaParameter != vsaVendorIdArray.length) || (numOfVsaParameter != vsaDataTypeArray.length) || (numOfVsaParameter != vsaDataArray.length)) {
                    vsaCodeArray = EMPTY_LONG_A;
                    vsaVendorIdArray = EMPTY_LONG_A;
                    vsaFlagsArray = EMPTY_BYTES_A;
                    vsaDataTypeArray = EMPTY_BYTES_A;
                    vsaDataArray = EMPTY_STR_ARR;
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
                    strBuilder.append("Ignoring ESA Parameter for the subscriber: ").append(partyName);
                    logcat.warn(strBuilder.toString());
                }
            } else {
                // Without attributes, empty arrays are sent so the native side gets counts of 0.
                vsaCodeArray = EMPTY_LONG_A;
                vsaVendorIdArray = EMPTY_LONG_A;
                vsaFlagsArray = EMPTY_BYTES_A;
                vsaDataTypeArray = EMPTY_BYTES_A;
                vsaDataArray = EMPTY_STR_ARR;
            }

            // Null applicative state becomes an empty array so that its length can be passed.
            if (applicativeState == null) {
                applicativeState = this.EMPTY_BYTES_A;
            }

            // Each VSA data string becomes its String.getBytes() form with its length, for example
            // "abc" gives 3 ASCII bytes and length 3.
            byte[][] vsaDataByteArray = new byte[vsaDataArray.length][];
            int[] vsaDataByteArrayLength = new int[vsaDataArray.length];
            convert(vsaDataArray, vsaDataByteArray, vsaDataByteArrayLength);

            byte[][] variablesNamesArray = null;
            byte[][] variablesValuesArray = null;
            int[] variablesNamesLength = null;
            int[] variablesValuesLength = null;
            // When names are given, values must be non-null as well; each array is converted with
            // its own length.
            if (variableNames != null) {
                variablesNamesArray = new byte[variableNames.length][];
                variablesValuesArray = new byte[variableValues.length][];
                variablesNamesLength = new int[variableNames.length];
                variablesValuesLength = new int[variableValues.length];
                convert(variableNames, variablesNamesArray, variablesNamesLength);
                convert(variableValues, variablesValuesArray, variablesValuesLength);
            } else {
                // Without tunables, the shared empty arrays are sent.
                variablesValuesArray = variablesNamesArray = this.EMPTY_BYTES_AA;
                variablesValuesLength = variablesNamesLength = this.EMPTY_INT_A;
            }
            // No VPN names are sent on the IPv6 path.
            byte[][] vpnNamesArray = this.EMPTY_BYTES_AA;
            int[] vpnNamesLength = this.EMPTY_INT_A;

            // Every byte array is passed with its lengths and count, and every output buffer with
            // its capacity. ips and prefix are passed as received, so prefix must not be null.
            success = this.directLinkMethods.loginWithVpnEsaIPV6(partyName.getBytes(), partyName.getBytes().length, variablesNamesArray, variablesNamesLength, variablesNamesArray.length,
                    variablesValuesArray, variablesValuesLength, variablesValuesArray.length, cpu, ips, prefix, prefix.length, vpnNamesArray, vpnNamesLength, vpnNamesArray.length,
                    applicativeState, applicativeState.length, false, create, staticParty, saveDB, isMappingAdditive, 0L, 0L, SmmAgentMBean.smManagerId, vsaCodeArray.length, vsaCodeArray,
                    vsaVendorIdArray, vsaDataTypeArray, vsaDataByteArray, vsaDataByteArrayLength, loginData.errorCodes, loginData.errorCodes.length, loginData.pidsAffected,
                    loginData.pidsAffected.length, loginData.valueIndexAffected, loginData.valueIndexAffected.length, loginData.actualSizes, loginData.actualSizes.length, errorData,
                    errorData.length, partyWasCreated);

        }
        if (isDebugEnabled) {
            StringBuilder msg = new StringBuilder();
            if (!success) {
                msg = msg.append("Unable to call loginWithVpnEsaIPV6 method (success=false)");
            } else {
                msg = msg.append("loginWithVpnEsaIPV6 succeeded: ");
            }
            if ((errorData != null) && (errorData.length > 0)) {
                msg = msg.append(", Error Data is: " + errorData[0]);
            }
            if ((loginData.actualSizes != null) && (loginData.actualSizes.length > 0)) {
                msg = msg.append(", Login Data size is: " + loginData.actualSizes[0]);
            }
            logcat.debug(msg);
        }
        long end = System.currentTimeMillis();

        this.loginParamProcessTime += interm - start;
        this.loginNativeProcessTime += end - interm;
        this.loginStatsCnt += 1;
        this.loginCount.increaseCount();

        // Always converted; a native failure appears in the translated error list instead of an
        // exception.
        return createLoginArguments(success, loginData, errorData);
    }

    /**
     * IPv6 import login. It follows ipv6Login, but the caller supplies the save flag, auto-logout
     * time, aging time, owner and the choice between converted and raw results.
     */
    public Arguments ipv6LoginImport(final String partyName,
            final String[] variableNames,
            final String[] variableValues,
            final String[] meterNames,
            final String[] meterValues,
            final int cpu,
            final int[] ips,
            final byte[] prefix,
            final String[] vpns,
            byte[] applicativeState,
            final boolean create,
            final boolean staticParty,
            final boolean saveDb,
            final boolean isMappingAdditive,
            final long autoLogoutTime,
            final long agingTime,
            final int manager,
            final boolean convertErrorsResult,
            final String[] attributes,
            long[] vsaCodeArray,
            long[] vsaVendorIdArray,
            byte[] vsaFlagsArray,
            byte[] vsaDataTypeArray,
            String[] vsaDataArray)
            throws MBeanException, ReflectionException, InstanceNotFoundException {
        // Logging level is read once per call.
        boolean isDebugEnabled = logcat.isDebugEnabled();
        if (isDebugEnabled) {
            logcat.debug("login of " + partyName);
        }
        Object[] errorData = new Object[1];
        loginCounter++;
        if (this.debugLogins) {
            if (this.skipAllLogin) {
                return null;
            }
            if (this.delayAllLogin) {
                try {
                    Thread.sleep(60000L);
                } catch (Exception e) {
                }

            }

        }

        long start = System.currentTimeMillis();

        SmmAgentMBean.LoginData loginData = getOrCreateCurrentLoginDataFromTable();

        loginData.actualSizes[0] = 0;

        // The caller's flag is used instead of getSaveDB, so this path does not advance the save
        // counter.
        boolean saveDB = saveDb;
        if (isDebugEnabled) {
            StringBuilder msgBuilder = new StringBuilder("calling loginWithVpnEsaIPV6 :");
            msgBuilder.append(LINE_SEPARATOR).append(" name: ").append(partyName);
            msgBuilder.append(" tuneables: ").append(stringArrayToString(variableNames));
            msgBuilder.append(" ").append(stringArrayToString(variableValues));
            msgBuilder.append(" ips: ").append(Arrays.toString(ips));
            msgBuilder.append(" prefix ").append(byteArrayToString(prefix));
            msgBuilder.append(" applicative state size: ").append(applicativeState != null ? Integer.toString(applicativeState.length) : "null");
            msgBuilder.append(" create if not exist: ").append(create);
            msgBuilder.append(" create static: ").append(staticParty);
            msgBuilder.append(" save db: ").append(saveDB);
            msgBuilder.append(" is mapping additive: ").append(isMappingAdditive);
            msgBuilder.append(" vsaCodeArray: ").append(longArrayToString(vsaCodeArray));
            msgBuilder.append(" vsaVendorIdArray: ").append(longArrayToString(vsaVendorIdArray));
            msgBuilder.append(" vsaFlagsArray: ").append(byteArrayToString(vsaFlagsArray));
            msgBuilder.append(" vsaDataType: ").append(byteArrayToString(vsaDataTypeArray));
            msgBuilder.append(" vsaDataArray: ").append(ArrayUtilities.stringArrayToString(vsaDataArray, ","));
            logcat.debug(msgBuilder);
        }
        //corner case. If isMappingAdditive is false and no mappings are passed - logout but don't fail
        if ((!isMappingAdditive) && ((ips == null) || (ips.length == 0))) {
            try {
                if (isDebugEnabled) {
                    logcat.debug("Login: logging out " + partyName + " because isMappingAddative is false and no mappings were passed");
                }
                ipv6Logout(partyName, true, true, null, null);
                return null;
            } catch (NativeMethodStatusFailException ex) {
                if (isDebugEnabled) {
                    logcat.debug("Login: logout with null mappings thrown NativeMethodStatusFailException " + ex.getMessage());
                }
                throw new MBeanException(ex);
            }
        }
        long interm = System.currentTimeMillis();

        boolean success = true;
        boolean[] partyWasCreated = new boolean[1];
        // VSA normalization and byte conversion are the same as in ipv6Login.
        if (!this.skipNativeLogin) {
            int numOfVsaParameter = (vsaCodeArray != null) ? vsaCodeArray.length : 0;
            if (numOfVsaParameter > 0) {
                if ((numOfVsaParameter != vsaVendorIdArray.length) || (numOfVsaParameter != vsaDataTypeArray.length) || (numOfVsaParameter != vsaDataArray.length)) {
                    vsaCodeArray = EMPTY_LONG_A;
                    vsaVendorIdArray = EMPTY_LONG_A;
                    vsaFlagsArray = EMPTY_BYTES_A;
                    vsaDataTypeArray = EMPTY_BYTES_A;
                    vsaDataArray = EMPTY_STR_ARR;
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
                    strBuilder.append("Ignoring ESA Parameter for the subscriber: ").append(partyName);
                    logcat.warn(strBuilder.toString());
                }
            } else {
                vsaCodeArray = EMPTY_LONG_A;
                vsaVendorIdArray = EMPTY_LONG_A;
                vsaFlagsArray = EMPTY_BYTES_A;
                vsaDataTypeArray = EMPTY_BYTES_A;
                vsaDataArray = EMPTY_STR_ARR;
            }

            if (applicativeState == null) {
                applicativeState = this.EMPTY_BYTES_A;
            }

            byte[][] vsaDataByteArray = new byte[vsaDataArray.length][];
            int[] vsaDataByteArrayLength = new int[vsaDataArray.length];
            convert(vsaDataArray, vsaDataByteArray, vsaDataByteArrayLength);

            byte[][] variablesNamesArray = null;
            byte[][] variablesValuesArray = null;
            int[] variablesNamesLength = null;
            int[] variablesValuesLength = null;
            if (variableNames != null) {
                variablesNamesArray = new byte[variableNames.length][];
                variablesValuesArray = new byte[variableValues.length][];
                variablesNamesLength = new int[variableNames.length];
                variablesValuesLength = new int[variableValues.length];
                convert(variableNames, variablesNamesArray, variablesNamesLength);
                convert(variableValues, variablesValuesArray, variablesValuesLength);
            } else {
                variablesValuesArray = variablesNamesArray = this.EMPTY_BYTES_AA;
                variablesValuesLength = variablesNamesLength = this.EMPTY_INT_A;
            }
            byte[][] vpnNamesArray = this.EMPTY_BYTES_AA;
            int[] vpnNamesLength = this.EMPTY_INT_A;

            // Auto-logout, aging and owner come from the arguments instead of fixed defaults.
            success = this.directLinkMethods.loginWithVpnEsaIPV6(partyName.getBytes(), partyName.getBytes().length, variablesNamesArray, variablesNamesLength, variablesNamesArray.length,
                    variablesValuesArray, variablesValuesLength, variablesValuesArray.length, cpu, ips, prefix, prefix.length, vpnNamesArray, vpnNamesLength, vpnNamesArray.length,
                    applicativeState, applicativeState.length, false, create, staticParty, saveDB, isMappingAdditive, autoLogoutTime, agingTime, manager, vsaCodeArray.length, vsaCodeArray,
                    vsaVendorIdArray, vsaDataTypeArray, vsaDataByteArray, vsaDataByteArrayLength, loginData.errorCodes, loginData.errorCodes.length, loginData.pidsAffected,
                    loginData.pidsAffected.length, loginData.valueIndexAffected, loginData.valueIndexAffected.length, loginData.actualSizes, loginData.actualSizes.length, errorData,
                    errorData.length, partyWasCreated);

        }
        if (isDebugEnabled) {
            StringBuilder msg = new StringBuilder();
            if (!success) {
                msg = msg.append("Unable to call loginWithVpnEsaIPV6 method (success=false)");
            } else {
                msg = msg.append("loginWithVpnEsaIPV6 succeeded: ");
            }
            if ((errorData != null) && (errorData.length > 0)) {
                msg = msg.append(", Error Data is: " + errorData[0]);
            }
            if ((loginData.actualSizes != null) && (loginData.actualSizes.length > 0)) {
                msg = msg.append(", Login Data size is: " + loginData.actualSizes[0]);
            }
            logcat.debug(msg);
        }
        long end = System.currentTimeMillis();

        this.loginParamProcessTime += interm - start;
        this.loginNativeProcessTime += end - interm;
        this.loginStatsCnt += 1;
        this.loginCount.increaseCount();

        // Converted or raw results, as in the IPv4 main login.
        if (convertErrorsResult) {
            return createLoginArguments(success, loginData, errorData);
        } else if (success) {
            Arguments args = new Arguments();
            args.putArgument("errorCodes", loginData.errorCodes);
            args.putArgument("pidsAffected", loginData.pidsAffected);
            args.putArgument("valueIndexAffected", loginData.valueIndexAffected);
            args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));
            return args;

        } else {
            // Raw mode reports a native failure as an MBeanException that carries errorData[0].
            throw new MBeanException(new NativeMethodStatusFailException(errorData[0].toString(), null, null, null, "directLinkMethods.loginWithVpnEsaIPV6()"));
        }
    }
    
    //-------------------------------------------------------------------------------
	// Public API
	//-------------------------------------------------------------------------------

	public Arguments ipv6PullResponse(String oldPartyName, String newPartyName, 
			 					String variableNames[], String variableValues[],
			 					int cpu, int ips[], byte prefix[], byte applicativeState[],
			 					boolean isMappingAdditive,
			 					long vsaCodeArray[],long vsaVendorIdArray[],
								byte vsaFlagsArray[],byte vsaDataTypeArray[],
								String vsaDataArray[]) throws MBeanException, ReflectionException, InstanceNotFoundException
	{	        
        // IPv6 pull response. It renames the party, applies its IPv6 mapping, tunables and VSAs
        // through fastPullResponseEsaIPV6 with owner smManagerId, and returns converted errors. In
        // drop mode it returns null before doing any work.
        boolean isDebugEnabled = logcat.isDebugEnabled();

        if(isDebugEnabled) 
        	logcat.debug("ipv6 pull response of " + newPartyName + " from " + oldPartyName);
        
        Object[] errorData = new Object[1];
		
		// Counted before the drop check, so dropped responses are included.
		pullCounter++;
		
		// Drop mode returns before the buffers, the native call or the statistic are touched.
		if (onDropPullResponseMode)
			return null;
               
        LoginData loginData = getOrCreateCurrentLoginDataFromTable();

        // Resets the context buffer before use.
        loginData.actualSizes[0] = 0;
                        
        // Code count taken before the arrays are normalized; a null code array counts as 0.
        final int numOfVsaParameter = vsaCodeArray!= null? vsaCodeArray.length:0;
		
		if(isDebugEnabled)
		{
			StringBuilder msgBuilder = new StringBuilder("calling ipv6PullResponse :");
			msgBuilder.append(LINE_SEPARATOR);
			msgBuilder.append(" old name: ").append(oldPartyName);
			msgBuilder.append(" new name: ").append(newPartyName);
			msgBuilder.append(" tuneables: ").append(stringArrayToString(variableNames));
			msgBuilder.append(" ").append(stringArrayToString(variableValues));
			msgBuilder.append(" ips: ").append(intArrayToString(ips));
			msgBuilder.append(" prefix ").append(byteArrayToString(prefix));
			msgBuilder.append(" applicative state size: ").append(applicativeState!= null? Integer.toString(applicativeState.length): "null");
			msgBuilder.append(" is mapping additive: ").append(isMappingAdditive);
			msgBuilder.append(" vsaCodeArray: ").append(longArrayToString(vsaCodeArray));
			msgBuilder.append(" vsaVendorIdArray: ").append(longArrayToString(vsaVendorIdArray));
			msgBuilder.append(" vsaFlagsArray: ").append(byteArrayToString(vsaFlagsArray));
			msgBuilder.append(" vsaDataType: ").append(byteArrayToString(vsaDataTypeArray));
			msgBuilder.append(" vsaDataArray: ").append(ArrayUtilities.stringArrayToString(vsaDataArray, ","));
			logcat.debug(msgBuilder);
	    }
		
		boolean success = true;
		if (!skipNativeLogin)
		{
			// No VLANs are sent on the IPv6 pull path.
			int vlans[] = EMPTY_INT_A;
			
			if(numOfVsaParameter > 0)
			{
				if(numOfVsaParameter != vsaVendorIdArray.length ||
						numOfVsaParameter != vsaDataTypeArray.length ||
						numOfVsaParameter != vsaDataArray.length)
				{
					vsaCodeArray  = EMPTY_LONG_A;
					vsaVendorIdArray  = EMPTY_LONG_A;
					vsaFlagsArray = EMPTY_BYTES_A;
					vsaDataTypeArray = EMPTY_BYTES_A;
					vsaDataArray = EMPTY_STR_ARR;
						
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
					strBuilder.append("Ignoring ESA Parameter for the subscriber: "+newPartyName);
					logcat.warn(strBuilder.toString());
				}
			}
			else
			{
				vsaCodeArray  = EMPTY_LONG_A;
				vsaVendorIdArray  = EMPTY_LONG_A;
				vsaFlagsArray = EMPTY_BYTES_A;
				vsaDataTypeArray = EMPTY_BYTES_A;
				vsaDataArray = EMPTY_STR_ARR;
			}

			// Same normalization as in ipv6Login: mismatched or absent VSA arrays become empty,
			// and null state becomes an empty array.
			if (applicativeState == null) applicativeState = EMPTY_BYTES_A;
			// One byte array and one length per VSA data string.
			final byte[][] vsaDataByteArray = new byte[vsaDataArray.length][];
			final int[]    vsaDataByteArrayLength = new int[vsaDataArray.length];
			// calling convert for multi-value VSA data
			convert(vsaDataArray,vsaDataByteArray,vsaDataByteArrayLength);
			
			byte[][] values2 = null;
			byte[][] values = null;
			int[] values2Length = null;
			int[] valuesLength = null;
			// Tunable names and values are converted separately; without names, empty arrays are
			// sent.
			if (variableNames != null)
			{
				values2 = new byte[ variableNames.length ][];
				values = new byte[ variableValues.length ][];
				values2Length = new int[ variableNames.length ];
				valuesLength = new int[ variableValues.length ];
				convert( variableNames, values2, values2Length );
				convert( variableValues, values, valuesLength);
			}
			else
			{
				values2 = values = EMPTY_BYTES_AA;
				values2Length = valuesLength = EMPTY_INT_A;
			}
					
			// Names are sent as getBytes() together with their byte length. Each output buffer in
			// loginData and errorData is passed with its own capacity.
			success = directLinkMethods.fastPullResponseEsaIPV6(oldPartyName.getBytes(), 
					oldPartyName.getBytes().length, 
					newPartyName.getBytes(),  newPartyName.getBytes().length,  
					values2, values2Length, values2.length, 
					values, valuesLength, values.length, cpu,ips, prefix, prefix.length, 
					vlans, vlans.length, applicativeState, applicativeState.length, 
					isMappingAdditive, 0, 0, smManagerId,
					vsaCodeArray,vsaCodeArray.length,
					vsaVendorIdArray, vsaVendorIdArray.length,
					vsaFlagsArray, vsaFlagsArray.length,
					vsaDataTypeArray, vsaDataTypeArray.length,vsaDataByteArray,
					vsaDataByteArrayLength, vsaDataByteArrayLength.length,
					loginData.errorCodes, loginData.errorCodes.length, 
					loginData.pidsAffected, loginData.pidsAffected.length, 
					loginData.valueIndexAffected, loginData.valueIndexAffected.length, 
					loginData.actualSizes, loginData.actualSizes.length, 
					errorData, errorData.length);
		}

		// Debug summary of the native outcome.
		if(isDebugEnabled)
		{
			StringBuilder msg = new StringBuilder();
			if(!success)
			{
				msg = msg.append( "Unable to call fastPullResponseEsaIPV6 method (success=false)");
			}
			else
			{
				msg = msg.append("fastPullResponseEsaIPV6 succeeded: ");
			}
			if (errorData != null && errorData.length > 0)
			{
				msg = msg.append(", Error Data is: "+errorData[0]);
			}
			if (loginData.actualSizes != null && loginData.actualSizes.length > 0)
			{
				msg = msg.append(", Login Data size is: "+loginData.actualSizes[0]);
			}
			
			logcat.debug(msg);
		}
		
		// Counted for every response that was not dropped, whether or not the native call
		// succeeded.
		pullResponseCount.increaseCount();
				
		// Always converted; may return null.
		return createLoginArguments(success, loginData, errorData);
	}
	
	/**
	 * Logs-out an ipv6 party.
	 *
	 * @param partyName the party name
	 * @param removeParty whether to remove the party
	 * @param removeOnNoMoreMappings instructs sm to remove party if remove party parameter is false. 
	 * This parameter has meaning only if removeParty is false, in this case they work as an OR of more than one parameter.
	 * @param ips the ips to remove. If ips is null or of length 0 then remove-party is always treated as true.
	 * @param prefix the ips prefixes to remove 
	 * @throws NativeMethodStatusFailException if the underlying native method call returns a failure status,
     * carrying the errorData returned by the underlying native method invocation
	 */
	public void ipv6Logout(String partyName, boolean removeParty, boolean removeOnNoMoreMappings, int[] ips, byte[] prefix) throws NativeMethodStatusFailException
	{
		// Single-slot output for the native error description.
		Object[] errorData = new Object[1];

		// Counted before the native call, so failed logouts are included.
		logoutCounter++;
		
		// the whole party is removed when no ips are given
		boolean _removeParty = removeParty || (ips == null) || (ips.length==0);
		
		// Nulls become empty arrays so that their lengths can be passed.
		ips = (ips == null) ? EMPTY_INT_A : ips;
		prefix = (prefix == null) ? EMPTY_BYTES_A : prefix;
		int[] vlans = EMPTY_INT_A;
		// A null name becomes "", which is sent as zero bytes.
		partyName = (partyName == null) ? "" : partyName;
		
		//remove party flag is returned by direct link method, 
		//but we don't need it so we just send empty boolean array as output parameter
		boolean[] partyWasRemoved = new boolean[1];
		
		if (logcat.isDebugEnabled())
		{
			StringBuilder msgBuilder = new StringBuilder("Calling direct ipv6Logout:");
			msgBuilder.append(LINE_SEPARATOR);
			msgBuilder.append("  removeParty: ").append(removeParty)
				.append(" removeOnNoMoreMappings: ").append(removeOnNoMoreMappings)
				.append(" ips: ").append(intArrayToString(ips))
				.append(" prefix: ").append(byteArrayToString(prefix));
			logcat.debug(msgBuilder);
		}

		// Skipping the native call leaves success true.
		boolean success = true;
		if (!skipNativeLogin)
		{
			// The save decision comes from getSaveDB only when the native call runs; the owner is
			// always smManagerId.
			success = directLinkMethods.fastLogoutIpv6(partyName.getBytes(), partyName.getBytes().length, _removeParty, 
					ips, prefix, prefix.length, vlans, vlans.length, 
					getSaveDB(), removeOnNoMoreMappings, smManagerId, errorData, errorData.length, partyWasRemoved);
		}
		
		// Failure carries the native error text; a null errorData[0] appears as "null".
		if (!success)
		{
			throw new NativeMethodStatusFailException(errorData[0]+"", null, null, null, "directLinkMethods.fastLogoutIpv6("+partyName+")");
		}
		
        // The statistic is counted only on success.
        logoutCount.increaseCount();
	}

    /**
     * Logs in a VPN with its PE addresses, labels and VLANs through the native vpnLogin, owner
     * smManagerId. Null arrays become empty ones, the result is converted errors, and the
     * statistic is counted even on failure.
     */
    public Arguments vpnLogin(String vpnName, int cpu, 
    		long[] _peIps, int[] _labels, int[] _vlans)
    {
    	logcat.debug("login of " + vpnName);
    	
		Object[] errorData = new Object[1];
		
        // Null inputs become empty arrays so that their lengths can be passed.
        long peIps[] = (_peIps == null) ? EMPTY_LONG_A: _peIps;
        int labels[] = (_labels == null) ? EMPTY_INT_A : _labels;
        int vlans[] = (_vlans == null) ? EMPTY_INT_A : _vlans;
        
        // Shares the context buffer with the party logins.
        LoginData loginData = getOrCreateCurrentLoginDataFromTable();

        // Resets the count left by an earlier call in this context.
        loginData.actualSizes[0] = 0;

		if (logcat.isDebugEnabled()) 
		{
			logcat.debug("calling direct link vpn login:"
					+ LINE_SEPARATOR + " name: " + vpnName 
					+ " peIps: " + longArrayToString(peIps) 
					+ " labels: " + intArrayToString(labels)
					+ " vlans: " + intArrayToString(vlans));
		}
		
		// Output flag supplied to the native call.
		boolean[] vpnWasCreated = new boolean[1]; 
		boolean success = true;
		// Skipping the native call leaves success true.
		if (!skipNativeLogin)
		{
	        //vpn created flag is returned by direct link method, but we don't need it
			//so we just send empty boolean array as output parameter
			success = directLinkMethods.vpnLogin( vpnName.getBytes(), vpnName.length(),  cpu, peIps, 
					labels, labels.length, vlans, vlans.length, smManagerId,false,
					loginData.errorCodes, loginData.errorCodes.length, 
					loginData.actualSizes, loginData.actualSizes.length, errorData, errorData.length, vpnWasCreated);
		}
		
	
		// Failure details are logged only at debug level.
		if (!success && logcat.isDebugEnabled())
		{
			String msg = "Unable to call vpn login direct method (success=false)";
			
			if (errorData != null && errorData.length > 0)
			{
				msg += ", Error Data is: "+errorData[0];
			}
			if (loginData.actualSizes != null && loginData.actualSizes.length > 0)
			{
				msg += ", Login Data size is: "+loginData.actualSizes[0];
			}
			logcat.debug( msg );
		}
		
		// Counted whether or not the native call succeeded.
		vpnLoginCount.increaseCount();
		// Errors reach the caller through the converted result, not as an exception.
		return createLoginArguments(success, loginData, errorData);

    }

    /**
     * Logs out a VPN or some of its mappings through the native vpnLogout, owner smManagerId. A
     * failure throws NativeMethodStatusFailException, and the statistic counts only successful
     * logouts.
     */
    public void vpnLogout(String name, long[] peIps, int[] labels, int[] vlans, boolean removeVpn, boolean removeOnNoMoreMappings) throws NativeMethodStatusFailException
    {
		Object[] errorData = new Object[1];
        // Null arrays become empty arrays, and a null name becomes "".
        peIps = (peIps == null)? EMPTY_LONG_A:peIps;
        labels = (labels == null) ? EMPTY_INT_A: labels;
        vlans = (vlans == null) ? EMPTY_INT_A : vlans;
        name  = (name ==null)? "": name;
        // The name is sent as bytes together with its String.length().
        byte[] nameBytes = name.getBytes();
        int nameLen = name.length();
        
		boolean[] vpnWasRemoved = new boolean[1];
		
		if (logcat.isDebugEnabled()) logcat.debug("calling direct link vpn logout:"+LINE_SEPARATOR+
				" name: " + name 
				+ " peIps: " + longArrayToString(peIps) 
				+ " labels: " + intArrayToString(labels) 
				+ " vlans: " + intArrayToString(vlans)
				+ " remove vpn: " + removeVpn
				+ " removeOnNoMoreMappings: " + removeOnNoMoreMappings);
		
		boolean success = true;
		// Skipping the native call leaves success true.
		if (!skipNativeLogin)
		{
	        
			// The removal output flag is supplied and not read afterwards.
			success = directLinkMethods.vpnLogout(nameBytes, nameLen, 
					peIps, labels, labels.length, vlans, vlans.length, 
					removeVpn, removeOnNoMoreMappings, smManagerId, errorData, 
					errorData.length, vpnWasRemoved);
		}

		if (!success && logcat.isDebugEnabled())
		{
			String msg = "Unable to call vpn logout direct method (success=false)";
			
			if (errorData != null && errorData.length > 0)
			{
				msg += ", Error Data is: "+errorData[0];
			}
			logcat.debug( msg );
		}
		
		// The exception text is the native error description.
		if (!success)
		{
			throw new NativeMethodStatusFailException(errorData[0]+"", null, null, null, "directLinkMethods.vpnLogout("+name+",...)");
		}
		
		// Counted only after a successful logout.
		vpnLogoutCount.increaseCount();
    }

	/**
	 * Timestamp form of pull response; it forwards with auto-logout 0 in the same way as the VLAN
	 * form below.
	 */
	public Arguments pullResponse(String oldPartyName, String newPartyName, String[] variableNames, 
		String[] variableValues, String[] meterNames, String[] meterValues,
		int cpu, long[] ips, long[] masks, int []vlans, 
		byte[] applicativeState, boolean isMappingAddative, long stateTimestamp)
	{
		// Forwards with auto-logout time 0.
		return pullResponse(oldPartyName, newPartyName, variableNames, variableValues, 
				meterNames, meterValues, cpu, ips, masks, 0, vlans, 
				applicativeState, isMappingAddative);
	}
	
    /**
     * VLAN form without auto-logout.
     */
    public Arguments pullResponse(String oldPartyName, String newPartyName, String[] variableNames, 
			String[] variableValues, String[] meterNames, String[] meterValues,
			int cpu, long[] ips, long[] masks, int []vlans, 
			byte[] applicativeState, boolean isMappingAddative)
    {
    	return pullResponse(oldPartyName, newPartyName, variableNames, variableValues, 
    			meterNames, meterValues, cpu, ips, masks, 0, vlans, 
    			applicativeState, isMappingAddative);
    }
        
    /**
     * Adds smManagerId as owner.
     */
    public Arguments pullResponse(String oldPartyName, String newPartyName, String[] variableNames, 
			String[] variableValues, String[] meterNames, String[] meterValues,
			int cpu, long[] ips, long[] masks, long autoLogoutTime, int []vlans, 
			byte[] applicativeState, boolean isMappingAddative)
    {
    	return pullResponse(oldPartyName, newPartyName, variableNames, variableValues, 
    			meterNames, meterValues, cpu, ips, masks, autoLogoutTime, vlans, 
    			applicativeState, isMappingAddative, smManagerId);
    }

    /**
     * VLAN form with an owner; it forwards with vpns null and attributes null.
     */
    public Arguments pullResponse(String oldPartyName, String newPartyName,
    		String[] variableNames, String[] variableValues,
    		String[] meterNames, String[] meterValues, int cpu,
    		long[] ips, long[] masks, long autoLogoutTime, int[] vlans,
    		byte[] applicativeState, boolean isMappingAddative, int manager)
    {
    	// The VLANs are not turned into VPN names on this path.
    	String vpns[] = null;
    	return pullResponse(oldPartyName, newPartyName, variableNames,
    			variableValues, meterNames, meterValues, cpu, ips, masks,
    			autoLogoutTime, vpns, applicativeState, isMappingAddative, manager, null);
    }

	/**
	 * VPN-name form with the default owner smManagerId and no attributes.
	 */
	public Arguments pullResponse(String oldPartyName, String newPartyName,
			String[] variableNames, String[] variableValues,
			String[] meterNames, String[] meterValues, int cpu, long[] ips,
			long[] masks, long autoLogoutTime, String[] vpns,
			byte[] applicativeState, boolean isMappingAddative)
	{
		return pullResponse(oldPartyName, newPartyName, variableNames, variableValues, 
				meterNames, meterValues, cpu, ips, masks, autoLogoutTime, vpns, applicativeState, 
				isMappingAddative, smManagerId, null);
	}
    
    /**
     * Attribute form; it forwards with empty VSA arrays.
     */
    public Arguments pullResponse(String oldPartyName, String newPartyName, String[] variableNames, 
			String[] variableValues, String[] meterNames, String[] meterValues, int cpu, 
			long[] ips, long[] masks, long autoLogoutTime, String[] vpns, byte[] applicativeState,
			boolean isMappingAddative, int ownerid, String[] attributes)
    {
    	// Empty VSA arrays make the main pullResponse send counts of 0.
    	long[] vsaCodeArray = EMPTY_LONG_A;
    	long[] vsaVendorIdArray = EMPTY_LONG_A;
    	byte[] vsaFlagsArray = EMPTY_BYTES_A;
    	byte[] vsaDataTypeArray = EMPTY_BYTES_A;
    	String[] vsaDataArray = EMPTY_STR_ARR;
    				
    	return pullResponse(oldPartyName,newPartyName,variableNames,variableValues,meterNames,meterValues,
    			cpu,ips,masks,autoLogoutTime,vpns,applicativeState,isMappingAddative, 
    			ownerid, vsaCodeArray, vsaVendorIdArray,vsaFlagsArray,
				vsaDataTypeArray,vsaDataArray);
    }

	/**
	 * Main IPv4 pull response. It renames the party from oldPartyName to newPartyName and applies
	 * tunables, meters, ip/mask mappings, state and VSAs through fastPullResponseEsa. It returns
	 * converted errors, or null in drop mode.
	 */
	public Arguments pullResponse(
		String oldPartyName, String newPartyName,
		String[] variableNames, String[] variableValues,
		String[] meterNames, String[] meterValues,
		int cpu, long[] ips, long[] masks, long autoLogoutTime, String[] vpns, byte[] applicativeState, boolean isMappingAddative, int ownerid, 
		long[] vsaCodeArray, long[] vsaVendorIdArray, byte[] vsaFlagsArray, byte[] vsaDataType, String[] vsaData)
	{
		// Logged on every call, before the drop check.
		logcat.debug("pull response of " + newPartyName + " from " + oldPartyName);

		Object[] errorData = new Object[1];
		
		// Counted before the drop check.
		pullCounter++;
		
		// Drop mode skips the buffers, the native call and the statistic.
		if(onDropPullResponseMode)
		{
			return null;
		}

		// Resets the shared context buffer.
		LoginData loginData = getOrCreateCurrentLoginDataFromTable();
		loginData.actualSizes[0] = 0;
	    
	    if(logcat.isDebugEnabled())
		{
			logcat.debug("Calling direct link pull response ESA:" + LINE_SEPARATOR +
			" old name: " + oldPartyName + " name: " + newPartyName +
			" tuneables: " + ArrayUtilities.stringArrayToString(variableNames, ",") + " " + ArrayUtilities.stringArrayToString(variableValues, ",") +
			" meters: " + ArrayUtilities.stringArrayToString(meterNames, ",") + " " + ArrayUtilities.stringArrayToString(meterValues, ",") +
			" cpu: " + cpu +
			" ips: " + longArrayToString(ips) + " masks: " + longArrayToString(masks) +
			" vpns: " + ArrayUtilities.stringArrayToString(vpns, ",") +
			" applicative state size: " + (applicativeState != null? Integer.toString(applicativeState.length) : "null") +
			" is mapping addative: " + isMappingAddative +
			" auto logout time: " + autoLogoutTime + 
			" manager: " + ownerid + 
			" vsaCodeArray: " + longArrayToString(vsaCodeArray) +
			" vsaVendorIdArray: " + longArrayToString(vsaVendorIdArray) +
			" vsaFlagsArray: " + byteArrayToString(vsaFlagsArray)+
			" vsaDataType: " + byteArrayToString(vsaDataType)+
			" vsaDataArray: " + ArrayUtilities.stringArrayToString(vsaData, ","));
		}
		
		// Names and values are converted separately; values must be non-null whenever names are.
		byte[][] variablesNamesArray = null;
		byte[][] variablesValuesArray = null;
		int[] variablesNamesLength = null;
		int[] variablesValuesLength = null;
		byte[][] meterNamesArray = null;
		byte[][] meterValuesArray = null;
		int[] meterNamesLength = null;
		int[] meterValuesLength = null;

		// Without tunables, empty arrays are sent.
		if(variableNames != null)
		{
			variablesNamesArray = new byte[variableNames.length][];
			variablesValuesArray = new byte[variableValues.length][];
			variablesNamesLength = new int[variableNames.length];
			variablesValuesLength = new int[variableValues.length];

			convert(variableNames, variablesNamesArray, variablesNamesLength);
			convert(variableValues, variablesValuesArray, variablesValuesLength);
		}
		else
		{
			variablesNamesArray = EMPTY_BYTES_AA;
			variablesValuesArray = EMPTY_BYTES_AA;
			
			variablesNamesLength = EMPTY_INT_A;
			variablesValuesLength = EMPTY_INT_A;
		}

		// Meters follow the same rule as tunables.
		if(meterNames != null)
		{
			meterNamesArray = new byte[meterNames.length][];
			meterValuesArray = new byte[meterValues.length][];
			meterNamesLength = new int[meterNames.length];
			meterValuesLength = new int[meterValues.length];
			convert(meterNames, meterNamesArray, meterNamesLength);
			convert(meterValues, meterValuesArray, meterValuesLength);
		}
		else
		{
			meterNamesArray = EMPTY_BYTES_AA;
			meterValuesArray = EMPTY_BYTES_AA;
			
			meterNamesLength = EMPTY_INT_A;
			meterValuesLength = EMPTY_INT_A;
		}

		// Null ips and masks become empty arrays so that their lengths can be passed.
		ips = ips == null? EMPTY_LONG_A : ips;
		masks = masks == null ? EMPTY_LONG_A : masks;

		// Null state becomes an empty array.
		applicativeState = applicativeState == null? EMPTY_BYTES_A : applicativeState;

		byte[][] vsaDataByteArray = null;
		int[] vsaDataByteArrayLength= null;
		
		// A null code array counts as zero attributes.
		int numOfVsaParameter = vsaCodeArray != null ? vsaCodeArray.length: 0; 
		// Example: 2 codes with 2 vendor ids, 2 data types and 2 data strings are sent; 2 codes
		// with 1 data string are dropped with a warning.
		if (numOfVsaParameter > 0)
		{
			// Flags are not part of the length comparison.
			if (numOfVsaParameter != vsaVendorIdArray.length || numOfVsaParameter != vsaDataType.length || numOfVsaParameter != vsaData.length)
			{
				vsaCodeArray = EMPTY_LONG_A;
				vsaVendorIdArray = EMPTY_LONG_A;
				vsaFlagsArray = EMPTY_BYTES_A;
				vsaDataType = EMPTY_BYTES_A;
				vsaData =EMPTY_STR_ARR;
				
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("Length of the ExtendedAttributes Parameter array " + " is different. " );
				strBuilder.append("Ignoring ESA Parameter for the subscriber:" + "OldPartyName: " + oldPartyName +" : newPartyName: " + newPartyName);
				logcat.warn(strBuilder.toString());
			}
		}
		else
		{
			vsaCodeArray = EMPTY_LONG_A;
			vsaVendorIdArray = EMPTY_LONG_A;
			vsaFlagsArray = EMPTY_BYTES_A;
			vsaDataType = EMPTY_BYTES_A;
			vsaData =EMPTY_STR_ARR;
		}
		
		// One byte array and one length per data string, converted with String.getBytes().
		vsaDataByteArray = new byte[vsaData.length][];
		vsaDataByteArrayLength = new int[vsaData.length];
		convert(vsaData, vsaDataByteArray, vsaDataByteArrayLength);

		// Skipping the native call leaves success true.
		boolean success = true;

		// Each array is passed with its length and each output buffer with its capacity; the aging
		// argument is fixed at 0.
		if(!skipNativeLogin)
		{
			success = directLinkMethods.fastPullResponseEsa(
				oldPartyName.getBytes(), oldPartyName.getBytes().length, newPartyName.getBytes(), newPartyName.getBytes().length,
				variablesNamesArray, variablesNamesLength, variablesNamesArray.length,
				variablesValuesArray, variablesValuesLength, variablesValuesArray.length,
				meterNamesArray, meterNamesLength, meterNamesArray.length,
				meterValuesArray, meterValuesLength, meterValuesArray.length,
				cpu,
				ips, ips.length,
				masks, masks.length,
				null, 0,
				applicativeState, applicativeState.length,
				isMappingAddative,
				autoLogoutTime,
				0,
				ownerid,
				vsaCodeArray, vsaCodeArray.length,
				vsaVendorIdArray, vsaVendorIdArray.length,
				vsaFlagsArray, vsaFlagsArray.length,
				vsaDataType, vsaDataType.length, 
				vsaDataByteArray, vsaDataByteArrayLength,vsaDataByteArrayLength.length,
				loginData.errorCodes, loginData.errorCodes.length,
				loginData.pidsAffected, loginData.pidsAffected.length,
				loginData.valueIndexAffected,loginData.valueIndexAffected.length,
				loginData.actualSizes, loginData.actualSizes.length,
				errorData, errorData.length);
		}

		// Counted whether or not the native call succeeded.
		pullResponseCount.increaseCount();

		return createLoginArguments(success, loginData, errorData);
	}

	protected String longArrayToString(long[] arr)
	{
		if(arr == null)
		{
			return "null";
		}

		String arrStr = "{ ";
		for(int i = 0; i < arr.length; i++)
		{
			arrStr += arr[i] + " ";
		}
		return arrStr + '}';
	}
	
	/**
	 * Same format for int arrays.
	 */
	protected String intArrayToString(int[] arr)
	{
		if(arr == null)
		{
			return "null";
		}

		String arrStr = "{ ";
		for(int i = 0; i < arr.length; i++)
		{
			arrStr += arr[i] + " ";
		}
		return arrStr + '}';
	}


	/**
	 * Same format for byte arrays, with each byte shown as a signed decimal number.
	 */
	protected String byteArrayToString(byte[] arr)
	{
		if(arr == null)
		{
			return "null";
		}

		String arrStr = "{ ";
		for(int i = 0; i < arr.length; i++)
		{
			arrStr += arr[i] + " ";
		}
		return arrStr + '}';
	}

	/**
	 * Same format for String arrays; null elements appear as "null".
	 */
	protected String stringArrayToString(String[] arr)
	{
		if(arr == null)
		{
			return "null";
		}

		String arrStr = "{ ";
		for(int i = 0; i < arr.length; i++)
		{
			arrStr += arr[i] + " ";
		}
		return arrStr + '}';
	}

	/**
	 * Generic JMX dispatcher. Overloaded operations are told apart by name, parameter count and
	 * sometimes one signature entry, and each is called with unboxed arguments. Exceptions are
	 * wrapped in MBeanException. Unmatched counts fall through to the isSCE8k check and then to
	 * the superclass.
	 */
	public Object invoke(String operationName, Object[] params, String[] signature )
    throws MBeanException, ReflectionException
	{
		// Logs the operation and its signature at debug level.
		if(logcat.isDebugEnabled())
		{
			String str = "";
			if(signature != null)
			{
				str = ArrayUtilities.stringArrayToString(signature, ",");
			}
			logcat.debug("invoke " + operationName + " signature: " + str);
		}

		// IPv6 operations are matched by name only; the parameter order must match the target
		// method.
		if((operationName.equals("ipv6Login")))
		{
			try
			{
				// Integer and Boolean parameters are auto-unboxed, so a null parameter throws and
				// is wrapped.
				return ipv6Login((String)params[0],
								(String[])(String[])params[1],
								(String[])(String[])params[2],
								(Integer)params[3],
								(int[])(int[])params[4],
								(byte[])(byte[])params[5],
								(byte[])(byte[])params[6],
								(Boolean)params[7],
								(Boolean)params[8],
								(Boolean)params[9],
								(long[])(long[])params[10],
								(long[])(long[])params[11],
								(byte[])(byte[])params[12],
								(byte[])(byte[])params[13],
								(String[])(String[])params[14]);
			}
			catch (Exception ex)
			{
				logcat.error("ipv6Login invoke failure :: " + (String)params[0], ex);
				throw new MBeanException(ex);
			}
		}
		else if((operationName.equals("ipv6Logout")))
		{
			// ipv6Logout returns nothing, so null is returned.
			try
			{
				ipv6Logout((String)params[0], (Boolean)params[1], (Boolean)params[2], (int[])(int[])params[3], (byte[])(byte[])params[4]);
				return null;
			}
			catch (Exception ex)
			{
				logcat.error("ipv6Logout failure :: " + (String)params[0], ex);
				throw new MBeanException(ex);
			}
		}
		else if((operationName.equals("ipv6PullResponse")))
		{
			// Pull response mapping for IPv6: 14 parameters in declaration order.
			try
			{
				return ipv6PullResponse((String)params[0],
										(String)params[1],
										(String[])(String[])params[2],
										(String[])(String[])params[3],
										(Integer)params[4],
										(int[])(int[])params[5],
										(byte[])(byte[])params[6],
										(byte[])(byte[])params[7],
										(Boolean)params[8],
										(long[])(long[])params[9],
										(long[])(long[])params[10],
										(byte[])(byte[])params[11],
										(byte[])(byte[])params[12],
										(String[])(String[])params[13]);
			}
			catch (Exception ex)
			{
				logcat.error("ipv6 pull response failure of " + params[1] + " from " + params[0], ex);
				throw new MBeanException(ex);
			}
		}
		else if((operationName.equals("ipv6LoginImport")))
		{
			// Import login: 24 parameters, passed in declaration order.
			try
			{
				return ipv6LoginImport((String)params[0],
									   	(String[])(String[])params[1],
									 	(String[])(String[])params[2],
									 	(String[])(String[])params[3],
									 	(String[])(String[])params[4],
									 	(Integer)params[5],
									 	(int[])(int[])params[6],
									 	(byte[])(byte[])params[7],
									 	(String[])(String[])params[8],
									 	(byte[])(byte[])params[9],
									 	(Boolean)params[10],
									 	(Boolean)params[11],
									 	(Boolean)params[12],
									 	(Boolean)params[13],
									 	(Long)params[14], //	autoLogoutTime
									 	(Long)params[15], //	serviceLogoutTime
									 	(Integer)params[16], //operatorId
									 	(Boolean)params[17], //	isExplicitLogin
									 	(String[])(String[])params[18], //	vpns
									 	(long[]) (long[])params[19], //vsaCodeArray
									 	(long[]) (long[])params[20], //vsaVendorIdArray
									 	(byte[]) (byte[])params[21],
										(byte[]) (byte[])params[22],
										(String[]) (String[])params[23]);
			}
			catch (Exception ex)
			{
				logcat.error("ipv6Login failure :: " + (String)params[0], ex);
				throw new MBeanException(ex);
			}
		}
		else if((operationName.equals("login")))
		{
			// 18 parameters: VPN login with VSA arrays. The save flag comes from getSaveDB, there
			// is no auto-logout or aging, the owner is smManagerId and errors are converted.
			if(params.length==18)
			{
				try
				{
					// Parameters 13 to 17 are the five VSA arrays.
					return login((String)params[0],
							(String[])(String[])params[1],
							(String[])(String[])params[2],
							(String[])(String[])params[3],
							(String[])(String[])params[4],
							((Integer)params[5]).intValue(),
							(long[])(long[])params[6],
							(long[])(long[])params[7],
							(String[])(String[])params[8],
							(byte[])(byte[])params[9],
							((Boolean)params[10]).booleanValue(),
							((Boolean)params[11]).booleanValue(),
							getSaveDB(),
							((Boolean)params[12]).booleanValue(),
							0L,
							0L,
							smManagerId,
							true,
							(long[])params[13],
							(long[])params[14],
							(byte[])params[15],
							(byte[])params[16],
							(String[])params[17]);
				}
				catch (Exception ex)
				{
					logcat.error("login_18 (VPN with ESA) invoke failure", ex);
					throw new MBeanException(ex);
				}
			}
			// 13 parameters: signature[8] tells a String[] VPN call from an int[] VLAN call.
			if(params.length==13)
			{
				try
				{
					// Compared with BaseApi.STRING_ARRAY_CLASS_NAME.
					if(signature[8].equals(BaseApi.STRING_ARRAY_CLASS_NAME))
					{
						return login((String)params[0],
								(String[])(String[])params[1],
								(String[])(String[])params[2],
								(String[])(String[])params[3],
								(String[])(String[])params[4],
								((Integer)params[5]).intValue(),
								(long[])(long[])params[6],
								(long[])(long[])params[7],
								(String[])(String[])params[8],
								(byte[])(byte[])params[9],
								((Boolean)params[10]).booleanValue(),
								((Boolean)params[11]).booleanValue(),
								((Boolean)params[12]).booleanValue());
					}
					else
					{
						return login((String)params[0],
								(String[])(String[])params[1],
								(String[])(String[])params[2],
								(String[])(String[])params[3],
								(String[])(String[])params[4],
								((Integer)params[5]).intValue(),
								(long[])(long[])params[6],
								(long[])(long[])params[7],
								(int[])(int[])params[8],
								(byte[])(byte[])params[9],
								((Boolean)params[10]).booleanValue(),
								((Boolean)params[11]).booleanValue(),
								((Boolean)params[12]).booleanValue());
					}
				}
				catch (Exception e)
				{
					logcat.error("login_13 (VPN) invoke failure", e);
					throw new MBeanException(e);
				}
			}
			else if(params.length==14)
			{
				// 14 parameters: a trailing "long" selects the timestamp form, which maps to the
				// VLAN login with the save flag from getSaveDB; otherwise parameter 13 is the
				// additive flag and parameter 12 the save flag.
				if(signature[13].equals("long"))
				{
					try
					{
						return login((String)params[0],
								(String[])(String[])params[1],
								(String[])(String[])params[2],
								(String[])(String[])params[3],
								(String[])(String[])params[4],
								((Integer)params[5]).intValue(),
								(long[])(long[])params[6],
								(long[])(long[])params[7],
								(int[])(int[])params[8],
								(byte[])(byte[])params[9],
								((Boolean)params[10]).booleanValue(),
								((Boolean)params[11]).booleanValue(),
								getSaveDB(),
								((Boolean)params[12]).booleanValue());
					}
					catch (Exception e)
					{
						logcat.error("login_14_with_timestamp (auto save) invoke failure", e);
						throw new MBeanException(e);
					}
				}
				else
				{
					try
					{
						return login((String)params[0],
								(String[])(String[])params[1],
								(String[])(String[])params[2],
								(String[])(String[])params[3],
								(String[])(String[])params[4],
								((Integer)params[5]).intValue(),
								(long[])(long[])params[6],
								(long[])(long[])params[7],
								(int[])(int[])params[8],
								(byte[])(byte[])params[9],
								((Boolean)params[10]).booleanValue(),
								((Boolean)params[11]).booleanValue(),
								((Boolean)params[12]).booleanValue(),
								((Boolean)params[13]).booleanValue());
					}
					catch (Exception e)
					{
						logcat.error("login_14 invoke failure", e);
						throw new MBeanException(e);
					}
				}
			}
		}
		else if(operationName.equals("logout"))
		{
			// Six-parameter logout: signature[5] tells int[] VLANs from String[] VPNs; the save
			// flag comes from getSaveDB.
			if(params.length==6)
			{
				// Compared with BaseApi.INT_ARRAY_CLASS_NAME.
				if(signature[5].equals(BaseApi.INT_ARRAY_CLASS_NAME))
				{
					try
					{
						logout((String)params[0],
								((Boolean)params[1]).booleanValue(),
								((Boolean)params[2]).booleanValue(),
								(long[])(long[])params[3],
								(long[])(long[])params[4],
								(int[])(int[])params[5]);
						return null;
					}
					catch (Exception e)
					{
						logcat.error("logout_6 (auto save) invoke failure", e);
						throw new MBeanException(e);
					}
				}
				else
				{
					try
					{
						logout((String)params[0],
								((Boolean)params[1]).booleanValue(),
								((Boolean)params[2]).booleanValue(),
								(long[])(long[])params[3],
								(long[])(long[])params[4],
								(String[])(String[])params[5]);
						return null;
					}
					catch (Exception e)
					{
						logcat.error("logout_6 (with VPN) invoke failure", e);
						throw new MBeanException(e);
					}
				}
			}
			else if(params.length==7)
			{
				// Seven-parameter logout: same choice, with an explicit save flag in parameter 6.
				if(signature[5].equals(BaseApi.INT_ARRAY_CLASS_NAME))
				{
					try
					{
						logout((String)params[0],
								((Boolean)params[1]).booleanValue(),
								((Boolean)params[2]).booleanValue(),
								(long[])(long[])params[3],
								(long[])(long[])params[4],
								(int[])(int[])params[5],
								((Boolean)params[6]).booleanValue());
						return null;
					}
					catch (Exception e)
					{
						logcat.error("logout_7 (auto save) invoke failure", e);
						throw new MBeanException(e);
					}
				}
				else
				{
					try
					{
						logout((String)params[0],
								((Boolean)params[1]).booleanValue(),
								((Boolean)params[2]).booleanValue(),
								(long[])(long[])params[3],
								(long[])(long[])params[4],
								(String[])(String[])params[5],
								((Boolean)params[6]).booleanValue());
						return null;
					}
					catch (Exception e)
					{
						logcat.error("logout_7 (with VPN) invoke failure", e);
						throw new MBeanException(e);
					}
				}
			}
		}
		else if(operationName.equals("pullResponse"))
		{
			try
			{
				// 12 or 13 parameters go to the VLAN pull response; a 13th parameter is ignored.
				if(params.length == 12 || params.length == 13)
				{
					// Parameter 9 must be an int[] of VLANs.
					return pullResponse((String)params[0],
							(String)params[1],
							(String[])(String[])params[2],
							(String[])(String[])params[3],
							(String[])(String[])params[4],
							(String[])(String[])params[5],
							((Integer)params[6]).intValue(),
							(long[])(long[])params[7],
							(long[])(long[])params[8],
							(int[])(int[])params[9],
							(byte[])(byte[])params[10],
							((Boolean)params[11]).booleanValue());
				}
				else if(params.length==17)
				{
					// 17 parameters: ESA pull response with auto-logout 0, vpns null and owner
					// smManagerId; parameters 12 to 16 are the VSA arrays.
					return pullResponse((String)(String)params[0],
							(String)params[1],
							(String[])(String[])params[2],
							(String[])(String[])params[3],
							(String[])(String[])params[4],
							(String[])(String[])params[5],
							((Integer)params[6]).intValue(),
							(long[])(long[])params[7],
							(long[])(long[])params[8],
							0L,
							null,
							(byte[])(byte[])params[10],
							((Boolean)params[11]).booleanValue(),
							smManagerId,
							(long[])(long[])params[12],
							(long[])(long[])params[13],
							(byte[])(byte[])params[14],
							(byte[])(byte[])params[15],
							(String[])(String[])params[16]);
				}
			}
			catch (Exception e)
			{
				logcat.error("pull response {" + params.length + "} invoke failure", e);
				throw new MBeanException(e);
			}
		}

		// Checked after the subscriber operations; it returns the platform flag as a Boolean.
		if(operationName.equals("isSCE8k"))
		{
			return isSCE8k();
		}

		// Any other operation, or an unmatched parameter count, is handled by the superclass.
		return super.invoke(operationName, params, signature );
	}

	/**
	 * VPN-name logout; the save decision comes from getSaveDB.
	 */
	public void logout(String name, boolean removeParty, boolean removeOnNoMoreMappings, long[] ips, long[] masks, String[] vpns) throws NativeMethodStatusFailException
	{
		logout(name, removeParty, removeOnNoMoreMappings, ips, masks, vpns, getSaveDB());
	}

	/**
	 * VLAN logout: VLANs are turned into VPN names with zero ip/mask entries, as in the VLAN
	 * login, and the caller's ips and masks are then not sent.
	 */
	public void logout(String name, boolean removeParty, boolean removeOnNoMoreMappings, long[] ips, long[] masks, int[] vlans, boolean saveDB) throws NativeMethodStatusFailException
	{
		String[] vpnNames = null;
		long[] ipsToSend = ips;
		long[] masksToSend = masks;
		// Example: vlans {5} give vpnNames {"5"}, ips {0} and masks {0}.
		if(vlans != null && vlans.length > 0)
		{
			vpnNames = ArrayUtilities.intArrayToStringArray(vlans);
			ipsToSend = new long[vlans.length];
			masksToSend = new long[vlans.length];
			for(int i = 0; i < vlans.length; i++)
			{
				ipsToSend[i] = 0;
				masksToSend[i] = 0;
			}
		}
		// Forwards to the main logout with the chosen save flag.
		logout(name, removeParty, removeOnNoMoreMappings, ipsToSend, masksToSend, vpnNames, saveDB);
	}

    // ///////////////////////////
    // Direct link method calls...
    //

    // Public logout signatures...

    public void logout(
        String name,
        boolean removeParty,
        boolean removeOnNoMoreMappings,
        long[] ips,
        long[] masks,
        String[] vpns,
        boolean saveDB)
	throws com.lorsaza.management.framework.functionality.NativeMethodStatusFailException
	{
	    // Single-slot output for the native error description.
	    Object errorData[] = new Object[1];

	    // Counted before the native call.
	    logoutCounter++;
            // && binds tighter than ||, so the party is removed when removeParty is set or when
            // both ips and vpns are empty. Example: removeParty false, ips empty and vpns {"7"}
            // give false.
            boolean _removeParty = removeParty || (ips == null || ips.length == 0) && (vpns == null || vpns.length == 0);
	    // Nulls become empty arrays and a null name becomes "", after _removeParty has been
	    // decided.
	    if(ips == null)
	       ips = EMPTY_LONG_A;
            if(masks == null)
               masks = EMPTY_LONG_A;
            if(vpns == null)
               vpns = EMPTY_STR_ARR;
            if (name == null)
                name = "";
            
            // Output flag supplied to the native call.
            boolean[] partyWasRemoved = new boolean[1];
	    
	    // Optionally log the request...
	    if (logcat.isDebugEnabled())
	        logcat.debug(	        
                "Calling direct link fast logout:" + LINE_SEPARATOR
	            + " name: " + name
	            + " removeParty: " + removeParty
	            + " removeOnNoMoreMappings: " + removeOnNoMoreMappings
	            + " ips: " + longArrayToString(ips) + " (length: " + ips.length +')'
	            + " masks: " + longArrayToString(masks) + " (length: " + masks.length +')'
	            + " vpns: " + stringArrayToString(vpns) +  " (length: " + vpns.length +')'
	            + " save db: " + saveDB
	        );


            // Skipping the native call leaves success true.
            boolean success = true;
                
            // skipNativeLogin also disables native logouts.
            if(!skipNativeLogin)
                success = directLinkMethods.logoutWithVpn(name, _removeParty, ips, masks, vpns, saveDB, removeOnNoMoreMappings, smManagerId, errorData, partyWasRemoved);
	    
	    // The exception carries the native error text and the party name.
	    if(!success)
	        throw new NativeMethodStatusFailException(errorData[0]+"", null, null, null, "directLinkMethods.logoutWithVpn("+name+",...)");
            // Counted only after success.
            logoutCount.increaseCount();
	}


	/**
	 * VLAN logout without a save flag; getSaveDB decides.
	 */
	public void logout(
        String name,
        boolean removeParty,
        boolean removeOnNoMoreMappings,
        long[] ips,
        long[] masks,
        int[] vlans
    ) throws NativeMethodStatusFailException
    {
        // Forwards to the VLAN logout with the save decision.
        logout(name, removeParty, removeOnNoMoreMappings, ips, masks, vlans, getSaveDB());
    }

    // /////////////////////////////////
    // Utility methods for direct Link - login formatting
    //
	public   Arguments formatLoginArguments(Arguments args, int size)
    {
        // Translates raw codes into ErrorCode objects. Each code's low 8 bits are looked up in
        // _errorCodesHash. Unknown codes become index 51 with a message, and known ones are kept
        // only when they are marked as notified. Returns null when nothing is left to report.
        String errorData = args.getAsString("errorData");
        
        // Guard against a negative error count - shouldn't happen...
        if (size < 0)
        {
            // A negative count is reported as one ErrorCode with index 51 and code -1, carrying
            // the error data.
            logcat.fatal("Errors size is: " + size + " Error data: " + errorData);
            Arguments result  = new Arguments();
            // Index 51 is one past the 0 to 50 range that translateErrorCodes loads.
            ErrorCode err = new ErrorCode(51, -1, errorData);
            result.putArgument("errorCodes", new Object[] {err});
            result.putArgument("actualSizes", new Long(1));
            return result;
        }
            
	    boolean isDebugEnabled = logcat.isDebugEnabled();

        if (isDebugEnabled)
            logcat.debug(errorData);

        // size must not exceed the length of the errorCodes array, because raw codes are read by
        // index up to size - 1.
        ArrayList errorCodes = new ArrayList(size);
        // Reads the raw codes back from the Arguments built by the caller.
        long[] boxErrors = args.getAsLongArray("errorCodes");
        
		// Walks only the first size raw codes.
		for (int i = 0; i < size; i++)
		{
		    if (isDebugEnabled)
		        logcat.debug("Original error code is " + boxErrors[i]);
		        
		    // Example: a raw code of 0x1205 is looked up under key 5, because only its low 8 bits
		    // are used.
		    long untranslatedCode = boxErrors[i];
			// Keys are Long values taken from the database in translateErrorCodes.
			ErrorCode tmpErr = (ErrorCode) _errorCodesHash.get(new Long(untranslatedCode & 0x00FFL));

			// Unknown codes are always reported, with the error data appended when it exists.
			if (tmpErr == null)
			{
			    String message = "Unrecognized error code " + untranslatedCode;
			    
			    if (errorData != null)
		            message += " - " + errorData;
			
                logcat.error(message);
                // Keeps the raw code together with index 51.
                errorCodes.add(new ErrorCode(51, untranslatedCode, message));
			}
			else
			{
			    if (isDebugEnabled)
			        logcat.debug("errorCode = " + tmpErr.toString());

				// Only notified codes are reported; in pull mode PARTY_NOT_EXIST is suppressed
				// even if it is notified.
				if (tmpErr.isNotified() && (!onPullMode || !tmpErr.equals(ErrorCode.PARTY_NOT_EXIST)))
				{
				    if (isDebugEnabled)
				        logcat.debug("Notifying error code...");

      				// Error data is attached only when the code asks for it and data exists.
      				if(errorData != null && tmpErr.shouldContainErrorData())
					{
					    if (isDebugEnabled)
					        logcat.debug("Notifying error code with error data...");
					        
						errorCodes.add(new ErrorCode(tmpErr.getIndex(),  untranslatedCode, errorData));
					}
					else
					{
					    if (isDebugEnabled)
					        logcat.debug("Notifying error code without error data...");
					
						errorCodes.add(new ErrorCode(tmpErr.getIndex(),  untranslatedCode));
					}
				}
			}
		}
        // Returns null when every code was suppressed, so callers treat the login as error-free.
        if (errorCodes.size() == 0)
            return null;

        // The result holds an Object[] of ErrorCode and its count.
        Arguments result = new Arguments();
        result.putArgument("errorCodes", errorCodes.toArray());
        result.putArgument("actualSizes", new Long(errorCodes.size()));

        return result;
    }

    /**
     * Logs in through SEUtilities.smartLogin with the owner ID read from the SMM_AGENT attribute,
     * cpu 0xff, no meters or VLANs, and create true. It returns translated errors, null when there
     * are none, or an empty Arguments when the call or the translation throws.
     */
    protected Arguments seUtilitiesLogin(
        String name,
        String[] tunableKeys,
        String[] tunableValues,
        long[] ips,
        long[] masks,
        boolean createStatic,
        boolean saveDb)
    {
        // Null from smartLogin is passed back to the caller as null.
        Arguments args = null;
        try {
        	// Reads the owner through the MBean server rather than from the static field.
        	Integer smManagerId = (Integer)getMBeanServer().getAttribute(MBeanNames.SMM_AGENT, "MANAGER_ID_SM");
            // The create flag is always true on this path.
            args = SEUtilities.smartLogin(name, tunableKeys,tunableValues,
                EMPTY_STR_ARR, EMPTY_STR_ARR, 0xff,
                ips, masks, EMPTY_INT_ARR, true, createStatic, saveDb,
                smManagerId);
        }
        catch(Exception e) {
            // Any failure becomes an empty Arguments rather than an exception.
            return new Arguments();
        }

        // Null result from smartLogin is passed through.
        if (args == null)
        	return null;
        
        // Uses the full length of the errorCodes array as the count.
        int size = args.getAsLongArray("errorCodes").length;
        if (size == 0)
        	return null; 
        
        // A translation failure also becomes an empty Arguments.
        try
        {
            args = formatLoginArguments(args, size);
        }
        catch (Exception e)
        {
            args = new Arguments();
        }
        // Finished...
        return args;
    }

    /**
     * Number of pull requests seen during the running benchmark; volatile so the waiting loops see
     * the listener's updates.
     */
    protected volatile int notifNum = 0;
    /**
     * Guards against overlapping benchmark runs; reset in the finally block.
     */
    protected boolean onTest = false;
    /**
     * Measures how long it takes to receive times pull requests. Each request is answered with a
     * pull response naming "benchmark" plus the address. Timing starts at the first request, and
     * the elapsed milliseconds are returned.
     */
    public synchronized long benchmarkPullResponse(final int times) throws Exception{
        long totalTime = -1;
        // A second call while a benchmark is running throws immediately.
        if(onTest)
            throw new InvocationException("Already benchmarking");
        onTest = true;
        // Restarts the count for this run.
        synchronized(this) {
        	notifNum = 0;
        }
        NotificationListener listener = null;
        try {
            // Turns off subscriber notifications first, as the other benchmarks do.
            closeSubscriberNotifications();
            
            // Listener that counts each pull request and answers it right away.
            listener = new NotificationListener() {
                @Override
                public void handleNotification(Notification n, Object handback) {
        			// Only FunctionalityMBeanNotification instances of the pull-request type are
        			// handled.
        			if(n instanceof FunctionalityMBeanNotification) {
        				String type = n.getType();
        				// Same type text as PULL_REQUEST_NOTIFICATION.
        				if(type.equals("ASYNC_partySpanwed")) {
        					FunctionalityMBeanNotification funcNotif = (FunctionalityMBeanNotification)n;
        					long ip = (Long)funcNotif.getArgument("ipAddress");
        					synchronized(this) {
        						notifNum++;
        						if(notifNum == 1 || notifNum == times)
        							notifyAll();
        					}
        					try {
        						// Answers through the 12-argument VLAN pull response with cpu 255,
        						// a full 32-bit mask and non-additive mappings; failures are
        						// logged and the benchmark continues.
        						pullResponse((String)funcNotif.getArgument("partyName"),
        								"benchmark"+ip, null, null, null, null, 255, new long[]{ip}, new long[]{0xFFFFFFFFL}, null, null, false);
        					}catch(Exception exp) {
        						logcat.error("unable to do pull response in benchmark", exp);
        					}
        				}
        			}
                }
            };
            
            // The filter limits delivery to pull requests.
            getMBeanServer().addNotificationListener(MBeanNames.FUNCTIONALITY, listener, new FunctionalityNotificationFilter(new String[] {"ASYNC_partySpanwed"}), null);
            
            logcat.info("start pushing cap of "+times + " ips...");

            // Polling interval in milliseconds.
            long timeToSleep = 250, startTime;
            int loopTimes = 0;
            // Waiting for the first notification has the same limit as the timed wait below.
            // Timing starts only once it arrives.
            while(notifNum == 0) {
            	// Waiting for the first notification is not timed.
            	loopTimes++;
                Thread.currentThread().sleep(timeToSleep);
            	// Limit of 1000*1000/250 = 4000 polls of 250 ms, about 1,000,000 ms, before giving
            	// up.
            	if(loopTimes > 1000*1000/timeToSleep)
            		throw new Exception("Too much time waiting for subscribers to be pulled to SCE login");
            }
            // The same poll limit applies again for the timed phase.
            loopTimes = 0;
            // Timing starts once the first notification has arrived.
            startTime = System.currentTimeMillis();
            logcat.info("STARTING TO RECEIVE NOTIFICATIONS");
            // Ends once the count reaches times or the poll limit is exceeded.
            while(notifNum < times) {
            	loopTimes++;
                Thread.currentThread().sleep(timeToSleep);
            	if(loopTimes > 1000*1000/timeToSleep)
            		throw new Exception("Too much time waiting for subscribers to be pulled to SCE login");
            }
            // Time from the first notification to the last poll.
            totalTime = System.currentTimeMillis() - startTime;
            logcat.info("FINISHED TIMING BENCH MARK FOR "+times + "NOTIFICATIONS. time:"+totalTime);
        }finally {
            // The listener is removed on every path.
            if(listener != null) {
                // Removal failures are logged, and the onTest guard is still reset.
                try {
                    getMBeanServer().removeNotificationListener(MBeanNames.FUNCTIONALITY, listener);
                } catch(Exception exp) {
                    logcat.error("unable to remove benchmark listener", exp);
                }
            }
            // Allows the next benchmark run.
            onTest = false;
        }
        return totalTime;
    }

    /**
     * Turns off the fixed list of fifteen notification codes through setNotificationStatus.
     */
    protected void closeSubscriberNotifications() throws WrapperException
    {
        // The codes are passed as given; disabling them is the only effect.
        int[] notificationCodes = new int[]{400
                                            ,402
                                            ,421
                                            ,440
                                            ,441
                                            ,444
                                            ,445
                                            ,446
                                            ,450
                                            ,437
                                            ,457
                                            ,3593
                                            ,3594
                                            ,3595
                                            ,10040};
        // A failure here is thrown as WrapperException to the caller.
        _seApi.setNotificationStatus(notificationCodes, false);
    }

    /**
     * Loads error codes 0 to 50. Each default ErrorCode names a database interface, and the first
     * argument value of that interface becomes the Long key mapped to that ErrorCode.
     */
    protected void translateErrorCodes()
    {
        // Fixed range 0 to 50, matching the index 51 used for unrecognized codes.
        for (int i=0 ; i < 51; i++)
        {
            try { // prevent outside exeption
                // The database interface of each default code supplies the box value.
                Arguments arg = (Arguments) _seApi.dbGetInterface(ErrorCode.getDefaultErrorCode(i).getInterface());
                // Uses the first argument's value, whatever its name, and parses its text as a
                // Long.
                Long errValue = new Long(arg.get(arg.getArgumentNames()[0]).toString());
                // A later index with the same box value replaces the earlier one.
                _errorCodesHash.put(errValue, ErrorCode.getDefaultErrorCode(i));
                logcat.debug("translateErrorCodes: added errValue="+errValue +" "+ErrorCode.getDefaultErrorCode(i).toString());
            }catch(Exception e) {
                // A failed index is skipped, so its box value is later reported as unrecognized.
                logcat.error("Unable to translate error code " + ErrorCode.getDefaultErrorCode(i).toString(), e);
            }
        }
    }

    /**
     * Method: getBoxErrorCodes
     *
     * Builds a list of the known SCE error codes, one entry per box value, in order of the values.
     */
    protected String[] getBoxErrorCodes()
    {
        // Builds "box value - code" strings sorted by box value, for example "5 - <ErrorCode
        // text>", for the BoxErrorCodes attribute.
        int length = 0;
        logcat.info("Building error codes list: " + length);
        String[] codes = new String[0];

        // Without the map, an empty array is returned.
        if (_errorCodesHash != null)
        {
            length = _errorCodesHash.size();
            codes = new String[length];

            try
            {
                // The TreeSet sorts the Long keys numerically.
                Object[] values = new java.util.TreeSet(_errorCodesHash.keySet()).toArray();
                for (int l = 0; l < length; l++)
                {
                    // Each entry is logged at info level as it is added.
                    codes[l] = values[l] + " - " + _errorCodesHash.get(values[l]);
                    logcat.info("added " + codes[l]);
                }
            }
            catch (Exception ex)
            {
                logcat.error("Error occurred while retreiving SCE error codes", ex);
            }
        }

        return codes;
    }

    /**
     * Guard for the lease-expiry controller registration, cleared again by stopMBean.
     */
    boolean _isLeaseExpiredNotfReg  = false;
    /**
     * Scheduler task names are this prefix plus the operation name, for example
     * "subscriber_mbean_task.saveDB".
     */
    public static final String SCHEDULER_TASK_PREFIX = "subscriber_mbean_task.";
    static final String SCHEDULER_SAVE_OPERATION_NAME = "saveDB";
    static final String SCHEDULER_USER_CONTEXT_OPERATION_NAME = "userContextMaintenance";
    /**
     * The user-context cleanup runs every 5 minutes.
     */
    static final int USER_CONTEXT_INTERVAL_IN_MINUTES = 5;

    /**
     * Registers the lease-expiry controller once. The flag is set without checking the result of
     * registerSMNotificationsController.
     */
    private void registerLeaseExpireNotificationListener()
    {
        // A repeated call returns without creating a second controller.
        if(_isLeaseExpiredNotfReg)
                return;
        logcat.info("Lease-Expired-Notification registered");
        
        // A new controller instance is created for each registration.
        this.leaseExpireController = new LeaseExpireController();
        registerSMNotificationsController(leaseExpireController, "LeaseExpire");
        // Marks the controller as registered for stopMBean.
        _isLeaseExpiredNotfReg = true;
    }

    //
    // ////////////////////////////////////
    /// External pull methods - starts here
   
    public void registerExternalPull(ObjectFIFO _externalPullOperationQueue, ExternalPullApi epullApi){
        // Starts external pull: stores the API and queue, registers a controller under
        // "ExternalPull" and adds a pull-mode entry that asks for pull notifications. Exceptions
        // are logged, and any fields already set stay set.
        try {
            // The stored API is used later for the auto-logout check.
            this._epullApi = epullApi;
            // Setting the queue is what makes isExternalPullRegistered return true.
            externalPullOperationQueue = _externalPullOperationQueue;
            // Controller that turns pull requests and lease expiries into queued operations.
            externalPullController = new ExternalPullController(this);
            // Registration failures are reported as false and are not checked here.
            registerSMNotificationsController(externalPullController, "ExternalPull");
            // Pull mode, pull notifications only, no logout or state notifications.
            externalPullEntry = new SceConfigurationEntry(MODE_PULL, true,false,false);
            // Storing the entry recomputes the combined settings in configureSCE.
            updateSceConfigurationEntry("ExternalPull", externalPullEntry);
        }catch(Throwable t) {
            // Any failure is logged as fatal.
            logcat.fatal("could not register to listen to functionality notifications",t);
        }
    }
   
    /**
     * Stops external pull. The controller and entry are removed, this MBean stops listening to the
     * functionality MBean, and all party notifications are turned off. The queue is cleared even
     * if a step fails.
     */
    public void unregisterExternalPull(){
        // Removing the entry also recomputes the combined settings.
        try {
            deregisterSMNotificationsController(externalPullController, "ExternalPull");
            removeSceConfigurationEntry("ExternalPull");
            // Removes this MBean as a listener on the functionality MBean.
            getMBeanServer().removeNotificationListener(MBeanNames.FUNCTIONALITY, this);
            // Turns off pull, logout and state notifications.
            _seApi.setPartyNotifications(false,false,false);
        } catch (Throwable e) {
            logcat.fatal("could not unregister to listen to functionality notifications");
        }
        // Cleared after the try, so the MBean reports itself as unregistered even after an error.
        externalPullOperationQueue = null;
    }

    /**
     * Registered exactly while the queue field is non-null.
     */
    public boolean isExternalPullRegistered()
    {
        if(externalPullOperationQueue == null) {
            return false;
        }
        return true;
    }

    /**
     * Marks the SM as connected. A running failure countdown is stopped first, and the device
     * state and user log are updated only on the first call after a disconnect.
     */
    public synchronized void smConnectionEstablished() {
        // A running failure countdown is cancelled whatever the current flag is.
        stopSmDsiconnectTimer();
        // Repeated calls while connected only log at debug level.
        if(!isSMConnected) 
        {
            isSMConnected = true;
            // A failure to update the device is logged, but the flag stays set.
            try {
                _seApi.setSMConnectionState(true);
            }catch(Exception exp) {
                logcat.fatal("Unable to update SCE with SM connection status after finished subscriber synchronization", exp);
            }
            // The message text comes from the UserLogMessages catalog.
            String message = UserLogMessages.get("SmmAgentMBean.smConnectionUp");
            logcat.info(message);
            UserLog.info(UserLogMessages.getCategory(), message);
        } else {
            // Called again while already connected.
            logcat.debug("SM connection established was called when already connected");
        }
    }

    /**
     * Set by configureSCE from the merged mode.
     */
    public void setPullMode(boolean pullMode) {
		logcat.debug("pull mode set to: "+pullMode);
        this.onPullMode = pullMode;
    }
    

    /**
     * Restarts a running failure countdown from its full timeout; does nothing when no countdown
     * runs.
     */
    public synchronized void resetFailureCountdown() {
        if (smDisconnectTimer != null) {
			logcat.debug("resetFailureCountdown:: restarting countdown");
            smDisconnectTimer.restartCountdown();
        }
    }

    /**
     * Starts the failure countdown once. When it expires, the timer is stopped and cleared and
     * smDisconnected runs. For example, a 90-second timeout gives a 90000 ms countdown.
     */
    protected synchronized void startFailureCountdown() {
        if (smDisconnectTimer == null) 
        {
			logcat.debug("startFailureCountdown:: creating timer");
            // Runs on the timer's thread and takes the MBean lock before touching the shared timer
            // field.
            Runnable dorun = new Runnable() 
            {
                public void run() {
                    // Same lock as stopSmDsiconnectTimer.
                    synchronized(SmmAgentMBean.this) {
                        // If the timer was stopped and cleared before expiry, nothing happens.
                        if(smDisconnectTimer != null) {
                            smDisconnectTimer.requestStop();
                            smDisconnectTimer = null;
                            smDisconnected();
                        }
                    }
                }
            };
            // Seconds from getFailureTimeout, converted to milliseconds.
            smDisconnectTimer = new CountdownTimer(getFailureTimeout()*1000,dorun,"SMFailureTimer");
        } else {
            logcat.debug("start failure countdown called when already running");
        }
    }


    /**
     * Stops and clears a running failure countdown.
     */
    protected synchronized void stopSmDsiconnectTimer()
    {
        if (smDisconnectTimer != null)
        {
		    logcat.debug("stopSmDsiconnectTimer - Requesting stop");
            smDisconnectTimer.requestStop();
            smDisconnectTimer = null;
        }
    }

    /**
     * Minimum of 1 second; lower values throw IllegalArgumentException.
     */
    public void setDefaultSmDisconnectTimeout(int seconds)
    {
        // Rejected values leave the previous default unchanged.
        if(seconds < 1)
            throw new IllegalArgumentException("SM-SCE Link Failure Timeout must be more then 1");
        this.defaultSmDisconnectTimeout = seconds;
    }

    /**
     * Returns the stored default.
     */
    public final int getDefaultFailureTimeout() 
    {
        return defaultSmDisconnectTimeout;
    }

    /**
     * Minimum of 90 seconds; for example 120 is accepted and 60 throws. The CLI command
     * "subscriber sm-connection-failure timeout" calls this.
     */
    public void setFailureTimeout(int seconds)
    {
        // Rejected values leave the previous timeout unchanged.
        if(seconds < 90)
            throw new IllegalArgumentException("SM-SCE Link Failure Timeout must be more then 90");
        smDisconnectTimeout = seconds;
    }

    /**
     * Restores the -1 sentinel, so getFailureTimeout returns the default again.
     */
    public void setFailureTimeoutToDefault()
    {
        this.smDisconnectTimeout = -1;
    }

    /**
     * Example: with the sentinel -1 and default 90 it returns 90; after setFailureTimeout(120) it
     * returns 120.
     */
    public int getFailureTimeout()
    {
        // -1 selects the default.
        return smDisconnectTimeout == -1 ? defaultSmDisconnectTimeout : smDisconnectTimeout;
    }

    /**
     * Marks the SM as disconnected. It works only when currently connected: it stops any
     * countdown, clears the flag, writes the user log and tells the device.
     */
    public synchronized void smDisconnected() 
    {
		logcat.debug("smDisconnected called");
        // A second call while already disconnected only logs.
        if(isSMConnected) 
        {
            // When called from the countdown, the field is already null and this does nothing.
            stopSmDsiconnectTimer();

            isSMConnected = false;
            String message = UserLogMessages.get("SmmAgentMBean.smConnectionDown");
            logcat.info(message);
            UserLog.info(UserLogMessages.getCategory(), message);
            try {
                // A failure to update the device is logged, and the flag stays cleared.
                _seApi.setSMConnectionState(false);
            }catch(Exception exp) {
                logcat.error("Unable to update SCE with SM connection failure",exp);
            }
        } else {
            // Called while already disconnected.
            logcat.debug("SM connection down was called when not connected");
        }
    }
    /**
     * Logs the start of a subscriber synchronization; when signalToOs is set,
     * the start is also signalled through the functionality helper.
     */
     public synchronized void signalSyncStart() {
         // Writes the user log only, without the functionality signal.
         signalSyncStart(false); 
     } 
     
     /**
      * The user log is written first; the functionality signal is sent only with signalToOs, and
      * its failure is just logged.
      */
     public synchronized void signalSyncStart(boolean signalToOs) {
    	 String message = UserLogMessages.get("SmmAgentMBean.syncStart");
         logcat.debug(message + " " +signalToOs);
         UserLog.info(UserLogMessages.getCategory(), message);
         // Passes smManagerId as the owner.
         if(signalToOs) {
	    	 try {
	             // FunctionalityHelper sends the signal through the MBean server.
	             FunctionalityHelper.signalSyncStart(getMBeanServer(), smManagerId);
	    	 } catch(Exception e) {
	    		 logcat.error(e,e);
	    	 }
     	}
     }

     /**
     * Logs the end of a subscriber synchronization; when signalToOs is set,
     * the end is also signalled through the functionality helper, and a failure
     * there is reported as a failed synchronization.
     */
     public synchronized void signalSyncEnd(boolean success) {
         // User-log-only form.
         signalSyncEnd(success, false); 
     } 
     
     /**
      * A failing functionality signal turns the reported outcome into failure, so the sync-failed
      * message is logged.
      */
     public synchronized void signalSyncEnd(boolean success, boolean signalToOs) {
         logcat.debug(success + " " + signalToOs);
     	// Sent only when signalToOs is set.
     	if(signalToOs) {
	    	 try {
	             FunctionalityHelper.signalSyncEnd(getMBeanServer(), smManagerId);
	    	 } catch(Exception e) {
	    		 logcat.error(e,e);
	    		 // Overrides the caller's success flag.
	    		 success = false;
	    	 }
    	}
         String message;
         // Message chosen from the final success value.
         if(success)
        	 message  = UserLogMessages.get("SmmAgentMBean.syncEnd");
         else
        	 message = UserLogMessages.get("SmmAgentMBean.syncFailed");
    	 logcat.info(message);
         UserLog.info(UserLogMessages.getCategory(), message);
     }

     /**
      * VPN variant of signalSyncStart.
      */
     public synchronized void signalVpnSyncStart(boolean signalToOs) {
         String message = UserLogMessages.get("SmmAgentMBean.vpnSyncStart");
         logcat.debug(message + " " +signalToOs);
         UserLog.info(UserLogMessages.getCategory(), message);
         if(signalToOs) {
             try {
                 FunctionalityHelper.signalVpnSyncStart(getMBeanServer(), smManagerId);
             } catch(Exception e) {
                 logcat.error(e,e);
             }
        }
     }

     /**
      * VPN variant of signalSyncEnd: a failing signal also switches to the failure message, which
      * is written to the user log.
      */
     public synchronized void signalVpnSyncEnd(boolean success, boolean signalToOs) {
         logcat.debug(success + " " + signalToOs);
         if(signalToOs) {
             try {
                 FunctionalityHelper.signalVpnSyncEnd(getMBeanServer(), smManagerId);
             } catch(Exception e) {
                 logcat.error(e,e);
                 // Overrides the caller's success flag.
                 success = false;
             }
        }
         String message;
         if(success)
             message = UserLogMessages.get("SmmAgentMBean.vpnSyncEnd");
         else
             message = UserLogMessages.get("SmmAgentMBean.vpnSyncFailed");
         UserLog.info(UserLogMessages.getCategory(), message);
     }

    /**
     * Removes every party owned by smManagerId through FunctionalityHelper; errors are only
     * logged.
     */
    public void removeAllIntroducedParties(){
        try {
            FunctionalityHelper.removeAllIntroducedParties(getMBeanServer(), smManagerId);
        } catch(Exception e) {
            logcat.error("Error in removeAllIntroducedParties:", e);
        }
    }

    /**
     * Removes the mappings of parties owned by smManagerId; sendStates is passed on unchanged.
     */
    public void removeAllIntroducedPartiesMappings(boolean sendStates){
        try {
            FunctionalityHelper.removeAllIntroducedPartiesMappings(getMBeanServer(), smManagerId,sendStates);
        } catch(Exception e) {
            logcat.error("Error in removeAllIntroducedPartiesMappings:", e);
        }
     
    }

    /**
     * Asks FunctionalityHelper to send every pull notification for smManagerId.
     */
    public void sendAllPullNotifications(){
        try {
            FunctionalityHelper.sendAllPullNotifications(getMBeanServer(), smManagerId);
        } catch(Exception e) {
            logcat.error("Error in sendAllPullNotifications:", e);
        }   
    }

	/**
	 * Returns one bulk of parties owned by smManagerId, starting at the given iterator halves;
	 * null on error.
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
	/**
	 * IPv6 form of the bulk read; null on error.
	 */
	public Object getIntroducedBulkIPV6(long bulkSize, long iterHigh, long iterLow) 
	{
		try {
			return FunctionalityHelper.getIntroducedBulkIPv6(getMBeanServer(), bulkSize, iterHigh, iterLow , smManagerId);
		} catch (Exception e) {
			logcat.error("Error in getIntroducedBulkIPV6:", e);
			return null;
		}
	}

	/**
	 * True when the configured SM-connection-failure action is not 0, that is 1 (remove mappings)
	 * or 2 (remove mappings and shut).
	 */
	public boolean isClearMappingOnFailure()
	{
		try {
			// The raw setting is read first and then decoded by extractSmConnectionFailAction.
			int action = _seApi.extractSmConnectionFailAction(_seApi.getSmConnectionFailAction());
			// Any non-zero action counts.
			return action != 0;
		}catch (java.lang.Exception exp)
		{
			logcat.error("unable to get action on SM link failure");
			return false;
		}
	}


	/**
	 * Fills bytes[i] with strs[i].getBytes() and ilen[i] with its length. Both output arrays must
	 * be at least as long as strs, and null elements throw NullPointerException.
	 */
	protected static final void convert(String[] strs, byte[][] bytes,int[] ilen)
	{
		for(int i=0;i<strs.length;i++)
		{
			// Uses the platform default charset.
			bytes[i] = strs[i].getBytes();
			ilen[i] = bytes[i].length;
		}
	}




	/**
	 * Stops and clears the configuration countdown; does nothing if none is running.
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
	 * Looks up any PRPC session whose client name starts with "mcn.SM"; returns null when the
	 * lookup fails with one of the three JMX exceptions.
	 */
	private ServerSession getSmSession()
	{
		try
		{
			// Same lookup as connectionClosed, but with the prefix written as a literal.
			return (ServerSession) getMBeanServer().invoke(MBeanNames.PRPC,
					"getSessionByClientNamePrefix",
					new Object[]
					{ "mcn.SM" },
					new String[]
					{ "java.lang.String" });


		} catch (InstanceNotFoundException ex)
		{
			// A missing PRPC MBean reads as "no session".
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
		// Only one countdown at a time; while one is running, later calls only log.
		if (smConfigurationTimer==null)
		{
			logcat.info("startSmConfigurationTimer:: creating timer for SM: "+new java.util.Date(System.currentTimeMillis()));
			// Runs under the MBean lock, so it cannot overlap with stopSmConfigurationTimer.
			Runnable dorun = new Runnable()
			{
				public void run()
				{
					synchronized (SmmAgentMBean.this)
					{
						// If stopSmConfigurationTimer cleared the field before expiry, nothing is
						// done.
						if (smConfigurationTimer!=null) // just in case
						{
							smConfigurationTimer.requestStop();

							logcat.warn("SM configuration timeout expired(no SM session found). "+LINE_SEPARATOR+
									"Removing SM controller and " +
									"configuration entry from the SCE: "
									+ new java.util.Date(System.currentTimeMillis()));
							// Cleared before the session check, so a later close can start a new
							// countdown.
							smConfigurationTimer = null;
							// check if there's really no SM connection
							ServerSession smSession = getSmSession();
							// The SM controller and entry are removed only when no open SM session
							// exists at expiry.
							if ((smSession==null)||(smSession.isClosed()))
							{
								// After this, this MBean no longer receives SM notifications.
								deregisterSMNotificationsController(SmmAgentMBean.this, "SM");
								try
								{
									// Removing the entry recomputes the combined notification
									// settings without the SM.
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

			// At least 300000 ms, or longer when the failure timeout is longer; for example 90 s
			// gives 300000 ms and 400 s gives 400000 ms.
			int timeout = Math.max(300000, getFailureTimeout() * 1000);
			smConfigurationTimer = new com.lorsaza.management.common.threads.CountdownTimer(timeout, dorun, "SMControllerTimer");
		} else
		{
			logcat
					.debug("start controller countdown called when already running");
		}
	}

	/**
	 * Allows the next notification only while an SM session exists and its output queue is below
	 * 95% of its size.
	 */
	public boolean canProcessNextNotification()
	{
		ServerSession session = mcnSmSession;
		// Compares length*100 with size*95 to avoid division. Example with size 200: length 189
		// gives 18900 < 19000 (true), length 190 gives 19000, which is not less (false).
		return session != null
				&& (session.getOutputQueueLength() * 100) < (session
						.getOutputQueueSize() * CONTROLLER_THRESHOLD_PERCENT);
	}

	/**
	 * Adds the recurring "saveDB" task when the interval is not 0, and marks the save task as
	 * started only when adding succeeds. The interval is recorded in every case.
	 */
	synchronized void addSchedulerSaveTask(long intervalInMinultes)
	{
		// An interval of 0 adds no task.
		if(intervalInMinultes != 0)
		{
			try
			{
				// The task calls saveDB on "SE:name=SmmAgent", starting now and repeating every
				// intervalInMinultes.
				_schedulerApi.addTask("subscriber_mbean_task.saveDB",
						"SE:name=SmmAgent", "saveDB", new Object[0], new String[0],
						0,  new java.util.Date(),
						intervalInMinultes,
						2, true, false);
				// Set only after addTask succeeds.
				_saveTaskStarted = true;
			} catch (WrapperException e)
			{
				logcat.error("addSchedulerSaveTask:: Failed adding task ", e);
			}
		}
		// Recorded even when adding failed or the interval is 0.
		_saveDBIntervalInMinutes = intervalInMinultes;
	}

	/**
	 * Schedules userContextMaintenance on "SE:name=SmmAgent" every
	 * USER_CONTEXT_INTERVAL_IN_MINUTES, starting now; failures are logged.
	 */
	synchronized void addSchedulerUserContextTask()
	{
		try
		{
			// Uses the same argument layout as the save task.
			_schedulerApi.addTask("subscriber_mbean_task.userContextMaintenance", "SE:name=SmmAgent",
					"userContextMaintenance", new Object[0], new String[0],
					0, new java.util.Date(),
					USER_CONTEXT_INTERVAL_IN_MINUTES,
					2, true, false);
		} catch (WrapperException e)
		{
			logcat.error("addSchedulerUserContextTask:: Failed adding task ", e);
		}
	}



	/**
	 * Removes the save task by its fixed name and clears the started flag even if removal fails.
	 */
	void removeSchedulerSaveTask()
	{
		try
		{
			_schedulerApi.removeTask("subscriber_mbean_task.saveDB");
		} catch (WrapperException e)
		{
			logcat.error("Failed removing save task",e);
		}
		// Cleared after the try, so a failed removal still counts as stopped.
		_saveTaskStarted = false;
	}

	/**
	 * Removes the cleanup task; failures are logged.
	 */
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

	/**
	 * True when the AGENT_DELEGATE entityType attribute starts with "SOL"; a read failure leaves
	 * the type "" and gives false.
	 */
	protected boolean isSolEntity()
	{
		String entityType = "";
		try {
			// Read through the MBean server on each call.
			entityType = (String) getMBeanServer().getAttribute(MBeanNames.AGENT_DELEGATE, "entityType");
		} catch (Exception e) {
			logcat.error(e,e);
		}
		// Empty type never matches.
		return entityType.startsWith("SOL");
	}
	/**
	 * Builds the CLI command descriptors: set, reset and show for the failure timeout, plus the
	 * debug pull-request and pull-response commands. SOL entities get extra copies of the set and
	 * reset commands in table 1 and a show command without the interface part.
	 */
	public CliCommandInfo[] getCliCommands()
	{
		// Decided once per call.
		boolean isSol = isSolEntity();
		// The subscriber keyword can be changed through a system property; it defaults to
		// "subscriber".
		String CLI_SUBSCRIBER_STR = System.getProperty("com.lanravo.sce.cli.subscriberString", "subscriber");
		// Collected into a list and returned as an array.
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
		// Token index 3 is the decimal timeout in "subscriber sm-connection-failure timeout <n>",
		// passed to setFailureTimeout.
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
		// No tokens are passed to setFailureTimeoutToDefault.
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

		// Sets drop mode off, so pull responses are handled.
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

		// Pattern "debug sm send-pull-request first-ip <ip> number <n>": the IP is token 4 and the
		// count token 6.
		cliCmds
		.add(new CliCommandInfo(new String[] { "Command=debug",
				"Command=sm,Help=SM-related commands",
				"Command=send-pull-request,Help=Send pull request to SM",
				"Command=first-ip",
				"Type=string,Help=First IP address",
				"Command=number",
				"Type=string,Help=Number of subscribers"},
				15,0,new CliSendPullRequest()));

		// IPv6 variant with the same token positions.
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
			// Copies of the set and reset commands, with privilege 10 and table id 1, match the
			// table dumpConfiguration uses on SOL.
			try
			{
				// A clone failure is logged and the copies are skipped.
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

		// Array sized to the collected list.
		return cliCmds.toArray(new CliCommandInfo[cliCmds.size()]);
	}
	/**
	 * Read by both pull-response paths at the start of each call.
	 */
	protected final void setDropPullResponse(boolean value) 
	{
		onDropPullResponseMode = value;
	}
	/**
	 * "debug sm no handle-pull-response": turns drop mode on.
	 */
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
			// From now on, pull responses return null without native work.
			setDropPullResponse(true);
		}
	} 
	/**
	 * "debug sm handle-pull-response": turns drop mode off.
	 */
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
			// Pull responses are processed again.
			setDropPullResponse(false);
		}
	} 
	/**
	 * "debug sm show handle-pull-response": reports the current mode.
	 */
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
			// "off" means responses are being dropped.
			String mode = onDropPullResponseMode ? "off" : "on";
			writer.write("handle-pull-response is " + mode +'\n');
		}
	} 
	/**
	 * Parses a first IPv4 address and a count, then asks the functionality MBean to send that many
	 * pull notifications starting at that address.
	 */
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
			// Token positions follow the registered pattern.
			String ipStr = tokens[4];
			String numberStr = tokens[6];
			// Placeholders, replaced on successful parsing.
			long ip = -1;
			int number = -1;

			try 
			{
				// A parse failure writes a message and returns without sending.
				ip = com.lorsaza.management.common.IPUtilities.createIpAddress(ipStr);
			} 
			catch (java.lang.NumberFormatException e) 
			{
				writer.writeln("Invalid value " + ipStr + " for IP address.");
				return;
			}
			try 
			{
				// The count must parse as a decimal int.
				number = Integer.valueOf(numberStr).intValue();
			} 
			catch (java.lang.NumberFormatException e) 
			{
				writer.writeln("Invalid value " + numberStr + " for number.");
				return;
			}
			
			try 
			{
				// Failures of the operation are logged but not written to the CLI.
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
	/**
	 * IPv6 variant: the address is turned into two longs and sent with the count.
	 */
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
			// Same token positions as the IPv4 command.
			String ipStr = tokens[4];
			String numberStr = tokens[6];

			// Placeholder, replaced on successful parsing.
			long ipv6[] = { -1, -1 };
			int number = -1;

			try 
			{
				// A parse failure writes a message and returns.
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
				// Sent with the signature "int", "long[]".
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

	/**
	 * Writes the configured failure timeout as a CLI line. Nothing is written for the default, for
	 * another table, or for a domain dump.
	 */
	public void dumpConfiguration(CliFeedbackWriter writer, boolean nonDefaultOnly, int tableId,
			String[] interfaceIds, String domainName)
	{
		// SOL entities keep this setting in table 1, the others in table 2.
		int configTable = isSolEntity() ? 1 : 2;
		// -1 means the timeout was never configured
		if (tableId == configTable && domainName == null && smDisconnectTimeout != -1)
		{
			// Example: after setFailureTimeout(120), a dump of the matching table writes
			// "subscriber sm-connection-failure timeout 120".
			writer.writeln("subscriber sm-connection-failure timeout " + smDisconnectTimeout);
		}
	}

	/**
	 * Resetting the configuration restores the default failure timeout.
	 */
	public void resetConfiguration(CliFeedbackWriter writer)
	{
		setFailureTimeoutToDefault();
	}

	/**
	 * True when any live thread group anywhere in the JVM has exactly this name; any Throwable
	 * gives false.
	 */
	protected static final boolean threadGroupExists(String name)
	{
		try
		{
			try
			{
				// Climbs to the root group so that the search covers every group.
				ThreadGroup root = Thread.currentThread().getThreadGroup();
				while (root.getParent() != null)
				{
					root = root.getParent();
				}
				// spare room for groups created while enumerating
				ThreadGroup[] groups = new ThreadGroup[root.activeGroupCount() + 20];
				// Recursive enumeration; 20 spare slots allow groups created in the meantime, and
				// unused slots stay null.
				root.enumerate(groups, true);
				// Null slots are skipped.
				for (int i = 0; i < groups.length; i++)
				{
					if (groups[i] != null && name.equals(groups[i].getName()))
					{
						return true;
					}
				}
				// No group with this name was found.
				return false;
			} catch (Throwable t)
			{
				logcat.error("could not get groups", t);
				return false;
			}
		} catch (Throwable e)
		{
			// The outer catch also gives false.
			return false;
		}
	}

  /**
   * Controller registered under "ExternalPull". It throttles on the operation queue's fullness and
   * turns IPv4 pulls, IPv6 pulls and lease expiries into queued operations, counting sent and
   * dropped ones.
   */
  class ExternalPullController implements SubscriberManagementNotificationsController
  {

    /**
     * Agent handed to every queued operation.
     */
    SmmAgentMBean smmAgent = null;

    /**
     * Called by registerExternalPull with this MBean.
     */
    public ExternalPullController(SmmAgentMBean _mbean)
    {
      smmAgent = _mbean;
    }

    @Override
    public String toString()
    {
      return super.toString();
    }

    /**
     * Accepts the next notification only while the shared queue is not full.
     */
    public boolean canProcessNextNotification()
    {
      // Reads the shared queue field, which is non-null while external pull is registered.
      return !externalPullOperationQueue.isFull();
    }

    /**
     * Dispatches by notification type; any other type is ignored.
     */
    public void sendNotification(String sourceMBean, javax.management.Notification _notification)
    {
      // IPv4 pull request: the address is read as a Long, and the party's current name goes with
      // the pull request.
      if (_notification.getType().equals("ASYNC_partySpanwed"))
      {
        FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification) _notification;
        // Cast to Long and unboxed; the argument must be present.
        long ip = ((Long) notification.getArgument("ipAddress")).longValue();
        String oldName = (String) notification.getArgument("partyName");

        // One mapping, the address in the string form produced by IPUtilities, tagged with the
        // IPv4 mapping types.
        SubscriberLoginData subData = new SubscriberLoginData();

        subData.mappings = new String[1];
        subData.mappings[0] = IPUtilities.ipLongToString(ip);
        // ALL_IP_MAPPINGS marks the mapping as IPv4.
        subData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;

        try
        {
          // The operation carries the agent, the mapping and the old name.
          ExternalPullOperationFromSE externalOperation = new ExternalPullOperationFromSE(smmAgent, subData, oldName);
          if (logcat.isDebugEnabled())
            logcat.debug("sending EXTERNAL PULL request for IP " + IPUtilities.ipLongToString(ip) + " with old name="+oldName);


          // A false result means the queue refused the operation, which is then counted as
          // dropped.
          boolean is_ok = externalPullOperationQueue.add(externalOperation, 0);

          // A refused request is dropped with a warning.
          if (!is_ok){
            logcat.warn("External Operation Queue is FULL - dumping pull request");
            externalPullDropped.increaseCount();
          }
          else
            externalPullSent.increaseCount();


        }
        catch (Exception except)
        {
          logcat.error("Cannot create/send external pull operation", except);
        }

      }
      else if (_notification.getType().equals("ASYNC_partySpanwedIpv6"))
      {
        // IPv6 pull request: the address arrives as four longs.
        FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification) _notification;
        // Must hold at least four entries.
        long[] ip = (long[]) notification.getArgument("ipAddress");
        String oldName = (String) notification.getArgument("partyName");
        StringBuilder strBuilderMsg = null;
        boolean isDebugEnabled = logcat.isDebugEnabled();

        // Logs the raw words before they are packed.
        if (isDebugEnabled) {
          strBuilderMsg = new StringBuilder("Native Pull Request >> ");
          Arguments arguments = notification.getArguments();
          strBuilderMsg.append(arguments).append(" :ip[0]:").append(ip[0]).append("ip[1]:");
          strBuilderMsg.append(ip[1]).append(" :ip[2]:").append(ip[2]).append("ip[3]:").append(ip[3]);
        }
        // Packs four 32-bit words into two 64-bit halves in place: for example words 1 and 2 give
        // ip[0] = 0x0000000100000002.
        ip[0] = (ip[0] << 32) | ip[1];
        // ip[2] and ip[3] form the low half in ip[1]; the last two slots are no longer used
        // afterwards.
        ip[1] = (ip[2] << 32) | ip[3];
        if (isDebugEnabled) {
          strBuilderMsg.append("ip[0]:").append(ip[0]).append("ip[1]").append(ip[1]);
          logcat.debug(strBuilderMsg);
        }

        SubscriberLoginData subData = new SubscriberLoginData();

        subData.mappings = new String[1];
        // The 128-bit string is built from the two packed halves and tagged with the IPv6 mapping
        // types.
        subData.mappings[0] = IPV6Utilities.getIPv6As128BitsString(ip);
        subData.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;

        try
        {
          ExternalPullOperationFromSE externalOperation = new ExternalPullOperationFromSE(smmAgent, subData, oldName);
          if (isDebugEnabled)
            logcat.debug("sending EXTERNAL PULL request for IPv6 " + IPV6Utilities.getIPv6As128BitsString(ip) + " with old name="+oldName);


          // Same queueing and counting as the IPv4 case.
          boolean is_ok = externalPullOperationQueue.add(externalOperation, 0);

          if (!is_ok){
            logcat.warn("External Operation Queue is FULL - dumping pull request");
            externalPullDropped.increaseCount();
          }
          else
            externalPullSent.increaseCount();


        }
        catch (Exception except)
        {
          logcat.error("Cannot create/send external ipv6 pull operation", except);
        }



      }
      else if (_notification.getType().equals("ASYNC_partyAddrLeaseTimeExpired"))
      {
        // Lease expiry: queued as an auto-logout only when an external-pull API exists and reports
        // auto-logout as enabled.
        FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification) _notification;
        try
        {
          // A WrapperException from the enabled check is logged by the outer catch.
          if (_epullApi!= null && _epullApi.isAutoLogoutEnabled())
          {
            long ip = ((Long) notification.getArgument("ipAddress")).longValue();
            long mask = ((Long) notification.getArgument("ipMask")).longValue();
            String subName = (String) notification.getArgument("partyName");

            SubscriberLoginData subData = new SubscriberLoginData();

            subData.mappings = new String[1];
            // Mapping written as address/range, using IpRange.maskToRange on the mask.
            subData.mappings[0] = IPUtilities.ipLongToString(ip)+'/'+IpRange.maskToRange(mask);
            subData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;

            try
            {
              ExternalAutoLogoutOperationFromSE operation = new ExternalAutoLogoutOperationFromSE(smmAgent, subData, subName);
              if (logcat.isDebugEnabled())
                logcat.debug("sending EXTERNAL AUTO LOGOUT request for IP " + IpRange.createFromMask(ip,mask).toString());


              // Counted as sent or dropped like the pull requests.
              boolean is_ok = externalPullOperationQueue.add(operation, 0);

              if (!is_ok){
                logcat.warn("External Operation Queue is FULL - dumping auto logout request");
                externalAutoLogoutsDropped.increaseCount();
              }
              else
                externalAutoLogoutsSent.increaseCount();

            }
            catch (Exception except)
            {
              logcat.error("Cannot create/send external auto logout operation", except);
            }

          }
        }
        catch(WrapperException we)
        {
            logcat.error(we, we);
        }

      }

    }

  }

  /**
   * Stores the client's entry and recomputes the combined notification settings under the table
   * lock; an exception from configureSCE reaches the caller after the entry has been stored.
   */
  public void updateSceConfigurationEntry(String clientID, SceConfigurationEntry cfgEntry) throws Exception
  {
    // Holding the lock across put and configureSCE keeps concurrent updates from applying settings
    // out of order.
    synchronized(sceCfgEntries)
    {
      logcat.debug("updateSceConfigurationEntry for " + clientID + " " + cfgEntry.toString());
      // Replaces any earlier entry for the same client.
      sceCfgEntries.put(clientID, cfgEntry);
      // Every change pushes fresh settings to the device.
      configureSCE();
    }
  }

  /**
   * Builds the entry from its fields and stores it the same way.
   */
  public void updateSceConfigurationEntry(String clientID, short mode, boolean sendPull, boolean sendLogout, boolean sendState) throws Exception
  {
    SceConfigurationEntry cfgEntry = new SceConfigurationEntry(mode, sendPull, sendLogout, sendState);

    synchronized(sceCfgEntries)
    {
      logcat.debug("updateSceConfigurationEntry for " + clientID + " " + mode + " " + sendPull + " " + sendLogout + " " + sendState);
      sceCfgEntries.put(clientID, cfgEntry);
      configureSCE();
    }
  }

  /**
   * Removes the client's entry and recomputes without it; an unknown client still triggers a
   * recompute.
   */
  public void removeSceConfigurationEntry(String clientID)  throws Exception
  {
    synchronized(sceCfgEntries)
    {
      logcat.info("Removing SCE configurationEntry for client " + clientID);
      sceCfgEntries.remove(clientID);
      configureSCE();
    }
  }


  /**
   * Returns cloneMe() of the stored entry, or null for an unknown client; it reads without the
   * lock, since Hashtable.get is synchronized.
   */
  public SceConfigurationEntry getSceConfigurationEntry(String clientID)
  {
    logcat.debug("Get SCE configurationEntry for " + clientID);
    // The cast assumes the table holds only SceConfigurationEntry values.
    SceConfigurationEntry entry = ((SceConfigurationEntry)sceCfgEntries.get(clientID));
    // Unknown clients give null.
    if(entry != null)
      return entry.cloneMe();

    return null;
  }

  /**
   * Merges all entries. The three notification flags are ORed together, the mode is the one
   * non-dont-care mode or push when push and pull conflict, and the result is pushed to the
   * device. A collision happens whenever both push and pull entries exist, so the outcome does not
   * depend on the Hashtable's order.
   */
  protected void configureSCE() throws Exception
  {
    // Each flag becomes true if any entry asks for it.
    boolean sendPullNotification = false;
    boolean sendLogoutNotification = false;
    boolean sendLogoutStateNotification = false;

    // 3 = undefined, 2 = pull, 1 = push
    short mode = MODE_DONT_CARE;

    // Reentrant for callers that already hold the lock.
    synchronized(sceCfgEntries)
    {
      Enumeration keys = sceCfgEntries.keys();

      // Set when a second entry asks for pull notifications.
      boolean multiplePullListeners = false;
      // Set when a push entry and a pull entry are both present.
      boolean pullPushCollision = false;

      while(keys.hasMoreElements())
      {
        String name = (String) keys.nextElement();
        SceConfigurationEntry cfgEntry = ((SceConfigurationEntry)sceCfgEntries.get(name));

        // The check runs before the OR, so it fires only from the second pull entry onward.
        if(sendPullNotification && cfgEntry.sendPullNotification)
          multiplePullListeners = true;

        // Accumulates the notification requests of all entries.
        sendPullNotification = cfgEntry.sendPullNotification || sendPullNotification;
        sendLogoutNotification = cfgEntry.sendLogoutNotification || sendLogoutNotification;
        sendLogoutStateNotification = cfgEntry.sendLogoutStateNotification || sendLogoutStateNotification;

        // Example: SM push (1) plus ExternalPull pull (2) is a collision, and push wins. SM
        // dont_care plus ExternalPull pull gives pull.
        if(cfgEntry.mode != mode && mode != MODE_DONT_CARE && cfgEntry.mode != MODE_DONT_CARE)
        {
          pullPushCollision = true;
          mode = MODE_PUSH;
        }
        else if(cfgEntry.mode != MODE_DONT_CARE)
          mode = cfgEntry.mode;
      }

      // A collision is written to the user log as an error.
      if(pullPushCollision)
      {
        String message = UserLogMessages.get("SmmAgentMBean.modeCollision");
        UserLog.error(UserLogMessages.getCategory(), message);
        logcat.error(message);
      }

      // Several pull listeners produce a warning.
      if(multiplePullListeners)
      {
        String message = UserLogMessages.get("SmmAgentMBean.multiplePullListeners");
        UserLog.warn(UserLogMessages.getCategory(), message);
        logcat.warn(message);
      }

      // Only the pull mode turns on pull mode.
      boolean pullMode = (mode == MODE_PULL);

      // Pull, logout and state flags go to the party notifications; logout and state also go to
      // the external notifications.
      _seApi.setPartyNotifications(sendPullNotification, sendLogoutNotification, sendLogoutStateNotification);
      _seApi.setExternalPartyNotifications(sendLogoutNotification, sendLogoutStateNotification);
      // Pull-request retries follow the pull flag.
      _seApi.setPullRequestRetries(sendPullNotification);
      // Removing the party on implicit logout is always turned on.
      _seApi.setRemovePartyOnImplicitLogout(true);
      // Sets onPullMode, which changes how formatLoginArguments reports PARTY_NOT_EXIST.
      setPullMode(pullMode);
    }
  }

  /**
   * Clears the cumulative login timing statistics and their count; the counters and StatsVars are
   * left unchanged.
   */
  public void resetStatistics()
  {
    loginParamProcessTime = 0;
    loginNativeProcessTime = 0;
    loginStatsCnt = 0;
  }
  
  /**
   * benchmarkLogin with 39999 subscribers and the tunables packageId=2 and monitor=0.
   */
  public long benchmarkLoginForPxl() throws Exception
  {
    return benchmarkLogin(39999,new String[] {"packageId", "monitor" }, new String[] { "2", "0"},-1);
  }

  /**
   * benchmarkLogin with 39999 subscribers and no tunables, so only addresses are mapped.
   */
  public long benchmarkLoginForPxlIpOnly() throws Exception
  {
    return benchmarkLogin(39999,null, null, -1);
  }

  /**
   * Keeps numOfThreads pool workers busy with endless counting loops for timeout seconds, then
   * asks every worker to stop in the finally block.
   */
  public void testManyActiveThreads(int numOfThreads, long timeout) throws Exception
  {
	  // Pool threads are created in the caller's thread group.
	  ThreadPool pool = new ThreadPool(numOfThreads, Thread.currentThread().getThreadGroup());

	  try
	  {
		  // The same Runnable instance is given to every worker.
		  Runnable dorun = new Runnable() {
              @Override
			  public void run() 
			  {
				  long count = 0;
				  while (true) 
				  {
					  count++;
				  }
			  }
		  };


		  // Each worker gets a numbered name.
		  for (int i=0; i<numOfThreads; i++)
		  {
			  pool.execute(dorun, "testManyActiveThreads"+i);
		  }

		  // timeout is in seconds.
		  Thread.sleep(timeout*1000);
	  }
	  finally 
	  {
		  // Runs even when sleeping is interrupted.
		  pool.stopRequestAllWorkers();
	  }

  }
  
  /**
   * Runs numOfThreads workers that each log in 100 subscribers and then log them out, over and
   * over, for timeout seconds.
   */
  public void testManyLogonThreads(int numOfThreads, long timeout) throws Exception
  {
	  ThreadPool pool = new ThreadPool(numOfThreads, Thread.currentThread().getThreadGroup());

	  try
	  {
		  for (int t=0; t<numOfThreads; t++) 
		  {
			  // Each worker gets its own Runnable with its own random thread number.
			  Runnable dorun = new Runnable() {
                  @Override
				  public void run() 
				  {
					  // Random value from 0 to 255 that separates the workers' names and
					  // addresses.
					  long threadNum = (long) (Math.random() * 256) & 0xFF;
					  while (true) 
					  {
						  // Start value 10<<24, the same 0x0a000000 base that
						  // benchmarkPullResponse marks as 10.0.0.0.
						  long[] ips = new long[] {10<<24};
						  long[] masks = new long[] {0xFFFFFFFFL};
						  
						  String[] vpns = null;
						  
						  try
						  {
							  // Logs in through the 13-argument VPN-name form with create true and
							  // additive mappings.
							  for (int i=0; i<100; i++)
							  {
								  // Example: threadNum 3 and i 5 give 167772160 + 5 + 196608 =
								  // 167968773.
								  ips[0] = (10<<24)+i + (threadNum<<16);
								  String name = "bench" + threadNum + '_' + i;
								  login(name, null, null, null, null, 0xFF, ips, masks, vpns, new byte[0],true, false, true);
							  }
							  
							  // Logs out the same names and addresses with removeParty true and no
							  // save.
							  for (int i=0; i<100; i++)
							  {
								  ips[0] = (10<<24)+i + (threadNum<<16);
								  String name = "bench" + threadNum + '_' + i;
								  logout(name, true, true, ips, masks, vpns,false);
							  }
							  
						  }
						  catch(Exception e)
						  {
							  // Other exceptions are ignored and the loop goes on; only an
							  // InterruptedException ends it.
							  if(e instanceof InterruptedException)
								  break;
						  }
					  }
				  }
			  };
			  pool.execute(dorun, "testManyLogonThreads"+t);
		  }
		  // The test runs for timeout seconds.
		  Thread.sleep(timeout*1000);
	  }
	  finally 
	  {
		  pool.stopRequestAllWorkers();
	  }
  }

  /**
   * Active means the current status equals the database's active or standalone code.
   */
  public boolean isRedundancyStatusActive()
  {
    return this.stateManager.isRedundancyStatusActive();
  }

  /**
   * Raw status as last received, or -1 before init.
   */
  public int getRedundancyStatus()
  {
    return this.stateManager.getRedundancyStatus();
  }
  
  /**
   * External form: 0 active, 1 standalone, 2 anything else.
   */
  public int getExternalRedundancyStatus()
  {
    return this.stateManager.getExternalRedundancyStatus();
  }
  
  /**
   * Operation called by the scheduler task "SmmAgentMBean.status.changed".
   */
  public void handleRedundancyState()
  {
    this.stateManager.handleRedundancyState();
  }
  
  /**
   * Tracks the redundancy status from functionality notifications and reports it as a
   * SmmAgentNotification. A change in external status sends one notification at once and, through
   * the scheduler task, repeats it until three notifications have gone out for that change.
   */
  class RedundancyStateManager implements RpcNotificationListener
  {
    public String toString()
    {
      return super.toString();
    }
    
    /**
     * Status codes read from the database in init; null until then, so the status queries need
     * init to have run first.
     */
    int [] REDUNDANCY_STATUS_CODES = null;

    /**
     * Type matched by the filter and in handleNotification.
     */
    protected final static String REDUNDANCY_STATUS_CHANGED_NOTIFICATION = "ASYNC_redundancyStatusChanged";
    protected final static String REDUNDANCY_OLD_STATUS = "oldStatus";
    protected final static String REDUNDANCY_NEW_STATUS = "newStatus";

    /**
     * Number of notifications per external status change.
     */
    protected final static long MAX_RETRY = 3L;
    /**
     * Starts at MAX_RETRY, so the scheduler task sends nothing before the first change.
     */
    long retryCounter = MAX_RETRY;

    /**
     * Task name shared with stopMBean, which removes the task.
     */
    protected final static String STATUS_CHANGE_NOTIFICATION_TASK_NAME= "SmmAgentMBean.status.changed";

    /**
     * Agent given to init.
     */
    SmmAgentMBean smmAgent;
    
    //default
    protected int internalRedundancyStatus = -1;
    
    // index 1 = master active, index 5 = read-only active
    public boolean isRedundancyStatusActive()
    {
      // Compares the current status with the codes at the ACTIVE and STANDALONE indexes.
      return (internalRedundancyStatus == REDUNDANCY_STATUS_CODES[CONST_DB_STATUS_ACTIVE_INDEX] ||
              internalRedundancyStatus == REDUNDANCY_STATUS_CODES[CONST_DB_STATUS_STANDALONE_INDEX]);
    }
    
    // 0 = active, 1 = read-only active, 2 = not active
    public int getExternalRedundancyStatus()
    {
      // The codes come from REDUNDANCY_STATUS_CODES, not from the index constants.
      if (internalRedundancyStatus == REDUNDANCY_STATUS_CODES[CONST_DB_STATUS_ACTIVE_INDEX])
        return 0;
      else if (internalRedundancyStatus == REDUNDANCY_STATUS_CODES[CONST_DB_STATUS_STANDALONE_INDEX])
        return 1;
      else
        return 2;
    }
    
    /**
     * Sends a notification while the retry counter is below MAX_RETRY and advances the counter on
     * every call. Example: a change sets the counter to 0 and sends; scheduler calls at 1 and 2
     * send again; from 3 on, calls only increment.
     */
    public void handleRedundancyState()
    {
        synchronized(this)
        {
	      // The counter keeps growing once past MAX_RETRY, and no further notifications are sent.
	      if (retryCounter < MAX_RETRY)
	      {
	        int type = 1;
	        String description = "Agent redundancy state changed to not-active";
	        // Type 0 for active or standalone, otherwise 1.
	        if (this.isRedundancyStatusActive())
	        {
	          type = 0;
	          description = "Agent redundancy state changed to active";
	        }
	        // External status 0, 1 or 2 travels in the notification.
	        int externalStatus = this.getExternalRedundancyStatus(); 
	        logcat.info("handleRedundancyState - sending notification - "+type+" "+description+" "+externalStatus+" "+retryCounter);
	        // Notification sourced from the outer MBean.
	        Notification notification = new SmmAgentNotification(SmmAgentMBean.this, type, externalStatus, description, 0);
	        // Sent through the MBean's own single-argument sendNotification.
	        SmmAgentMBean.this.sendNotification(notification);
	        
	        
	      }
	      // Incremented whether or not a notification was sent.
	      retryCounter++;
        }
    }
    
    /**
     * Raw status, -1 before init.
     */
    public final int getRedundancyStatus()
    {
      return internalRedundancyStatus;
    }
    
    /**
     * Enables the redundancy notification code, listens for it, reads every status code, reads the
     * current status and schedules the retry task; any exception stops the remaining steps and is
     * logged.
     */
    public void init(SmmAgentMBean _smmAgent)
    {
      logcat.debug("Initializing redundancy status");
      this.smmAgent = _smmAgent;
      try
      {
        // Without enabling code 10043 the change notification would not be generated.
        _seApi.setNotificationStatus(new int[] {REDUNDANCY_STATUS_CHANGED_NOTIF_CODE}, true);
        // The filter passes only the redundancy status type to handleNotification.
        getMBeanServer().addNotificationListener( MBeanNames.FUNCTIONALITY, this,
            new FunctionalityNotificationFilter(
                new String[]  {REDUNDANCY_STATUS_CHANGED_NOTIFICATION}), null );
        
        //Get all tunable status code
        REDUNDANCY_STATUS_CODES = new int[CONST_DB_REDUNDANCY_STATUS_NAME.length];
        // Codes are read in the order of CONST_DB_REDUNDANCY_STATUS_NAME, so the index constants
        // line up with them.
        for (int i=0; i<CONST_DB_REDUNDANCY_STATUS_NAME.length; i++)
        {
          String name = CONST_DB_REDUNDANCY_STATUS_NAME[i];
          Arguments args = (Arguments) _seApi.dbGetInterface(name);
          // Each value is a String parsed as an int.
          REDUNDANCY_STATUS_CODES[i] = Integer.parseInt((String) args.get("value"));
          logcat.debug(REDUNDANCY_STATUS_CODES[i]+"");
        }

        //get current redundancy status
        Arguments  args = (Arguments) _seApi.getConnectionMode();
        // Current status as reported by getConnectionMode.
        internalRedundancyStatus = ((Integer) args.get("status")).intValue();
        logcat.debug("redundancy status = "+internalRedundancyStatus);
        
        // Schedules handleRedundancyState so that the notification can be repeated.
        addSchedulerTask();
      }
      catch (Exception ex)
      {
        // A failure leaves the table or the status partly initialized.
        logcat.error("Error occured when trying to initialize redundancy status", ex);
      }
    }
    
    /**
     * Only the redundancy status type is requested.
     */
    public String[] getNotificationTypes()
    {
        return new String[] {REDUNDANCY_STATUS_CHANGED_NOTIFICATION};
    }

    /**
     * Notifications of other types are not requested.
     */
    public boolean getAllNotifications()
    {
        return false;
    }

    /**
     * Maps the new status to 0, 1 or 2 and stores it. When the external status changes, the retry
     * counter is reset and a notification is sent at once. Example: standby to active goes from 2
     * to 0 and notifies; failure to standby stays at 2 and only stores the value.
     */
    public void handleNotification( javax.management.Notification notif, Object handback )
    {
      logcat.debug("in handleNotification");
        // Other notification classes are ignored.
        if ( notif instanceof com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification )
        {
            com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification notification = (com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification) notif;

            //Handle redundancy state notification
            if ( notification.getType().equals(REDUNDANCY_STATUS_CHANGED_NOTIFICATION))  
            {
                // Status values arrive as Long arguments.
                Long newStatus = (Long) notification.getArgument(REDUNDANCY_NEW_STATUS);
                Long oldStatus = (Long) notification.getArgument(REDUNDANCY_OLD_STATUS);
                int newStatusValue = newStatus.intValue();
                logcat.info("redundancy state notification: new status = "+newStatus+", old status = "+oldStatus+", local status = "+stateManager.getRedundancyStatus());
                
                
                // Default external status 2 for every status other than standalone or active.
                int newExternalStatus = 2;
                
                // Compared with the codes read in init.
                if (newStatusValue == REDUNDANCY_STATUS_CODES[CONST_DB_STATUS_STANDALONE_INDEX])
                  newExternalStatus = 1;
                else if (newStatusValue == REDUNDANCY_STATUS_CODES[CONST_DB_STATUS_ACTIVE_INDEX])
                  newExternalStatus = 0;
                
                // The same lock as handleRedundancyState, so the check, the store and the send
                // happen together.
                synchronized(this)
                {
                  // Read before the stored status is overwritten.
                  int currentExternalStatus = getExternalRedundancyStatus();
                
    	            //save current status
    	            internalRedundancyStatus = newStatusValue;

    	            logcat.debug("Current state - "+currentExternalStatus+"; new state -  "+newExternalStatus);
    	            // Only external changes notify; internal changes within the same class only
    	            // update the stored value.
    	            if (currentExternalStatus != newExternalStatus)
    	            {
    	              logcat.info("Agent redundancy state changed current - "+currentExternalStatus+" new"+newExternalStatus+"- resetting retry counter");
    	              // Restarts the count of three notifications for the new status.
    	              retryCounter = 0;
    	              handleRedundancyState();
    	            }
                  
                }
            }
                 
            
        }

    }

    /**
     * Replaces the status task: any existing task with the same name is removed, ignoring failure,
     * and a new one calls handleRedundancyState every 30 units from now. Returns whether adding
     * succeeded.
     */
    boolean addSchedulerTask()
    {
        synchronized(this)
        {
          //Removing old task from scheduler in order to set a new one
          try {
              logcat.debug("adding scheduler aging task");
              // Uses its own SchedulerApi instance, not the MBean's _schedulerApi.
              SchedulerApi scheduler = SchedulerApiFactory.createSchedulerApi(getMBeanServer());
              
              try
              {
                // Removing first keeps a re-initialization from leaving two tasks.
                scheduler.removeTask(STATUS_CHANGE_NOTIFICATION_TASK_NAME);
              }
              catch (Exception ex)
              {
                //ignored
              }
              //Adding task to schedular
              scheduler.addTask(STATUS_CHANGE_NOTIFICATION_TASK_NAME,
                        getObjectName().toString(),
                        "handleRedundancyState",
                        new Object[0],
                        new String[0],
                        0,
                        new Date(),
                        30L,
                        1,
                        false,
                        false);
              
              // The task is in place.
              return true;

          } catch (Exception e) {
              // Failure is logged and reported as false.
              logcat.error("Failed registering the "+getMBeanName()+" send-notification method in the scheduler", e);
              return false;
          }
          
        }
    }

  }
  /**
   * Ignores every notification delivered to this MBean as a listener.
   */
  public void handleNotification(Notification arg0, Object arg1)
  {
  }

  /**
   * Hands a notification to the current SM session's listener. It needs a current session, because
   * a null mcnSmSession throws NullPointerException.
   */
  public void sendNotification(String sourceMBean, javax.management.Notification notif)
  {
    // Reads mcnSmSession once per call, so a session replaced meanwhile only affects later
    // notifications.
    mcnSmSession.getServerSessionNotificationListener().sendNotification(sourceMBean,
        notif);

  }
}
