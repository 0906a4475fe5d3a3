package com.lorsaza.management.se.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.common.threads.ThreadPool;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.functionality.FunctionalityNotificationFilter;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.framework.rpc.RpcNotificationListener;
import com.lorsaza.management.framework.rpc.ServerSession;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.secommon.SmmAgentNotification;
import com.lorsaza.management.smm.ExternalPull.ExternalAutoLogoutOperationFromSE;
import com.lorsaza.management.smm.ExternalPull.ExternalPullApi;
import com.lorsaza.management.smm.ExternalPull.ExternalPullOperationFromSE;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappings;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

/**
 * MBean that merges the per-client SCE notification settings into one SE configuration, queues
 * external pull and auto-logout operations, and tracks redundancy status.
 */
public class SmmAgentMBean extends ExtendedMBean implements FlushToDefaultsSupport, CliParticipant, RpcConnectionEventListener, NotificationListener, SubscriberManagementNotificationsController
{

  //Logger
  static protected Logger logcat = Logger.getLogger(SmmAgentMBean.class);

  protected SEApiImpl _seApi = null;
  protected ExternalPullApi _epullApi = null;

  protected ObjectFIFO externalPullOperationQueue = null;

  ServerSession mcnSmSession = null;

  /**
   * Client ID to SceConfigurationEntry. All changes happen under this table's lock, so
   * configureSCE always sees a consistent set.
   */
  Hashtable sceCfgEntries = new Hashtable();

  //Statistics variables
  protected StatsVar externalPullSent;
  protected StatsVar externalPullDropped;

  protected StatsVar externalAutoLogoutsSent;
  protected StatsVar externalAutoLogoutsDropped;

  long loginParamProcessTime = 0L;
  long loginNativeProcessTime = 0L;
  long loginStatsCnt = 0L;

  /**
   * Turns SE party notifications into operations on externalPullOperationQueue. A full queue drops
   * the request, counts it and does not retry.
   */
  class ExternalPullController implements SubscriberManagementNotificationsController
  {

    SmmAgentMBean smmAgent = null;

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
     * Lets the caller hold back notifications while the queue has no room.
     */
    public boolean canProcessNextNotification()
    {
      return !externalPullOperationQueue.isFull();
    }

    public void sendNotification(String sourceMBean, javax.management.Notification _notification)
    {
      // Type strings are compared exactly as emitted, and any other type is ignored. The Long cast
      // on the IPv4 argument happens outside the try block, so a wrong argument type propagates to
      // the caller.
      if (_notification.getType().equals("ASYNC_partySpanwed"))
      {
        FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification) _notification;
        long ip = ((Long) notification.getArgument("ipAddress")).longValue();
        String oldName = (String) notification.getArgument("partyName");

        SubscriberLoginData subData = new SubscriberLoginData();

        subData.mappings = new String[1];
        subData.mappings[0] = IPUtilities.ipLongToString(ip);
        subData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;

        try
        {
          ExternalPullOperationFromSE externalOperation = new ExternalPullOperationFromSE(smmAgent, subData, oldName);
          if (logcat.isDebugEnabled())
            logcat.debug("sending EXTERNAL PULL request for IP " + IPUtilities.ipLongToString(ip) + " with old name="+oldName);


          // A false result is counted as dropped and the request is lost.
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
          logcat.error("Cannot create/send external pull operation", except);
        }

      }
      else if (_notification.getType().equals("ASYNC_partySpanwedIpv6"))
      {
        FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification) _notification;
        long[] ip = (long[]) notification.getArgument("ipAddress");
        String oldName = (String) notification.getArgument("partyName");
        StringBuilder strBuilderMsg = null;
        boolean isDebugEnabled = logcat.isDebugEnabled();

        // The message is built before packing, so it records the four raw 32-bit words.
        if (isDebugEnabled) {
          strBuilderMsg = new StringBuilder("Native Pull Request >> ");
          Arguments arguments = notification.getArguments();
          strBuilderMsg.append(arguments).append(" :ip[0]:").append(ip[0]).append("ip[1]:");
          strBuilderMsg.append(ip[1]).append(" :ip[2]:").append(ip[2]).append("ip[3]:").append(ip[3]);
        }
        // Packs four 32-bit words into two 64-bit halves, in place. The array must hold at least 4
        // elements, each below 2^32, or the OR spills into the high half. For example, words
        // 0x20010db8, 0, 0, 1 give ip[0]=0x20010db800000000 and ip[1]=1. After this, only ip[0]
        // and ip[1] are meaningful.
        ip[0] = (ip[0] << 32) | ip[1];
        ip[1] = (ip[2] << 32) | ip[3];
        if (isDebugEnabled) {
          strBuilderMsg.append("ip[0]:").append(ip[0]).append("ip[1]").append(ip[1]);
          logcat.debug(strBuilderMsg);
        }

        SubscriberLoginData subData = new SubscriberLoginData();

        subData.mappings = new String[1];
        subData.mappings[0] = IPV6Utilities.getIPv6As128BitsString(ip);
        subData.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;

        try
        {
          ExternalPullOperationFromSE externalOperation = new ExternalPullOperationFromSE(smmAgent, subData, oldName);
          if (isDebugEnabled)
            logcat.debug("sending EXTERNAL PULL request for IPv6 " + IPV6Utilities.getIPv6As128BitsString(ip) + " with old name="+oldName);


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
        FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification) _notification;
        try
        {
          // Lease expiry only produces a logout when an external pull API is present and has auto
          // logout enabled. Otherwise the notification is dropped silently.
          if (_epullApi!= null && _epullApi.isAutoLogoutEnabled())
          {
            long ip = ((Long) notification.getArgument("ipAddress")).longValue();
            long mask = ((Long) notification.getArgument("ipMask")).longValue();
            String subName = (String) notification.getArgument("partyName");

            SubscriberLoginData subData = new SubscriberLoginData();

            subData.mappings = new String[1];
            // The mapping is the address plus '/' plus the range derived from the mask, so the
            // logout covers the whole leased range.
            subData.mappings[0] = IPUtilities.ipLongToString(ip)+'/'+IpRange.maskToRange(mask);
            subData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;

            try
            {
              ExternalAutoLogoutOperationFromSE operation = new ExternalAutoLogoutOperationFromSE(smmAgent, subData, subName);
              if (logcat.isDebugEnabled())
                logcat.debug("sending EXTERNAL AUTO LOGOUT request for IP " + IpRange.createFromMask(ip,mask).toString());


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
   * Adds or replaces the entry for clientID, then recomputes the SE settings. If configureSCE
   * throws, the entry is still stored.
   */
  public void updateSceConfigurationEntry(String clientID, SceConfigurationEntry cfgEntry) throws Exception
  {
    synchronized(sceCfgEntries)
    {
      logcat.debug("updateSceConfigurationEntry for " + clientID + " " + cfgEntry.toString());
      sceCfgEntries.put(clientID, cfgEntry);
      configureSCE();
    }
  }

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
   * Returns cloneMe() of the stored entry rather than the entry itself, or null when clientID has
   * none.
   */
  public SceConfigurationEntry getSceConfigurationEntry(String clientID)
  {
    logcat.debug("Get SCE configurationEntry for " + clientID);
    SceConfigurationEntry entry = ((SceConfigurationEntry)sceCfgEntries.get(clientID));
    if(entry != null)
      return entry.cloneMe();

    return null;
  }

  /**
   * ORs the notification flags of all entries and merges their modes. Mode 3 entries do not vote.
   * Any two defined modes that differ force push (1) and log a collision. The result does not
   * depend on enumeration order: {2,3,1} gives push with a collision, and {2,3,2} gives pull. An
   * empty table leaves every flag false and mode 3, which means not pull mode.
   */
  protected void configureSCE() throws Exception
  {
    boolean sendPullNotification = false;
    boolean sendLogoutNotification = false;
    boolean sendLogoutStateNotification = false;

    // 3 = undefined, 2 = pull, 1 = push
    short mode = 3;

    synchronized(sceCfgEntries)
    {
      Enumeration keys = sceCfgEntries.keys();

      boolean multiplePullListeners = false;
      boolean pullPushCollision = false;

      while(keys.hasMoreElements())
      {
        String name = (String) keys.nextElement();
        SceConfigurationEntry cfgEntry = ((SceConfigurationEntry)sceCfgEntries.get(name));

        // A second entry asking for pull notifications only triggers a warning. The flag stays on.
        if(sendPullNotification && cfgEntry.sendPullNotification)
          multiplePullListeners = true;

        sendPullNotification = cfgEntry.sendPullNotification || sendPullNotification;
        sendLogoutNotification = cfgEntry.sendLogoutNotification || sendLogoutNotification;
        sendLogoutStateNotification = cfgEntry.sendLogoutStateNotification || sendLogoutStateNotification;

        if(cfgEntry.mode != mode && mode != 3 && cfgEntry.mode != 3)
        {
          pullPushCollision = true;
          mode = 1;
        }
        else if(cfgEntry.mode != 3)
          mode = cfgEntry.mode;
      }

      if(pullPushCollision)
      {
        String message = UserLogMessages.get("SmmAgentMBean.modeCollision");
        UserLog.error(UserLogMessages.getCategory(), message);
        logcat.error(message);
      }

      if(multiplePullListeners)
      {
        String message = UserLogMessages.get("SmmAgentMBean.multiplePullListeners");
        UserLog.warn(UserLogMessages.getCategory(), message);
        logcat.warn(message);
      }

      boolean pullMode = (mode == 2);

      _seApi.setPartyNotifications(sendPullNotification, sendLogoutNotification, sendLogoutStateNotification);
      _seApi.setExternalPartyNotifications(sendLogoutNotification, sendLogoutStateNotification);
      _seApi.setPullRequestRetries(sendPullNotification);
      // Always set, whatever the entries contain.
      _seApi.setRemovePartyOnImplicitLogout(true);
      setPullMode(pullMode);
    }
  }

  public void resetStatistics()
  {
    loginParamProcessTime = 0;
    loginNativeProcessTime = 0;
    loginStatsCnt = 0;
  }
  
  public long benchmarkLoginForPxl() throws Exception
  {
    return benchmarkLogin(39999,new String[] {"packageId", "monitor" }, new String[] { "2", "0"},-1);
  }

  public long benchmarkLoginForPxlIpOnly() throws Exception
  {
    return benchmarkLogin(39999,null, null, -1);
  }

  /**
   * Busy-loop workers have no exit of their own, so they run until the pool stops them. timeout is
   * in seconds.
   */
  public void testManyActiveThreads(int numOfThreads, long timeout) throws Exception
  {
	  ThreadPool pool = new ThreadPool(numOfThreads, Thread.currentThread().getThreadGroup());

	  try
	  {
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


		  for (int i=0; i<numOfThreads; i++)
		  {
			  pool.execute(dorun, "testManyActiveThreads"+i);
		  }

		  Thread.sleep(timeout*1000);
	  }
	  finally 
	  {
		  pool.stopRequestAllWorkers();
	  }

  }
  
  /**
   * Each worker repeatedly logs in 100 names with single-host masks on addresses 10.x.0.0 through
   * 10.x.0.99, where x is threadNum, then logs them out. Only InterruptedException ends the loop,
   * and other failures start the next pass.
   */
  public void testManyLogonThreads(int numOfThreads, long timeout) throws Exception
  {
	  ThreadPool pool = new ThreadPool(numOfThreads, Thread.currentThread().getThreadGroup());

	  try
	  {
		  for (int t=0; t<numOfThreads; t++) 
		  {
			  Runnable dorun = new Runnable() {
                  @Override
				  public void run() 
				  {
					  long threadNum = (long) Math.random() & 0xFF;
					  while (true) 
					  {
						  long[] ips = new long[] {10<<24};
						  long[] masks = new long[] {0xFFFFFFFFL};
						  
						  String[] vpns = null;
						  
						  try
						  {
							  for (int i=0; i<100; i++)
							  {
								  ips[0] = (10<<24)+i + (threadNum<<16);
								  String name = "bench" + threadNum + '_' + i;
								  login(name, null, null, null, null, 0xFF, ips, masks, vpns, new byte[0],true, false, true);
							  }
							  
							  for (int i=0; i<100; i++)
							  {
								  ips[0] = (10<<24)+i + (threadNum<<16);
								  String name = "bench" + threadNum + '_' + i;
								  logout(name, true, true, ips, masks, vpns,false);
							  }
							  
						  }
						  catch(Exception e)
						  {
							  if(e instanceof InterruptedException)
								  break;
						  }
					  }
				  }
			  };
			  pool.execute(dorun, "testManyLogonThreads"+t);
		  }
		  Thread.sleep(timeout*1000);
	  }
	  finally 
	  {
		  pool.stopRequestAllWorkers();
	  }
  }

  public boolean isRedundancyStatusActive()
  {
    return this.stateManager.isRedundancyStatusActive();
  }

  public int getRedundancyStatus()
  {
    return this.stateManager.getRedundancyStatus();
  }
  
  public int getExternalRedundancyStatus()
  {
    return this.stateManager.getExternalRedundancyStatus();
  }
  
  public void handleRedundancyState()
  {
    this.stateManager.handleRedundancyState();
  }
  

  
  
  RedundancyStateManager stateManager = new RedundancyStateManager();
  
  class RedundancyStateManager implements RpcNotificationListener
  {
    public String toString()
    {
      return super.toString();
    }
    
    /**
     * Filled by init from CONST_DB_REDUNDANCY_STATUS_NAME and null until then. Indexes 1 and 5 are
     * read, so it needs at least 6 codes.
     */
    int [] REDUNDANCY_STATUS_CODES = null;

    protected final static String REDUNDANCY_STATUS_CHANGED_NOTIFICATION = "ASYNC_redundancyStatusChanged";
    protected final static String REDUNDANCY_OLD_STATUS = "oldStatus";
    protected final static String REDUNDANCY_NEW_STATUS = "newStatus";

    protected final static long MAX_RETRY = 3L;
    /**
     * Starts at MAX_RETRY so nothing is sent until a status change resets it.
     */
    long retryCounter = MAX_RETRY;

    protected final static String STATUS_CHANGE_NOTIFICATION_TASK_NAME= "SmmAgentMBean.status.changed";

    SmmAgentMBean smmAgent;
    
    //default
    protected int internalRedundancyStatus = -1;
    
    // index 1 = master active, index 5 = read-only active
    public boolean isRedundancyStatusActive()
    {
      return (internalRedundancyStatus == REDUNDANCY_STATUS_CODES[1] ||
              internalRedundancyStatus == REDUNDANCY_STATUS_CODES[5]);
    }
    
    // 0 = active, 1 = read-only active, 2 = not active
    public int getExternalRedundancyStatus()
    {
      if (internalRedundancyStatus == REDUNDANCY_STATUS_CODES[1])
        return 0;
      else if (internalRedundancyStatus == REDUNDANCY_STATUS_CODES[5])
        return 1;
      else
        return 2;
    }
    
    /**
     * Called once directly on a change, then by the scheduler task. After a reset to 0, it sends
     * at counts 0, 1 and 2, so three notifications per change. Later calls only increment the
     * counter.
     */
    public void handleRedundancyState()
    {
        synchronized(this)
        {
	      if (retryCounter < MAX_RETRY)
	      {
	        int type = 1;
	        String description = "Agent redundancy state changed to not-active";
	        if (this.isRedundancyStatusActive())
	        {
	          type = 0;
	          description = "Agent redundancy state changed to active";
	        }
	        int externalStatus = this.getExternalRedundancyStatus(); 
	        logcat.info("handleRedundancyState - sending notification - "+type+" "+description+" "+externalStatus+" "+retryCounter);
	        Notification notification = new SmmAgentNotification(this, type, externalStatus, description, 0);
	        // Uses the enclosing MBean's one-argument sendNotification, not the two-argument RPC
	        // forwarding method of this class.
	        SmmAgentMBean.this.sendNotification(notification);
	        
	        
	      }
	      retryCounter++;
        }
    }
    
    public final int getRedundancyStatus()
    {
      return internalRedundancyStatus;
    }
    
    public void init(SmmAgentMBean _smmAgent)
    {
      logcat.debug("Initializing redundancy status");
      this.smmAgent = _smmAgent;
      try
      {
        // Enables the SE notification needed for status-change events before registering the
        // listener, so changes are delivered here.
        _seApi.setNotificationStatus(new int[] {10043}, true);
        getMBeanServer().addNotificationListener( MBeanNames.FUNCTIONALITY, this,
            new FunctionalityNotificationFilter(
                new String[]  {REDUNDANCY_STATUS_CHANGED_NOTIFICATION}), null );
        
        //Get all tunable status code
        REDUNDANCY_STATUS_CODES = new int[CONST_DB_REDUNDANCY_STATUS_NAME.length];
        for (int i=0; i<CONST_DB_REDUNDANCY_STATUS_NAME.length; i++)
        {
          String name = CONST_DB_REDUNDANCY_STATUS_NAME[i];
          Arguments args = (Arguments) _seApi.dbGetInterface(name);
          REDUNDANCY_STATUS_CODES[i] = Integer.parseInt((String) args.get("value"));
          logcat.debug(REDUNDANCY_STATUS_CODES[i]+"");
        }

        //get current redundancy status
        Arguments  args = (Arguments) _seApi.getConnectionMode();
        internalRedundancyStatus = ((Integer) args.get("status")).intValue();
        logcat.debug("redundancy status = "+internalRedundancyStatus);
        
        addSchedulerTask();
      }
      catch (Exception ex)
      {
        logcat.error("Error occured when trying to initialize redundancy status", ex);
      }
    }
    
    public String[] getNotificationTypes()
    {
        return new String[] {REDUNDANCY_STATUS_CHANGED_NOTIFICATION};
    }

    public boolean getAllNotifications()
    {
        return false;
    }

    public void handleNotification( javax.management.Notification notif, Object handback )
    {
      logcat.debug("in handleNotification");
        if ( notif instanceof com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification )
        {
            com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification notification = (com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification) notif;

            //Handle redundancy state notification
            if ( notification.getType().equals(REDUNDANCY_STATUS_CHANGED_NOTIFICATION))  
            {
                Long newStatus = (Long) notification.getArgument(REDUNDANCY_NEW_STATUS);
                Long oldStatus = (Long) notification.getArgument(REDUNDANCY_OLD_STATUS);
                int newStatusValue = newStatus.intValue();
                logcat.info("redundancy state notification: new status = "+newStatus+", old status = "+oldStatus+", local status = "+stateManager.getRedundancyStatus());
                
                
                // Maps the internal code to 0 (active), 1 (read-only active) or 2 (not active).
                int newExternalStatus = 2;
                
                if (newStatusValue == REDUNDANCY_STATUS_CODES[5])
                  newExternalStatus = 1;
                else if (newStatusValue == REDUNDANCY_STATUS_CODES[1])
                  newExternalStatus = 0;
                
                synchronized(this)
                {
                  // Read before overwriting internalRedundancyStatus, so the comparison is old
                  // against new. Internal changes that map to the same external status are stored
                  // without a notification.
                  int currentExternalStatus = getExternalRedundancyStatus();
                
    	            //save current status
    	            internalRedundancyStatus = newStatusValue;

    	            logcat.debug("Current state - "+currentExternalStatus+"; new state -  "+newExternalStatus);
    	            if (currentExternalStatus != newExternalStatus)
    	            {
    	              logcat.info("Agent redundancy state changed current - "+currentExternalStatus+" new"+newExternalStatus+"- resetting retry counter");
    	              retryCounter = 0;
    	              handleRedundancyState();
    	            }
                  
                }
            }
                 
            
        }

    }

    /**
     * Removes any task with the same name first, so repeated init leaves a single task. Removal
     * failure is ignored because the task may not exist yet. init ignores the return value.
     */
    boolean addSchedulerTask()
    {
        synchronized(this)
        {
          //Removing old task from scheduler in order to set a new one
          try {
              logcat.debug("adding scheduler aging task");
              SchedulerApi scheduler = SchedulerApiFactory.createSchedulerApi(getMBeanServer());
              
              try
              {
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
              
              return true;

          } catch (Exception e) {
              logcat.error("Failed registering the "+getMBeanName()+" send-notification method in the scheduler", e);
              return false;
          }
          
        }
    }

  }
  public void handleNotification(Notification arg0, Object arg1)
  {
  }

  /**
   * Forwards to the RPC session's listener. mcnSmSession must be set before the first call.
   */
  public void sendNotification(String sourceMBean, javax.management.Notification notif)
  {
    mcnSmSession.getServerSessionNotificationListener().sendNotification(sourceMBean,
        notif);

  }
  
}
