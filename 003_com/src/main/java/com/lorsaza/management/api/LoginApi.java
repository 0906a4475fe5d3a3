package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

/**
 * Logs a user in to an agent and gives the session.
 */
public interface LoginApi
{
	SessionObject login(String host, String user, String password, int port, String service) throws WrapperException;
}
