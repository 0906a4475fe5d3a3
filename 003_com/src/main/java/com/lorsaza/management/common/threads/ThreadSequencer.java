package com.lorsaza.management.common.threads;

import org.apache.log4j.Logger;

/**
 * Runs the tasks given to it one after the other, in the order given, on a thread of its own.
 */
public class ThreadSequencer implements Runnable
{
	private static Logger logcat = Logger.getLogger(ThreadSequencer.class);

	private ObjectFIFO tasks = new ObjectFIFO(Integer.MAX_VALUE, true);
	private Thread thread;

	/**
	 * @param daemon whether the sequencer's thread lets the process end
	 */
	public ThreadSequencer(boolean daemon)
	{
		thread = new Thread(this, "ThreadSequencer");
		thread.setDaemon(daemon);
		thread.start();
	}

	public void addRunnable(Runnable task)
	{
		try
		{
			tasks.add(task);
		}
		catch (InterruptedException e)
		{
			logcat.warn("task not added - interrupted");
		}
	}

	/**
	 * Stops the thread; tasks not yet started are not run.
	 */
	public void stopThreadSequencer()
	{
		thread.interrupt();
	}

	public void run()
	{
		while (!Thread.currentThread().isInterrupted())
		{
			try
			{
				((Runnable) tasks.remove()).run();
			}
			catch (InterruptedException e)
			{
				return;
			}
			catch (RuntimeException e)
			{
				logcat.error("sequenced task failed", e);
			}
		}
	}
}
