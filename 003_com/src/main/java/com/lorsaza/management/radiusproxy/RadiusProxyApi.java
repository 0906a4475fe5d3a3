package com.lorsaza.management.radiusproxy;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

/**
 * The RADIUS listener of the subscriber-management server, as its clients see it. The calls other
 * than getFormattedInfo report a failure as an InvocationException.
 */
public interface RadiusProxyApi
{
	/**
	 * The listener's state for display: [0] the listener text, [1] the NASs (String[]), [2] the
	 * subscriber ID text, [3] the properties (String[]), [4] the subscriber IP text, [5] the
	 * attributes text, [6] the subscriber IPv6 text.
	 */
	Object[] getFormattedInfo() throws WrapperException;
	boolean isRunning();
	/**
	 * The counters by name, such as totalInPackets, totalCoAACKSent and totalCoANAKSent.
	 */
	Arguments getStatistics();
	void resetStatistics();
}
