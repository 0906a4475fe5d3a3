/*
 * Forwards each API call to the given client session's invoke and converts its failures into the
 * dispatcher's exception type.
 */
package com.lorsaza.management.api.common;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;

import javax.management.ObjectName;

/**
 * Carries API calls to an agent over the client's session.
 */
public class SessionApiDispatcher implements ApiDispatcher
{
	private SessionObject session;

	public SessionApiDispatcher(SessionObject session)
	{
		this.session = session;
	}

	public Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws WrapperException
	{
		try
		{
			return session.invoke(name, operation, params, signature);
		}
		catch (ConnectionDownException e)
		{
			// A dropped connection is rethrown unwrapped, so callers can tell it apart from a
			// failed operation. This clause has to stay ahead of the general catch below.
			throw e;
		}
		catch (Exception e)
		{
			throw new WrapperException(e);
		}
	}
}
