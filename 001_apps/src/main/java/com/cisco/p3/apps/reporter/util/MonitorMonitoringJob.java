/*
 * A system job that does nothing but reschedule itself every sleepMillis milliseconds while
 * shouldSchedule holds, so it keeps running until stop is called or the watched progress monitor
 * is canceled.
 */
package com.cisco.p3.apps.reporter.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class MonitorMonitoringJob extends Job {
	private IProgressMonitor monitoredMonitor;
	private int sleepMillis;
	private boolean shouldRun = true;

	public MonitorMonitoringJob(String name, IProgressMonitor monitoredMonitor, int sleepMillis) {
		super(name);
		this.monitoredMonitor = monitoredMonitor;
		this.sleepMillis = sleepMillis;
		this.setSystem(true);
	}

	protected IStatus run(IProgressMonitor monitor) {
		schedule(this.sleepMillis);
		return Status.OK_STATUS;
	}

	/**
	 * The job framework checks this before each scheduling; once it returns false, the loop ends.
	 */
	public boolean shouldSchedule() {
		return shouldRun && !monitoredMonitor.isCanceled();
	}

	public void stop() {
		shouldRun = false;
	}
}
