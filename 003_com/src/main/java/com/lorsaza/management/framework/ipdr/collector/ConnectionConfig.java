package com.lorsaza.management.framework.ipdr.collector;

import java.util.ArrayList;

/**
 * A connection to an exporter: its port, its times (seconds) and retries, and its sessions.
 */
public class ConnectionConfig
{
	int port;
	int timeOut;
	int keepAlive;
	int retryCount;
	int retryInterval;
	String exporterName;
	ArrayList<SessionConfig> sessions = new ArrayList<SessionConfig>();
}
