package com.lorsaza.management.framework.rpc;

/**
 * The agent's side of a client's RPC session. Notifications for this client alone go through its
 * output queue.
 */
public interface ServerSession
{
	String getClientName();
	String getName();
	Object getPeerAddress();
	int getOutputQueueLength();
	int getOutputQueueSize();
	boolean outputQueueFull();
	boolean isClosed();
	ServerSessionNotificationListener getServerSessionNotificationListener();
}
