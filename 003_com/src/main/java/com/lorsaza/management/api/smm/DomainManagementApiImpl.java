/*
 * Reads domain information from the domain manager MBean: the domain names, the elements of a
 * chosen set of domains, and one property of one domain. Each method casts the untyped dispatcher
 * result to its declared return type.
 */
package com.lorsaza.management.api.smm;

import com.lorsaza.management.api.DomainManagementApi;
import com.lorsaza.management.api.common.ApiDispatcher;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;

/**
 * DomainManagementApi over a dispatcher: each call is the operation of the same name on the
 * domain manager MBean.
 */
public class DomainManagementApiImpl extends BaseApi implements DomainManagementApi
{
	public DomainManagementApiImpl(ApiDispatcher dispatcher)
	{
		super(dispatcher);
	}

	public String[] getDomainNames() throws WrapperException
	{
		return (String[]) invoke(MBeanNames.DOMAIN_MANAGER, "getDomainNames", new Object[0], new String[0]);
	}

	public Object[] getDomainsElements(String[] domains) throws WrapperException
	{
		// The whole String[] travels as a single parameter, so it sits in a one-element Object[]
		// and its signature entry is the String[] class name.
		return (Object[]) invoke(MBeanNames.DOMAIN_MANAGER, "getDomainsElements", new Object[] { domains }, new String[] { STRING_ARRAY_CLASS_NAME });
	}

	public String getDomainProperty(String domain, String propertyName) throws WrapperException
	{
		// A reply of another type fails here with ClassCastException, while a null reply passes
		// the cast.
		return (String) invoke(MBeanNames.DOMAIN_MANAGER, "getDomainProperty", new Object[] { domain, propertyName },
			new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME });
	}
}
