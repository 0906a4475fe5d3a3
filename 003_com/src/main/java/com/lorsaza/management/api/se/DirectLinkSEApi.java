package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.ApiDispatcher;

/**
 * The SE functions for callers inside the agent.
 */
public class DirectLinkSEApi extends SEApiImpl
{
	public DirectLinkSEApi(ApiDispatcher dispatcher)
	{
		super(dispatcher);
	}
}
