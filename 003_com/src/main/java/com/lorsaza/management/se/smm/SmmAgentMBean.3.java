package com.lorsaza.management.se.smm;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;
import com.lorsaza.management.framework.functionality.jni.DirectLinkNativeMethodsInterface;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.se.cli.CliParticipant;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.NotificationListener;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class SmmAgentMBean extends ExtendedMBean
        implements
            FlushToDefaultsSupport,
            CliParticipant,
            RpcConnectionEventListener,
            NotificationListener,
            SubscriberManagementNotificationsController
{
    protected static Logger logcat = Logger.getLogger(SmmAgentMBean.class);
    
    protected DirectLinkNativeMethodsInterface directLinkMethods;
    
    protected long loginCounter = 0;

    protected StatsVar loginCount;

    /**
     * Running totals in milliseconds, plus the number of logins they cover, used to derive average
     * parameter and native processing times.
     */
    long loginParamProcessTime=0;
    long loginNativeProcessTime=0;
    long loginStatsCnt=0;
    
    /**
     * skipNativeLogin works on its own. skipAllLogin and delayAllLogin take effect only while
     * debugLogins is true.
     */
    boolean skipNativeLogin=false;
    boolean debugLogins=false;
    boolean skipAllLogin=false;
    boolean delayAllLogin=false;
    

    /**
     * Owner id passed to the native login by every overload that does not take one explicitly.
     */
    public static int smManagerId = -1;      // default

    /**
     * Used to break the long debug trace of the login parameters.
     */
    protected final static String LINE_SEPARATOR = System.getProperty(
            "line.separator");

    //
    // Login result data object format
    //
    protected class LoginData {
        @Override
        public String toString() {
            return super.toString();
        }

        /**
         * One-element out parameter that the native call writes its result size into.
         */
        public long[] actualSizes = new long[1];
        /**
         * Fixed 1024-entry buffers that the native login fills in. They are returned to the caller
         * as they are when errors are not converted.
         */
        public long[] errorCodes = new long[1024];
        public long[] pidsAffected = new long[1024];
        public long[] valueIndexAffected = new long[1024];
    }
    
    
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
        // No aging time and the default owner. Result errors are converted into the returned
        // Arguments.
        return login(partyName,variableNames,variableValues,meterNames,meterValues,cpu,
              ips,masks,vlans,applicativeState,create,staticParty,saveDB,isMappingAddative,autoLogoutTime, 0L, smManagerId);
    }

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
        // Converts result errors into the returned Arguments rather than throwing.
        return login(partyName,variableNames,variableValues,meterNames,meterValues,cpu,
              ips,masks,vlans,applicativeState,create,staticParty,saveDB,isMappingAddative,autoLogoutTime, agingTime, ownerid,true);
    }
    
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
        String[] vpnNames = null;
        // These start as the caller's arrays and are replaced only when VLANs are given.
        long[] ipsToSend = ips;
        long[] masksToSend = masks;

        // The VLANs list provides the VPN-ID mappings, sent with zero ip/mask entries.
        if ((vlans != null) && vlans.length > 0)
        {
            vpnNames = ArrayUtilities.intArrayToStringArray(vlans); 
            ipsToSend = new long[vlans.length];
            masksToSend = new long[vlans.length];
            for (int i=0;i<vlans.length; i++)
            {
                ipsToSend[i] = 0L;
                masksToSend[i] = 0L;
            }
        }
        // No extended attributes are sent from this path.
        return login(partyName,variableNames,variableValues,meterNames,meterValues,cpu,ipsToSend,
              masksToSend, vpnNames,applicativeState,create,staticParty,saveDB,isMappingAddative,autoLogoutTime, agingTime, ownerid, convertErrorsResult, null);
    }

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
              // Same call with no extended attributes.
              return login(partyName,tunableNames,tunableValues,meterNames,meterValues,cpu,ips,masks,vpns,
                           state,create,staticParty,saveDB,isMappingAddative,leaseTime,agingTime,ownerid,convertErrorResults, null);
     }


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
       // Fixed defaults: no meters, cpu 255, no applicative state, non-static party, the current
       // save-DB setting, no auto logout or aging, the default owner, and converted errors.
       return login(name,tunableNames,tunableValues,null,null /*Meters*/ ,255,ips,masks,vpns,null,create,
                    false,getSaveDB(),isMappingAddative,0L,0L,smManagerId,true, attributes);
          }
   
   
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
       // Same defaults as the attribute overload above, but routed to the ESA variant with the
       // given VSA arrays.
       return login(name,tunableNames,tunableValues,null,null /*Meters*/ ,255,ips,masks,vpns,
                    null,create,false,getSaveDB(),isMappingAddative,0L,0L,smManagerId,true,
                    vsaCodeArray,
                    vsaVendorIdArray,
                    vsaFlagsArray,
                    vsaDataTypeArray,
                    vsaDataArray);
          }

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
           // Fixed defaults: no meters, cpu 255, no applicative state, and the default owner.
           return pullResponse(oldPartyName,newPartyName,variableNames,variableValues,null,null/*Meters*/,255,
                               ips,masks,autoLogoutTime,vpns,null,isMappingAddative, smManagerId, attributes);
    }
    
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
   // Same defaults as the pull response above, with the VSA arrays passed through.
   return pullResponse(oldPartyName,newPartyName,variableNames,variableValues,null,null/*Meters*/,255,
                       ips,masks,autoLogoutTime,vpns,null,isMappingAddative, smManagerId, vsaCodeArray,
                       vsaVendorIdArray,
                       vsaFlagsArray,
                       vsaDataTypeArray,
                       vsaDataArray);
   }
    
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
          // Uses the current save-DB setting.
          return login(name,tunableNames,tunableValues,meterNames,meterValues,cpu,ips,masks,vpns,applicativeState, create, staticParty, getSaveDB(), isMappingAddative);
        }
    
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
          // No auto logout or aging, and the default owner.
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
              // Converts result errors and sends no extended attributes.
              return login(partyName, variableNames, variableValues,meterNames,meterValues,cpu,ips,masks,vpns,applicativeState,
                           create,staticParty,saveDB,isMappingAddative,autoLogoutTime,agingTime,ownerid,true, null);
    }
    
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
          // Uses the current save-DB setting.
          return login(name,tunableNames,tunableValues,meterNames,meterValues,cpu,ips,masks,vpns,applicativeState, create, staticParty, getSaveDB(), isMappingAddative);
        }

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
        // No aging time and the default owner.
        return login(partyName, variableNames, variableValues,
                 meterNames, meterValues, cpu, ips, masks, vpns, applicativeState, create, staticParty,
                 saveDB, isMappingAddative, autoLogoutTime, 0L, smManagerId);
    }

    /**
     * Core login. It either logs the subscriber out, when no mappings are given and mapping is not
     * additive, or calls the native loginWithVpn and records timing. It returns null on a skip or
     * a logout.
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
        // Read once so that every debug branch in this call sees the same setting.
        final boolean isDebugEnabled = logcat.isDebugEnabled();
        if (isDebugEnabled)
        {
           logcat.debug("login of " + partyName);
        }
        // Single-slot holder that the native call fills with error detail. Its text becomes the
        // exception message when the call fails and errors are not converted.
        Object[] errorData = new Object[1];

        // This counts every call, including calls that are skipped, delayed or turned into a
        // logout. loginStatsCnt only counts calls that reach the native stage.
        loginCounter++;

        if (debugLogins)
        {
            // Returns null before any native call or statistics update.
            if (skipAllLogin) return null;
            if (delayAllLogin) {
               try {
               // Blocks the calling thread for 60 seconds. If the sleep is interrupted, the delay
               // ends early and the login continues.
               Thread.sleep(60000L);
               } catch (Exception ex) {}
            }
        }

        // start to interm times the parameter handling. interm to end times the native call.
        long start = System.currentTimeMillis();

        //table is allocating its own return data object for this call
        LoginData loginData=getOrCreateCurrentLoginDataFromTable();
        // Reset so that, when the native call is skipped, the reported size is 0 rather than any
        // earlier value held in this object.
        loginData.actualSizes[0]=0L;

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
           try
           {
              if (isDebugEnabled)
              {
                 logcat.debug("Login: logging out " + partyName
                 		+ " because isMappingAddative is false and no mappings were passed");
              }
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
           
        // Everything from here to end counts as native processing time, including the debug
        // logging below.
        long interm=System.currentTimeMillis();

        boolean success=true;
        boolean[] partyWasCreated=new boolean[1];
        
        // When skipNativeLogin is set, success stays true, so the call is reported as successful
        // with whatever the login data already holds.
        if (!skipNativeLogin)
        {
            success=directLinkMethods.loginWithVpn(partyName,variableNames,variableValues,meterNames,meterValues,ips,masks,
                                                        vpns,applicativeState,cpu,false,create,staticParty,saveDB,
                                                        isMappingAddative,autoLogoutTime,agingTime,
                                                        manager,loginData.errorCodes,loginData.pidsAffected,
                                                        loginData.valueIndexAffected,loginData.actualSizes,
                                                        errorData,partyWasCreated);
        }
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

        long end=System.currentTimeMillis();
        
        // These totals give the average cost per native-stage login. For example, 3 logins with 12
        // ms of native time average 4 ms each.
        loginParamProcessTime+=(interm-start);
        loginNativeProcessTime+=(end-interm);
        loginStatsCnt++;
        loginCount.increaseCount();

        // With conversion on, both success and failure go through createLoginArguments and nothing
        // is thrown here. With conversion off, success returns the raw result arrays and failure
        // throws.
        if (convertErrorsResult)
        {
           return createLoginArguments(success, loginData, errorData);
        }
        else if (success) {
            // call returns the actualSize value (as a new Long)
            Arguments args = new Arguments();
            // The arrays are returned at their full allocated length. actualSizes carries the size
            // the native call reported.
            args.putArgument("errorCodes", loginData.errorCodes);
            args.putArgument("pidsAffected", loginData.pidsAffected);
            args.putArgument("valueIndexAffected", loginData.valueIndexAffected);
            args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));
            return args;
        }
        else {
            // The native error detail in errorData[0] becomes the exception message. The last
            // argument names the native method for the log.
            throw new MBeanException(new NativeMethodStatusFailException(
                                     errorData[0].toString(), null, null, null,
                                     "directLinkMethods.loginWithVpn()"));
        }
    }

   /**
    * ESA login. Same flow as the core login, but it calls loginWithVpnEsa when the VSA arrays line
    * up and falls back to loginWithVpn otherwise. vsaVendorIdArray is not final because it is
    * cleared on a length mismatch.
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
       final boolean isDebugEnabled = logcat.isDebugEnabled();
       if (isDebugEnabled)
       {
          logcat.debug("login of " + partyName); 
       }
       Object[] errorData = new Object[1];
              
       loginCounter++;
       
       if (debugLogins)
       {
           if (skipAllLogin) return null;
           if (delayAllLogin) {
              try {
              Thread.sleep(60000L);
              } catch (Exception ex) {}
           }
       }
       
       // start to interm times the parameter handling. interm to end times the native call,
       // including the VSA length check.
       long start = System.currentTimeMillis();
       
       //table is allocating its own return data object for this call
       LoginData loginData=getOrCreateCurrentLoginDataFromTable();
       // Reset so that, when the native call is skipped, the reported size is 0 rather than any
       // earlier value.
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
          try
          {
             if (isDebugEnabled)
             {
                logcat.debug("Login: logging out " + partyName
                     + " because isMappingAddative is false and no mappings were passed");
             }
             logout(partyName, true, true, ips, masks, vpns, saveDB);
             // Null here means the subscriber was logged out instead of logged in. Callers must
             // handle a null result, which is also returned when skipAllLogin is set.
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
           
       long interm=System.currentTimeMillis();
       
       boolean success=true;
       boolean[] partyWasCreated=new boolean[1];

       if (!skipNativeLogin)
       {
           // When the native login is not skipped, vsaCodeArray, vsaVendorIdArray,
           // vsaDataTypeArray and vsaDataArray must all be non-null, because their lengths are
           // read here and below.
           int numOfVsaParameter = vsaCodeArray.length;

           // A length mismatch drops the whole extended attribute set rather than failing the
           // login: clearing the vendor id array routes the call to plain loginWithVpn below. For
           // example, 3 codes with only 2 vendor ids logs a warning and logs the subscriber in
           // without any VSA data.
           if ( (numOfVsaParameter != vsaVendorIdArray.length) ||
                (numOfVsaParameter != vsaDataTypeArray.length) ||
                (numOfVsaParameter != vsaDataArray.length)
              )
           {
               /* Error Case, ignore ESA parameter */
               vsaVendorIdArray = null;
               StringBuilder strBuilder = new StringBuilder();
               strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
               strBuilder.append("Ignoring ESA Parameter for the subscriber: ").append(partyName);
               logcat.warn(strBuilder.toString());
           }

           // This is only null after a length mismatch, since the length check above reads
           // vsaVendorIdArray.length before this point.
           if (vsaVendorIdArray == null)
           {
               if (isDebugEnabled)
               {
                   logcat.debug("Skipping invocation of loginWithVpnEsa native call, Using default loginWithVpn \t" +
                           "as there is no more extended VSA attributes for this subscriber: " + partyName);
               }
               success=directLinkMethods.loginWithVpn(partyName,variableNames,variableValues,meterNames,meterValues,ips,masks,
                       vpns,applicativeState,cpu,false,create,staticParty,saveDB,
                       isMappingAddative,autoLogoutTime,agingTime,
                       manager,loginData.errorCodes,loginData.pidsAffected,
                       loginData.valueIndexAffected,loginData.actualSizes,
                       errorData,partyWasCreated);
           }
           else
           {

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

        // Timing and counters are updated only for calls that reach the native stage.
        long end=System.currentTimeMillis();
         
        loginParamProcessTime+=(interm-start);
        loginNativeProcessTime+=(end-interm);
        loginStatsCnt++;
        loginCount.increaseCount();
         
        // Same result handling as the plain login: convert, return raw arrays, or throw.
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
             // Thrown for a failure of either native call, although the method name given is
             // always the ESA one.
             throw new MBeanException(new NativeMethodStatusFailException(
                                      errorData[0].toString(), null, null, null,
                                      "directLinkMethods.loginWithVpnEsa()"));
         }
    }

   
}
