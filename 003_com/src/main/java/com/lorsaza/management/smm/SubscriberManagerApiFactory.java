package com.lorsaza.management.smm;

import com.lorsaza.management.api.common.SessionApiDispatcher;
import com.lorsaza.management.api.smm.SubscriberManagerApiImpl;
import com.lorsaza.management.framework.client.SessionObject;

public class SubscriberManagerApiFactory
{
	public static SubscriberManagerApi createSubscriberManagerApi(SessionObject session)
	{
		return new SubscriberManagerApiImpl(new SessionApiDispatcher(session));
	}
}
