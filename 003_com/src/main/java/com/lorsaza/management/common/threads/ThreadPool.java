package com.lorsaza.management.common.threads;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Runs tasks on worker threads of a thread group, at most size of them at a time.
 */
public class ThreadPool
{
	private static Logger logcat = Logger.getLogger(ThreadPool.class);

	private ObjectFIFO tasks;
	private ArrayList<Thread> workers = new ArrayList<Thread>();

	public ThreadPool(int size, ThreadGroup group)
	{
		this.tasks = new ObjectFIFO(size, true);
		for (int i = 0; i < size; i++)
		{
			Thread worker = new Thread(group, new Worker(), "ThreadPool-" + i);
			worker.setDaemon(true);
			workers.add(worker);
			worker.start();
		}
	}

	/**
	 * Runs the task on the next free worker, which takes the name for the time of the task.
	 */
	public void execute(Runnable task, String name) throws InterruptedException
	{
		tasks.add(new Object[] { task, name });
	}

	/**
	 * Asks every worker to stop (interrupts it); a task that does not look at its interrupt
	 * status runs on.
	 */
	public void stopRequestAllWorkers()
	{
		for (Thread worker : workers)
			worker.interrupt();
	}

	private class Worker implements Runnable
	{
		public void run()
		{
			Thread me = Thread.currentThread();
			String idleName = me.getName();
			while (!me.isInterrupted())
			{
				Object[] next;
				try
				{
					next = (Object[]) tasks.remove();
				}
				catch (InterruptedException e)
				{
					return;
				}
				me.setName((String) next[1]);
				try
				{
					((Runnable) next[0]).run();
				}
				catch (RuntimeException e)
				{
					logcat.error("task " + next[1] + " failed", e);
				}
				me.setName(idleName);
			}
		}
	}
}
