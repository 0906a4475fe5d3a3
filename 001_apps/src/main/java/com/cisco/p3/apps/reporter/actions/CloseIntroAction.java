/*
 * Closes the workbench's intro (welcome) part when the workbench currently has one, and does
 * nothing otherwise.
 */
package com.cisco.p3.apps.reporter.actions;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroPart;

public class CloseIntroAction {
	/**
	 * Closes the welcome page, if it is shown.
	 */
	public static void closeIntro() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IIntroPart intro = workbench.getIntroManager().getIntro();
		if (intro != null) {
			workbench.getIntroManager().closeIntro(intro);
		}
	}
}
