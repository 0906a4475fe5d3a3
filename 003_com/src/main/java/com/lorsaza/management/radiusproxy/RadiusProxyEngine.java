package com.lorsaza.management.radiusproxy;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;

/**
 * The packet engine of the RADIUS listener: it receives the RADIUS packets of the NASs on the
 * listener's address and port, answers them, and counts them in the listener's statistics.
 */
public interface RadiusProxyEngine {

	/**
	 * @param nasSecrets the shared secret of each NAS, by its IP address
	 */
	void start(InetAddress address, int port, Map<String, String> nasSecrets, RadiusProxyStat stat) throws IOException;

	void stop();
}
