package com.lorsaza.management.framework.agent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A named counter of the agent's statistics. Each counter is listed by name for the statistics
 * MBean from creation until close. The rate is the count per second since creation or the last
 * reset. Updates are not synchronized; SyncStatsVar is the thread-safe variant.
 */
public class StatsVar
{
	private static HashMap<String, StatsVar> allVars = new HashMap<String, StatsVar>();

	protected String name;
	protected long counter = 0;
	protected long startTime = System.currentTimeMillis();

	public StatsVar(String name)
	{
		this.name = name;
		synchronized (allVars)
		{
			allVars.put(name, this);
		}
	}

	public String getName()
	{
		return name;
	}

	public void increaseCount()
	{
		counter++;
	}

	public void decreaseCount()
	{
		counter--;
	}

	public long getCounter()
	{
		return counter;
	}

	/**
	 * Counts per second since creation or the last reset.
	 */
	public double getRate()
	{
		long elapsed = System.currentTimeMillis() - startTime;
		return elapsed <= 0 ? 0.0 : getCounter() * 1000.0 / elapsed;
	}

	public void reset()
	{
		counter = 0;
		startTime = System.currentTimeMillis();
	}

	/**
	 * Takes the counter off the list; a newer counter of the same name stays listed.
	 */
	public void close()
	{
		synchronized (allVars)
		{
			if (allVars.get(name) == this)
				allVars.remove(name);
		}
	}

	public static StatsVar getStatsVar(String name)
	{
		synchronized (allVars)
		{
			return allVars.get(name);
		}
	}

	/**
	 * The listed counters whose names start with the prefix.
	 */
	public static StatsVar[] getStatsVars(String prefix)
	{
		ArrayList<StatsVar> list = new ArrayList<StatsVar>();
		synchronized (allVars)
		{
			for (StatsVar var : allVars.values())
			{
				if (var.name.startsWith(prefix))
					list.add(var);
			}
		}
		return list.toArray(new StatsVar[list.size()]);
	}
}
