/*
 * Opens a client session to an agent. Each login call builds a new RPC session object from the
 * caller's host, port, credentials and service name, together with the two fixed timeouts declared
 * below.
 */
package com.lorsaza.management.api.agent;

import com.lorsaza.management.api.LoginApi;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

/**
 * Logs in over an RPC session; the service names the client.
 */
public class LoginApiImpl implements LoginApi
{
	public static final int OPERATION_TIMEOUT = 600000;
	public static final int CONNECT_TIMEOUT_SECONDS = 15;

	public SessionObject login(String host, String user, String password, int port, String service) throws WrapperException
	{
		return new RpcSessionObjectImpl(service, host, port, OPERATION_TIMEOUT, false, true, user, password, CONNECT_TIMEOUT_SECONDS);
	}
}
