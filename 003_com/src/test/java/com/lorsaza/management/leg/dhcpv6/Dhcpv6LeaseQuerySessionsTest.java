/*
 * Exercises the lease query session pool, the watcher thread and the session handler directly,
 * with no agent running. The pool test relies on createSession blocking once every session is
 * taken, so a session that was not returned on release would hang the second create. The watcher
 * test checks that changing the batch delay swaps in a new thread and ends the old one. The
 * handler test answers one query from two local servers that share a port: the first has no lease
 * and the second has one, and the login must come from the second.
 */
package com.lorsaza.management.leg.dhcpv6;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.smm.ExternalPull.ExternalOperation;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappings;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The lease query sessions: the pool that the queries take their sessions from, and the watcher
 * that times them out.
 */
class Dhcpv6LeaseQuerySessionsTest
{
	@Test
	void releasedIdleSessionGoesBackToThePool()
	{
		// Capacity two: releasing the one session that was never sent must bring the count of
		// current sessions back to zero.
		Dhcpv6SessionRepository repository = new Dhcpv6SessionRepository(2);
		Dhcpv6LeaseQuerySession unsent = repository.createSession();
		repository.releaseSession(unsent.getId());
		assertEquals(0, repository.getCurrentSessions());
		// both sessions of the pool are there again (a missing one would block the second)
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			assertNotNull(repository.createSession());
			assertNotNull(repository.createSession());
		});
		assertEquals(2, repository.getCurrentSessions());
	}

	@Test
	void restartedWatcherEndsItsOldThread() throws Exception
	{
		Dhcpv6LeaseQuerySessionWatcherThread watcher = new Dhcpv6LeaseQuerySessionWatcherThread(1, false, null);
		watcher.start();
		// watcherThread is read right after each call so that the old and the new thread objects
		// can be compared.
		Thread old = watcher.watcherThread;
		watcher.setDelayBetweenBatches(2);
		Thread restarted = watcher.watcherThread;
		try
		{
			assertNotSame(old, restarted);
			// The old thread must exit within three seconds of the restart while the new one keeps
			// running; the finally block ends the new one either way.
			old.join(3000);
			assertFalse(old.isAlive());
			assertTrue(restarted.isAlive());
		}
		finally
		{
			watcher.terminate();
		}
	}

	@Test
	void withoutActiveStandbyTheLeaseOfALaterReplyLogsIn() throws Exception
	{
		// Both sockets use the same port number on different loopback addresses, so the handler
		// can reach each server with one port and two addresses.
		try (DatagramSocket noLease = new DatagramSocket(0, InetAddress.getByName("::1"));
				DatagramSocket lease = new DatagramSocket(noLease.getLocalPort(), InetAddress.getByName("127.0.0.1")))
		{
			Dhcpv6LeaseQuerySessionHandler handler = Dhcpv6LeaseQuerySessionHandler.getInstance();
			handler.configure(new InetAddress[] { noLease.getLocalAddress(), lease.getLocalAddress() }, noLease.getLocalPort(), false, 3, 5, 4,
				(short) 64, new byte[] { 0, 3, 0, 1, 2, 0, 0, 0, 0, 0x41 });
			handler.start();
			try
			{
				SubscriberLoginData queried = new SubscriberLoginData();
				queried.domain = "subscribers";
				queried.mappings = new String[] { "2001:db8:5::10" };
				queried.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;
				final BlockingQueue<SubscriberLoginData> logins = new LinkedBlockingQueue<SubscriberLoginData>();
				// The anonymous operation collects whatever login data the handler passes to
				// login, and the test reads that data from the queue.
				assertTrue(handler.query(new ExternalOperation(queried)
				{
					public long getCapabilities()
					{
						return TYPE_PULL | PLATFORM_SM | PULL_TYPE_ANONUMOUS;
					}

					public void login(SubscriberLoginData subData)
					{
						logins.add(subData);
					}

					public void logout()
					{
					}
				}));
				// the first server has no lease of the address, the second one has
				reply(noLease, ByteBuffer.allocate(0));
				// Gives the empty reply time to reach the handler before the second server
				// answers.
				Thread.sleep(200);
				// Option 1 with four bytes, then option 5 with the 16-byte queried address and two
				// four-byte values (16+4+4=24), so the total is 4+4+4+24=36 bytes.
				ByteBuffer clientData = ByteBuffer.allocate(4 + 4 + 4 + 24);
				clientData.putShort((short) 1).putShort((short) 4).putInt(0x00040007);
				clientData.putShort((short) 5).putShort((short) 24).put(InetAddress.getByName("2001:db8:5::10").getAddress()).putInt(3000).putInt(3600);
				reply(lease, clientData);
				SubscriberLoginData login = logins.poll(5, TimeUnit.SECONDS);
				assertNotNull(login, "the lease of the second server is not logged in");
				// The name is the four client ID bytes written as hex.
				assertEquals("00040007", login.subscriberName);
			}
			finally
			{
				handler.stop();
			}
		}
	}

	/**
	 * Answers the server's query with a LEASEQUERY-REPLY of the client data, none when it is empty.
	 */
	private static void reply(DatagramSocket server, ByteBuffer clientData) throws Exception
	{
		DatagramPacket query = new DatagramPacket(new byte[1500], 1500);
		server.setSoTimeout(5000);
		server.receive(query);
		// With client data, the reply is a 4-byte header plus option 45's 4-byte header plus the
		// data, so 36 data bytes give 44; with no data, the reply is the header alone.
		ByteBuffer reply = ByteBuffer.allocate(4 + (clientData.capacity() > 0 ? 4 + clientData.capacity() : 0));
		// Type 15 goes in the top byte, and the low three bytes keep the 24-bit transaction ID
		// from the query's first word.
		reply.putInt((15 << 24) | (ByteBuffer.wrap(query.getData()).getInt(0) & 0xFFFFFF));
		if (clientData.capacity() > 0)
			reply.putShort((short) 45).putShort((short) clientData.capacity()).put(clientData.array());
		server.send(new DatagramPacket(reply.array(), reply.capacity(), query.getSocketAddress()));
	}
}
