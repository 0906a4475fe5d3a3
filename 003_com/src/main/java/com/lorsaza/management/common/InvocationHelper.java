package com.lorsaza.management.common;

import com.lorsaza.management.framework.functionality.Arguments;

/**
 * Helpers for the results of invocations on an agent.
 */
public class InvocationHelper
{
	/**
	 * The result as Arguments: an Arguments as it is, or one made of the {String[] names,
	 * Object[] values} form.
	 * 
	 * @throws IllegalArgumentException when the result is neither
	 */
	public static Object createArgumentsFromResult(Object result)
	{
		if (result instanceof Arguments)
			return result;
		if (result instanceof Object[] && ((Object[]) result).length == 2 && ((Object[]) result)[0] instanceof String[]
				&& ((Object[]) result)[1] instanceof Object[])
			return new Arguments((Object[]) result);
		throw new IllegalArgumentException("not arguments: " + result);
	}
}
