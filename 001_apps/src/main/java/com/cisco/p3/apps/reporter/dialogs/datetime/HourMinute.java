package com.cisco.p3.apps.reporter.dialogs.datetime;

/**
 * A time of day, as the TimeChooser fields hold it.
 */
public class HourMinute {
	int hour;
	int minute;

	public HourMinute(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
	}
}
