/*
 * Declares a client's session to an agent, which reads attributes of the agent's MBeans and
 * invokes their operations by object name, and reports and ends the connection.
 */
package com.lorsaza.management.framework.client;

import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * A client's session to an agent: the MBeans of the agent, as the MBean server shows them.
 */
public interface SessionObject
{
	public static final int STATE_CONNECTED = 0;
	public static final int STATE_DISCONNECTED = 1;

	/**
	 * Each call to the agent may throw ConnectionDownException when the session is not connected
	 * or the agent does not answer in time.
	 */
	Object getAttribute(ObjectName name, String attribute) throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, ConnectionDownException;
	/**
	 * Unlike getAttribute, this declares no AttributeNotFoundException.
	 */
	AttributeList getAttributes(ObjectName name, String[] attributes) throws InstanceNotFoundException, ReflectionException, ConnectionDownException;
	Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws InstanceNotFoundException, MBeanException, ReflectionException, ConnectionDownException;
	int getState();
	void logout();
}
