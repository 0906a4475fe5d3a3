/*
 * Holds one client's session on the agent. Notifications handed to sendNotification are copied and
 * queued without blocking. The sender thread started by open takes them in order and passes each
 * to RpcServerMBean.sendSessionNotification. close sets the volatile flag and interrupts the
 * sender, which then ends in take or at its next loop check.
 */
package com.lorsaza.management.framework.rpc;

import java.util.concurrent.ArrayBlockingQueue;

import javax.management.Notification;

import org.apache.log4j.Logger;

/**
 * A client's session on the agent. Notifications for this client wait in the output queue until
 * the session's sender thread hands them to the PRPC MBean; a full queue drops them.
 */
class RpcServerSession implements ServerSession, ServerSessionNotificationListener, Runnable
{
	private static Logger logcat = Logger.getLogger(RpcServerSession.class);

	private RpcServerMBean server;
	private String name;
	private String clientName;
	/**
	 * Null until open; RpcServerMBean skips sessions without it when it searches by client name
	 * prefix.
	 */
	private String peerAddress;
	private ArrayBlockingQueue<Notification> outputQueue;
	private volatile boolean closed = false;
	private Thread sender;

	RpcServerSession(RpcServerMBean server, String name, String clientName, int outputQueueSize)
	{
		this.server = server;
		this.name = name;
		this.clientName = clientName;
		this.outputQueue = new ArrayBlockingQueue<Notification>(outputQueueSize);
	}

	void open(String peerAddress)
	{
		this.peerAddress = peerAddress;
		// Notifications queued since the session was created wait until this thread starts taking
		// them.
		sender = new Thread(this, "RpcSession-" + name);
		sender.setDaemon(true);
		sender.start();
	}

	void close()
	{
		closed = true;
		if (sender != null)
			sender.interrupt();
	}

	public String getClientName()
	{
		return clientName;
	}

	public String getName()
	{
		return name;
	}

	public Object getPeerAddress()
	{
		return peerAddress;
	}

	public int getOutputQueueLength()
	{
		return outputQueue.size();
	}

	public int getOutputQueueSize()
	{
		// Size plus remaining capacity is the queue's fixed capacity.
		return outputQueue.size() + outputQueue.remainingCapacity();
	}

	public boolean outputQueueFull()
	{
		return outputQueue.remainingCapacity() == 0;
	}

	public boolean isClosed()
	{
		return closed;
	}

	public ServerSessionNotificationListener getServerSessionNotificationListener()
	{
		return this;
	}

	public void sendNotification(String sourceMBean, Notification notification)
	{
		if (closed)
			return;
		// The copy keeps type, sequence number, time stamp, message and user data, and replaces
		// the source by the sending MBean's name as a string, which the client maps back to an
		// object name.
		Notification n = new Notification(notification.getType(), sourceMBean, notification.getSequenceNumber(),
				notification.getTimeStamp(), notification.getMessage());
		n.setUserData(notification.getUserData());
		// offer never blocks, so a slow client loses notifications instead of holding up the MBean
		// that sends them.
		if (!outputQueue.offer(n))
			logcat.warn("output queue of " + name + " is full - dropping " + notification.getType() + " of " + sourceMBean);
	}

	public void run()
	{
		while (!closed)
		{
			try
			{
				server.sendSessionNotification(name, outputQueue.take());
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	public String toString()
	{
		return name + '@' + peerAddress;
	}
}
