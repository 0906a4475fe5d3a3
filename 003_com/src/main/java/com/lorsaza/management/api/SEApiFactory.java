package com.lorsaza.management.api;

import com.lorsaza.management.api.common.SessionApiDispatcher;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.framework.client.SessionObject;

public class SEApiFactory
{
	public static SEApi createSEApi(SessionObject session)
	{
		return new SEApiImpl(new SessionApiDispatcher(session));
	}
}
