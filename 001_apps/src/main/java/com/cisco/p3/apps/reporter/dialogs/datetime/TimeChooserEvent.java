/*
 * Wraps an SWT Event as a typed event whose data field, copied from that Event, is returned cast
 * to HourMinute.
 */
package com.cisco.p3.apps.reporter.dialogs.datetime;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Event;

public class TimeChooserEvent extends TypedEvent {

	private static final long serialVersionUID = 3256442508241219632L;

	public TimeChooserEvent(Event event) {
		super(event);
	}
	
	public HourMinute getHourMinute() {
		return (HourMinute) data;
	}

}
