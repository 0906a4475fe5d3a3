package com.lorsaza.management.dhcpv6.option;

/**
 * The client identifier option (RFC 3315 section 22.2): the DUID of the client, here the one that
 * sends the lease queries.
 */
public class DhcpClientIdOption extends DhcpOption
{
	public DhcpClientIdOption(byte[] duid)
	{
		super(OPTION_CLIENTID, duid);
	}
}
