package com.lorsaza.management.framework.functionality;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Named values handed to and returned from agent operations, in the order they were put.
 */
public class Arguments implements Serializable
{
	private LinkedHashMap<String, Object> arguments = new LinkedHashMap<String, Object>();

	public Arguments()
	{
	}

	public Arguments(String[] names, Object[] values)
	{
		for (int i = 0; i < names.length; i++)
			putArgument(names[i], values[i]);
	}

	/**
	 * From a reply in the form {String[] names, Object[] values}.
	 */
	public Arguments(Object[] namesAndValues)
	{
		this((String[]) namesAndValues[0], (Object[]) namesAndValues[1]);
	}

	public void putArgument(String name, Object value)
	{
		arguments.put(name, value);
	}

	public Object get(String name)
	{
		return arguments.get(name);
	}

	public boolean containsKey(String name)
	{
		return arguments.containsKey(name);
	}

	public String[] getArgumentNames()
	{
		return arguments.keySet().toArray(new String[arguments.size()]);
	}

	public String getAsString(String name)
	{
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	/**
	 * A number or a decimal string as a Long; null when missing.
	 */
	public Long getAsLong(String name)
	{
		Object value = get(name);
		if (value == null || value instanceof Long)
			return (Long) value;
		if (value instanceof Number)
			return Long.valueOf(((Number) value).longValue());
		return Long.valueOf(value.toString().trim());
	}

	/**
	 * A number or a decimal string as an Integer; null when missing.
	 */
	public Integer getAsInteger(String name)
	{
		Object value = get(name);
		if (value == null || value instanceof Integer)
			return (Integer) value;
		if (value instanceof Number)
			return Integer.valueOf(((Number) value).intValue());
		return Integer.valueOf(value.toString().trim());
	}

	public Boolean getAsBoolean(String name)
	{
		Object value = get(name);
		if (value == null || value instanceof Boolean)
			return (Boolean) value;
		return Boolean.valueOf(value.toString().trim());
	}

	public long[] getAsLongArray(String name)
	{
		return (long[]) get(name);
	}

	public int[] getAsIntArray(String name)
	{
		return (int[]) get(name);
	}

	public String toString()
	{
		return arguments.toString();
	}
}
