/*
 * Routes clicks on the DatabasesPreferencePage buttons to the page's matching action by comparing
 * the event source with the page's public button fields. A source that matches none of them is
 * logged as an error.
 */
package com.cisco.p3.apps.reporter.prefs.db;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// ButtonSelectionListener //////////////////////////////////////////////////////////////////

class ButtonSelectionListener extends SelectionAdapter {
	private DatabasesPreferencePage page;

	
	// constructor
	public ButtonSelectionListener(DatabasesPreferencePage page) {
		this.page				= page;
	}
	
	// widgetSelected
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() == page.addButt) {
			page.addAction();
		}
		else 
		if (e.getSource() == page.removeButt) {
			page.removeAction();
		}
		else 
		if (e.getSource() == page.activateButt) {
			page.activateAction();
		}
		else 
		if (e.getSource() == page.testButton) {
			page.testAction(); // test active db
		}
		else {
			ReporterPlugin.logError("ButtonSelectionListener::widgetSelected - bad button", null);
		}
		// Runs after every branch, including the error one, because the actions change the
		// selection or the active database that enablement depends on.
		page.updateButtonEnablement();
	}
}
