package com.lorsaza.management.dhcpv6.option;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A DHCPv6 option (RFC 3315 section 22.1): a 16-bit code, a 16-bit length and the data. The
 * options of the codes below that are built for a message give their data from their bean; an
 * option read from a message keeps its data as received.
 */
public class DhcpOption
{
	public static final int OPTION_CLIENTID = 1;
	public static final int OPTION_IAADDR = 5;
	public static final int OPTION_ORO = 6;
	public static final int OPTION_STATUS_CODE = 13;
	public static final int OPTION_IAPREFIX = 26;

	private int code;
	private byte[] data;

	public DhcpOption(int code, byte[] data)
	{
		this.code = code;
		this.data = data;
	}

	public int getCode()
	{
		return code;
	}

	public byte[] getData()
	{
		return data;
	}

	/**
	 * Appends the option: code, length, data.
	 */
	public void encode(ByteBuffer buf)
	{
		byte[] d = getData();
		buf.putShort((short) code);
		buf.putShort((short) d.length);
		buf.put(d);
	}

	/**
	 * The options from the buffer's position to its limit.
	 * 
	 * @throws IllegalArgumentException when an option's length goes past the limit
	 */
	public static List<DhcpOption> decodeOptions(ByteBuffer buf)
	{
		List<DhcpOption> options = new ArrayList<DhcpOption>();
		try
		{
			while (buf.hasRemaining())
			{
				int code = buf.getShort() & 0xFFFF;
				byte[] d = new byte[buf.getShort() & 0xFFFF];
				buf.get(d);
				options.add(new DhcpOption(code, d));
			}
		}
		catch (BufferUnderflowException ex)
		{
			throw new IllegalArgumentException("truncated DHCPv6 option");
		}
		return options;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(code).append('=');
		byte[] d = getData();
		for (int i = 0; i < d.length; i++)
			sb.append(String.format("%02x", d[i] & 0xFF));
		return sb.toString();
	}
}
