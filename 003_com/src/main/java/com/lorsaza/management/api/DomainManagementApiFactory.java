package com.lorsaza.management.api;

import com.lorsaza.management.api.common.SessionApiDispatcher;
import com.lorsaza.management.api.smm.DomainManagementApiImpl;
import com.lorsaza.management.framework.client.SessionObject;

public class DomainManagementApiFactory
{
	public static DomainManagementApi createDomainManagementApi(SessionObject session)
	{
		return new DomainManagementApiImpl(new SessionApiDispatcher(session));
	}
}
