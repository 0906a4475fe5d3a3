/*
 * Creates the subscriber-manager API for a client session: an SmmApiImpl whose calls go through a
 * SessionApiDispatcher bound to that session.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.api.common.SessionApiDispatcher;
import com.lorsaza.management.api.smm.SmmApiImpl;
import com.lorsaza.management.framework.client.SessionObject;

public class SubscriberManagerApiFactory
{
	public static SubscriberManagerApi createSubscriberManagerApi(SessionObject session)
	{
		return new SmmApiImpl(new SessionApiDispatcher(session));
	}
}
