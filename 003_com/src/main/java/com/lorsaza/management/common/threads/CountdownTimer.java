package com.lorsaza.management.common.threads;

import org.apache.log4j.Logger;

/**
 * A thread that runs the task once the countdown, which starts at creation, reaches zero, unless
 * it is stopped first. Restarting the countdown starts it again from the full time.
 */
public class CountdownTimer extends Thread
{
	private static Logger logcat = Logger.getLogger(CountdownTimer.class);

	private long timeout;
	private Runnable task;
	private long deadline;
	private boolean stopRequested = false;

	public CountdownTimer(long timeout, Runnable task, String name)
	{
		super(name);
		this.timeout = timeout;
		this.task = task;
		this.deadline = System.currentTimeMillis() + timeout;
		setDaemon(true);
		start();
	}

	public synchronized void restartCountdown()
	{
		deadline = System.currentTimeMillis() + timeout;
		notifyAll();
	}

	public synchronized void requestStop()
	{
		stopRequested = true;
		notifyAll();
	}

	public void run()
	{
		synchronized (this)
		{
			long left;
			while (!stopRequested && (left = deadline - System.currentTimeMillis()) > 0)
			{
				try
				{
					wait(left);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
			if (stopRequested)
				return;
		}
		try
		{
			task.run();
		}
		catch (RuntimeException e)
		{
			logcat.error(getName() + " task failed", e);
		}
	}
}
