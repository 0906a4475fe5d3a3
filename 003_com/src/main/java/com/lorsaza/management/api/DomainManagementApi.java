package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;

/**
 * The subscriber domains of the subscriber-management server.
 */
public interface DomainManagementApi
{
	String[] getDomainNames() throws WrapperException;
	/**
	 * The element names of each domain (String[]), or null for a domain that is not known.
	 */
	Object[] getDomainsElements(String[] domains) throws WrapperException;
	String getDomainProperty(String domain, String propertyName) throws WrapperException;
}
