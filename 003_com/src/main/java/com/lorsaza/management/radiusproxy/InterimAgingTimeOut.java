package com.lorsaza.management.radiusproxy;

/**
 * The aging timeout of subscribers whose interim updates stop, as the configuration writes it: a
 * number of seconds, or a number with the unit d (days), h (hours), m (minutes) or s (seconds),
 * such as "90s", "30m" or "2h".
 */
public class InterimAgingTimeOut
{
	private static final int[] UNIT_SECONDS = { 24 * 60 * 60, 60 * 60, 60 };
	private static final char[] UNITS = { 'd', 'h', 'm' };

	/**
	 * The seconds in the configuration's form, in the largest unit that holds them whole.
	 */
	public static String convertSecsToCfg(int secs)
	{
		for (int i = 0; i < UNITS.length; i++)
		{
			if (secs % UNIT_SECONDS[i] == 0)
				return String.valueOf(secs / UNIT_SECONDS[i]) + UNITS[i];
		}
		return String.valueOf(secs) + 's';
	}
}
