/*
 * Creates the FileAndStreamOperationsApi for a client session: a FileAndStreamOperationsApiImpl
 * whose file manager calls go through a SessionApiDispatcher on it.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.agent.FileAndStreamOperationsApiImpl;
import com.lorsaza.management.api.common.SessionApiDispatcher;
import com.lorsaza.management.framework.client.SessionObject;

public class FileAndStreamApiFactory
{
	public static FileAndStreamOperationsApi createApi(SessionObject session)
	{
		return new FileAndStreamOperationsApiImpl(new SessionApiDispatcher(session));
	}
}
