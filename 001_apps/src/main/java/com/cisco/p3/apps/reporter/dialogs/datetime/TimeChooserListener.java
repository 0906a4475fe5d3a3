/*
 * Callback interface that receives a TimeChooserEvent whenever the chosen time changes.
 */
package com.cisco.p3.apps.reporter.dialogs.datetime;

import java.util.EventListener;

public interface TimeChooserListener extends EventListener {

	public void timeChanged(TimeChooserEvent e);
	
}
