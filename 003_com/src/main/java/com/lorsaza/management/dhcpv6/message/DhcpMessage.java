package com.lorsaza.management.dhcpv6.message;

import com.lorsaza.management.dhcpv6.leasequery.option.DhcpLQQueryOption;
import com.lorsaza.management.dhcpv6.option.DhcpOption;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A DHCPv6 client/server message (RFC 3315 section 6): the message type (8 bits), the transaction
 * id (24 bits) and the options, in the order they were put. Putting an option of a code that the
 * message holds replaces it. The lease query messages are LEASEQUERY (14) and LEASEQUERY-REPLY
 * (15) of RFC 5007.
 */
public class DhcpMessage
{
	public static final short LEASEQUERY = 14;
	public static final short LEASEQUERY_REPLY = 15;

	private short messageType;
	private int transactionId;
	private Map<Integer, DhcpOption> dhcpOptions = new LinkedHashMap<Integer, DhcpOption>();

	public short getMessageType()
	{
		return messageType;
	}

	public void setMessageType(short messageType)
	{
		this.messageType = messageType;
	}

	public int getTransactionId()
	{
		return transactionId;
	}

	/**
	 * Only the low 24 bits are sent.
	 */
	public void setTransactionId(int transactionId)
	{
		this.transactionId = transactionId & 0xFFFFFF;
	}

	public void putDhcpOption(DhcpOption option)
	{
		dhcpOptions.put(option.getCode(), option);
	}

	/**
	 * The option of that code, or null.
	 */
	public DhcpOption getDhcpOption(int code)
	{
		return dhcpOptions.get(code);
	}

	/**
	 * The message as sent; the buffer's array holds exactly its bytes.
	 */
	public ByteBuffer encode()
	{
		int length = 4;
		for (DhcpOption option : dhcpOptions.values())
			length += 4 + option.getData().length;
		ByteBuffer buf = ByteBuffer.allocate(length);
		buf.putInt((messageType << 24) | transactionId);
		for (DhcpOption option : dhcpOptions.values())
			option.encode(buf);
		buf.flip();
		return buf;
	}

	/**
	 * The message as sent, with the server's address as the link address of its lease query, so
	 * that the server answers for the link it serves at that address.
	 * 
	 * @throws IOException when the address is not an IPv6 address
	 */
	public ByteBuffer encode(byte[] serverAddress) throws IOException
	{
		InetAddress address = InetAddress.getByAddress(serverAddress);
		if (!(address instanceof Inet6Address))
			throw new IOException(address + " is not an IPv6 address");
		DhcpOption query = getDhcpOption(DhcpLQQueryOption.OPTION_LQ_QUERY);
		if (query != null)
			((DhcpLQQueryOption) query).getLqQueryOption().setLinkAddress(address.getHostAddress());
		return encode();
	}

	/**
	 * The message in the buffer, with its options as received.
	 * 
	 * @throws IOException when the buffer holds no whole message
	 */
	public static DhcpMessage decode(ByteBuffer buf) throws IOException
	{
		DhcpMessage message = new DhcpMessage();
		try
		{
			int header = buf.getInt();
			message.setMessageType((short) (header >>> 24));
			message.setTransactionId(header);
			for (DhcpOption option : DhcpOption.decodeOptions(buf))
				message.putDhcpOption(option);
		}
		catch (BufferUnderflowException ex)
		{
			throw new IOException("DHCPv6 message too short");
		}
		catch (IllegalArgumentException ex)
		{
			throw new IOException(ex.getMessage());
		}
		return message;
	}

	public String toStringWithOptions()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("type=").append(messageType);
		sb.append(" transaction=0x").append(Integer.toHexString(transactionId));
		for (Iterator<DhcpOption> i = dhcpOptions.values().iterator(); i.hasNext();)
			sb.append(' ').append(i.next());
		return sb.toString();
	}
}
