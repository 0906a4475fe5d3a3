package com.lorsaza.management.api.common;

import com.lorsaza.management.common.InvocationDescriptor;

import javax.management.ObjectName;

/**
 * Turns API calls into descriptions of the calls, which the caller sends when and where it wants.
 */
public class InvocationDescriptorApiDispatcher implements ApiDispatcher
{
	public Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
	{
		return new InvocationDescriptor(name, operation, params, signature);
	}
}
