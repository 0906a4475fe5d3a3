/*
 * Opens the reporter preferences dialog at the databases page and, once the user confirms it,
 * closes the intro.
 */
package com.cisco.p3.apps.reporter.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;

public class OpenDatabasesPrefsAction extends OpenReporterPrefsAction {
	public void run(IAction action) {
		super.run(null);
		// The intro stays open if the dialog ends with anything other than OK, such as Cancel.
		if (getDialogResult() == PreferenceDialog.OK) {
			CloseIntroAction.closeIntro();
		}
	}

	/* (non-Javadoc)
	 * @see com.cisco.p3.apps.reporter.actions.OpenReporterPrefsAction#getInitialPageId()
	 */
	public String getInitialPageId() {
		return "com.cisco.p3.apps.reporter.prefs.db.DatabasesPreferencePage";
	}
	
	/**
	 * Overrides the parent's data with a fixed marker string.
	 */
	public Object getData() {
		return "launchAddAction";
	}
}
