package com.lorsaza.management.common;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A map that keeps every value added under a key, in the order added, as an ArrayList.
 */
public class MultiHashMap extends HashMap
{
	public void add(Object key, Object value)
	{
		ArrayList values = (ArrayList) get(key);
		if (values == null)
		{
			values = new ArrayList();
			put(key, values);
		}
		values.add(value);
	}
}
