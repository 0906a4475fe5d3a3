package com.cisco.p3.apps.reporter.db;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Assert;

/**
 * A thread that cancels a statement when the progress monitor gets canceled
 */
class StatementCancelThread extends Thread {

	private Statement stmt;
	private IProgressMonitor monitor;
	private int sleepMillis;
	private volatile boolean stopped = false;

	/**
	 * Constructor
	 * @param threadName name for this thread
	 * @param stmt the statement to cancel
	 * @param monitor progress monitor through which the cancel may be requested
	 * @param sleepMillis how much time to sleep between checks for cancellation
	 */
	public StatementCancelThread(String threadName, Statement stmt, 
			IProgressMonitor monitor, int sleepMillis) {

		this.stmt = stmt;
		this.monitor = monitor;
		this.sleepMillis = sleepMillis;
		this.setName(threadName);
	}

	/**
	 * Stop the thread from running the loop
	 */
	public void doStop() {
		stopped = true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		// A monitor is required; the loop cancels the statement at most once and then ends.
		Assert.isNotNull(monitor);
		while (! stopped) {
			if (monitor.isCanceled()) {
				try {
					stmt.cancel();
				} catch (SQLException e) {
					ReporterPlugin.logWarning("StatementCancelThread::run - when cancelling", e);
				}
				return;
			}
			else {
				try {
					// An interrupt only cuts the current sleep short; polling goes on until doStop
					// is called or the monitor is canceled.
					sleep(sleepMillis);
				} catch (InterruptedException e) {
					ReporterPlugin.logWarning("StatementCancelThread::run - when sleeping", e);
				}
			}
		} // while not stopped
	}
}
