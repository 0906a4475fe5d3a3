package com.lorsaza.management.se.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.threads.CountdownTimer;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.functionality.FunctionalityNotificationFilter;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;
import com.lorsaza.management.framework.functionality.jni.DirectLinkNativeMethodsInterface;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.seutilities.SEUtilities;
import com.lorsaza.management.smm.ExternalPull.ExternalPullApi;

import java.util.ArrayList;
import java.util.Map;
import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

public class SmmAgentMBean 
    extends ExtendedMBean
    implements FlushToDefaultsSupport, CliParticipant, RpcConnectionEventListener, javax.management.NotificationListener, SubscriberManagementNotificationsController
{

	protected static  Logger logcat = Logger.getLogger(com.lorsaza.management.se.smm.SmmAgentMBean.class);
    /**
     * These zero-length arrays cannot be modified, so sharing them across calls is harmless.
     */
    public static final String[] EMPTY_STR_ARR = new String[0];
    public static final int[] EMPTY_INT_ARR = new int[0];
    protected final long[] EMPTY_LONG_A = new long[0];

    protected SEApiImpl _seApi = null;

    protected ExternalPullApi _epullApi = null;
     protected DirectLinkNativeMethodsInterface directLinkMethods;
    
    protected Map _errorCodesHash;
    
    protected long logoutCounter = 0;
    
    protected int defaultSmDisconnectTimeout = 90;
    protected int smDisconnectTimeout = -1;

    protected volatile boolean isSMConnected = false;
    protected  boolean onPullMode = false;

    protected CountdownTimer smDisconnectTimer = null;

    protected ObjectFIFO externalPullOperationQueue = null;
    
    ExternalPullController externalPullController;
    SceConfigurationEntry externalPullEntry;

    LeaseExpireController leaseExpireController = null;
    
    protected StatsVar logoutCount;
    
    boolean skipNativeLogin = false;

    /**
     * Shared by all instances. It stays -1 until assigned and is passed to the native logout and
     * the helper calls.
     */
    public static int     smManagerId  = -1;
    
    protected static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
    class LeaseExpireController implements SubscriberManagementNotificationsController
    {
        public boolean canProcessNextNotification()
        {
            return true;
        }

        public void sendNotification(String sourceMBean, Notification _notification)
        {
            // Only lease-expiry notifications are handled; every other type is ignored.
            if ( _notification.getType().equals("ASYNC_partyAddrLeaseTimeExpired")) {
                FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification) _notification;
                
                try {
                    long ip = ((Long)notification.getArgument("ipAddress")).longValue();
                    long mask = ((Long)notification.getArgument("ipMask")).longValue();
                    String subName = (String)notification.getArgument("partyName");
                    
                    // removeParty is false and removeOnNoMoreMappings is true, so the party is
                    // dropped only when this expired address was its last mapping.
                    logout(subName, false, true, new long[]{ip}, new long[]{mask}, new String[0]);
                    
                } catch(Exception except) {
                    logcat.error("Cannot create/send external auto logout operation",except);
                }
                
            }
        }
    };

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
	    Object errorData[] = new Object[1];

	    // Counts every attempt, including ones that fail. logoutCount below counts only logouts
	    // that went through.
	    logoutCounter++;
            // A party is removed either when asked, or when neither IPs nor VPNs are given, since
            // the logout then carries no mappings to remove. Masks are not considered. This is
            // computed before the nulls below are replaced with empty arrays.
            boolean _removeParty = removeParty || (ips == null || ips.length == 0) && (vpns == null || vpns.length == 0);
	    if(ips == null)
	       ips = EMPTY_LONG_A;
            if(masks == null)
               masks = EMPTY_LONG_A;
            if(vpns == null)
               vpns = EMPTY_STR_ARR;
            if (name == null)
                name = "";
            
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


            boolean success = true;
                
            // With skipNativeLogin set, success stays true, so the call counts as a successful
            // logout without reaching the native layer.
            if(!skipNativeLogin)
                success = directLinkMethods.logoutWithVpn(name, _removeParty, ips, masks, vpns, saveDB, removeOnNoMoreMappings, smManagerId, errorData, partyWasRemoved);
	    
	    // If the native call wrote nothing into errorData, the concatenation makes the message the
	    // text "null".
	    if(!success)
	        throw new NativeMethodStatusFailException(errorData[0]+"", null, null, null, "directLinkMethods.logoutWithVpn("+name+",...)");
            // Only reached on success, because a failure throws just above.
            logoutCount.increaseCount();
	}


	public void logout(
        String name,
        boolean removeParty,
        boolean removeOnNoMoreMappings,
        long[] ips,
        long[] masks,
        int[] vlans
    ) throws NativeMethodStatusFailException
    {
        logout(name, removeParty, removeOnNoMoreMappings, ips, masks, vlans, getSaveDB());
    }

    // /////////////////////////////////
    // Utility methods for direct Link - login formatting
    //
	public   Arguments formatLoginArguments(Arguments args, int size)
    {
        String errorData = args.getAsString("errorData");
        
        // Guard against a negative error count - shouldn't happen...
        if (size < 0)
        {
            logcat.fatal("Errors size is: " + size + " Error data: " + errorData);
            Arguments result  = new Arguments();
            ErrorCode err = new ErrorCode(51, -1, errorData);
            result.putArgument("errorCodes", new Object[] {err});
            result.putArgument("actualSizes", new Long(1));
            return result;
        }
            
	    boolean isDebugEnabled = logcat.isDebugEnabled();

        if (isDebugEnabled)
            logcat.debug(errorData);

        ArrayList errorCodes = new ArrayList(size);
        long[] boxErrors = (long[]) args.getAsLongArray("errorCodes");
        
		// size must not exceed the length of the errorCodes array. seUtilitiesLogin passes exactly
		// that length.
		for (int i = 0; i < size; i++)
		{
		    if (isDebugEnabled)
		        logcat.debug("Original error code is " + boxErrors[i]);
		        
		    long untranslatedCode = boxErrors[i];
			// Only the low byte selects the translation, so 0x1234 is looked up as 0x34 (52). The
			// key must be a Long to match the keys stored by translateErrorCodes. The full
			// untranslated value is still kept in the resulting ErrorCode.
			ErrorCode tmpErr = (ErrorCode) _errorCodesHash.get(new Long(untranslatedCode & 0x00FFL));

			if (tmpErr == null)
			{
			    String message = "Unrecognized error code " + untranslatedCode;
			    
			    if (errorData != null)
		            message += " - " + errorData;
			
                logcat.error(message);
                errorCodes.add(new ErrorCode(51, untranslatedCode, message));
			}
			else
			{
			    if (isDebugEnabled)
			        logcat.debug("errorCode = " + tmpErr.toString());

				// Codes that are not marked as notified are dropped without a trace. In pull mode
				// PARTY_NOT_EXIST is dropped as well.
				if (tmpErr.isNotified() && (!onPullMode || !tmpErr.equals(ErrorCode.PARTY_NOT_EXIST)))
				{
				    if (isDebugEnabled)
				        logcat.debug("Notifying error code...");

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
        // null means there is nothing to report. Callers must not treat it like an empty
        // Arguments.
        if (errorCodes.size() == 0)
            return null;

        Arguments result = new Arguments();
        result.putArgument("errorCodes", errorCodes.toArray());
        result.putArgument("actualSizes", new Long(errorCodes.size()));

        return result;
    }

    protected Arguments seUtilitiesLogin(
        String name,
        String[] tunableKeys,
        String[] tunableValues,
        long[] ips,
        long[] masks,
        boolean createStatic,
        boolean saveDb)
    {
        Arguments args = null;
        try {
        	// This local shadows the static smManagerId and is read fresh from the agent's
        	// MANAGER_ID_SM attribute.
        	Integer smManagerId = (Integer)getMBeanServer().getAttribute(MBeanNames.SMM_AGENT, "MANAGER_ID_SM");
            args = SEUtilities.smartLogin(name, tunableKeys,tunableValues,
                EMPTY_STR_ARR, EMPTY_STR_ARR, 0xff,
                ips, masks, EMPTY_INT_ARR, true, createStatic, saveDb,
                smManagerId);
        }
        catch(Exception e) {
            // A failed login yields an empty Arguments, while a login with no errors yields null,
            // so callers can tell the two apart.
            return new Arguments();
        }

        if (args == null)
        	return null;
        
        int size = ((long[]) args.getAsLongArray("errorCodes")).length;
        if (size == 0)
        	return null; 
        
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

    protected int notifNum = 0;
    protected boolean onTest = false;
    /**
     * Only one benchmark can run at a time. onTest is cleared in the finally block, so a failed
     * run does not block later ones.
     */
    public synchronized long benchmarkPullResponse(final int times) throws Exception{
        long totalTime = -1;
        if(onTest)
            throw new InvocationException("Already benchmarking");
        onTest = true;
        synchronized(this) {
        	notifNum = 0;
        }
        try {
            closeSubscriberNotifications();
            
            NotificationListener listener = new NotificationListener() {
                @Override
                public void handleNotification(Notification n, Object handback) {
        			// Inside this listener, "this" is the listener object, so the lock and
        			// notifyAll act on the listener, not on the MBean.
        			if(n instanceof FunctionalityMBeanNotification) {
        				String type = n.getType();
        				if(type.equals("ASYNC_partySpanwed")) {
        					FunctionalityMBeanNotification funcNotif = (FunctionalityMBeanNotification)n;
        					long ip = (Long)funcNotif.getArgument("ipAddress");
        					synchronized(this) {
        						notifNum++;
        						if(notifNum == 1 || notifNum == times)
        							notifyAll();
        					}
        					try {
        						// Each spawned party gets a pull response for its single address
        						// with a /32 mask.
        						pullResponse((String)funcNotif.getArgument("partyName"),
        								"benchmark"+ip, null, null, null, null, 255, new long[]{ip}, new long[]{32}, null, null, false);
        					}catch(Exception exp) {
        						logcat.error("unable to do pull response in benchmark", exp);
        					}
        				}
        			}
                }
            };
            
            getMBeanServer().addNotificationListener(MBeanNames.FUNCTIONALITY, listener, new FunctionalityNotificationFilter(new String[] {"ASYNC_partySpanwed"}), null);
            
            logcat.info("start pushing cap of "+times + " ips...");

            long timeToSleep = 250, startTime;
            int loopTimes = 0;
            // There is no limit on waiting for the first notification. Timing starts only once it
            // arrives.
            while(notifNum == 0) {
                Thread.currentThread().sleep(timeToSleep);
            }
            startTime = System.currentTimeMillis();
            logcat.info("STARTING TO RECEIVE NOTIFICATIONS");
            while(notifNum < times) {
            	loopTimes++;
                Thread.currentThread().sleep(timeToSleep);
            	// The limit is 1000*1000/250 = 4000 polls of 250 ms each, which is 1,000,000 ms,
            	// about 16.7 minutes.
            	if(loopTimes > 1000*1000/timeToSleep)
            		throw new Exception("Too much time waiting for subscribers to be pulled to SCE login");
            }
            totalTime = System.currentTimeMillis() - startTime;
            logcat.info("FINISHED TIMING BENCH MARK FOR "+times + "NOTIFICATIONS. time:"+totalTime);
            // The listener is removed only on this path.
            getMBeanServer().removeNotificationListener(MBeanNames.FUNCTIONALITY, listener);
        }finally {
            onTest = false;
        }
        return totalTime;
    }

    protected void closeSubscriberNotifications() throws WrapperException
    {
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
        // Turns off every listed notification code on the SCE.
        _seApi.setNotificationStatus(notificationCodes, false);
    }

    protected void translateErrorCodes()
    {
        // Loads default error codes 0 to 50, keyed by the value the box reports for each one. A
        // failing index is logged and skipped so the rest still load, and its code later shows up
        // as unrecognized.
        for (int i=0 ; i < 51; i++)
        {
            try { // prevent outside exeption
                Arguments arg = (Arguments) _seApi.dbGetInterface(ErrorCode.getDefaultErrorCode(i).getInterface());
                // The key is the first argument of the returned interface, parsed as a Long.
                Long errValue = new Long(arg.get(arg.getArgumentNames()[0]).toString());
                _errorCodesHash.put(errValue, ErrorCode.getDefaultErrorCode(i));
                logcat.debug("translateErrorCodes: added errValue="+errValue +" "+ErrorCode.getDefaultErrorCode(i).toString());
            }catch(Exception e) {
                logcat.error("Unable to translate error code " + ErrorCode.getDefaultErrorCode(i).toString(), e);
            }
        }
    }

    /**
     * Method: getBoxErrorCodes
     *
     * Builds a list of the known SCE error codes, one entry per index.
     */
    protected String[] getBoxErrorCodes()
    {
        int length = 0;
        logcat.info("Building error codes list: " + length);
        String[] codes = new String[0];

        if (_errorCodesHash != null)
        {
            length = _errorCodesHash.size();
            codes = new String[length];

            try
            {
                // This looks up box values 0 to size-1, not default indexes, so a value that is
                // missing from the map shows as "n - null".
                for (int l = 0; l < length; l++)
                {
                    codes[l] = l + " - " + _errorCodesHash.get(new Long(l + ""));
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

    boolean _isLeaseExpiredNotfReg  = false;
    public static final String SCHEDULER_TASK_PREFIX = "subscriber_mbean_task.";
    static final String SCHEDULER_SAVE_OPERATION_NAME = "saveDB";
    static final String SCHEDULER_USER_CONTEXT_OPERATION_NAME = "userContextMaintenance";
    static final int USER_CONTEXT_INTERVAL_IN_MINUTES = 5;

    private void registerLeaseExpireNotificationListener()
    {
        // Registration happens once. The flag stops repeated controller registration.
        if(_isLeaseExpiredNotfReg)
                return;
        logcat.info("Lease-Expired-Notification registered");
        
        this.leaseExpireController = new LeaseExpireController();
        registerSMNotificationsController(leaseExpireController, "LeaseExpire");
        _isLeaseExpiredNotfReg = true;
    }

    //
    // ////////////////////////////////////
    /// External pull methods - starts here
   
    public void registerExternalPull(ObjectFIFO _externalPullOperationQueue, ExternalPullApi epullApi){
        try {
            this._epullApi = epullApi;
            // isExternalPullRegistered depends only on this queue. Because it is set before the
            // controller is registered, a failure further on still leaves it reporting registered.
            externalPullOperationQueue = _externalPullOperationQueue;
            externalPullController = new ExternalPullController(this);
            registerSMNotificationsController(externalPullController, "ExternalPull");
            externalPullEntry = new SceConfigurationEntry((short) 2, true,false,false);
            updateSceConfigurationEntry("ExternalPull", externalPullEntry);
        }catch(Throwable t) {
            logcat.fatal("could not register to listen to functionality notifications",t);
        }
    }
   
    public void unregisterExternalPull(){
        try {
            deregisterSMNotificationsController(externalPullController, "ExternalPull");
            removeSceConfigurationEntry("ExternalPull");
            getMBeanServer().removeNotificationListener(MBeanNames.FUNCTIONALITY, this);
            _seApi.setPartyNotifications(false,false,false);
        } catch (Throwable e) {
            logcat.fatal("could not unregister to listen to functionality notifications");
        }
        // Cleared even if deregistration threw, so the agent then reports that external pull is
        // not registered.
        externalPullOperationQueue = null;
    }

    public boolean isExternalPullRegistered()
    {
        if(externalPullOperationQueue == null) {
            return false;
        }
        return true;
    }

    public synchronized void smConnectionEstablished() {
        // Any pending disconnect countdown is cancelled, even when the agent is already connected.
        stopSmDsiconnectTimer();
        if(!isSMConnected) 
        {
            // The local state is set before the SCE is told. If the SCE update fails, the agent
            // still counts as connected.
            isSMConnected = true;
            try {
                _seApi.setSMConnectionState(true);
            }catch(Exception exp) {
                logcat.fatal("Unable to update SCE with SM connection status after finished subscriber synchronization", exp);
            }
            String message = UserLogMessages.get("SmmAgentMBean.smConnectionUp");
            logcat.info(message);
            UserLog.info(UserLogMessages.getCategory(), message);
        } else {
            logcat.debug("SM connection established was called when already connected");
        }
    }

    public void setPullMode(boolean pullMode) {
		logcat.debug("pull mode set to: "+pullMode);
        this.onPullMode = pullMode;
    }
    

    public synchronized void resetFailureCountdown() {
        // Does nothing when no countdown is running.
        if (smDisconnectTimer != null) {
			logcat.debug("resetFailureCountdown:: restarting countdown");
            smDisconnectTimer.restartCountdown();
        }
    }

    protected synchronized void startFailureCountdown() {
        if (smDisconnectTimer == null) 
        {
			logcat.debug("startFailureCountdown:: creating timer");
            Runnable dorun = new Runnable() 
            {
                public void run() {
                    synchronized(SmmAgentMBean.this) {
                        // A stop or disconnect that cleared the timer before it expired cancels
                        // this disconnect. The reference is cleared before smDisconnected, which
                        // then finds no timer to stop.
                        if(smDisconnectTimer != null) {
                            smDisconnectTimer.requestStop();
                            smDisconnectTimer = null;
                            smDisconnected();
                        }
                    }
                }
            };
            // The timeout is given in seconds and converted to milliseconds here, so the default
            // of 90 gives 90000 ms. The value is read once, when the timer is created.
            smDisconnectTimer = new CountdownTimer(getFailureTimeout()*1000,dorun,"SMFailureTimer");
        } else {
            logcat.debug("start failure countdown called when already running");
        }
    }


    protected synchronized void stopSmDsiconnectTimer()
    {
        if (smDisconnectTimer != null)
        {
		    logcat.debug("stopSmDsiconnectTimer - Requesting stop");
            smDisconnectTimer.requestStop();
            smDisconnectTimer = null;
        }
    }

    public void setDefaultSmDisconnectTimeout(int seconds)
    {
        // Accepts any value of 1 second or more.
        if(seconds < 1)
            throw new IllegalArgumentException("SM-SCE Link Failure Timeout must be more then 1");
        this.defaultSmDisconnectTimeout = seconds;
    }

    public final int getDefaultFailureTimeout() 
    {
        return defaultSmDisconnectTimeout;
    }

    public void setFailureTimeout(int seconds)
    {
        // Any override below 90 seconds is rejected. -1 means the default applies.
        if(seconds < 90)
            throw new IllegalArgumentException("SM-SCE Link Failure Timeout must be more then 90");
        smDisconnectTimeout = seconds;
    }

    public void setFailureTimeoutToDefault()
    {
        this.smDisconnectTimeout = -1;
    }

    public int getFailureTimeout()
    {
        // -1 is the marker for "use the default".
        return smDisconnectTimeout == -1 ? defaultSmDisconnectTimeout : smDisconnectTimeout;
    }

    public synchronized void smDisconnected() 
    {
		logcat.debug("smDisconnected called");
        // The state changes and user-log entries happen only on a transition from connected.
        // Repeated calls just log at debug level.
        if(isSMConnected) 
        {
            stopSmDsiconnectTimer();

            isSMConnected = false;
            String message = UserLogMessages.get("SmmAgentMBean.smConnectionDown");
            logcat.info(message);
            UserLog.info(UserLogMessages.getCategory(), message);
            try {
                _seApi.setSMConnectionState(false);
            }catch(Exception exp) {
                logcat.error("Unable to update SCE with SM connection failure",exp);
            }
        } else {
            logcat.debug("SM connection down was called when not connected");
        }
    }
    /**
     * Logs the start of a subscriber synchronization; when signalToOs is set,
     * the start is also signalled through the functionality helper.
     */
     public synchronized void signalSyncStart() {
         signalSyncStart(false); 
     } 
     
     public synchronized void signalSyncStart(boolean signalToOs) {
    	 String message = UserLogMessages.get("SmmAgentMBean.syncStart");
         logcat.debug(message + " " +signalToOs);
         UserLog.info(UserLogMessages.getCategory(), message);
         if(signalToOs) {
	    	 try {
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
         signalSyncEnd(success, false); 
     } 
     
     public synchronized void signalSyncEnd(boolean success, boolean signalToOs) {
         logcat.debug(success + " " + signalToOs);
     	if(signalToOs) {
	    	 try {
	             FunctionalityHelper.signalSyncEnd(getMBeanServer(), smManagerId);
	    	 } catch(Exception e) {
	    		 logcat.error(e,e);
	    		 // If signalling fails, the sync is reported as failed even when the caller passed
	    		 // success.
	    		 success = false;
	    	 }
    	}
         String message;
         if(success)
        	 message  = UserLogMessages.get("SmmAgentMBean.syncEnd");
         else
        	 message = UserLogMessages.get("SmmAgentMBean.syncFailed");
    	 logcat.info(message);
         UserLog.info(UserLogMessages.getCategory(), message);
     }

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

     public synchronized void signalVpnSyncEnd(boolean success, boolean signalToOs) {
         logcat.debug(success + " " + signalToOs);
         if(signalToOs) {
             try {
                 FunctionalityHelper.signalVpnSyncEnd(getMBeanServer(), smManagerId);
             } catch(Exception e) {
                 logcat.error(e,e);
                 // Same downgrade as signalSyncEnd, but only the user log records the outcome
                 // here.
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

    public void removeAllIntroducedParties(){
        try {
            // Errors are logged and not rethrown. The same holds for the two helper calls below.
            FunctionalityHelper.removeAllIntroducedParties(getMBeanServer(), smManagerId);
        } catch(Exception e) {
            logcat.error("Error in removeAllIntroducedParties:", e);
        }
    }

    public void removeAllIntroducedPartiesMappings(boolean sendStates){
        try {
            FunctionalityHelper.removeAllIntroducedPartiesMappings(getMBeanServer(), smManagerId,sendStates);
        } catch(Exception e) {
            logcat.error("Error in removeAllIntroducedPartiesMappings:", e);
        }
     
    }

    public void sendAllPullNotifications(){
        try {
            FunctionalityHelper.sendAllPullNotifications(getMBeanServer(), smManagerId);
        } catch(Exception e) {
            logcat.error("Error in sendAllPullNotifications:", e);
        }   
    }

}
