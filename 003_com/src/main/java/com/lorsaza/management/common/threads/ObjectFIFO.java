package com.lorsaza.management.common.threads;

import java.util.LinkedList;

/**
 * A first-in first-out queue of bounded size between threads.
 */
public class ObjectFIFO
{
	private LinkedList<Object> queue = new LinkedList<Object>();
	private int capacity;
	private boolean waitForObjects;

	/**
	 * @param waitForObjects whether remove waits for an object (true) or returns null at once on
	 *            an empty queue (false)
	 */
	public ObjectFIFO(int capacity, boolean waitForObjects)
	{
		this.capacity = capacity;
		this.waitForObjects = waitForObjects;
	}

	/**
	 * Adds the object, waiting while the queue is full.
	 */
	public synchronized void add(Object o) throws InterruptedException
	{
		while (queue.size() >= capacity)
			wait();
		queue.addLast(o);
		notifyAll();
	}

	/**
	 * Adds the object, waiting at most timeout milliseconds (0: not at all) for room.
	 * 
	 * @return false when the queue stayed full
	 */
	public synchronized boolean add(Object o, long timeout) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + timeout;
		long left = timeout;
		while (queue.size() >= capacity)
		{
			if (left <= 0)
				return false;
			wait(left);
			left = deadline - System.currentTimeMillis();
		}
		queue.addLast(o);
		notifyAll();
		return true;
	}

	public synchronized Object remove() throws InterruptedException
	{
		while (queue.isEmpty())
		{
			if (!waitForObjects)
				return null;
			wait();
		}
		Object o = queue.removeFirst();
		notifyAll();
		return o;
	}

	public synchronized boolean isFull()
	{
		return queue.size() >= capacity;
	}

	public synchronized boolean isEmpty()
	{
		return queue.isEmpty();
	}

	public synchronized int getSize()
	{
		return queue.size();
	}
}
