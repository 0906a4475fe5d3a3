package com.lorsaza.management.framework.agent;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * The agent's scheduler: runs an MBean operation periodically, by task name.
 */
public class SchedulerMBean extends ExtendedMBean
{
	private static Logger logcat = Logger.getLogger(SchedulerMBean.class);

	public static final int UNIT_MILLISECONDS = 0;
	public static final int UNIT_SECONDS = 1;
	public static final int UNIT_MINUTES = 2;
	public static final int UNIT_HOURS = 3;

	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
	private HashMap<String, ScheduledFuture> tasks = new HashMap<String, ScheduledFuture>();

	/**
	 * Adds (or replaces) the task that invokes the operation on the MBean every period.
	 * 
	 * @param count how many times to run it; 0 runs it until it is removed
	 * @param start when the first period starts
	 * @param unit the unit of the period: UNIT_MILLISECONDS, UNIT_SECONDS, UNIT_MINUTES or UNIT_HOURS
	 * @param fixedRate true to run at fixed times from start, false to wait a whole period after
	 *            each run
	 * @param runAtStart true to run it at start as well, false to run it first one period after
	 */
	public synchronized void addTask(final String taskName, String objectName, final String operation, final Object[] params,
		final String[] signature, final int count, Date start, long period, int unit, boolean fixedRate, boolean runAtStart)
		throws WrapperException
	{
		final ObjectName target;
		try
		{
			target = new ObjectName(objectName);
		}
		catch (Exception e)
		{
			throw new WrapperException(e);
		}
		long periodMillis = toMillis(period, unit);
		if (periodMillis <= 0)
			throw new WrapperException("task " + taskName + ": the period must be positive");
		removeTask(taskName);
		long delay = Math.max(0, start.getTime() - System.currentTimeMillis()) + (runAtStart ? 0 : periodMillis);
		final ScheduledFuture[] self = new ScheduledFuture[1];
		Runnable run = new Runnable()
		{
			private AtomicInteger runs = new AtomicInteger();

			public void run()
			{
				try
				{
					getMBeanServer().invoke(target, operation, params, signature);
				}
				catch (Exception e)
				{
					logcat.error("task " + taskName + " failed to invoke " + operation + " on " + target, e);
				}
				if (count > 0 && runs.incrementAndGet() >= count)
					synchronized (SchedulerMBean.this)
					{
						if (tasks.get(taskName) == self[0])
							removeTask(taskName);
					}
			}
		};
		ScheduledFuture f = fixedRate ? executor.scheduleAtFixedRate(run, delay, periodMillis, TimeUnit.MILLISECONDS)
			: executor.scheduleWithFixedDelay(run, delay, periodMillis, TimeUnit.MILLISECONDS);
		self[0] = f;
		tasks.put(taskName, f);
		logcat.debug("added task " + taskName + ": " + operation + " on " + target + " every " + periodMillis + " ms");
	}

	/**
	 * Removes the task; an unknown name does nothing.
	 */
	public synchronized void removeTask(String taskName)
	{
		ScheduledFuture f = tasks.remove(taskName);
		if (f != null)
			f.cancel(false);
	}

	public void stopMBean()
	{
		executor.shutdownNow();
		super.stopMBean();
	}

	private static long toMillis(long period, int unit)
	{
		switch (unit)
		{
		case UNIT_SECONDS:
			return period * 1000;
		case UNIT_MINUTES:
			return period * 60000;
		case UNIT_HOURS:
			return period * 3600000;
		default:
			return period;
		}
	}
}
