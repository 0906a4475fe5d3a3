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

public class SmmAgentMBean extends ExtendedMBean implements FlushToDefaultsSupport, 
CliParticipant, RpcConnectionEventListener,NotificationListener,
SubscriberManagementNotificationsController
{
	/** The class logger instance */
	protected static Logger  logcat = Logger.getLogger(SmmAgentMBean.class);
	
	//-------------------------------------------------------------------------------
	// Constants
	//-------------------------------------------------------------------------------
	
	/** an empty array of java.lang.String */
	public final static String[] EMPTY_STR_ARR = new String[0];
	
	/**
	 * Shared empty arrays stand in for null inputs, so native calls get a non-null array with a
	 * length of 0.
	 */
	protected final byte[][] EMPTY_BYTES_AA = new byte[0][0];
	
	protected final byte[] EMPTY_BYTES_A = new byte[0];
	
	protected final int[] EMPTY_INT_A = new int[0];
	
	protected final long[] EMPTY_LONG_A = new long[0];
	
	//-------------------------------------------------------------------------------
	// Variables
	//-------------------------------------------------------------------------------

	/** Direct link interface handle */
	protected DirectLinkNativeMethodsInterface directLinkMethods;

    /**
     * Raw call counters. Unlike the StatsVar counters, they are increased before the drop-mode
     * check and before any native result is known.
     */
    protected long logoutCounter = 0;
    protected long pullCounter = 0;
    protected boolean onDropPullResponseMode = false;
    
    protected StatsVar logoutCount, pullResponseCount, vpnLoginCount, vpnLogoutCount;
    
    // when set, the native direct link methods are not invoked
    boolean skipNativeLogin = false;

    /**
     * Static, so every instance sends the same manager id. Calls made while it is still -1 pass
     * -1.
     */
    public static int smManagerId = -1;

    protected static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Output buffers filled by the native login calls. actualSizes[0] receives a size, and the
     * other arrays give the native side room for up to 1024 entries each.
     */
    protected class LoginData
    {
            public long actualSizes[] = new long[1];
            public long errorCodes[] = new long[1024];
            public long pidsAffected[] = new long[1024];
            public long valueIndexAffected[] = new long[1024];
            public String toString()
            {
            	return super.toString();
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
        // Sends a pull response for an ipv6 party through the direct link. Dropped responses
        // return null. Otherwise the result, including failure, is returned as Arguments and not
        // thrown.
        boolean isDebugEnabled = logcat.isDebugEnabled();

        if(isDebugEnabled) 
        	logcat.debug("ipv6 pull response of " + newPartyName + " from " + oldPartyName);
        
        // A single slot, passed with its length, for error data from the native call. It stays
        // null when native calls are skipped.
        Object[] errorData = new Object[1];
		
		// Every call is counted here, including ones dropped below. pullResponseCount is only
		// increased for calls that reach the native step or skip it.
		pullCounter++;
		
		// In drop mode the response is discarded before any native work, and the caller receives
		// null rather than an Arguments.
		if (onDropPullResponseMode)
			return null;
               
        LoginData loginData = getOrCreateCurrentLoginDataFromTable();

        // Cleared before the call so the size reported afterwards reflects only this response,
        // even when the LoginData came from the table with an earlier value.
        loginData.actualSizes[0] = 0;
                        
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
			// ipv6 pull responses always send no vlans.
			int vlans[] = EMPTY_INT_A;
			
			if(numOfVsaParameter > 0)
			{
				// All VSA arrays are matched by index, so any length mismatch drops every VSA
				// parameter. The login itself still goes ahead, with only a warning.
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
				// With no VSA codes, the other VSA arrays are ignored even if they hold values.
				// This keeps the native call from getting arrays of differing lengths.
				vsaCodeArray  = EMPTY_LONG_A;
				vsaVendorIdArray  = EMPTY_LONG_A;
				vsaFlagsArray = EMPTY_BYTES_A;
				vsaDataTypeArray = EMPTY_BYTES_A;
				vsaDataArray = EMPTY_STR_ARR;
			}

			// The native call takes both the array and its length, so a null state is sent as an
			// empty array of length 0.
			if (applicativeState == null) applicativeState = EMPTY_BYTES_A;
			final byte[][] vsaDataByteArray = new byte[vsaDataArray.length][];
			final int[]    vsaDataByteArrayLength = new int[vsaDataArray.length];
			// calling convert for multi-value VSA data
			convert(vsaDataArray,vsaDataByteArray,vsaDataByteArrayLength);
			
			byte[][] values2 = null;
			byte[][] values = null;
			int[] values2Length = null;
			int[] valuesLength = null;
			// Names and values are converted only when names are given. With null names, any
			// values are ignored too.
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
					
			// Names are sent as getBytes() together with the String length. Each output buffer in
			// loginData and errorData is passed with its own capacity.
			success = directLinkMethods.fastPullResponseEsaIPV6(oldPartyName.getBytes(), 
					oldPartyName.length(), 
					newPartyName.getBytes(),  newPartyName.length(),  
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

		// The result is only logged here, not thrown. Failure reaches the caller through the
		// success flag in the returned Arguments.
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
		
		pullResponseCount.increaseCount();
				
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
		Object[] errorData = new Object[1];

		logoutCounter++;
		
		// the whole party is removed when no ips are given
		boolean _removeParty = removeParty || (ips == null) || (ips.length==0);
		
		ips = (ips == null) ? EMPTY_INT_A : ips;
		prefix = (prefix == null) ? EMPTY_BYTES_A : prefix;
		int[] vlans = EMPTY_INT_A;
		// Null inputs become empty values so the native call always receives an array or name and
		// a length of 0.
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

		boolean success = true;
		if (!skipNativeLogin)
		{
			success = directLinkMethods.fastLogoutIpv6(partyName.getBytes(), partyName.length(), _removeParty, 
					ips, prefix, prefix.length, vlans, vlans.length, 
					getSaveDB(), removeOnNoMoreMappings, smManagerId, errorData, errorData.length, partyWasRemoved);
		}
		
		// When native calls are skipped, success stays true and the logout is counted as done.
		if (!success)
		{
			throw new NativeMethodStatusFailException(errorData[0]+"", null, null, null, "directLinkMethods.fastLogoutIpv6("+partyName+")");
		}
		
        // Only successful logouts reach here, unlike logoutCounter, which counts every attempt.
        logoutCount.increaseCount();
	}

    /**
     * Logs in a VPN through the direct link. Null peIps, labels and vlans are sent as empty
     * arrays. Failure is returned in the Arguments rather than thrown, and the login is counted
     * either way.
     */
    public Arguments vpnLogin(String vpnName, int cpu, 
    		long[] _peIps, int[] _labels, int[] _vlans)
    {
    	logcat.debug("login of " + vpnName);
    	
		Object[] errorData = new Object[1];
		
        long peIps[] = (_peIps == null) ? EMPTY_LONG_A: _peIps;
        int labels[] = (_labels == null) ? EMPTY_INT_A : _labels;
        int vlans[] = (_vlans == null) ? EMPTY_INT_A : _vlans;
        
        LoginData loginData = getOrCreateCurrentLoginDataFromTable();

        loginData.actualSizes[0] = 0;

		if (logcat.isDebugEnabled()) 
		{
			logcat.debug("calling direct link vpn login:"
					+ LINE_SEPARATOR + " name: " + vpnName 
					+ " peIps: " + longArrayToString(peIps) 
					+ " labels: " + intArrayToString(labels)
					+ " vlans: " + intArrayToString(vlans));
		}
		
		// vpnWasCreated is filled by the native call but not read afterwards.
		boolean[] vpnWasCreated = new boolean[1]; 
		boolean success = true;
		if (!skipNativeLogin)
		{
	        //vpn created flag is returned by direct link method, but we don't need it
			//so we just send empty boolean array as output parameter
			success = directLinkMethods.vpnLogin( vpnName.getBytes(), vpnName.length(),  cpu, peIps, 
					labels, labels.length, vlans, vlans.length, smManagerId,false,
					loginData.errorCodes, loginData.errorCodes.length, 
					loginData.actualSizes, loginData.actualSizes.length, errorData, errorData.length, vpnWasCreated);
		}
		
	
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
		
		vpnLoginCount.increaseCount();
		return createLoginArguments(success, loginData, errorData);

    }

    /**
     * Logs out a VPN through the direct link. Null arrays and name are sent as empty values, and a
     * failed native call throws NativeMethodStatusFailException carrying errorData[0]. Only a
     * successful logout is counted.
     */
    public void vpnLogout(String name, long[] peIps, int[] labels, int[] vlans, boolean removeVpn, boolean removeOnNoMoreMappings) throws NativeMethodStatusFailException
    {
		Object[] errorData = new Object[1];
        peIps = (peIps == null)? EMPTY_LONG_A:peIps;
        labels = (labels == null) ? EMPTY_INT_A: labels;
        vlans = (vlans == null) ? EMPTY_INT_A : vlans;
        name  = (name ==null)? "": name;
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
		if (!skipNativeLogin)
		{
	        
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
		
		if (!success)
		{
			throw new NativeMethodStatusFailException(errorData[0]+"", null, null, null, "directLinkMethods.vpnLogout("+name+",...)");
		}
		
		vpnLogoutCount.increaseCount();
    }

	/**
	 * stateTimestamp is not passed on, and the auto logout time is always 0.
	 */
	public Arguments pullResponse(String oldPartyName, String newPartyName, String[] variableNames, 
		String[] variableValues, String[] meterNames, String[] meterValues,
		int cpu, long[] ips, long[] masks, int []vlans, 
		byte[] applicativeState, boolean isMappingAddative, long stateTimestamp)
	{
		return pullResponse(oldPartyName, newPartyName, variableNames, variableValues, 
				meterNames, meterValues, cpu, ips, masks, 0, vlans, 
				applicativeState, isMappingAddative);
	}
	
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
     * Uses the shared smManagerId as the manager, which is -1 until set.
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

    public Arguments pullResponse(String oldPartyName, String newPartyName,
    		String[] variableNames, String[] variableValues,
    		String[] meterNames, String[] meterValues, int cpu,
    		long[] ips, long[] masks, long autoLogoutTime, int[] vlans,
    		byte[] applicativeState, boolean isMappingAddative, int manager)
    {
    	// Passes no vpns and no attributes.
    	String vpns[] = null;
    	return pullResponse(oldPartyName, newPartyName, variableNames,
    			variableValues, meterNames, meterValues, cpu, ips, masks,
    			autoLogoutTime, vpns, applicativeState, isMappingAddative, manager, null);
    }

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
     * Sends no VSA values. Each VSA array is empty rather than null.
     */
    public Arguments pullResponse(String oldPartyName, String newPartyName, String[] variableNames, 
			String[] variableValues, String[] meterNames, String[] meterValues, int cpu, 
			long[] ips, long[] masks, long autoLogoutTime, String[] vpns, byte[] applicativeState,
			boolean isMappingAddative, int ownerid, String[] attributes)
    {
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
}
