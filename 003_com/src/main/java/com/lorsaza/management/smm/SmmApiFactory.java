package com.lorsaza.management.smm;

import com.lorsaza.management.api.common.SessionApiDispatcher;
import com.lorsaza.management.api.smm.SmmApiImpl;
import com.lorsaza.management.framework.client.SessionObject;

public class SmmApiFactory
{
	public static SmmApi createSmmApi(SessionObject session)
	{
		return new SmmApiImpl(new SessionApiDispatcher(session));
	}

	public static SmmTechnicianApi createSmmTechnicianApi(SessionObject session)
	{
		return new SmmApiImpl(new SessionApiDispatcher(session));
	}
}
