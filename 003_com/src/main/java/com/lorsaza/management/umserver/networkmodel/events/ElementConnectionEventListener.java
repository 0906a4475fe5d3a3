package com.lorsaza.management.umserver.networkmodel.events;

/**
 * Listens to the network model's connections to its elements, through the event manager.
 */
public interface ElementConnectionEventListener
{
	void elementConnected(NetworkElementEvent event);
	void elementStateChanged(NetworkElementEvent event);
}
