/*
 * Holds one IPDR collector's settings; the constructor fills every field once and nothing in the
 * class changes them afterwards.
 */
package com.lorsaza.management.leg.ipdr;

/**
 * The settings of the [IPDR.Collector] section as the configuration gives them.
 */
public class IPDRCollector {

	private String name;
	private int port;
	/**
	 * The address stays text rather than an InetAddress, so no parsing or name lookup happens when
	 * a collector is built.
	 */
	private String ip;
	private boolean templateNegotiation;
	private boolean supportDiscovery;
	private int startInterval;
	private String protocolVersion;
	private String vendor;
	private int acceptTimeout;
	private boolean strictTemplates;
	private int udpDiscoveryTimeout;
	private int udpDiscoveryPort;
	private boolean supportCrane;

	/**
	 * Takes the thirteen settings in the same order as the fields and stores each as given, so
	 * null strings or out-of-range ports and timeouts are kept unchecked.
	 */
	public IPDRCollector(String name, int port, String ip,
			boolean templateNegotiation, boolean supportDiscovery,
			int startInterval, String protocolVersion, String vendor,
			int acceptTimeout, boolean strictTemplates,
			int udpDiscoveryTimeout, int udpDiscoveryPort, boolean supportCrane) {
		this.name = name;
		this.port = port;
		this.ip = ip;
		this.templateNegotiation = templateNegotiation;
		this.supportDiscovery = supportDiscovery;
		this.startInterval = startInterval;
		this.protocolVersion = protocolVersion;
		this.vendor = vendor;
		this.acceptTimeout = acceptTimeout;
		this.strictTemplates = strictTemplates;
		this.udpDiscoveryTimeout = udpDiscoveryTimeout;
		this.udpDiscoveryPort = udpDiscoveryPort;
		this.supportCrane = supportCrane;
	}
}
