package com.lorsaza.management.umserver.networkmodel;

/**
 * A network element as the network model sees it when asked.
 */
public interface NetworkElementMediator
{
	boolean isConnected();
	/**
	 * The element's agent type, such as SE.
	 */
	String getType();
	/**
	 * Tells the network model the mediator is no longer used.
	 */
	void disposeMediator();
}
