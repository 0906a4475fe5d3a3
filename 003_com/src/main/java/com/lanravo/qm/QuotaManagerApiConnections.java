package com.lanravo.qm;

import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.agent.SyncStatsVar;

import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

/**
 * The quota manager's APIs to the SCEs, one per SCE IP. An API is created for each configured
 * SCE, and connected when the quota manager is active. A connected API has the statistics
 * counters of the quota messages of its SCE, named "QuotaManager.[ip].message", until it is
 * destroyed.
 */
public class QuotaManagerApiConnections
{
	public static final String[] COUNTER_NAMES = {
		"QuotaStateRestore", "QuotaStatus", "QuotaBelowThreshold", "QuotaDepleted", "QuotaUpdate",
		"QuotaUpdateResultSuccess", "QuotaUpdateResultFailure", "QuotaReUpdate", "QuotaReUpdateResultSuccess"
	};

	/** logging facility */
	private static Logger logcat = Logger.getLogger(QuotaManagerApiConnections.class);

	/** SCE IP to the counters of its API, null while it is not connected */
	private LinkedHashMap apis = new LinkedHashMap();

	public synchronized String[] getAllSceIps()
	{
		return (String[]) apis.keySet().toArray(new String[apis.size()]);
	}

	public synchronized void createApi(String ip)
	{
		if (!apis.containsKey(ip))
		{
			apis.put(ip, null);
			logcat.info("created the quota API of SCE " + ip);
		}
	}

	public synchronized void destroyApi(String ip)
	{
		StatsVar[] counters = (StatsVar[]) apis.remove(ip);
		for (int i = 0; counters != null && i < counters.length; i++)
			counters[i].close();
		logcat.info("destroyed the quota API of SCE " + ip);
	}

	public synchronized void connectAll()
	{
		String[] ips = getAllSceIps();
		for (int i = 0; i < ips.length; i++)
		{
			if (apis.get(ips[i]) != null)
				continue;
			StatsVar[] counters = new StatsVar[COUNTER_NAMES.length];
			for (int j = 0; j < counters.length; j++)
				counters[j] = SyncStatsVar.createSyncStatsVar("QuotaManager.[" + ips[i] + "]." + COUNTER_NAMES[j]);
			apis.put(ips[i], counters);
			logcat.info("connected the quota API of SCE " + ips[i]);
		}
	}

	public synchronized boolean isConnected(String ip)
	{
		return apis.get(ip) != null;
	}
}
