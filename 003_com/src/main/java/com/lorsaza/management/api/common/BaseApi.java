package com.lorsaza.management.api.common;

import com.lorsaza.management.common.WrapperException;

import javax.management.ObjectName;

/**
 * Base of the API implementations: each call is an operation on an agent MBean, carried by the
 * dispatcher.
 */
public class BaseApi
{
	public static final String STRING_CLASS_NAME = String.class.getName();
	public static final String STRING_ARRAY_CLASS_NAME = String[].class.getName();
	public static final String LONG_ARRAY_CLASS_NAME = long[].class.getName();
	public static final String INT_ARRAY_CLASS_NAME = int[].class.getName();
	public static final String BYTE_ARRAY_CLASS_NAME = byte[].class.getName();

	protected ApiDispatcher dispatcher;

	public BaseApi(ApiDispatcher dispatcher)
	{
		this.dispatcher = dispatcher;
	}

	protected Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws WrapperException
	{
		return dispatcher.invoke(name, operation, params, signature);
	}
}
