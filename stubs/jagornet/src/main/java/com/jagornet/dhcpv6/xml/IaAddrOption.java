package com.jagornet.dhcpv6.xml;

/**
 * Stand-in for the bean of the DHCPv6 IA address option (RFC 3315 section 22.6): the address and
 * its preferred and valid lifetimes, in seconds.
 */
public class IaAddrOption
{
	private String ipv6Address;
	private long preferredLifetime;
	private long validLifetime;

	public String getIpv6Address()
	{
		return ipv6Address;
	}

	public void setIpv6Address(String ipv6Address)
	{
		this.ipv6Address = ipv6Address;
	}

	public long getPreferredLifetime()
	{
		return preferredLifetime;
	}

	public void setPreferredLifetime(long preferredLifetime)
	{
		this.preferredLifetime = preferredLifetime;
	}

	public long getValidLifetime()
	{
		return validLifetime;
	}

	public void setValidLifetime(long validLifetime)
	{
		this.validLifetime = validLifetime;
	}
}
