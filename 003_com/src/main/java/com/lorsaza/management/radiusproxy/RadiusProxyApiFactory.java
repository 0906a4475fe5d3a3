/*
 * Builds a RadiusProxyApi for a client session, whose calls go through a SessionApiDispatcher over
 * that session.
 */
package com.lorsaza.management.radiusproxy;

import com.lorsaza.management.api.common.SessionApiDispatcher;
import com.lorsaza.management.api.radiusproxy.RadiusProxyApiImpl;
import com.lorsaza.management.framework.client.SessionObject;

public class RadiusProxyApiFactory
{
	public static RadiusProxyApi createRadiusProxyApi(SessionObject session)
	{
		return new RadiusProxyApiImpl(new SessionApiDispatcher(session));
	}
}
