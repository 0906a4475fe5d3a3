package com.jagornet.dhcpv6.xml;

/**
 * Stand-in for the bean of the DHCPv6 lease query option (RFC 5007 section 4.1.2.1): the query
 * type and the link address, which stays null for the unspecified address.
 */
public class LqQueryOption
{
	private short queryType;
	private String linkAddress;

	public short getQueryType()
	{
		return queryType;
	}

	public void setQueryType(short queryType)
	{
		this.queryType = queryType;
	}

	public String getLinkAddress()
	{
		return linkAddress;
	}

	public void setLinkAddress(String linkAddress)
	{
		this.linkAddress = linkAddress;
	}
}
