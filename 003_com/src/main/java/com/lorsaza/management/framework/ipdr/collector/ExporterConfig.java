package com.lorsaza.management.framework.ipdr.collector;

import java.net.Inet4Address;
import java.util.ArrayList;

/**
 * An exporter of the collector's configuration: its address and its connections.
 */
public class ExporterConfig
{
	Inet4Address address;
	ArrayList<ConnectionConfig> connections = new ArrayList<ConnectionConfig>();

	ExporterConfig(Inet4Address address)
	{
		this.address = address;
	}
}
