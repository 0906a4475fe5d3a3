/*
 * Runs the reporter as a platform application: it creates a display, runs the workbench with the
 * reporter advisor until the workbench closes, and turns a restart request into the platform's
 * restart exit code.
 */
package com.cisco.p3.apps.reporter.applications;

import com.cisco.p3.apps.reporter.ReporterWorkbenchAdvisor;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

public class ReporterApplication implements IPlatformRunnable {

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IPlatformRunnable#run(java.lang.Object)
	 */
	public Object run(Object args) throws Exception {
		WorkbenchAdvisor advisor = new ReporterWorkbenchAdvisor();
		Display display = PlatformUI.createDisplay();
	
		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display, advisor);
			if (returnCode == PlatformUI.RETURN_RESTART) {
				return IPlatformRunnable.EXIT_RESTART;
			}
			return IPlatformRunnable.EXIT_OK;
		} finally {
			// The display is disposed in finally, so it is released even when the workbench run
			// throws.
			display.dispose();
		}
	}

}
