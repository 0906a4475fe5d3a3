package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;

/**
 * The subscriber domains of the subscriber-management server.
 */
public interface DomainManagementApi
{
	String[] getDomainNames() throws WrapperException;
}
