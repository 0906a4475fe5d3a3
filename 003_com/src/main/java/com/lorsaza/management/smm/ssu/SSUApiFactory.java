/*
 * Gives a session an SSUApi whose calls go through a SessionApiDispatcher made on that session.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.api.common.SessionApiDispatcher;
import com.lorsaza.management.api.smm.SSUApiImpl;
import com.lorsaza.management.framework.client.SessionObject;

public class SSUApiFactory
{
	public static SSUApi createSSUApi(SessionObject session)
	{
		return new SSUApiImpl(new SessionApiDispatcher(session));
	}
}
