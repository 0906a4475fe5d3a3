package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.management.dhcpv6.leasequery.option.DhcpLQQueryOption;
import com.lorsaza.management.dhcpv6.message.DhcpMessage;
import com.lorsaza.management.dhcpv6.option.DhcpClientIdOption;
import com.lorsaza.management.dhcpv6.option.DhcpIaAddrOption;
import com.lorsaza.management.dhcpv6.option.DhcpOption;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappings;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Sends the lease queries of the external pull operations to the DHCPv6 servers and answers each
 * operation with the lease of the server's LEASEQUERY-REPLY: the subscriber, named by the client's
 * DUID (hex), logs in with the leased address (with the IA_NA prefix length) or delegated prefix,
 * and the lease's valid lifetime as its auto logout time. In active/standby mode a query goes to
 * the active server only, and after maxFailures timed out queries the next server becomes the
 * active one; otherwise it goes to every server. The transaction id of a query is its session's
 * id.
 */
public class Dhcpv6LeaseQuerySessionHandler
{
	private static Logger logcat = Logger.getLogger(Dhcpv6LeaseQuerySessionHandler.class);

	private static final int MAX_MESSAGE_LENGTH = 1500;

	private static Dhcpv6LeaseQuerySessionHandler instance = new Dhcpv6LeaseQuerySessionHandler();

	private Dhcpv6SessionRepository repository = new Dhcpv6SessionRepository();
	private InetAddress[] servers = new InetAddress[0];
	private int serverPort;
	private boolean activeStandby = true;
	private int activeServerIndex = 0;
	private int maxFailures;
	private HashMap<InetAddress, Integer> failures = new HashMap<InetAddress, Integer>();
	private int queryTimeout;
	private short iaNaPrefixLength;
	private DhcpClientIdOption clientId;
	private DatagramSocket socket;

	public static Dhcpv6LeaseQuerySessionHandler getInstance()
	{
		return instance;
	}

	public synchronized void configure(InetAddress[] servers, int serverPort, boolean activeStandby, int maxFailures, int queryTimeout,
		int maxSessions, short iaNaPrefixLength, byte[] duid)
	{
		this.servers = servers;
		this.serverPort = serverPort;
		this.activeStandby = activeStandby;
		this.maxFailures = maxFailures;
		this.queryTimeout = queryTimeout;
		this.iaNaPrefixLength = iaNaPrefixLength;
		this.clientId = new DhcpClientIdOption(duid);
		activeServerIndex = 0;
		failures.clear();
		repository.setMaxSessions(maxSessions);
	}

	/**
	 * Opens the socket that the queries go out and the replies come in on.
	 */
	public synchronized void start() throws IOException
	{
		stop();
		socket = new DatagramSocket();
		final DatagramSocket s = socket;
		Thread receiver = new Thread("DHCPv6 Lease Query Receiver")
		{
			public void run()
			{
				receive(s);
			}
		};
		receiver.setDaemon(true);
		receiver.start();
		logcat.info("DHCPv6 lease query to " + serversAsString(servers) + " port " + serverPort);
	}

	public synchronized void stop()
	{
		if (socket != null)
		{
			socket.close();
			socket = null;
		}
		repository.releaseAllActiveSessions();
	}

	/**
	 * Sends the lease query of the operation's address.
	 * 
	 * @return false when no session is free, or the query could not be sent
	 */
	public boolean query(ExternalOperation operation)
	{
		Dhcpv6LeaseQuerySession session = repository.createSession();
		if (session == null)
			return false;
		InetAddress[] queried;
		DatagramSocket s;
		synchronized (this)
		{
			queried = activeStandby ? new InetAddress[] { getActiveServer() } : servers;
			s = socket;
			session.setActiveServer(queried[0]);
			session.setQueriedServers(queried);
		}
		try
		{
			session.setOperation(operation);
			Dhcpv6LeaseQueryRequest request = new Dhcpv6LeaseQueryRequest(clientId);
			request.setQueryParameters(session.getId(), session.getQueriedIp().split("/")[0], new int[] { DhcpOption.OPTION_CLIENTID });
			session.setExpirationTime(queryTimeout);
			session.setSessionStateLeaseQuerySent();
			for (int i = 0; i < queried.length; i++)
			{
				if (queried[i] instanceof Inet6Address)
					request.send(queried[i], serverPort, s, queried[i].getAddress());
				else
					request.send(queried[i], serverPort, s);
			}
			return true;
		}
		catch (Exception ex)
		{
			logcat.error("could not send the lease query of session " + session.getId(), ex);
			repository.releaseSession(session);
			return false;
		}
	}

	private void receive(DatagramSocket s)
	{
		byte[] buf = new byte[MAX_MESSAGE_LENGTH];
		while (!s.isClosed())
		{
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try
			{
				s.receive(packet);
				handleReply(DhcpMessage.decode(ByteBuffer.wrap(buf, 0, packet.getLength())), packet.getAddress());
			}
			catch (IOException ex)
			{
				if (!s.isClosed())
					logcat.warn("invalid lease query reply: " + ex.getMessage());
			}
		}
	}

	private void handleReply(DhcpMessage reply, InetAddress server)
	{
		if (reply.getMessageType() != DhcpMessage.LEASEQUERY_REPLY)
			return;
		Dhcpv6LeaseQuerySession session = repository.getSession(reply.getTransactionId());
		if (session == null || !session.isInLeaseQuerySentState())
		{
			logcat.debug("reply of " + server.getHostAddress() + " to no running query: " + reply.toStringWithOptions());
			return;
		}
		synchronized (this)
		{
			failures.remove(server);
		}
		try
		{
			DhcpOption status = reply.getDhcpOption(DhcpOption.OPTION_STATUS_CODE);
			DhcpOption clientData = reply.getDhcpOption(DhcpLQQueryOption.OPTION_CLIENT_DATA);
			if (status != null && (status.getData()[0] != 0 || status.getData()[1] != 0))
				logcat.info("lease query of " + session.getQueriedIp() + " refused by " + server.getHostAddress() + ": "
					+ new String(status.getData(), 2, status.getData().length - 2, "UTF-8"));
			else if (clientData == null)
			{
				logcat.info("no lease of " + session.getQueriedIp() + " at " + server.getHostAddress());
				// Another queried server may still hold the lease: wait for the replies of the rest.
				List<InetAddress> waiting = new ArrayList<InetAddress>(Arrays.asList(session.getQueriedServers()));
				if (waiting.remove(server) && !waiting.isEmpty())
				{
					session.setQueriedServers(waiting.toArray(new InetAddress[waiting.size()]));
					return;
				}
			}
			else
				session.getOperation().login(toLoginData(clientData, session.getOperation()));
		}
		catch (Exception ex)
		{
			logcat.error("could not answer the pull of " + session.getQueriedIp(), ex);
		}
		repository.releaseSession(session);
	}

	/**
	 * The subscriber of the client data: its DUID as its name, its addresses and prefixes as
	 * mappings, the shortest valid lifetime as its auto logout time.
	 */
	private SubscriberLoginData toLoginData(DhcpOption clientData, ExternalOperation operation) throws IOException
	{
		SubscriberLoginData loginData = new SubscriberLoginData();
		loginData.domain = operation.getQueriedSubData().domain;
		loginData.isMappingAdditive = true;
		List<String> mappings = new ArrayList<String>();
		for (DhcpOption option : DhcpOption.decodeOptions(ByteBuffer.wrap(clientData.getData())))
		{
			long lifetime = -1;
			if (option.getCode() == DhcpOption.OPTION_CLIENTID)
				loginData.subscriberName = LegUtils.byteArrayToHexString(option.getData());
			else if (option.getCode() == DhcpOption.OPTION_IAADDR)
			{
				DhcpIaAddrOption address = new DhcpIaAddrOption(option.getData());
				mappings.add(address.getIaAddrOption().getIpv6Address() + "/" + iaNaPrefixLength);
				lifetime = address.getIaAddrOption().getValidLifetime();
			}
			else if (option.getCode() == DhcpOption.OPTION_IAPREFIX && option.getData().length >= 25)
			{
				ByteBuffer data = ByteBuffer.wrap(option.getData());
				data.getInt();
				lifetime = data.getInt() & 0xFFFFFFFFL;
				int length = data.get() & 0xFF;
				byte[] prefix = new byte[16];
				data.get(prefix);
				mappings.add(InetAddress.getByAddress(prefix).getHostAddress() + "/" + length);
			}
			if (lifetime >= 0 && (loginData.autoLogoutTime < 0 || lifetime < loginData.autoLogoutTime))
				loginData.autoLogoutTime = lifetime;
		}
		if (loginData.subscriberName == null || mappings.isEmpty())
			throw new IOException("the client data holds no client id or no lease");
		loginData.mappings = mappings.toArray(new String[mappings.size()]);
		loginData.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;
		return loginData;
	}

	public Dhcpv6LeaseQuerySession[] getExpiredSessions()
	{
		return repository.getExpiredSessions();
	}

	public synchronized boolean isActiveStandby()
	{
		return activeStandby;
	}

	public synchronized InetAddress getActiveServer()
	{
		return servers[activeServerIndex];
	}

	/**
	 * Counts a timed out query of the server. When the active server reaches maxFailures and there
	 * is another, the next one becomes the active server.
	 * 
	 * @return whether the active server changed
	 */
	public synchronized boolean incrementNumberOfFailures(InetAddress server)
	{
		Integer count = failures.get(server);
		int n = count == null ? 1 : count.intValue() + 1;
		failures.put(server, new Integer(n));
		if (!activeStandby || servers.length < 2 || !server.equals(getActiveServer()) || n < maxFailures)
			return false;
		failures.remove(server);
		activeServerIndex = (activeServerIndex + 1) % servers.length;
		logcat.warn("DHCPv6 server " + server.getHostAddress() + " does not answer - lease queries go to "
			+ getActiveServer().getHostAddress());
		return true;
	}

	public synchronized void incrementNumberOfFailures(InetAddress[] servers)
	{
		for (int i = 0; i < servers.length; i++)
			incrementNumberOfFailures(servers[i]);
	}

	public void releaseSession(int id)
	{
		repository.releaseSession(id);
	}

	static String serversAsString(InetAddress[] servers)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < servers.length; i++)
			sb.append(i > 0 ? "," : "").append(servers[i].getHostAddress());
		return sb.toString();
	}
}
