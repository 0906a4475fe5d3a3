package com.jagornet.dhcpv6.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the bean of a DHCPv6 option that holds a list of 16-bit values, such as the option
 * request option (RFC 3315 section 22.7).
 */
public class UnsignedShortListOptionType
{
	private List<Integer> unsignedShorts = new ArrayList<Integer>();

	public void addUnsignedShort(int value)
	{
		unsignedShorts.add(value);
	}

	public List<Integer> getUnsignedShortList()
	{
		return unsignedShorts;
	}
}
