/*
 * Collects repository preferences in the order they are added and returns them as a new typed
 * array on each request.
 */
package com.cisco.p3.apps.reporter.prefs;

import java.util.ArrayList;

public class RepositoryPreferences {
	private ArrayList prefs = new ArrayList();
	public void addPreference(RepositoryPreference pref) {
		prefs.add(pref);
	}
	public RepositoryPreference[] getPreferences() {
		// Sized exactly to the list, so toArray fills this array instead of allocating another.
		RepositoryPreference[] toRet = new RepositoryPreference[prefs.size()];
		prefs.toArray(toRet);
		return toRet;
	}
}
