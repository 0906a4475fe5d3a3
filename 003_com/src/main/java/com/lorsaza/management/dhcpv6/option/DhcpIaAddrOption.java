package com.lorsaza.management.dhcpv6.option;

import com.jagornet.dhcpv6.xml.IaAddrOption;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * The IA address option (RFC 3315 section 22.6): a 16-byte address, its preferred and valid
 * lifetimes (32 bits each), and no options of its own here.
 */
public class DhcpIaAddrOption extends DhcpOption
{
	private IaAddrOption iaAddrOption = new IaAddrOption();

	public DhcpIaAddrOption()
	{
		super(OPTION_IAADDR, null);
	}

	/**
	 * The option from the data of a received one.
	 */
	public DhcpIaAddrOption(byte[] data) throws UnknownHostException
	{
		this();
		if (data.length < 24)
			throw new IllegalArgumentException("IA address option of " + data.length + " bytes");
		ByteBuffer buf = ByteBuffer.wrap(data);
		byte[] address = new byte[16];
		buf.get(address);
		iaAddrOption.setIpv6Address(InetAddress.getByAddress(address).getHostAddress());
		iaAddrOption.setPreferredLifetime(buf.getInt() & 0xFFFFFFFFL);
		iaAddrOption.setValidLifetime(buf.getInt() & 0xFFFFFFFFL);
	}

	public IaAddrOption getIaAddrOption()
	{
		return iaAddrOption;
	}

	public byte[] getData()
	{
		ByteBuffer buf = ByteBuffer.allocate(24);
		buf.put(toAddressBytes(iaAddrOption.getIpv6Address()));
		buf.putInt((int) iaAddrOption.getPreferredLifetime());
		buf.putInt((int) iaAddrOption.getValidLifetime());
		return buf.array();
	}

	/**
	 * The 16 bytes of an IPv6 address literal; null gives the unspecified address.
	 * 
	 * @throws IllegalArgumentException when the text is no IPv6 address
	 */
	public static byte[] toAddressBytes(String ipv6Address)
	{
		if (ipv6Address == null)
			return new byte[16];
		byte[] address = null;
		try
		{
			// a literal with a ':' is parsed without a name lookup
			if (ipv6Address.indexOf(':') >= 0)
				address = InetAddress.getByName(ipv6Address).getAddress();
		}
		catch (UnknownHostException ex)
		{
			// not an address: refused below
		}
		if (address == null || address.length != 16)
			throw new IllegalArgumentException(ipv6Address + " is not an IPv6 address");
		return address;
	}
}
