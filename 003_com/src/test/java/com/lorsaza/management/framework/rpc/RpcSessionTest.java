/*
 * Starts one agent on a free port with an event manager, a user manager, a Target MBean and the
 * PRPC server, then drives real client sessions against it over the network. The shared Events
 * listener is subscribed to the PRPC MBean before postAllRegister, and it turns each connection
 * event into a string on a queue that awaitEvent drains. All tests share that server and that
 * queue, so each test picks out its own session by its client name. The Target's operations give
 * each kind of call a case: an echoed value, a thrown exception, a delay past a timeout, and the
 * caller's user context.
 */
package com.lorsaza.management.framework.rpc;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.events.EventManagerApiFactory;
import com.lorsaza.management.framework.agent.Configuration;
import com.lorsaza.management.framework.agent.EventManagerMBean;
import com.lorsaza.management.framework.agent.UserManagerMBean;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.framework.rpc.events.RpcEvent;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The RPC layer between an agent and its clients, in one process: the connection events and
 * sessions of the PRPC MBean, streamed calls and their replies, and the notifications an agent
 * sends to one session.
 */
class RpcSessionTest
{
	/**
	 * Every client call in the tests is addressed to this name, which is registered at startup.
	 */
	static final ObjectName TARGET = MBeanNames.getObjectName("Test:name=Target");

	/**
	 * whoCalls returns the user context of the invoking call, and the first test expects that
	 * context to equal its session name.
	 */
	public static class Target extends ExtendedMBean
	{
		public String echo(String s)
		{
			return s;
		}

		/**
		 * Lets a streamed call outlast its timeout: the second test sleeps 2000 ms under a 200 ms
		 * limit.
		 */
		public void sleep(long ms) throws InterruptedException
		{
			Thread.sleep(ms);
		}

		/**
		 * Always throws, so the streamed test can see the failure come back as its reply.
		 */
		public void fail() throws Exception
		{
			throw new Exception("refused");
		}

		public Object whoCalls()
		{
			return getCurrentUserContext();
		}
	}

	/**
	 * Stores each event as its kind plus the client or session name, so that a test can wait for
	 * an exact string; the queue is unbounded and is shared by every test.
	 */
	public static class Events implements RpcConnectionEventListener
	{
		BlockingQueue<String> seen = new LinkedBlockingQueue<String>();

		public void connectionEstablishmentFailed(RpcEvent e)
		{
			seen.add("failed " + e.clientName);
		}

		public void connectionEstablishedSuccessfully(RpcEvent e)
		{
			seen.add("up " + e.clientName + " " + e.sessionName);
		}

		public void connectionClosedNormally(RpcEvent e)
		{
			seen.add("closed " + e.sessionName);
		}

		public void connectionClosedError(RpcEvent e)
		{
			seen.add("error " + e.sessionName);
		}
	}

	static MBeanServer server;
	static RpcServerMBean prpc;
	static int port;
	static Events events = new Events();

	@BeforeAll
	static void startAgent() throws Exception
	{
		// Binding to port 0 lets the system pick a free port, and the socket is closed again so
		// that the PRPC server can bind that same number.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		// The port entry is set before the PRPC MBean is built and started, so that the server
		// uses the chosen port.
		Configuration.setEntryDefaultValue(RpcServerMBean.PORT_ENTRY, String.valueOf(port));
		server = MBeanServerFactory.newMBeanServer();
		server.registerMBean(new EventManagerMBean(), MBeanNames.EVENT_MANAGER);
		server.registerMBean(new UserManagerMBean(), MBeanNames.USER_MANAGER);
		server.registerMBean(new Target(), TARGET);
		prpc = new RpcServerMBean();
		server.registerMBean(prpc, MBeanNames.PRPC);
		// The listener is added before postAllRegister starts the server, so no test's connection
		// event can be lost.
		EventManagerApiFactory.createEventManagerApi(server).addEventListener(MBeanNames.PRPC, 0, 6, events, null);
		prpc.postAllRegister();
	}

	@AfterAll
	static void stopAgent()
	{
		prpc.stopMBean();
	}

	@Test
	void sessionsAreNamedAfterTheirClientAndFollowTheConnection() throws Exception
	{
		// The server names the session after its client name plus a dot and more text, and both
		// the prefix lookup and the startsWith check rely on that.
		RpcSessionObjectImpl session = new RpcSessionObjectImpl("mcn.SM.test", "localhost", port, 5000, false, true);
		ServerSession byPrefix = prpc.getSessionByClientNamePrefix("mcn.SM.test");
		String name = byPrefix.getName();
		assertTrue(name.startsWith("mcn.SM.test."), name);
		awaitEvent("up mcn.SM.test " + name);
		assertSame(byPrefix, prpc.getSessionByName(name));
		assertEquals("127.0.0.1", byPrefix.getPeerAddress());

		// The session name doubles as the user context of its calls, and the user manager holds
		// that context as valid while the session is open.
		assertEquals(name, session.invoke(TARGET, "whoCalls", null, null));
		assertEquals(Boolean.TRUE, server.invoke(MBeanNames.USER_MANAGER, "isContextValid", new Object[] { name }, new String[] { "java.lang.Object" }));

		// After logout the close event arrives, the server drops the session name, the context
		// becomes invalid and the client reports itself disconnected.
		session.logout();
		awaitEvent("closed " + name);
		assertNull(prpc.getSessionByName(name));
		assertEquals(Boolean.FALSE, server.invoke(MBeanNames.USER_MANAGER, "isContextValid", new Object[] { name }, new String[] { "java.lang.Object" }));
		assertEquals(RpcSessionObjectImpl.STATE_DISCONNECTED, session.getState());
	}

	/**
	 * Waits for the event; the events of the other tests' sessions are passed over.
	 */
	private static void awaitEvent(String expected) throws InterruptedException
	{
		// One deadline covers the whole wait: each poll gets only the time left. Once that time is
		// up, a poll returns only events already queued, and an empty queue ends the loop in
		// failure.
		long deadline = System.currentTimeMillis() + 5000;
		String e;
		while ((e = events.seen.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
		{
			// Any other string, such as another test's event or an older one, is dropped from the
			// queue for good.
			if (e.equals(expected))
				return;
		}
		fail("no event " + expected);
	}

	@Test
	void streamedCallsAreRepliedInOrderWithFailuresAndMissedReplies() throws Exception
	{
		RpcSessionObjectImpl session = new RpcSessionObjectImpl("CLU", "localhost", port, 5000, false, true);
		BlockingQueue<Object[]> replies = new LinkedBlockingQueue<Object[]>();
		// Each reply is kept as the call's descriptor, its result or exception, and its handback.
		StreamReplyHandler handler = (op, reply, handback) -> replies.add(new Object[] { op, reply, handback });

		session.streamInvoke(TARGET, "echo", new Object[] { "one" }, new String[] { "java.lang.String" }, handler, "h1", 5000);
		session.streamInvoke(TARGET, "fail", null, null, handler, "h2", 5000);
		// Its 200 ms timeout is shorter than the 2000 ms sleep, so this call gets a
		// MissedReplyException, and the reply to the next call still follows it in order.
		session.streamInvoke(TARGET, "sleep", new Object[] { 2000L }, new String[] { "long" }, handler, "h3", 200);
		session.streamInvoke(TARGET, "echo", new Object[] { "two" }, new String[] { "java.lang.String" }, handler, "h4", 5000);

		Object[] r = replies.poll(5, TimeUnit.SECONDS);
		assertEquals("echo", ((InvocationDescriptor) r[0]).getOperationName());
		assertEquals("one", r[1]);
		assertEquals("h1", r[2]);
		r = replies.poll(5, TimeUnit.SECONDS);
		// The operation's exception comes back as the reply object, wrapped in an MBeanException;
		// streamInvoke does not throw it.
		assertTrue(r[1] instanceof MBeanException, String.valueOf(r[1]));
		r = replies.poll(5, TimeUnit.SECONDS);
		assertTrue(r[1] instanceof MissedReplyException, String.valueOf(r[1]));
		assertEquals("h3", r[2]);
		r = replies.poll(5, TimeUnit.SECONDS);
		assertEquals("two", r[1]);
		session.logout();
	}

	@Test
	void aSessionGetsTheNotificationsSentToItAsPlainNotificationsOfTheSender() throws Exception
	{
		RpcSessionObjectImpl session = new RpcSessionObjectImpl("mcn.SMx", "localhost", port, 5000, false, true);
		BlockingQueue<Notification> received = new LinkedBlockingQueue<Notification>();
		// Only one notification type is requested, with getAllNotifications false, so other types
		// should be filtered out before they reach the listener.
		session.streamAddNotificationListener(TARGET, new RpcNotificationListener()
		{
			public void handleNotification(Notification n, Object handback)
			{
				received.add(n);
			}

			public String[] getNotificationTypes()
			{
				return new String[] { "ASYNC_partySpanwed" };
			}

			public boolean getAllNotifications()
			{
				return false;
			}
		}, null, null);

		ServerSession serverSession = prpc.getSessionByClientNamePrefix("mcn.SMx");
		List<Notification> sent = new ArrayList<Notification>();
		sent.add(new Notification("ASYNC_other", this, 1));
		// An anonymous subclass lets the class assertion show that the client receives a plain
		// Notification rebuilt from it; the user data has to survive that rebuild.
		Notification pull = new Notification("ASYNC_partySpanwed", this, 2) { };
		pull.setUserData("10.1.1.1");
		sent.add(pull);
		// Both notifications go straight through the server session's listener under the target's
		// name, and no MBean emits them.
		for (Notification n : sent)
			serverSession.getServerSessionNotificationListener().sendNotification(TARGET.toString(), n);

		Notification n = received.poll(5, TimeUnit.SECONDS);
		assertNotNull(n);
		assertSame(Notification.class, n.getClass());
		assertEquals("ASYNC_partySpanwed", n.getType());
		// The source arrives as the sender name string passed to sendNotification, not as the test
		// object.
		assertEquals("Test:name=Target", n.getSource());
		assertEquals("10.1.1.1", n.getUserData());
		// The ASYNC_other notification must not arrive within 300 ms.
		assertNull(received.poll(300, TimeUnit.MILLISECONDS));
		session.logout();
	}
}
