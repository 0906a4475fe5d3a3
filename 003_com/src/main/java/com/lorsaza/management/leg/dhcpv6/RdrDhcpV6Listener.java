/*
 * Receives encoded RDR records carrying DHCPv6 exchanges and turns each one into a subscriber
 * login or logout. handle first waits while the handler is disabled, then getReport decodes the
 * record's typed fields into an object array. parseDHCPV6Data builds the DHCPv6 data from that
 * array: DUID, relay address, message type, IA_PD prefixes with lease times, optional IA_NA
 * addresses and the configured options. internalHandle then routes reply messages to a login and
 * release messages to a logout per address. Logins and logouts go through one of two inner
 * implementations chosen at construction, each invoking a named MBean operation and writing
 * user-log entries. The leg MBean supplies all runtime settings, and the seven counters record
 * each outcome.
 */
package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.regexputils.RegExpUtility;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;
import com.lorsaza.management.common.userlog.FlowControlMessages;
import com.lorsaza.management.common.userlog.FlowControlMessagesBase;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rdr.mbean.RdrListener;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.se.smm.ErrorCode;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberMappings;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * Processes one EncodedRDR per handle call; the remaining public methods are parsing helpers and
 * read-outs of counters and maps.
 */
public class RdrDhcpV6Listener implements RdrListener {

    //----------------------------------------------------------------------

    public static final byte RELAY_AGENT_INFORMATION_OPTION = 37;

    /**
     * Statistic keys share this prefix, so each counter is named "RdrDhcpV6Leg.<suffix>" when the
     * constructor registers it with SyncStatsVar.createSyncStatsVar.
     */
    public static final String STATS_RDR_DHCPV6_LEG = "RdrDhcpV6Leg";
    public static final String STATS_RECEIVED_RDRS  = STATS_RDR_DHCPV6_LEG + ".receivedRdrs";
    public static final String STATS_INVALID_RDRS   = STATS_RDR_DHCPV6_LEG + ".invalidRdrs";
    /**
     * This key backs noSubIdOptionRdrs, which handleReplyPacket increases whenever no subscriber
     * id can be derived from the configured options, whichever options those are.
     */
    public static final String STATS_NO_OPTION37_RDRS  = STATS_RDR_DHCPV6_LEG + ".noOption37Rdrs";
    public static final String STATS_LOGIN_RDRS     = STATS_RDR_DHCPV6_LEG + ".loginRdrs";
    public static final String STATS_LOGOUT_RDRS    = STATS_RDR_DHCPV6_LEG + ".logoutRdrs";
    public static final String STATS_LOGIN_ERROR_RDRS     = STATS_RDR_DHCPV6_LEG + ".loginErrorRdrs";
    public static final String STATS_LOGOUT_ERROR_RDRS    = STATS_RDR_DHCPV6_LEG + ".logoutErrorRdrs";
    
    
    /**
     * Joins mappings and lease times into one string for user-log entries and debug text.
     */
    private final String COMMA_SEPARATOR ="," ;
    
    /**
     * Read only by getKnownGiaddrValues, which formats each entry as an IP address.
     */
    private HashSet<String> knownGiaddr = new HashSet<String>();
        
  
    /**
     * Created empty in the constructor and read only by getGiaddToObjectFifo.
     */
    private HashMap<String, String> giaddToObjectFifo = null;

  
    /**
     * Created empty in the constructor; getDeviceToGiaddrInfo returns it through the map's own
     * toString.
     */
    private HashMap<String, String> deviceToGiaddrInfo = null;

    /**
     * Each counter is created in the constructor, increased by handle or its helpers as the
     * record's outcome is known, and reset and closed as a group by resetCounters and close.
     */
    SyncStatsVar receivedRdrs;
    SyncStatsVar invalidRdrs;
    SyncStatsVar noSubIdOptionRdrs;
    SyncStatsVar loginRdrs;
    SyncStatsVar logoutRdrs;
    SyncStatsVar loginErrorRdrs;
    SyncStatsVar logoutErrorRdrs;
    /**
     * While false, checkIfLegIsBlocked keeps the calling thread sleeping before a record is
     * decoded; in this class it is only assigned in the constructor.
     */
    private boolean enableRdrHandler;
    
   /**
    * Gets the prepared login data in handleReplyPacket and returns the data actually used for
    * login, or null to reject the record.
    */
   private SubscriberLogonCustomizer   pkgHandler  = null;
    private MBeanServer    mbeanServer = null;
    private RdrDhcpV6LegMBean legMBean = null;

    private boolean        isVlinkAssociationRequired = false;
    /**
     * Selects which LoginLogutApi implementation the constructor creates.
     */
    private boolean        isSM = false;
    /**
     * User-log category; the initial value is what the flow-control object receives, since the
     * constructor replaces this field only after building that object.
     */
    private String        logLogger = "DHCPv6";
    /**
     * Built once in the constructor with logcat, the category current at that point and
     * MESSAGE_FLOW_CONTROL_RATE.
     */
    FlowControlMessagesBase msgOperationFlowControl = null; 

  
  private boolean isBlockGiaddrFeatureEnable = true;
  
  
  /**
   * Used by getGiaddToObjectFifo to put each key and each value on its own line.
   */
  public static final String LINE_SEPARATOR = System.getProperty("line.separator");
  
  /**
   * Option descriptor of type 37, the same number held by RELAY_AGENT_INFORMATION_OPTION.
   */
  public static final DHCPv6Data.DHCPv6Option RELAY_AGENT_REMOTE_ID_OPTION = 
                              new DHCPv6Data.DHCPv6Option((short)37);
  /**
   * Passed to FlowControlMessages as a long in the constructor.
   */
  public static final int MESSAGE_FLOW_CONTROL_RATE = 100;

   
   /**
    * Static, so every listener instance writes to the same log4j logger.
    */
   private static Logger       logcat      = Logger.getLogger(RdrDhcpV6Listener.class);

   //----------------------------------------------------------------------
    private LoginLogutApi loginLogoutApi = null;
    
	/**
	 * IA_NA decoding is off unless setIANASupported(true) is called.
	 */
	public static final boolean DEFAULT_IA_NA_SUPPORT = false;
	/**
	 * Default length appended to each IA_NA address, because the IA_NA field carries addresses
	 * without a length.
	 */
	public static final short DEFAULT_IA_NA_PREFIX_LENGTH = 64;
	
	
    
    /**
     * When false, parseDHCPV6Data never reads field index 5, so iaNAPrefix and iaNaLeaseTime stay
     * unset and only IA_PD prefixes are logged in or out.
     */
    private boolean isIANASupported = DEFAULT_IA_NA_SUPPORT;
    /**
     * Appended as "/<length>" to every IA_NA address; unlike IA_PD lengths it is not checked
     * against MIN_IPV6_PREFIX and MAX_IPV6_PREFIX.
     */
    private short iaNaPrefixLength = DEFAULT_IA_NA_PREFIX_LENGTH;
    
      	
    /**
     * Placed between an address and its prefix length in getIPv6PrefixAsString, giving text like
     * "2001:db8::/56".
     */
    protected static final String IPV6_PREFIX_SEPARATOR = "/";  
    /**
     * IA_PD prefix lengths must fall within MIN_IPV6_PREFIX..MAX_IPV6_PREFIX inclusive, so 32 and
     * 64 pass and 31 or 65 make getIPv6PrefixAsString throw NumberFormatException.
     */
    private final short MIN_IPV6_PREFIX = 32;
    private final short MAX_IPV6_PREFIX = 64;
	
   
    @Override
	public String toString() {
        return super.toString();
    }

    
   /**
    * Stores the collaborators and flags, creates both maps empty, registers the seven counters,
    * builds the flow-control object and only then picks the login/logout implementation and the
    * user-log category; _isDynamicDeviceCreationEnabled is accepted but not stored.
    */
   public RdrDhcpV6Listener ( SubscriberLogonCustomizer subscriberLogonCustomizer, 
                            MBeanServer mbeanServer, 
                            RdrDhcpV6LegMBean rdrDhcpV6LegMBean, 
                            boolean isSM, 
                            boolean enableRdr,
                            boolean _isVlinkAssociationRequired,
                            boolean _isBlockGiaddrFeatureEnable,
                            boolean _isDynamicDeviceCreationEnabled) {
      super();

      this.pkgHandler     = subscriberLogonCustomizer;
      this.mbeanServer = mbeanServer;
      this.legMBean = rdrDhcpV6LegMBean;
      this.isSM = isSM;
      this.enableRdrHandler = enableRdr;
      this.isVlinkAssociationRequired = _isVlinkAssociationRequired;
      this.isBlockGiaddrFeatureEnable = _isBlockGiaddrFeatureEnable;
     
      
      // Both maps start empty for each new listener.
      this.giaddToObjectFifo = new HashMap<String, String>();
      this.deviceToGiaddrInfo = new HashMap<String, String>();       
          
        receivedRdrs = SyncStatsVar.createSyncStatsVar(STATS_RECEIVED_RDRS);
        invalidRdrs = SyncStatsVar.createSyncStatsVar(STATS_INVALID_RDRS);
        noSubIdOptionRdrs = SyncStatsVar.createSyncStatsVar(STATS_NO_OPTION37_RDRS);
        loginRdrs = SyncStatsVar.createSyncStatsVar(STATS_LOGIN_RDRS);
        logoutRdrs = SyncStatsVar.createSyncStatsVar(STATS_LOGOUT_RDRS);
        loginErrorRdrs = SyncStatsVar.createSyncStatsVar(STATS_LOGIN_ERROR_RDRS);
        logoutErrorRdrs = SyncStatsVar.createSyncStatsVar(STATS_LOGOUT_ERROR_RDRS);


        // logLogger still holds "DHCPv6" here, so that is the category the flow-control object
        // gets.
        msgOperationFlowControl = 
                 new FlowControlMessages(logcat, logLogger, (long)MESSAGE_FLOW_CONTROL_RATE);      

     // isSM true gives SMLoginLogutApi and the "DHCP" category; false gives SCELoginLogutApi and
     // the "EM Agent" category, used by every later user-log entry.
     if (isSM) { 
      loginLogoutApi = new RdrDhcpV6Listener.SMLoginLogutApi();
      this.logLogger = "DHCP";
     } else {
        loginLogoutApi = new RdrDhcpV6Listener.SCELoginLogutApi();
        this.logLogger = "EM Agent";            
     }
    }



    
    
    /**
     * Adds the message type to the parsed data; parseDHCPV6Data fills it from field index 3 and
     * internalHandle dispatches on it, so the default 0 falls into the unsupported-type branch.
     */
    private static final class ExtendedDHCPV6Data extends DHCPv6Data {
        @Override
		public String toString() {
            return super.toString();
        }
        
        public int messageType = 0;
        
    }


    
    /**
     * Intermediary API that registers subscriber logins and logouts.
     */
    interface LoginLogutApi {

         /**
          * Register subscriber login
          * @param loginData A container object holding the relevant login data.
          * @param isCPE Should be TRUE for logins that represent CPEs.
          */
         boolean login(SubscriberLoginData loginData, boolean isCPE);
     

         /**
          * Register subscriber logouts. Logout are performed by mapping IP (belonging
          * to the logging subscriber).
          * @param mapping A mapping which identifies the subscriber/CPE.
          * @param domain The user's domain.
          */
         boolean logout(String mapping, String domain);
    }
    

    
    
    /**
     * Holds 24 parameter types that must match, position by position, the 24-element params array
     * in SCELoginLogutApi.login, because MBeanServer.invoke selects the operation by name and
     * signature; changing one without the other breaks the call.
     */
    private static final String[] SCE_LOGIN_SIGNATURE = {
        BaseApi.STRING_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME,
        "int",
        BaseApi.INT_ARRAY_CLASS_NAME,
        BaseApi.BYTE_ARRAY_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME,
        BaseApi.BYTE_ARRAY_CLASS_NAME,
        "boolean",
        "boolean",
        "boolean",
        "boolean",
        "long",
        "long",
        "int",
        "boolean",
        BaseApi.STRING_ARRAY_CLASS_NAME,
        BaseApi.LONG_ARRAY_CLASS_NAME,
        BaseApi.LONG_ARRAY_CLASS_NAME,
        BaseApi.BYTE_ARRAY_CLASS_NAME,
        BaseApi.BYTE_ARRAY_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME
    };
    
    
    /**
     * Five parameter types in the same order as the params array built in SCELoginLogutApi.logout.
     */
    private static final String[] SCE_LOGOUT_SIGNATURE = {
        BaseApi.STRING_CLASS_NAME,
        "boolean", 
        "boolean", 
        BaseApi.INT_ARRAY_CLASS_NAME,
        BaseApi.BYTE_ARRAY_CLASS_NAME
    };
    
    /**
     * Intermediary API that performs login and logouts on SM.
     */
    class SMLoginLogutApi implements LoginLogutApi {

         @Override
		public String toString() {
            return super.toString();
        }
        
         /** {@inheritDoc} */
         @Override
         public boolean login(SubscriberLoginData loginData, boolean isCPE) {
            
            // Success is assumed and is cleared only by a caught exception, since the invoke
            // result is ignored.
            boolean isSuccess = true;
            String exceptionMessage = null;
            
            try {
               
                // Calls the "login" operation on MBeanNames.SMM with the login data and
                // Boolean.FALSE; any exception the call throws is caught below and becomes a
                // failure.
                mbeanServer.invoke(MBeanNames.SMM, "login", new Object[] { loginData, Boolean.FALSE }, 
                                          new String[] { "com.lorsaza.management.smm.SubscriberLoginData", "java.lang.boolean" });
                
            } catch (Exception except) {
               // The root message is kept so the failure entry in the user log can show the cause.
               exceptionMessage = Exceptions.getRootMessage(except);
               logcat.error("could not login subscriber", except);
               isSuccess = false;
            }

            
            // Reached on both outcomes because every exception is caught above, so each login
            // attempt yields at most one user-log entry, depending on the MBean's log settings.
            handleLoginUserLog(isSuccess, isCPE, loginData, exceptionMessage);
            
            return isSuccess;
         }

         
         /** {@inheritDoc} */
         @Override
         public boolean logout(String mapping, String domain) {

            boolean isSuccess = true;
            String exceptionMessage = null;
       
                 
            try {
                
                // Logs out by mapping with the fixed short value 3 and the domain chosen in
                // internalHandle.
                mbeanServer.invoke(MBeanNames.SMM, "logoutByMapping", 
                                        new Object[] { mapping, new Short((short) 3) , domain}, 
                                        new String[] { "java.lang.String", "java.lang.short", "java.lang.String" });
                    
            } catch (Exception except) {
                exceptionMessage = Exceptions.getRootMessage(except);
                logcat.error("Cannot perform logout", except);
                isSuccess = false;
            }
            
            // Called after the try block, so a failed logout is logged through the same path as a
            // successful one.
            handleLogoutUserLog(isSuccess, mapping, exceptionMessage);            
            return isSuccess;
    }
}   
     

    class SCELoginLogutApi implements LoginLogutApi {

        
         @Override
		public String toString() {
            return super.toString();
        }
         /** {@inheritDoc} */
         @Override
         public boolean login(SubscriberLoginData loginData, boolean isCPE) {

            boolean isSuccess = true;
            String exceptionMessage = null;
            
            try {

                // the mappings are IPv6 prefixes, and the lease of the first is the auto logout time
                int[] ips = new int[0];
                // Empty arrays are sent when mappings is null, which happens for the cable-modem
                // login built in handleReplyPacket.
                byte[] prefixes = new byte[0];
                if (null != loginData.mappings) {
                    // Each IPv6 mapping takes four ints (128 bits) and one prefix-length byte; for
                    // two mappings ips has 8 ints and prefixes 2 bytes, both filled in place by
                    // getIPv6StringsAsIntArray.
                    ips = new int[4 * loginData.mappings.length];
                    prefixes = new byte[loginData.mappings.length];
                    IPV6Utilities.getIPv6StringsAsIntArray(loginData.mappings, ips, prefixes);
                } 
                
                // If autoLogoutTimes is null or empty, the scalar loginData.autoLogoutTime is used
                // instead.
                long autoLogoutTime = loginData.autoLogoutTimes != null && loginData.autoLogoutTimes.length > 0
                                      ? loginData.autoLogoutTimes[0] : loginData.autoLogoutTime;

                // Element order mirrors SCE_LOGIN_SIGNATURE; the manager id is read from the
                // SMM_AGENT attribute on every login rather than cached.
                Object[] params = 
                     { loginData.subscriberName,
                       loginData.propertyKeys,
                       loginData.propertyValues, 
                       null,
                       null, 
                       new Integer(255), 
                       ips, prefixes, 
                       null, 
                       null, 
                       Boolean.TRUE, 
                       Boolean.FALSE, 
                       Boolean.FALSE, 
                       Boolean.TRUE, 
                       new Long(autoLogoutTime),
                       new Long(0),
                       mbeanServer.getAttribute(MBeanNames.SMM_AGENT, "MANAGER_ID_SM"),
                       Boolean.TRUE,
                       null, null, null, null, null, null };

                // The operation reports problems either by throwing, which the catch handles, or
                // by returning Arguments with an "errorCodes" entry.
                Arguments arg = (Arguments) mbeanServer.invoke(MBeanNames.SMM_AGENT, "ipv6LoginImport", params, SCE_LOGIN_SIGNATURE);
                
                // A null result counts as success.
                if (arg != null) {
                   
                   //---- Get arguments "errorCodes".
                   if(arg.containsKey("errorCodes") == true) {
                     
                      // The entry is cast to an Object array whose first element must be an
                      // ErrorCode; only that first description is logged, and a failure of either
                      // cast lands in the catch below.
                      Object obj = arg.get("errorCodes");

                      Object[] objarr = (Object[]) obj;
                      logcat.error(((ErrorCode)objarr[0]).getDescription());

                      // exceptionMessage stays null on this path, so the failure user-log entry
                      // gets no cause text.
                      isSuccess = false;
                   }
                   
                }
               
            } catch (Exception except) {
               // Any exception, including one from the attribute read or from address conversion,
               // becomes a failed login.
               exceptionMessage = Exceptions.getRootMessage(except);
               logcat.error("could not login subscriber", except);
               isSuccess = false;
            }
            

            handleLoginUserLog(isSuccess, isCPE, loginData, exceptionMessage);
            
            return isSuccess;
}



         /** {@inheritDoc} */
         @Override
         public boolean logout(String mapping, String domain) {

            
            boolean isSuccess = true;
            String exceptionMessage = null;

            try {

               // A single mapping needs four ints and one prefix byte.
               int[] ips = new int[4];
               byte[] prefixes = new byte[1];
               IPV6Utilities.getIPv6StringsAsIntArray(new String[]{mapping}, ips, prefixes);
               // Element order mirrors SCE_LOGOUT_SIGNATURE; the domain argument is not passed on
               // by this implementation.
               Object[] params = new Object[] { null, Boolean.FALSE, Boolean.TRUE, ips, prefixes};
               mbeanServer.invoke(MBeanNames.SMM_AGENT, "ipv6Logout", params, SCE_LOGOUT_SIGNATURE);
                
               
            } catch (Exception except) {
                
                // The root message goes to the failure user-log entry.
                exceptionMessage = Exceptions.getRootMessage(except);
                logcat.error("Cannot perform logout", except);
                isSuccess = false;
            }

         
            
            // Logs the outcome once for the single mapping passed in.
            handleLogoutUserLog(isSuccess, mapping, exceptionMessage);
            
            return isSuccess;
    }
}


    
    //----------------------------------------------------------------------
    // User-log in this module
    //----------------------------------------------------------------------

   private static final String USERLOG_NAME = "RdrDhcpV6Leg";  


   
  
   
   /**
    * Resource name from which CustomUserLogMessages loads the keyed message texts used in this
    * class.
    */
   private static final String USER_LOG_PROPERTY_FILE = "com.lorsaza.management.leg.userlog.rdrdhcpv6";


   /**
    * Looks up keys such as "RdrDhcpV6Leg.loginCPESuccessful" and fills their placeholders from the
    * String array passed with the key.
    */
   private CustomUserLogMessages userLogFormatter = new CustomUserLogMessages(USER_LOG_PROPERTY_FILE);       

   
   /**
    * Writes a success entry only when isLogAll is set, and a failure entry when either
    * isLogFailures or isLogAll is set; CPE entries include the mappings, while cable-modem entries
    * carry only the subscriber name and, on failure, the cause.
    */
   private void handleLoginUserLog(boolean isSuccess, boolean isCPE, SubscriberLoginData loginData, String exceptionMessage) {
       
      if (isSuccess && legMBean.isLogAll()) {

         if(isCPE)    {
           // The success text includes the comma-joined mappings and auto-logout times, for
           // example "2001:db8::/56" and "3600".
           UserLog.info(logLogger, userLogFormatter.get("RdrDhcpV6Leg.loginCPESuccessful", new String[]{loginData.subscriberName, ArrayUtilities.stringArrayToString(loginData.mappings, COMMA_SEPARATOR), ArrayUtilities.longArrayToString(loginData.autoLogoutTimes, COMMA_SEPARATOR)} ));
          }
         
         else    {
           UserLog.info(logLogger, userLogFormatter.get("RdrDhcpV6Leg.loginCMSuccessful", new String[]{loginData.subscriberName}));
         }                     
      }
      else if (!isSuccess && (legMBean.isLogFailures() || legMBean.isLogAll()) ) {
         if(isCPE)    {
           UserLog.error(logLogger, userLogFormatter.get("RdrDhcpV6Leg.loginCPEFailure", new String[]{loginData.subscriberName, ArrayUtilities.stringArrayToString(loginData.mappings, COMMA_SEPARATOR), exceptionMessage}));          
         }
         else    {
           UserLog.error(logLogger, userLogFormatter.get("RdrDhcpV6Leg.loginCMFailure", new String[]{loginData.subscriberName,  exceptionMessage}));          
         }            
      }           
   }

   
   
    /**
     * Uses the same log-level rules as handleLoginUserLog, but writes failures at info level, not
     * error.
     */
    private void handleLogoutUserLog(boolean isSuccess, String mapping, String exceptionMessage) {
        
      if (isSuccess && legMBean.isLogAll()) {
         // The mapping is the single address this logout call handled.
         UserLog.info(logLogger, userLogFormatter.get("RdrDhcpV6Leg.logoutSuccessful", new String[]{mapping} ));
      }
      
      else if (!isSuccess && (legMBean.isLogFailures() || legMBean.isLogAll()) ) {
         UserLog.info(logLogger, userLogFormatter.get("RdrDhcpV6Leg.logoutFailure", new String[]{mapping, exceptionMessage} ));           
      }
    }   
   
   
    
    
   //----------------------------------------------------------------------

   @Override
   public void handle(EncodedRDR rdr) {

      
       //check whether DHCPv6 rdr handler is paused or not
      this.checkIfLegIsBlocked();
      
      // getReport throws IllegalArgumentException on a bad field length, and parseDHCPV6Data can
      // throw on a slot of an unexpected type; handle catches neither, so such exceptions leave
      // handle before any counter changes.
      ExtendedDHCPV6Data dhcpV6Data = parseDHCPV6Data(rdr, this.getReport(rdr));
      
      // Null only when the record has fewer than six fields; such records are not added to
      // receivedRdrs.
      if(dhcpV6Data == null) {
         return;
      }
      
      
      // Counted after a successful parse and before any login or logout is tried.
      receivedRdrs.increaseCount();

        // true selects the "receivedData" user-log entry in internalHandle rather than the
        // reprocess message.
        internalHandle(dhcpV6Data, true);

    }
    
    
    /**
     * Logs the parsed data when isLogAll is set, picks the domain and dispatches on the message
     * type; stopOnMissingMappings only chooses which of the two log messages is written before
     * being handed to handleReplyPacket.
     */
    private void internalHandle(ExtendedDHCPV6Data dhcpV6Data, boolean stopOnMissingMappings) {
        
          if (legMBean.isLogAll()) {
              
            if (stopOnMissingMappings) {
               UserLog.info(logLogger, 
                            userLogFormatter.get("RdrDhcpV6Leg.receivedData", new String[] {dhcpV6Data.toString()} ));
            } else {
               // Reached only when called with false, and writes to logcat at info level, not to
               // the user log.
               logcat.info("Reprocess (after explicit delay) of DHCPV6Data related to MAC " + dhcpV6Data.duId);
            }
         }


         String domain = legMBean.isDefaultDomain() ? "subscribers" : dhcpV6Data.seBoxIPAsString;
         

         // Read once so the debug test is not repeated for each message.
         boolean isDebugEnabled = logcat.isDebugEnabled();
         if (isDebugEnabled) 
         {
            logcat.debug("domain = " + domain);            
         }

        // 7 = DHCPv6 REPLY, 8 = DHCPv6 RELEASE
        if(dhcpV6Data.messageType == 7)
        {
           handleReplyPacket(dhcpV6Data, domain, stopOnMissingMappings);
        }
        else if(dhcpV6Data.messageType == 8)
         {
            handleReleasePacket(dhcpV6Data, domain);            
         }
        else 
        {
            // No counter changes for other message types; the record is only counted as received.
            if (isDebugEnabled) logcat.debug("unsupported message type " + dhcpV6Data.messageType + " - ignoring rdr");
        }

    }

    /**
     * Builds the subscriber id from the configured options in order: each present option with data
     * contributes trimmed text if its isString flag is set or a hex string otherwise, and each
     * missing one contributes null; isString must have at least subId.length entries.
     */
    public String retrieveSubId(DHCPv6Data dhcpV6Data, DHCPv6Data.DHCPv6Option[] subId, boolean[] isString, String separator) 
    {
       // regData keeps one slot per configured option, so positions stay aligned with the regexp
       // rules even when options are missing.
       String[] regData = new String[subId.length];

       
       DHCPv6Data.DHCPv6Option option = null;
       for(int i = 0; i < subId.length; i++){

         option = dhcpV6Data.isDHCPv6OptionExists(subId[i]);
         if(option != null && option.data != null){
            // new String(byte[]) decodes with the platform default charset before trimming.
            if(isString[i])
                regData[i] = (new String(option.data)).trim();
            else 
                regData[i] = LegUtils.byteArrayToHexString(option.data); 
         }
         else{
             regData[i] = null;
         }
       }

       
       // With regular expressions enabled, the raw slots, nulls included, go to the configured
       // rules, and their result is returned unchanged, possibly null.
       if(legMBean.useRegExp) {
          RegExpUtility.RegExpResult result = 
            legMBean.getRegExpUtility().manipulateString(regData, legMBean.getSubIdRegExpRules());
          return result.result;
       } 

       StringBuffer subsIdString = new StringBuffer();
       // isAdded puts the separator only between present values: with options A="sub1" and B
       // missing and separator "-", the result is "sub1" with no trailing separator.
       boolean isAdded = false;
       
       for(int j = 0; j < regData.length; j++)
       {
           if((regData[j]!= null))
           {
               if(isAdded)
                   subsIdString.append(separator);

               subsIdString.append(regData[j]);
               isAdded=true;
           }
       }
       // Returns "" when no configured option is present, which handleReplyPacket treats the same
       // as a null id.
       return subsIdString.toString();
         
    }

  /**
   * Validates the reply, derives the subscriber id and the addresses, lets the package handler
   * adjust the login data and then logs in; each exit increases exactly one counter among
   * invalidRdrs, noSubIdOptionRdrs, loginRdrs and loginErrorRdrs.
   */
  private void handleReplyPacket(DHCPv6Data dhcpV6Data, String domain, boolean stopOnMissingMappings)
    {
        boolean isDebugEnabled = logcat.isDebugEnabled();

        //if required ip or device is null print the debug message and return
        if (dhcpV6Data.duId == null || dhcpV6Data.ipv6Prefix == null) {
            if (isDebugEnabled) logcat.debug("DHCPv6 Packet: DUID (or) IPv6 prefix is null - ignoring RDR");
            
            if (legMBean.isLogAll()) {
               // The warning is written only when isLogAll is set, but the invalid counter below
               // always increases.
               UserLog.warn(logLogger,userLogFormatter.get("RdrDhcpV6Leg.invalidAck", null ));
                
            }
            // A reply without DUID or IA_PD prefix ends here even if IA_NA addresses were decoded.
            invalidRdrs.increaseCount();
            return;
        }
        
        // IA_PD prefixes come first and IA_NA addresses after them, e.g. "2001:db8::/56" and
        // "2001:db8:1::5/64" give two mappings in that order.
        String[] ipv6AddressToLogin =null;
        
        if(dhcpV6Data.iaNAPrefix != null){
        	ipv6AddressToLogin = ArrayUtilities.mergeArrays(
        			dhcpV6Data.ipv6Prefix.split(","), dhcpV6Data.iaNAPrefix.split(","));
        }else{
        	ipv6AddressToLogin = dhcpV6Data.ipv6Prefix.split(",");
        }                	

        // Options and their isString flags come from the leg MBean, so both arrays must have been
        // configured with matching lengths.
        DHCPv6Data.DHCPv6Option[] subIdOption = legMBean.getSubIdOption();
        String subId = retrieveSubId(dhcpV6Data, subIdOption, legMBean.getSubIdIsString(), legMBean.getDhcpV6OptionSeparator());

        //now if subId is null or empty just print the debug message and return
        if (subId== null || subId.equals("")) {

            if (isDebugEnabled) logcat.debug("could not determine subscriber Id - ignoring RDR");
            // A missing id is counted separately from invalid records.
            noSubIdOptionRdrs.increaseCount();
            return;
        }

        // The buffer is created only with debug enabled, hence the null check before it is used.
        StringBuffer debugData = null;
        if (isDebugEnabled) {

            debugData = new StringBuffer();
            debugData.append("Sub-Id = " + subId);
        }

        //lease times of the IA_PD and IA_NA prefixes
       long[] autoLogoutTimes = ArrayUtilities.mergeArrays(dhcpV6Data.leaseTime, dhcpV6Data.iaNaLeaseTime);

        // Lease times are merged in the same order as the addresses, IA_PD first and then IA_NA,
        // so each lease lines up with its mapping.
        if (isDebugEnabled && debugData != null) {
            debugData.append(", auto logout times = ");
            debugData.append(ArrayUtilities.longArrayToString(autoLogoutTimes, COMMA_SEPARATOR));            
            logcat.debug(debugData.toString());
        }

        //prepare the actual login data
        SubscriberLoginData subData = new SubscriberLoginData();
        // Tells the login implementation and the user log whether this login carries address
        // mappings (CPE) or not.
        boolean isCpe = false;      

        // Mappings are marked additive and the domain chosen in internalHandle is attached.
        subData.isMappingAdditive = true;
        subData.domain = domain;         

      
        // In cable mode, when the derived id equals the hex DUID, the login is treated as a cable
        // modem: no mappings and no auto-logout times are sent.
        if (legMBean.isCable() && dhcpV6Data.duId.equals(subId)) {            

            subData.mappings = null;
            subData.mappingTypes = null;
            subData.subscriberName = subId;
            isCpe = false;

        }
        //in general case
        else {

           // Any other reply becomes a CPE login carrying every merged address with
           // ALL_IPV6_MAPPINGS types and the matching lease times.
           subData.mappings = ipv6AddressToLogin;
           subData.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;
           subData.autoLogoutTimes = autoLogoutTimes;
           
           subData.subscriberName = subId;
            isCpe = true;
        }

        //prepare the package handler contract
        subData = pkgHandler.convert(dhcpV6Data, subData, "RDRDhcpV6Listener");

        //if subData is null it means that there is some error, so just, log the error and return.
        if (subData == null) {
            // A null from the package handler rejects the record and counts it as invalid.
            if (isDebugEnabled) logcat.debug("Error occurred on package association (probably no package could be found) - ignoring rdr");
            invalidRdrs.increaseCount();

           // The missing-package entry is written when either failure or full logging is enabled.
           if ((legMBean.isLogFailures() || legMBean.isLogAll()) )  {
              UserLog.error(logLogger,userLogFormatter.get("RdrDhcpV6Leg.missingPackage", new String[]{subId} ));
           }            
           return;
        }

        // subData here is the object returned by the package handler, not the one built above.
        if (isDebugEnabled) logcat.debug("performing login - Subscriber Login Data:" + subData.toString());               
        
        // The login implementation has already written its user-log entry; only the counters are
        // updated here.
        if(this.loginLogoutApi.login(subData, isCpe))  {
           loginRdrs.increaseCount();
        } else{
           loginErrorRdrs.increaseCount();
        }                          
    } 
  

    /**
     * Logs out every IA_PD prefix and, when present, every IA_NA address; no subscriber id or
     * package lookup is involved, and a missing IA_PD prefix rejects the whole release.
     */
    private void handleReleasePacket(DHCPv6Data dhcpV6Data, String domain)
    {
       String[] ipv6AddressToLogout = null;
         
       if(dhcpV6Data.ipv6Prefix != null) { 
           
           if(dhcpV6Data.iaNAPrefix != null) {
             ipv6AddressToLogout = ArrayUtilities.mergeArrays(dhcpV6Data.ipv6Prefix.split(","), 
                                                              dhcpV6Data.iaNAPrefix.split(","));
           }
           else {
              ipv6AddressToLogout = dhcpV6Data.ipv6Prefix.split(",");
           }  
           
       } else {
          // The warning goes to logcat, not to the user log.
          logcat.warn("RELEASE packet: IPv6 Prefix is invalid/null - ignoring RDR");
          invalidRdrs.increaseCount();
          return;
       }


        // Each address is a separate logout call, and a failure does not stop the rest: a release
        // with two addresses where one fails adds 1 to logoutRdrs and 1 to logoutErrorRdrs.
        for (String ipToLogoutStr : ipv6AddressToLogout) {   
           
            if (logcat.isDebugEnabled()) logcat.debug("Performing logout: IPv6=" + ipToLogoutStr + ", domain=" + domain);
            
            if(this.loginLogoutApi.logout(ipToLogoutStr, domain)) {
              logoutRdrs.increaseCount();
            } else {
               logoutErrorRdrs.increaseCount();
            }            
      }      
    }

    /**
     * Blocks the calling thread while enableRdrHandler is false, polling every 250 ms and logging
     * once at the start and once at the end of the wait.
     */
    private void checkIfLegIsBlocked() {
       
        //Pause this RDR listener from RDR handling - uses blocking method
        boolean isFirst = true;
        boolean wasBlock = false;
        // Poll interval in milliseconds between checks of enableRdrHandler.
        int lclSleepTime = 250;
        
        boolean isDebugEnabled =  logcat.isDebugEnabled();
        
        while (!this.enableRdrHandler) {
            
            // isFirst limits the "Blocking" message to one per wait, and wasBlock makes the
            // matching "Releasing" message appear only when a wait occurred.
            if (isFirst) {
                logcat.info("Blocking RDR Thread " + Thread.currentThread().getName());
                wasBlock = true;
                isFirst = false;
            }
            
            //pause handling of RDRs
            try {
                if (isDebugEnabled) logcat.debug(Thread.currentThread().getName() + " is going to sleep.");
                Thread.sleep(lclSleepTime);
            } catch (InterruptedException e) {
                //leg thread was interrupted - keep the interrupt status and stop waiting
                Thread.currentThread().interrupt();
                // After an interrupt the wait ends with the flag still false, so handle goes on to
                // process this record.
                break;
            }
        }
        
        if (wasBlock)
            logcat.info("Releasing RDR Thread " + Thread.currentThread().getName());

        
    }
    
    //----------------------------------------------------------------------

    public final Object[] getReport(EncodedRDR rdr) {
        
    	
        // Field decoding starts right after the fixed header.
        int offset = EncodedRDR.HEADER_LENGTH;
        
        // Type codes as named: 14 reads one unsigned byte, 15 an unsigned short and 16 an unsigned
        // int, and 41 copies raw bytes.
        final int lclUnit8Type  = 14;
        final int lclUnit16Type = 15;
        final int lclUnit32Type = 16;
        final int lclStrType = 41;        
        
        // One array slot per declared field, filled in the order the fields appear.
        int numOfFields = rdr.getNumParams();

        Object[] fieldArray = new Object[numOfFields];
        
        byte[] rawData = rdr.getEncode();
        int fieldIdx = 0;
        
        for (fieldIdx = 0; fieldIdx < numOfFields ; fieldIdx++) {
            
            // Each field is laid out as a one-byte type, a four-byte signed length and then the
            // value; e.g. type 15, length 2 and value 0x01 0x02 decode to Integer 258 and move the
            // offset forward by 1 + 4 + 2 = 7.
            int fieldType = EncodedRDR.unsignedByteToInt (rawData, offset++);
            int fieldLen = EncodedRDR.signedIntToInt (rawData, offset);
            offset += 4;
            
            // Rejects a negative length or one that would run past the buffer before any value
            // bytes are read.
            if (fieldLen < 0 || fieldLen > rawData.length - offset) {
                throw new IllegalArgumentException("RDR: invalid length " + fieldLen + " for field " + fieldIdx);
            }
            
            switch (fieldType) {
            
                case lclUnit8Type:
                    
                    fieldArray[fieldIdx] = 
                          new Integer(EncodedRDR.unsignedByteToInt (rawData, offset));
                     break;
                
                case lclUnit16Type:
                    
                    fieldArray[fieldIdx] = 
                          new Integer(EncodedRDR.unsignedShortToInt (rawData, offset));
                    break;
                
                case lclUnit32Type:
                    
                    fieldArray[fieldIdx] = 
                          new Long(EncodedRDR.unsignedIntToLong (rawData, offset));
                    break;
                
                case lclStrType:
                    
                    // String fields become byte arrays; parseDHCPV6Data casts the DUID, relay
                    // address and prefix slots to byte[].
                    fieldArray[fieldIdx] = new byte[fieldLen];
                    
                    System.arraycopy (rawData, offset, fieldArray[fieldIdx], 0, fieldLen);
                    
                    break;
                
                default:
                    
                    // An unknown type stores a message string in its slot; parseDHCPV6Data casts
                    // slots to byte[], Integer or Long, so such a slot at a used index raises
                    // ClassCastException out of handle.
                    fieldArray[fieldIdx] = "RDR: couldn't decode type " + fieldType;
                    break;
            }
            
            // The offset always advances by the declared length, even for numeric fields, so a
            // uint16 field must declare length 2 for the next field to line up.
            offset += fieldLen;
        }
        
        return fieldArray;
    }    
    


    /*
     * @param rdrReportFields Object array which holds the fields of a DHCPv6 rdr report
     * @return an instance of DHCPv6Data which holds the fields of the DHCPv6 rdr report
     */
    private ExtendedDHCPV6Data parseDHCPV6Data(EncodedRDR rdr, Object[] rdrReportFields) {
      
        
        
        // Fields not found in the record keep the defaults of the data object, e.g. relayAgentIp
        // when its field is empty.
        ExtendedDHCPV6Data dhcpV6Data = new ExtendedDHCPV6Data();
        
        boolean isDebugEnabled =  logcat.isDebugEnabled();
        
        final int  DUID_INDEX               = 0;
        final int  RELAY_AGENT_IP_INDEX     = 1;
        final int  TRANSACTION_ID_INDEX     = 2;
        final int  MESSAGE_TYPE_INDEX       = 3;
        final int  IPV6_PREFIX_INDEX        = 4; 
        final int  IANA_PREFIX_INDEX        = 5;        
        // The first six slots are fixed fields; any further slots are option type/data pairs read
        // in the loop further down.
        final int  NUM_OF_RDR_MANDATORY_FIELDS = 6;         

        
        // Too few fields returns null without touching any counter.
        if (rdrReportFields.length < NUM_OF_RDR_MANDATORY_FIELDS) {            
            logcat.error("Invalid RDR - its size is too small");
            return null;
        }

        
        // The DUID is kept as a hex string; handleReplyPacket compares it with the subscriber id
        // in cable mode.
        byte[] strDuid = (byte[])rdrReportFields[DUID_INDEX]; 
        dhcpV6Data.duId = LegUtils.byteArrayToHexString(strDuid);
        
        byte[] cmts_ipv6 = (byte[])rdrReportFields[RELAY_AGENT_IP_INDEX];
        if(cmts_ipv6 != null && cmts_ipv6.length !=0)
        {
         dhcpV6Data.relayAgentIp = LegUtils.byteArrayToHexStringWithColon(cmts_ipv6);          
        }
        
        // The message-type slot must hold an Integer, which the unsigned 8- and 16-bit field types
        // produce.
        dhcpV6Data.messageType = ((Integer)rdrReportFields[MESSAGE_TYPE_INDEX]).intValue();         
		byte[] ipv6Prefix = (byte[])rdrReportFields[IPV6_PREFIX_INDEX];
			
        // Each IA_PD entry is 16 raw address bytes, '/', the length as ASCII digits, '|' and the
        // lease as ASCII digits, with entries separated by ','.
        if(ipv6Prefix != null && ipv6Prefix.length > 0){
        	
        	int[] commaIndexes = ArrayUtilities.findIndexesInArray((byte)',' , ipv6Prefix);
        	int[] slashSeparatorIndexes = ArrayUtilities.findIndexesInArray((byte)'/' , ipv6Prefix);
        	int[] pipeSymbolIndexes = ArrayUtilities.findIndexesInArray((byte)'|' , ipv6Prefix);
        	        	
        	
        	// A null or empty comma result both yield one entry.
        	int noOfIPv6Fields = commaIndexes != null ? commaIndexes.length + 1 : 1;  

        	StringBuilder sbPrefixAddress = new StringBuilder();
        	StringBuilder prefixLeaseTimes = new StringBuilder();
        	
        	if(noOfIPv6Fields == 1){
        		
        		// For a single entry with '/' at 16 and '|' at 19 in a 24-byte field, the address
        		// is bytes 0..15, the length bytes 17..18 (e.g. "56") and the lease bytes 20..23
        		// (e.g. "3600").
        		int pipeSymbolIndex = pipeSymbolIndexes[0];
        		int slashSeparatorIndex = slashSeparatorIndexes[0];
        		
        		byte[] ipv6PrefixAddressArray = new byte[slashSeparatorIndex];
        		byte[] ipv6PrefixLengthArray = new byte[pipeSymbolIndex - slashSeparatorIndex - 1];            		
        		byte[] ipv6LeaseTimeArray = new byte[ipv6Prefix.length - (pipeSymbolIndex + 1)]; 

        		System.arraycopy(ipv6Prefix, 0, ipv6PrefixAddressArray, 0, slashSeparatorIndex);
        		System.arraycopy(ipv6Prefix, slashSeparatorIndex +1, ipv6PrefixLengthArray, 0, ipv6PrefixLengthArray.length);
        		System.arraycopy(ipv6Prefix, pipeSymbolIndex + 1, ipv6LeaseTimeArray, 0, ipv6LeaseTimeArray.length); 
        		 
        		sbPrefixAddress.append(getIPv6PrefixAsString(ipv6PrefixAddressArray, ipv6PrefixLengthArray));
        		// Hex encoding followed by hexToString turns the ASCII digit bytes back into text,
        		// so the lease "3600" stays "3600".
        		prefixLeaseTimes.append(hexToString(LegUtils.byteArrayToHexString(ipv6LeaseTimeArray)));

        	}else {
        		
        		// In the multi-entry path each address is copied as exactly 16 bytes from
        		// startIndex, and each lease ends at that entry's comma or, for the last entry, at
        		// the end of the field.
        		int startIndex = 0;
        		
        		for(int index = 0; index < noOfIPv6Fields; index++){

        			int pipeSymbolIndex = pipeSymbolIndexes[index];
        			int slashSeparatorIndex = slashSeparatorIndexes[index];
        			
        			byte[] ipv6PrefixAddressArray = new byte[16];
        			
        			byte[] ipv6PrefixLengthArray = new byte[pipeSymbolIndex - slashSeparatorIndex - 1];
        			byte[] ipv6LeaseTimeArray = null; 
        			
        			int commaSeparatorIndex =  index != noOfIPv6Fields - 1 ? commaIndexes[index] : -1 ;
        			
        			if(commaSeparatorIndex != -1) {
        				ipv6LeaseTimeArray = new byte[commaSeparatorIndex - (pipeSymbolIndex + 1)];        				      
        			}else{
        				ipv6LeaseTimeArray = new byte[ipv6Prefix.length - (pipeSymbolIndex + 1)]; 
        			}        			     

        			System.arraycopy(ipv6Prefix, startIndex, ipv6PrefixAddressArray, 0, 16);
        			System.arraycopy(ipv6Prefix, slashSeparatorIndex +1, ipv6PrefixLengthArray, 0, ipv6PrefixLengthArray.length);
        			System.arraycopy(ipv6Prefix, pipeSymbolIndex + 1, ipv6LeaseTimeArray, 0, ipv6LeaseTimeArray.length);

        			sbPrefixAddress.append(getIPv6PrefixAsString(ipv6PrefixAddressArray, ipv6PrefixLengthArray));
        			prefixLeaseTimes.append(hexToString(LegUtils.byteArrayToHexString(ipv6LeaseTimeArray)));

        			// Commas go between entries only, so the prefix and lease strings split into
        			// arrays of equal length.
        			if(index != noOfIPv6Fields -1){
        				sbPrefixAddress.append(",");
        				prefixLeaseTimes.append(",");        				
        			}      			

        			// Skips the lease and the comma: with '|' at 19 and a 4-byte lease, the next
        			// entry starts at 19 + 4 + 2 = 25.
        			startIndex = pipeSymbolIndex + ipv6LeaseTimeArray.length + 2;
        		}        		
        	} 

        	dhcpV6Data.ipv6Prefix = sbPrefixAddress.toString();
        	// Lease texts are turned into numbers in the same order as the prefixes in ipv6Prefix.
        	dhcpV6Data.leaseTime = ArrayUtilities.stringArrayToLongArray(prefixLeaseTimes.toString().split(","));

        }else{
        	if(isDebugEnabled){
        		logcat.debug("IA_PD Prefix Option not found in the RDR");        		
        	}
        }

        
        // IA_NA entries are 16 raw address bytes, '|' and the lease as ASCII digits, separated by
        // ','; they carry no length, so iaNaPrefixLength is appended to each address.
        if(isIANASupported){
        	        	
        	byte[] iaNAPrefix = (byte[])rdrReportFields[IANA_PREFIX_INDEX];
        	
        	if(iaNAPrefix != null && iaNAPrefix.length > 0 ){
        			
        		StringBuilder iaNaPrefixOptions = new StringBuilder();
        		StringBuilder iaNaPrefixLeaseTimes = new StringBuilder();
        		
        		int[] commaIndexes = ArrayUtilities.findIndexesInArray((byte)',' , iaNAPrefix);        		
        		int[] pipeSymbolIndexes = ArrayUtilities.findIndexesInArray((byte)'|' , iaNAPrefix);        		        	        	
        		
        		int noOfIPv6Fields = commaIndexes != null ? commaIndexes.length + 1 : 1;   
        		
        		if(noOfIPv6Fields == 1){

        			// With '|' at 16 in a 21-byte field, the address is bytes 0..15 and the lease
        			// bytes 17..20.
        			int pipeSymbolIndex = pipeSymbolIndexes[0];        			

        			byte[] iaNAPrefixAddressArray = new byte[pipeSymbolIndex];
        			byte[] iaNaLeaseTimeArray = new byte[iaNAPrefix.length - (pipeSymbolIndex + 1)]; 

        			System.arraycopy(iaNAPrefix, 0, iaNAPrefixAddressArray, 0, pipeSymbolIndex);	
        			System.arraycopy(iaNAPrefix, pipeSymbolIndex + 1, iaNaLeaseTimeArray, 0, iaNaLeaseTimeArray.length); 

        			// Passing null for the length skips the range check in getIPv6PrefixAsString,
        			// so the configured IA_NA length is appended whatever its value.
        			iaNaPrefixOptions.append(getIPv6PrefixAsString(iaNAPrefixAddressArray, null)).append("/").append(iaNaPrefixLength);
        			iaNaPrefixLeaseTimes.append(hexToString(LegUtils.byteArrayToHexString(iaNaLeaseTimeArray)));

        		}else {

        			// Entries are walked as in the IA_PD loop, with the next start at '|' + lease
        			// length + 2.
        			int startIndex = 0;

        			for(int index = 0; index < noOfIPv6Fields; index++){

        				int pipeSymbolIndex = pipeSymbolIndexes[index];  

        				byte[] iaNAPrefixAddressArray = new byte[16];        	        			
        				byte[] iaNaLeaseTimeArray = null; 

        				int commaSeparatorIndex =  index != noOfIPv6Fields - 1 ? commaIndexes[index] : -1 ;

        				if(commaSeparatorIndex != -1) {
        					iaNaLeaseTimeArray = new byte[commaSeparatorIndex - (pipeSymbolIndex + 1)];        				      
        				}else{
        					iaNaLeaseTimeArray = new byte[iaNAPrefix.length - (pipeSymbolIndex + 1)]; 
        				}        			     

        				System.arraycopy(iaNAPrefix, startIndex, iaNAPrefixAddressArray, 0, 16);        			
        				System.arraycopy(iaNAPrefix, pipeSymbolIndex + 1, iaNaLeaseTimeArray, 0, iaNaLeaseTimeArray.length);

        				iaNaPrefixOptions.append(getIPv6PrefixAsString(iaNAPrefixAddressArray, null)).append("/").append(iaNaPrefixLength);
        				iaNaPrefixLeaseTimes.append(hexToString(LegUtils.byteArrayToHexString(iaNaLeaseTimeArray)));

        				if(index != noOfIPv6Fields -1){
        					iaNaPrefixOptions.append(",");
        					iaNaPrefixLeaseTimes.append(",");        				
        				}

        				startIndex = pipeSymbolIndex + iaNaLeaseTimeArray.length + 2;
        			}        		
        		}

        		// IA_NA addresses and their leases are stored in matching order, for merging after
        		// the IA_PD values.
        		dhcpV6Data.iaNAPrefix = iaNaPrefixOptions.toString();
        		dhcpV6Data.iaNaLeaseTime = ArrayUtilities.stringArrayToLongArray(iaNaPrefixLeaseTimes.toString().split(","));
        		
    		}else{
    			if(isDebugEnabled){
    				logcat.debug("IA_NA Prefix Option not found in the RDR");        		
    			}    			
    		}    		        	        	
        }           

        
        // Later used as the domain when default-domain mode is off.
        dhcpV6Data.seBoxIPAsString = rdr.getSeBoxIPAsString();


        if (isDebugEnabled) {            
            StringBuffer strBuff = new StringBuffer();
            strBuff.append("DU ID = ");
            strBuff.append(dhcpV6Data.duId);            
            strBuff.append("Relay Agent IP = ");
            strBuff.append(dhcpV6Data.relayAgentIp);
            strBuff.append("Message type = ");
            strBuff.append(dhcpV6Data.messageType);            
            strBuff.append("IPv6 Prefix = ");
            strBuff.append(dhcpV6Data.ipv6Prefix);
            if(isIANASupported){
            	strBuff.append("IANA Prefix = ");
            	strBuff.append(dhcpV6Data.iaNAPrefix);            	
            }
            strBuff.append("Transaction ID = ");
            // The transaction id slot is cast to Long only here, so it is read only when debug
            // logging is enabled.
            strBuff.append(Long.toHexString(((Long)rdrReportFields[TRANSACTION_ID_INDEX] ).longValue()).toUpperCase());
            logcat.debug(strBuff.toString());
        }
                
        
        // Collects every configured option found in the record, including vendor sub-options, in
        // record order.
        ArrayList<DHCPv6Data.DHCPv6Option> dhcpV6Options = new ArrayList<DHCPv6Data.DHCPv6Option>(); 
     
        int rpsize = rdrReportFields.length;
        DHCPv6Data.DHCPv6Option pkgOption = null;
        int optionType;
        // Option slots come in pairs from index 6: an Integer type, then its byte[] data, hence
        // the step of 2.
        for (int optionIndex = NUM_OF_RDR_MANDATORY_FIELDS; optionIndex < rpsize; optionIndex = optionIndex + 2) {
            
            optionType = ((Integer)rdrReportFields[optionIndex]).intValue();        

            // A type of 0 ends the option list even if more slots follow.
            if(optionType == 0) break;

            //is the RDR option searched in the pkg file?
            pkgOption = legMBean.getV6Option((short)optionType);
            
            //option not found in pkg file - ignoring option
            if(pkgOption == null)
                continue;
            
            // optionType exists, lets get the data piece and create the dhcpV6 option
            if(pkgOption.vendorSpecificSubType == -1)
            {                
                // Drops the first four bytes of the option field; only the remaining bytes become
                // the option's data.
                byte[] optionData = (byte[])rdrReportFields[optionIndex + 1];                
                byte[] destArray = new byte[optionData.length - 4];               
                System.arraycopy(optionData, 4, destArray, 0, destArray.length);

                DHCPv6Data.DHCPv6Option dhcpV6Option = parseDHCPv6OptionWithoutSubType((short)optionType, destArray);
                dhcpV6Options.add(dhcpV6Option);
                
                if (isDebugEnabled) logcat.debug("option type value: " + dhcpV6Option.toString() + " exists - size " + optionData.length);

            } else { //In case of vendor options, which have sub-options
              
               // Vendor options also drop four bytes before being split into sub-options.
               byte[] optionData = (byte[])rdrReportFields[optionIndex + 1];                               
               byte[] destArray = new byte[optionData.length - 4];               
               System.arraycopy(optionData, 4, destArray, 0, destArray.length);
               
               
                // An empty list, from a parse error or when no listed sub-type is found, adds
                // nothing, and the remaining options are still read.
                ArrayList<DHCPv6Data.DHCPv6Option> options = parseDHCPv6OptionWithSubType(	                                                                              
                                                                              (short)optionType,
                                                                              destArray); 

               dhcpV6Options.addAll(options);             
               
                
                if (isDebugEnabled) logcat.debug("option " + optionType + " exists with " + options.size() + " sub type(s)");
            }
        }     
        
        // The list is copied into an array sized to its contents, empty when no configured option
        // matched.
        dhcpV6Data.dhcpv6Options = new DHCPv6Data.DHCPv6Option[dhcpV6Options.size()];
        dhcpV6Options.toArray(dhcpV6Data.dhcpv6Options);

        return dhcpV6Data;
    }

    
    /**
     * Turns pairs of hex digits into bytes and decodes them with the platform default charset;
     * "3634" becomes the two bytes 0x36 0x34 and so "64"; an odd-length input fails on its last
     * pair.
     */
    public String hexToString(String txtInHex)
    {
      // Length is half the digit count, since each byte takes two hex digits.
      byte [] txtInByte = new byte [txtInHex.length() / 2];
      int j = 0;
      for (int i = 0; i < txtInHex.length(); i += 2)
      {
              txtInByte[j++] = (byte) Integer.parseInt(txtInHex.substring(i, i + 2), 16);
      }
      return new String(txtInByte);
    }
   
    
    /**
     * Formats 16 raw address bytes as IPv6 text and, when a length is given as ASCII digits,
     * appends "/" and the checked length.
     */
    public String getIPv6PrefixAsString(byte[] ipv6, byte[] ipv6PrefixLengthArray){

    	
    	// A null address passes this check, while any length other than 16 bytes throws
    	// NumberFormatException.
    	if(ipv6 != null && ipv6.length != 16){
    		throw new NumberFormatException("Invalid IPv6 Prefix value");    		
    	}
    	
    	// BigInteger reads the bytes as a big-endian two's-complement number.
    	BigInteger ipv6Address = new BigInteger(ipv6);

    	StringBuilder br = new StringBuilder();
    	br.append(IPV6Utilities.getIPv6AsString(ipv6Address));
     
    	if(ipv6PrefixLengthArray != null){
    	
    		// The length bytes are ASCII digits, e.g. '5' '6' give 56; non-digit bytes make
    		// parseShort throw.
    		short prefix = Short.parseShort(hexToString(LegUtils.byteArrayToHexString(ipv6PrefixLengthArray)));
        
    		if(prefix >= MIN_IPV6_PREFIX && prefix <= MAX_IPV6_PREFIX){
    			br.append(IPV6_PREFIX_SEPARATOR).append(prefix);
    		}else{
    			// This exception is not caught in parseDHCPV6Data or handle, so one bad length
    			// stops the whole record.
    			throw new NumberFormatException("Invalid IPV6 Address prefix " + prefix);
    		}	
    	}
		return br.toString();
    }

    
  /**
   * Keeps the whole remaining option data as one option of the given type.
   */
  private DHCPv6Data.DHCPv6Option parseDHCPv6OptionWithoutSubType(short optionType, byte[] optionData) {        
        
        return new DHCPv6Data.DHCPv6Option(optionType, optionData );        
  }
    
  /**
   * Walks sub-options laid out as a two-byte type and a two-byte length, both big-endian, then the
   * data; only sub-types listed in getSubOptionsArray are kept, e.g. 00 01 00 03 61 62 63 yields
   * sub-type 1 with data "abc" and moves the index to 7.
   */
  private ArrayList<DHCPv6Data.DHCPv6Option> parseDHCPv6OptionWithSubType(short optionType, byte[] optionData ) {
              
        ArrayList<DHCPv6Data.DHCPv6Option> arrayList = new ArrayList<DHCPv6Data.DHCPv6Option>();                
     
        try {
           
           boolean lclIsLogCatEnabled = logcat.isDebugEnabled();
           boolean isLogAll = legMBean.isLogAll();
           Logger lclLogcat =  logcat; 
           
            byte[] subOptionArray = new byte[2];
            byte[] lengthArray = new byte[2];            
        
            int[] subOptionsArray = RdrDhcpV6LegMBean.getSubOptionsArray();
            int index = 0;
        
            SyncStatsVar lclinvalidRdrs = invalidRdrs;
            
            // The loop stops once fewer than four bytes remain, so trailing bytes shorter than a
            // header are ignored.
            while((index + 4) <= optionData.length) //sub-option header length is 4
            {
                int subType;
            
                System.arraycopy(optionData, index, subOptionArray, 0, 2);
                subType = Integer.parseInt(LegUtils.byteArrayToHexString(subOptionArray),16)  ;
                index = index + 2;
                System.arraycopy(optionData, index, lengthArray, 0, 2);            
                int length = Integer.parseInt(LegUtils.byteArrayToHexString(lengthArray),16) ;
                index = index + 2;
                                
                // Sub-types not in the list are skipped by their declared length without a bounds
                // check; an overrun simply ends the loop.
                if(ArrayUtilities.findInArray(subType, subOptionsArray) >= 0)
                {
                   // A kept sub-option that runs past the data discards every sub-option already
                   // collected for this option and counts the record as invalid.
                   if ((index + length) > optionData.length) {
                        
                        
                        lclLogcat.error("could not parse option " + optionType + " - ignoring this option");
                        lclinvalidRdrs.increaseCount();
                        return new ArrayList<DHCPv6Data.DHCPv6Option>();
                    }
                    
                    byte[] data = new byte[length];
                    System.arraycopy(optionData, index, data, 0, length);
                    DHCPv6Data.DHCPv6Option dhcpV6Option = new DHCPv6Data.DHCPv6Option(
                    			(short)0, 0L, optionType, (short)subType, data);                            
                    arrayList.add(dhcpV6Option);
               
                    if (lclIsLogCatEnabled || isLogAll) {
                        lclLogcat.debug("option " + optionType + ':' + subType + " exists - size: " +
                                  length + " value: " + dhcpV6Option.toString());
                    }    
                }
                // Moves to the next sub-option header whether or not this one was kept.
                index = index + length;
            }
        
        
        } catch (Exception except) {
        
            // Any other failure also yields an empty list, so the caller keeps processing the
            // record's remaining options.
            logcat.error("could not parse option in " + optionType +
                        " - ignoring this option", except);
            invalidRdrs.increaseCount();
            return new ArrayList<DHCPv6Data.DHCPv6Option>();
        }
      
        return arrayList;

    }
  
    

    protected void setIANASupported(boolean isIANASupported){
    	// Affects only records parsed after the call.
    	this.isIANASupported = isIANASupported;
    }
    
    protected boolean isIANASupported(){
    	return this.isIANASupported;
    }
    
    /**
     * set the IANA Prefix length
     * @param iaNaPrefixLength
     */
    protected void setIaNaPrefixLength(short iaNaPrefixLength){
    	// No range check is applied, so any value is appended as given.
    	this.iaNaPrefixLength = iaNaPrefixLength;
    }
    
    /**
     * returns the IANA Prefix length
     */
    protected short getIaNaPrefixLength(){    	    	
    	return this.iaNaPrefixLength;
    }
    
   /**
    * returns a comma separated string consisting of giaddr values
    */
    public final String getKnownGiaddrValues(){

       // Every entry is followed by a comma, so two entries give "a,b," and an empty set gives "".
       StringBuffer strBuf = new StringBuffer();
       
       Object[] list = knownGiaddr.toArray();

       for (int i = 0; i < list.length; i++) {
         
          strBuf.append(IPUtilities.ipLongToString(((Long)list[i]).longValue()) + ',');
       }
       return strBuf.toString();      
      }

   /**
    * returns giaddr values to their respective objects retrieved from map
    */
    public final String getGiaddToObjectFifo(){

       // Each entry takes two lines: the key as an IP address, then the stored value.
       StringBuffer strBuf = new StringBuffer();
       Object[] obj = giaddToObjectFifo.keySet().toArray();

       String lineSeparator = LINE_SEPARATOR;

       for(int i=0; i < obj.length; i++){

         strBuf.append(IPUtilities.ipLongToString(((Long)obj[i]).longValue()));
         strBuf.append(lineSeparator);

         strBuf.append(giaddToObjectFifo.get(obj[i]));
         strBuf.append(lineSeparator);
       }
       return strBuf.toString();
    }

   /**
    * returns the device to giaddr map as a string
    */
    public final String getDeviceToGiaddrInfo(){
       // Relies on HashMap.toString, giving "{key=value, ...}".
       return deviceToGiaddrInfo.toString();
      }
    
    /**
     * Closes all seven counters created in the constructor.
     */
    public void close() {
        receivedRdrs.close();
        invalidRdrs.close();
        noSubIdOptionRdrs.close();
        loginRdrs.close();
        logoutRdrs.close();
        loginErrorRdrs.close();
        logoutErrorRdrs.close();
    }
    
    /**
     * Resets all seven counters together, so the numbers stay comparable to each other.
     */
    public void resetCounters() {
        receivedRdrs.reset();
        invalidRdrs.reset();
        noSubIdOptionRdrs.reset();
        loginRdrs.reset();
        logoutRdrs.reset();
        loginErrorRdrs.reset();
        logoutErrorRdrs.reset();
        
    }
    /**
     * One labelled line per counter, padded so the values line up in a column.
     */
    public String[] getCounters() {
        return new String[] {
            "DHCPv6-Sniffer Rdrs Received:              " + receivedRdrs.getCounter(),
            "DHCPv6-Sniffer Invalid Rdrs:               " + invalidRdrs.getCounter(),
            "DHCPv6-Sniffer no-sub-id-option Rdrs:      " + noSubIdOptionRdrs.getCounter(),
            "DHCPv6-Sniffer Login Rdrs:                 " + loginRdrs.getCounter(),
            "DHCPv6-Sniffer Logout Rdrs:                " + logoutRdrs.getCounter(),        
            "DHCPv6-Sniffer Login Error Rdrs:           " + loginErrorRdrs.getCounter(),
            "DHCPv6-Sniffer Logout Error Rdrs:          " + logoutErrorRdrs.getCounter()
        };
    }

   
}
