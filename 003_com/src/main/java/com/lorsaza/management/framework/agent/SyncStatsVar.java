package com.lorsaza.management.framework.agent;

/**
 * A StatsVar that several threads may update.
 */
public class SyncStatsVar extends StatsVar
{
	public SyncStatsVar(String name)
	{
		super(name);
	}

	/**
	 * The listed thread-safe counter of this name, or a new one.
	 */
	public static synchronized SyncStatsVar createSyncStatsVar(String name)
	{
		StatsVar var = getStatsVar(name);
		if (var instanceof SyncStatsVar)
			return (SyncStatsVar) var;
		return new SyncStatsVar(name);
	}

	public synchronized void increaseCount()
	{
		super.increaseCount();
	}

	public synchronized void decreaseCount()
	{
		super.decreaseCount();
	}

	public synchronized long getCounter()
	{
		return super.getCounter();
	}

	public synchronized void reset()
	{
		super.reset();
	}
}
