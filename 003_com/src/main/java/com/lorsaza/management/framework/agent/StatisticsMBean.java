package com.lorsaza.management.framework.agent;

import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

/**
 * Reads and resets the agent's statistics counters (StatsVar). The counters come back as two
 * Arguments by counter name: the counts (Long) and the rates per second (Double).
 */
public class StatisticsMBean extends ExtendedMBean
{
	/**
	 * The named counters; a name with no counter is left out.
	 */
	public Arguments[] getCounters(String[] names)
	{
		Arguments counts = new Arguments();
		Arguments rates = new Arguments();
		for (int i = 0; i < names.length; i++)
		{
			StatsVar var = StatsVar.getStatsVar(names[i]);
			if (var != null)
			{
				counts.putArgument(names[i], new Long(var.getCounter()));
				rates.putArgument(names[i], new Double(var.getRate()));
			}
		}
		return new Arguments[] { counts, rates };
	}

	/**
	 * The counters whose names start with the prefix.
	 */
	public Arguments[] getCounters(String prefix)
	{
		return getCounters(names(StatsVar.getStatsVars(prefix)));
	}

	public void resetCounters(String[] names)
	{
		for (int i = 0; i < names.length; i++)
		{
			StatsVar var = StatsVar.getStatsVar(names[i]);
			if (var != null)
				var.reset();
		}
	}

	public void resetCounters(String prefix)
	{
		resetCounters(names(StatsVar.getStatsVars(prefix)));
	}

	private static String[] names(StatsVar[] vars)
	{
		String[] names = new String[vars.length];
		for (int i = 0; i < vars.length; i++)
			names[i] = vars[i].getName();
		return names;
	}
}
