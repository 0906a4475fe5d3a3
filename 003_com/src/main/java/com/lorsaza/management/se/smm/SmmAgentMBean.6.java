package com.lorsaza.management.se.smm;
import com.lorsaza.management.api.common.BaseApi;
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
import javax.management.MBeanException;
import javax.management.NotificationListener;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class SmmAgentMBean extends ExtendedMBean implements FlushToDefaultsSupport , 
	CliParticipant , RpcConnectionEventListener , NotificationListener , SubscriberManagementNotificationsController
{

	protected static Logger logcat = Logger.getLogger(SmmAgentMBean.class);

	public static final String[] EMPTY_STR_ARR = new String[0];

	/**
	 * Shared zero-length arrays. They cannot be written to, so handing the same instance to every
	 * call is harmless.
	 */
	protected final byte[][] EMPTY_BYTES_AA = new byte[0][0];
	protected final byte[]   EMPTY_BYTES_A  = new byte[0];
	protected final int[]    EMPTY_INT_A    = new int[0];
	protected final long[]   EMPTY_LONG_A   = new long[0];

	protected DirectLinkNativeMethodsInterface directLinkMethods;

	protected long pullCounter = 0;
	
	protected boolean onDropPullResponseMode = false;

	protected StatsVar pullResponseCount;

	boolean skipNativeLogin = false;

	/**
	 * Manager id used as the owner when an invoke path supplies none. It is -1 until assigned.
	 */
	public static int smManagerId = -1;
	
	protected static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	/**
	 * Per-login output buffers handed to the native layer. actualSizes has a single slot, and the
	 * other three arrays share a capacity of 1024.
	 */
	protected class LoginData
	{
		public long[] actualSizes    = new long[1];
		public long[] errorCodes     = new long[1024];
		public long[] pidsAffected   = new long[1024];
		public long[] valueIndexAffected  = new long[1024];
		
		@Override
		public String toString()
		{
			return super.toString();
		}
	}

	public Arguments pullResponse(
		String oldPartyName, String newPartyName,
		String[] variableNames, String[] variableValues,
		String[] meterNames, String[] meterValues,
		int cpu, long[] ips, long[] masks, long autoLogoutTime, String[] vpns, byte[] applicativeState, boolean isMappingAddative, int ownerid, 
		long[] vsaCodeArray, long[] vsaVendorIdArray, byte[] vsaFlagsArray, byte[] vsaDataType, String[] vsaData)
	{
		logcat.debug("pull response of " + newPartyName + " from " + oldPartyName);

		Object[] errorData = new Object[1];
		
		// Counted before the drop check, so responses dropped in drop mode are still counted here.
		// pullResponseCount is not.
		pullCounter++;
		
		// In drop mode the response is discarded without any native call and the caller gets null
		// rather than Arguments.
		if(onDropPullResponseMode)
		{
			return null;
		}

		LoginData loginData = getOrCreateCurrentLoginDataFromTable();
		// The LoginData object comes from a table and is reused across calls, so its size slot is
		// reset first. If the native call is skipped, createLoginArguments still sees 0 here
		// instead of the previous call's value.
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
		
		byte[][] variablesNamesArray = null;
		byte[][] variablesValuesArray = null;
		int[] variablesNamesLength = null;
		int[] variablesValuesLength = null;
		byte[][] meterNamesArray = null;
		byte[][] meterValuesArray = null;
		int[] meterNamesLength = null;
		int[] meterValuesLength = null;

		// Only the names array is tested for null. The values array must be non-null whenever the
		// names array is.
		if(variableNames != null)
		{
			// Each string becomes a byte array plus a separate length entry, because the native
			// call takes both per element.
			variablesNamesArray = new byte[variableNames.length][];
			variablesValuesArray = new byte[variableValues.length][];
			variablesNamesLength = new int[variableNames.length];
			variablesValuesLength = new int[variableValues.length];

			convert(variableNames, variablesNamesArray, variablesNamesLength);
			convert(variableValues, variablesValuesArray, variablesValuesLength);
		}
		else
		{
			// Null inputs become shared zero-length arrays, so every array and its .length passed
			// to the native call is non-null.
			variablesNamesArray = EMPTY_BYTES_AA;
			variablesValuesArray = EMPTY_BYTES_AA;
			
			variablesNamesLength = EMPTY_INT_A;
			variablesValuesLength = EMPTY_INT_A;
		}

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

		// Same rule for addresses, masks and state: null is sent as an empty array with length 0.
		ips = ips == null? EMPTY_LONG_A : ips;
		masks = masks == null ? EMPTY_LONG_A : masks;

		applicativeState = applicativeState == null? EMPTY_BYTES_A : applicativeState;

		byte[][] vsaDataByteArray = null;
		int[] vsaDataByteArrayLength= null;
		
		// The VSA arrays are parallel, one entry per attribute. A null or empty code array means
		// no attributes at all.
		int numOfVsaParameter = vsaCodeArray != null ? vsaCodeArray.length: 0; 
		if (numOfVsaParameter > 0)
		{
			// If the vendor, data type or data array differs in length from the code array, all
			// five VSA arrays are emptied. The subscriber is still processed, with only a warning.
			// For example, 3 codes with 2 vendor ids sends no attributes.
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
		
		// vsaData is non-null at this point on every path, so the conversion always runs, possibly
		// on zero elements.
		vsaDataByteArray = new byte[vsaData.length][];
		vsaDataByteArrayLength = new int[vsaData.length];
		convert(vsaData, vsaDataByteArray, vsaDataByteArrayLength);

		boolean success = true;

		// With the native step skipped, success stays true and loginData keeps a size of 0.
		if(!skipNativeLogin)
		{
			// The native call fills loginData's arrays and errorData. Each output buffer is passed
			// with its capacity, 1024 entries for the error, pid and index arrays.
			success = directLinkMethods.fastPullResponseEsa(
				oldPartyName.getBytes(), oldPartyName.length(), newPartyName.getBytes(), newPartyName.length(),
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

		// Incremented whether the native call succeeded, failed or was skipped, but never in drop
		// mode.
		pullResponseCount.increaseCount();

		return createLoginArguments(success, loginData, errorData);
	}

	/**
	 * Renders {4, 5} as "{ 4 5 }", an empty array as "{ }", and null as "null". Used only to build
	 * log text.
	 */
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
	 * Dispatches JMX operations to overloads. When several overloads share a name, the parameter
	 * count picks the group and the signature type name picks the overload. Cast failures are
	 * logged and rethrown as MBeanException.
	 */
	public Object invoke(String operationName, Object[] params, String[] signature )
    throws MBeanException, ReflectionException
	{
		if(logcat.isDebugEnabled())
		{
			String str = "";
			if(signature != null)
			{
				str = ArrayUtilities.stringArrayToString(signature, ",");
			}
			logcat.debug("invoke " + operationName + " signature: " + str);
		}

		if((operationName.equals("ipv6Login")))
		{
			try
			{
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
			// The 18-parameter form fills save-DB from getSaveDB(). It fixes both timeouts at 0L,
			// the owner at smManagerId and the boolean after them at true.
			if(params.length==18)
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
			// Reached only for counts other than 18, because the 18 branch always returns or
			// throws.
			if(params.length==13)
			{
				try
				{
					// Both 13-parameter overloads match by count. The type name of parameter 8
					// decides between VPN names (String[]) and int[].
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
				// The 14-parameter forms are told apart only by the type name of the last
				// parameter.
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
			if(params.length==6)
			{
				// The two logout overloads with the same count differ only in parameter 5, int[]
				// or String[].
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
				// Both 12 and 13 parameters map to the same 12-argument overload. A thirteenth
				// element is ignored.
				if(params.length == 12 || params.length == 13)
				{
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
					// In this form params[9] is not forwarded. The auto logout time is 0, the VPN
					// list is null and the owner is smManagerId.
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

		// Any name or parameter count not handled above, such as login with 15 parameters, falls
		// through to here and then to the superclass.
		if(operationName.equals("isSCE8k"))
		{
			return isSCE8k();
		}

		return super.invoke(operationName, params, signature );
	}

	/**
	 * Uses the current getSaveDB() value as the save flag.
	 */
	public void logout(String name, boolean removeParty, boolean removeOnNoMoreMappings, long[] ips, long[] masks, String[] vpns) throws NativeMethodStatusFailException
	{
		logout(name, removeParty, removeOnNoMoreMappings, ips, masks, vpns, getSaveDB());
	}

	/**
	 * A non-empty VLAN list replaces the given ips and masks. They become zero entries, one per
	 * VLAN, and the VLAN ids are sent as VPN names. For example, vlans {10, 20} sends two VPN
	 * names with ips {0, 0} and masks {0, 0}. With null or empty vlans, ips and masks pass through
	 * unchanged and the VPN list is null.
	 */
	public void logout(String name, boolean removeParty, boolean removeOnNoMoreMappings, long[] ips, long[] masks, int[] vlans, boolean saveDB) throws NativeMethodStatusFailException
	{
		String[] vpnNames = null;
		long[] ipsToSend = ips;
		long[] masksToSend = masks;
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
		logout(name, removeParty, removeOnNoMoreMappings, ipsToSend, masksToSend, vpnNames, saveDB);
	}
}
