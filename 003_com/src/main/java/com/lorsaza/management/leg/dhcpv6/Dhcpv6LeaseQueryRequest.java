package com.lorsaza.management.leg.dhcpv6;

import com.jagornet.dhcpv6.xml.IaAddrOption;
import com.jagornet.dhcpv6.xml.LqQueryOption;
import com.jagornet.dhcpv6.xml.UnsignedShortListOptionType;
import com.lorsaza.management.dhcpv6.leasequery.option.DhcpLQQueryOption;
import com.lorsaza.management.dhcpv6.message.DhcpMessage;
import com.lorsaza.management.dhcpv6.option.DhcpClientIdOption;
import com.lorsaza.management.dhcpv6.option.DhcpIaAddrOption;
import com.lorsaza.management.dhcpv6.option.DhcpOptionRequestOption;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.log4j.Logger;

/**
 * Lease query message that carries the client id given at construction, plus a query option built
 * by setQueryParameters. Message type 14 is the DHCPv6 LEASEQUERY message.
 */
public class Dhcpv6LeaseQueryRequest extends DhcpMessage {

	private static Logger logcat = Logger.getLogger(Dhcpv6LeaseQueryRequest.class);
	
	public static final short MESSAGE_TYPE = 14;	
	public static final short LEASE_QUERY_TYPE = 1;

	private DhcpLQQueryOption dhcpLQQueryOption = new DhcpLQQueryOption();
	
	/**
	 * Read once per instance, so a log level change does not affect requests that already exist.
	 */
	private boolean isDebugEnabled = logcat.isDebugEnabled();
	
	public Dhcpv6LeaseQueryRequest(DhcpClientIdOption dhcpv6ClientIdOption )	
	{
		super.setMessageType(MESSAGE_TYPE);		
		super.putDhcpOption(dhcpv6ClientIdOption);	
	}

	/**
	 * Call before send. The IA address and the option request are nested in the query option
	 * first, and only then is the query option put on the message.
	 */
	public void setQueryParameters(int transactionId, String ipv6Address, int[] requestedOptions)
	{
		// set the transaction id
		super.setTransactionId(transactionId);
		
		// set the lease query type and opt
		LqQueryOption lqQueryOption = dhcpLQQueryOption.getLqQueryOption();
		lqQueryOption.setQueryType(LEASE_QUERY_TYPE);
		
		setIAAddressOption(ipv6Address);
		
		setQueryOption(requestedOptions);
		
		super.putDhcpOption(dhcpLQQueryOption);
	}

	private void setIAAddressOption(String ipv6Address) {
		
		DhcpIaAddrOption dhcpiaAddrOption = new DhcpIaAddrOption();
		IaAddrOption iaAddressOption = dhcpiaAddrOption.getIaAddrOption();
		iaAddressOption.setIpv6Address(ipv6Address);
		
		dhcpLQQueryOption.putQueryOption(dhcpiaAddrOption);
	}
	
	private void setQueryOption(int[] requestedOptions) {
		// set the option request option
		DhcpOptionRequestOption dhcpOptionRequestOption = new DhcpOptionRequestOption();
		UnsignedShortListOptionType uShortListOption = dhcpOptionRequestOption.getUnsignedShortListOption();
		
		// A null array throws here. An empty array yields an option request with no codes.
		for (int i = 0; i < requestedOptions.length; i++)
		{
			uShortListOption.addUnsignedShort(requestedOptions[i]);
		}
		
		dhcpOptionRequestOption.setUnsignedShortListOption(uShortListOption);
		
		dhcpLQQueryOption.putQueryOption(dhcpOptionRequestOption);
	}

	/**
	 * Sends a DHCPv6 Lease Query packet over the network.
	 * 
	 * @param destinationAddr destination address
	 * @param destinationPort remote port
	 * @param outSocket socket used 
	 * @throws IOException in case of failure
	 */
	public synchronized void send(InetAddress destinationAddr, int destinationPort, DatagramSocket outSocket) throws IOException 
	{
		// The message is encoded on every send, so it reflects the options present at that moment.
		byte[] query = super.encode().array();

		if (isDebugEnabled) {
			logcat.debug("DHCPv6 Lease Query Details:" + toString());
		}
		
		outSocket.send(new DatagramPacket(query, query.length, destinationAddr, destinationPort));

	}

	/**
	 * Sends the lease query encoded with the given server address.
	 * 
	 * 
	 * @param destinationAddr - destination server address
	 * @param destinationPort - destination port
	 * @param outSocket - socket
	 * @param actualServerAddress - server IPv6 address used in the encoded message
	 * @throws IOException - in case of failure
	 */
	public synchronized void send(InetAddress destinationAddr, int destinationPort, DatagramSocket outSocket, byte[] actualServerAddress)  throws IOException
	{
		// The given server address goes into the encoded message, while the datagram still goes to
		// destinationAddr.
		byte[] query = super.encode(actualServerAddress).array();
		
		if (isDebugEnabled) {
			logcat.debug("DHCPv6 Lease Query Details:" + toString());
		}
		
		outSocket.send(new DatagramPacket(query, query.length, destinationAddr, destinationPort));
		
	}

	@Override
	public String toString() {
		return toStringWithOptions();
	}
	
}
