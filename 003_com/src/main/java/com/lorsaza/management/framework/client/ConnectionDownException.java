package com.lorsaza.management.framework.client;

import com.lorsaza.management.common.WrapperException;

/**
 * The session to the agent is not connected, or the agent did not answer in time.
 */
public class ConnectionDownException extends WrapperException
{
	public ConnectionDownException(String message)
	{
		super(message);
	}

	public ConnectionDownException(Throwable t)
	{
		super(t);
	}
}
