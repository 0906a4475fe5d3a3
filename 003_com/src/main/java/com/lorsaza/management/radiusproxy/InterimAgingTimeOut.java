package com.lorsaza.management.radiusproxy;

/**
 * The aging timeout of subscribers whose interim updates stop, as the configuration writes it: a
 * number of seconds, or a number with the unit d (days), h (hours), m (minutes) or s (seconds),
 * such as "90s", "30m" or "2h".
 */
public class InterimAgingTimeOut
{
	private static final int[] UNIT_SECONDS = { 24 * 60 * 60, 60 * 60, 60, 1 };
	private static final char[] UNITS = { 'd', 'h', 'm', 's' };

	/**
	 * The seconds in the configuration's form, in the largest unit that holds them whole.
	 */
	public static String convertSecsToCfg(int secs)
	{
		for (int i = 0; i < UNITS.length - 1; i++)
		{
			if (secs % UNIT_SECONDS[i] == 0)
				return String.valueOf(secs / UNIT_SECONDS[i]) + UNITS[i];
		}
		return String.valueOf(secs) + 's';
	}

	/**
	 * The seconds that the configuration's value stands for. A value that is not in the form gives
	 * -1, or, when strict, an IllegalArgumentException.
	 */
	public static int convertCfgToSecs(String value, boolean strict)
	{
		long secs = toSecs(value);
		if (secs < 0 && strict)
			throw new IllegalArgumentException(validateInterimAgingTimeout(value));
		return (int) secs;
	}

	/**
	 * Null when the value is in the form, else the error.
	 */
	public static String validateInterimAgingTimeout(String value)
	{
		if (toSecs(value) < 0)
			return "invalid aging timeout '" + value + "': a number of seconds, or a number followed by d, h, m or s";
		return null;
	}

	private static long toSecs(String value)
	{
		if (value == null || !value.trim().matches("\\d{1,9}[dhmsDHMS]?"))
			return -1;
		value = value.trim().toLowerCase();
		int unit = new String(UNITS).indexOf(value.charAt(value.length() - 1));
		long secs = (unit < 0 ? Long.parseLong(value) : Long.parseLong(value.substring(0, value.length() - 1)) * UNIT_SECONDS[unit]);
		return secs > Integer.MAX_VALUE ? -1 : secs;
	}
}
