package com.lorsaza.management.se.seutilities;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.functionality.jni.NativeMethodsFactory;

/**
 * Helpers of the agent's MBeans for the box.
 */
public class SEUtilities
{
	/**
	 * Logs the subscriber in through the direct link, replacing its mappings; VLANs become VPN
	 * mappings. The box error codes of the login are in "errorCodes".
	 * @throws NativeMethodStatusFailException when the box refuses the login
	 */
	public static Arguments smartLogin(String name, String[] tunableNames, String[] tunableValues, String[] meterNames,
		String[] meterValues, int cpu, long[] ips, long[] masks, int[] vlans, boolean create, boolean createStatic, boolean saveDb,
		Integer manager) throws NativeMethodStatusFailException
	{
		String[] vpns = null;
		if (vlans != null && vlans.length > 0)
		{
			vpns = ArrayUtilities.intArrayToStringArray(vlans);
			ips = new long[vlans.length];
			masks = new long[vlans.length];
		}
		long[] errorCodes = new long[1024];
		long[] actualSizes = new long[1];
		Object[] errorData = new Object[1];
		boolean success = NativeMethodsFactory.getDirectLinkNativeMethods().loginWithVpn(name, tunableNames, tunableValues,
				meterNames, meterValues, ips, masks, vpns, null, cpu, false, create, createStatic, saveDb, false, 0L, 0L,
				manager.intValue(), errorCodes, new long[1024], new long[1024], actualSizes, errorData, new boolean[1]);
		if (!success)
			throw new NativeMethodStatusFailException(errorData[0] + "", null, null, null, "smartLogin(" + name + ")");
		long[] errors = new long[(int) actualSizes[0]];
		System.arraycopy(errorCodes, 0, errors, 0, errors.length);
		return new Arguments(new String[] { "errorCodes" }, new Object[] { errors });
	}
}
