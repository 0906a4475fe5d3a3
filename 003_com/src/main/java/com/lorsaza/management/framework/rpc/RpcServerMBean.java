/*
 * Serves the agent's MBean server to remote clients through a JMX RMI connector and tracks their
 * sessions. postAllRegister creates an RMI registry and a connector server on the configured host
 * and port. The connector's authenticator calls authenticateClient, which checks the user, names
 * the session and records an RpcServerSession before the connection opens. The connector's OPENED,
 * CLOSED and FAILED notifications then reach connectionChanged, which finds the session by the
 * name in the connection id, opens or closes it and fires the matching event. Each session's
 * sender thread calls sendSessionNotification, which wraps a notification for that session alone
 * and sends it from this MBean.
 */
package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.agent.Configuration;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.rpc.events.RpcEvent;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;

import org.apache.log4j.Logger;

/**
 * The PRPC MBean: serves the agent's MBeans to RPC clients over the JMX remote connector, on the
 * host (prpc.host, default localhost) and port (prpc.port) of the agent configuration. A client
 * names itself in its credentials {client name, user, password}; the session gets the name
 * "client name.number". The connection events go to the event manager listeners of this MBean
 * (codes of RpcEvent), and notifications meant for one session are sent from here to that
 * session's client alone.
 */
public class RpcServerMBean extends ExtendedMBean
{
	private static Logger logcat = Logger.getLogger(RpcServerMBean.class);

	public static final String PORT_ENTRY = "prpc.port";
	public static final String HOST_ENTRY = "prpc.host";
	public static final String SESSION_NOTIFICATION = "prpc.sessionNotification";

	private Registry registry;
	private JMXConnectorServer connectorServer;
	/**
	 * Sessions by name, in the order they were created; entries are added at authentication and
	 * removed when their connection closes or fails.
	 */
	private Map<String, RpcServerSession> sessions = Collections.synchronizedMap(new LinkedHashMap<String, RpcServerSession>());
	/**
	 * Guarded by this object's monitor; each new session takes the next number, whatever its
	 * client name.
	 */
	private int sessionCount = 0;
	/**
	 * Sequence numbers of the wrapped session notifications, guarded by this object's monitor.
	 */
	private long sequence = 0;

	/**
	 * Starts serving once every MBean is registered.
	 */
	public void postAllRegister()
	{
		super.postAllRegister();
		String host = Configuration.getEntry(HOST_ENTRY, "localhost");
		int port = Configuration.getIntEntry(PORT_ENTRY, -1);
		try
		{
			// RMI puts this host name in the stubs it hands to clients; a property already set is
			// left alone.
			if (System.getProperty("java.rmi.server.hostname") == null)
				System.setProperty("java.rmi.server.hostname", host);
			// One factory instance serves both the registry and the connector server, so both
			// listen only on the configured host's address.
			LocalServerSocketFactory sockets = new LocalServerSocketFactory(InetAddress.getByName(host));
			registry = LocateRegistry.createRegistry(port, null, sockets);
			// The first host and port are where the connector's RMI server is exported; the part
			// after /jndi/ names the registry and the name prpc under which start binds the
			// connector's stub, which clients look up on that same port.
			JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://" + host + ':' + port + "/jndi/rmi://" + host + ':' + port
					+ '/' + RpcSessionObjectImpl.SERVICE_NAME);
			HashMap<String, Object> env = new HashMap<String, Object>();
			env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, sockets);
			env.put(JMXConnectorServer.AUTHENTICATOR, new JMXAuthenticator()
			{
				public Subject authenticate(Object credentials)
				{
					return authenticateClient(credentials);
				}
			});
			connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, env, getMBeanServer());
			// Connection notifications from the connector server drive each session's life; the
			// cast relies on the connector server sending JMXConnectionNotification.
			connectorServer.addNotificationListener(new NotificationListener()
			{
				public void handleNotification(Notification notification, Object handback)
				{
					connectionChanged((JMXConnectionNotification) notification);
				}
			}, null, null);
			connectorServer.start();
			logcat.info("RPC server listening on " + host + ':' + port);
		}
		catch (Exception e)
		{
			// A failure to start is logged and not rethrown, leaving the fields that were not set
			// null, which stopMBean checks for.
			logcat.fatal("could not start the RPC server on " + host + ':' + port, e);
		}
	}

	public void stopMBean()
	{
		try
		{
			// The connector is stopped first so no new connections arrive, then the registry is
			// unexported with force, even if calls to it are in progress.
			if (connectorServer != null)
				connectorServer.stop();
			if (registry != null)
				UnicastRemoteObject.unexportObject(registry, true);
		}
		catch (IOException e)
		{
			logcat.error("could not stop the RPC server", e);
		}
		super.stopMBean();
	}

	public ServerSession getSessionByName(String name)
	{
		RpcServerSession session = sessions.get(name);
		// A closed session counts as absent even while it is still in the map.
		return session == null || session.isClosed() ? null : session;
	}

	/**
	 * The first open session whose client name starts with the prefix, or null.
	 */
	public ServerSession getSessionByClientNamePrefix(String prefix)
	{
		// A synchronized map must be locked by hand while iterating; holding the lock also keeps
		// connectionChanged from removing entries during the loop.
		synchronized (sessions)
		{
			for (RpcServerSession session : sessions.values())
			{
				// A session without a peer address has authenticated but its connection has not
				// opened yet, so it is skipped; the insertion order makes the oldest matching
				// session win.
				if (session.getClientName().startsWith(prefix) && !session.isClosed() && session.getPeerAddress() != null)
					return session;
			}
		}
		return null;
	}

	private Subject authenticateClient(Object credentials)
	{
		// Credentials come as {client name, user, password}; missing entries become null and a
		// missing client name becomes unknown. The user manager is asked only when a user is
		// given.
		String[] c = credentials instanceof String[] ? (String[]) credentials : new String[0];
		String clientName = c.length > 0 && c[0] != null ? c[0] : "unknown";
		String user = c.length > 1 ? c[1] : null;
		String password = c.length > 2 ? c[2] : null;
		if (user != null && !isUserValid(user, password))
		{
			fireEvent("connectionEstablishmentFailed", new RpcEvent(RpcEvent.CONNECTION_ESTABLISHMENT_FAILED, clientName, null, null));
			// A SecurityException thrown from the authenticator makes the connector refuse the
			// connection.
			throw new SecurityException("user " + user + " of " + clientName + " is not valid");
		}
		String name;
		synchronized (this)
		{
			// For example, client gui gets the name gui.3 when two sessions of any client were
			// created before it.
			name = clientName + '.' + (++sessionCount);
		}
		// The session is recorded before the connection exists; connectionChanged later finds it
		// by this name and gives it the peer address.
		sessions.put(name, new RpcServerSession(this, name, clientName, RpcSessionObjectImpl.OUTPUT_QUEUE_SIZE));
		Subject subject = new Subject();
		// The connector builds the connection id from the subject's principal names, so this
		// single principal puts the session name second in the id, where connectionChanged and the
		// client read it.
		subject.getPrincipals().add(new RpcPrincipal(name));
		return subject;
	}

	private boolean isUserValid(String user, String password)
	{
		try
		{
			// Any failure of this call, such as the user manager being absent, counts as an
			// invalid user.
			return ((Boolean) getMBeanServer().invoke(MBeanNames.USER_MANAGER, "isUserValid", new Object[] { user, password },
					new String[] { String.class.getName(), String.class.getName() })).booleanValue();
		}
		catch (Exception e)
		{
			logcat.error("could not check user " + user, e);
			return false;
		}
	}

	/**
	 * Follows the connections of the connector server: the connection id is "protocol:address
	 * session-name number".
	 */
	private void connectionChanged(JMXConnectionNotification notification)
	{
		String[] id = notification.getConnectionId().split(" ");
		if (id.length < 2)
			return;
		RpcServerSession session = sessions.get(id[1]);
		// Connections whose name is not in the map are ignored, as is a later CLOSED or FAILED
		// after the entry was removed.
		if (session == null)
			return;
		String address = id[0].substring(id[0].indexOf(':') + 1);
		if (address.startsWith("//"))
			address = address.substring(2);
		String type = notification.getType();
		if (type.equals(JMXConnectionNotification.OPENED))
		{
			session.open(address);
			logcat.info("RPC session " + session + " opened");
			fireEvent("connectionEstablishedSuccessfully", new RpcEvent(RpcEvent.CONNECTION_ESTABLISHED, session.getClientName(), session.getName(), address));
		}
		else if (type.equals(JMXConnectionNotification.CLOSED) || type.equals(JMXConnectionNotification.FAILED))
		{
			session.close();
			sessions.remove(session.getName());
			// CLOSED is a normal end and FAILED an error end; each fires its own callback name and
			// RpcEvent code.
			boolean normally = type.equals(JMXConnectionNotification.CLOSED);
			logcat.info("RPC session " + session + (normally ? " closed" : " failed"));
			fireEvent(normally ? "connectionClosedNormally" : "connectionClosedError", new RpcEvent(normally ? RpcEvent.CONNECTION_CLOSED_NORMALLY
					: RpcEvent.CONNECTION_CLOSED_ERROR, session.getClientName(), session.getName(), address));
		}
	}

	private void fireEvent(String callback, RpcEvent event)
	{
		try
		{
			// Failures are logged, not thrown, so an event manager problem cannot break
			// authentication or the connector's notification delivery.
			getEventManagerApi().fireEvent(getObjectName(), callback, event);
		}
		catch (Exception e)
		{
			logcat.error("could not fire " + callback + " of " + event.sessionName, e);
		}
	}

	/**
	 * Sends the notification to the client of the session alone.
	 */
	void sendSessionNotification(String sessionName, Notification notification)
	{
		Notification n;
		synchronized (this)
		{
			// The wrapper has its own type, this MBean as source and this MBean's next sequence
			// number; the original rides in the user data as {session name, notification}.
			n = new Notification(SESSION_NOTIFICATION, getObjectName(), ++sequence);
		}
		n.setUserData(new Object[] { sessionName, notification });
		// Sent to every listener of this MBean; the SessionNotificationFilter each client
		// registers with its session name, applied in the agent, lets through only that session's
		// notifications.
		sendNotification(n);
	}

	/**
	 * Lets through the session notifications of one session; it is applied in the agent.
	 */
	public static class SessionNotificationFilter implements NotificationFilter, Serializable
	{
		private String sessionName;

		public SessionNotificationFilter(String sessionName)
		{
			this.sessionName = sessionName;
		}

		public boolean isNotificationEnabled(Notification n)
		{
			// The user data's type is checked before the cast, so notifications of this MBean that
			// carry other user data are refused instead of failing.
			return SESSION_NOTIFICATION.equals(n.getType()) && n.getUserData() instanceof Object[]
				&& sessionName.equals(((Object[]) n.getUserData())[0]);
		}
	}

	/**
	 * Server sockets that listen on the configured host's address only.
	 */
	static class LocalServerSocketFactory implements RMIServerSocketFactory
	{
		private InetAddress address;

		LocalServerSocketFactory(InetAddress address)
		{
			this.address = address;
		}

		public ServerSocket createServerSocket(int port) throws IOException
		{
			return new ServerSocket(port, 0, address);
		}

		/**
		 * Equality by address makes two factories for the same host interchangeable to RMI, which
		 * lets the registry and the exported connector share one port.
		 */
		public boolean equals(Object o)
		{
			return o instanceof LocalServerSocketFactory && ((LocalServerSocketFactory) o).address.equals(address);
		}

		public int hashCode()
		{
			return address.hashCode();
		}
	}
}
