package com.lorsaza.management.dhcpv6.leasequery.option;

import com.jagornet.dhcpv6.xml.LqQueryOption;
import com.lorsaza.management.dhcpv6.option.DhcpIaAddrOption;
import com.lorsaza.management.dhcpv6.option.DhcpOption;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The lease query option (RFC 5007 section 4.1.2.1): the query type (8 bits), the link address
 * (16 bytes, the unspecified address when none is set) and the query's own options. The code of
 * the reply's client data option is here too.
 */
public class DhcpLQQueryOption extends DhcpOption
{
	public static final int OPTION_LQ_QUERY = 44;
	public static final int OPTION_CLIENT_DATA = 45;

	private LqQueryOption lqQueryOption = new LqQueryOption();
	private Map<Integer, DhcpOption> queryOptions = new LinkedHashMap<Integer, DhcpOption>();

	public DhcpLQQueryOption()
	{
		super(OPTION_LQ_QUERY, null);
	}

	public LqQueryOption getLqQueryOption()
	{
		return lqQueryOption;
	}

	/**
	 * Adds an option to the query; one of the same code is replaced.
	 */
	public void putQueryOption(DhcpOption option)
	{
		queryOptions.put(option.getCode(), option);
	}

	public byte[] getData()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(lqQueryOption.getQueryType());
		out.write(DhcpIaAddrOption.toAddressBytes(lqQueryOption.getLinkAddress()), 0, 16);
		for (DhcpOption option : queryOptions.values())
		{
			ByteBuffer buf = ByteBuffer.allocate(4 + option.getData().length);
			option.encode(buf);
			out.write(buf.array(), 0, buf.capacity());
		}
		return out.toByteArray();
	}
}
