package com.lorsaza.management.leg;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers of the lease query LEGs.
 */
public class LeaseQueryUtil
{
	/**
	 * The time in milliseconds as local date and time, e.g. "2024-03-02 10:15:00.250".
	 */
	public static String getTimeAsString(long time)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(time));
	}
}
