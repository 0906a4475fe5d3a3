/*
 * Connects a client to the agent's PRPC connector and performs MBean calls with timeouts. connect
 * opens the JMX connector on a pool thread, bounded by the connect timeout, and reads the session
 * name from the connection id; getConnection reconnects on demand when allowed. Each call runs on
 * the callers pool, so the caller waits at most its timeout and a connection failure becomes a
 * ConnectionDownException and a disconnected state. Streamed operations wait in a bounded queue
 * for the single StreamSender thread, which hands each result or exception to its handler.
 * Listeners are registered directly on the MBean and also, once per connection, for the PRPC
 * MBean's session notifications.
 */
package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Logger;

/**
 * A client's RPC session to an agent, over the JMX remote connector the agent's PRPC MBean
 * serves. Plain calls wait for their reply for at most the operation timeout. Streamed calls are
 * queued in the output queue and done in order by one thread; each reply goes to the call's
 * StreamReplyHandler. Notifications reach the listeners as plain Notification objects whose
 * source is the object name of the sending MBean, with the sender's user data.
 */
public class RpcSessionObjectImpl implements SessionObject
{
	private static Logger logcat = Logger.getLogger(RpcSessionObjectImpl.class);

	public static final String SERVICE_NAME = "prpc";
	public static final int OUTPUT_QUEUE_SIZE = 1000;
	private static final int DEFAULT_CONNECT_TIMEOUT_SECONDS = 30;

	private String clientName;
	private String host;
	private int port;
	private long operationTimeout;
	private boolean reconnect;
	private String user;
	private String password;
	/**
	 * In seconds, while the operation timeout is in milliseconds.
	 */
	private int connectTimeout;

	private String ipAddress;
	private String sessionName;
	private JMXConnector connector;
	private MBeanServerConnection connection;
	/**
	 * Volatile because the connector's notification thread, the pool threads and StreamSender set
	 * or read it without a shared lock.
	 */
	private volatile int state = STATE_DISCONNECTED;

	/**
	 * Unbounded pool of daemon threads; every connect attempt and every call runs on it so the
	 * waiting thread can give up after its timeout.
	 */
	private ExecutorService callers = Executors.newCachedThreadPool(new DaemonThreads("RpcCall"));
	/**
	 * Streamed operations wait here for StreamSender; put blocks callers while 1000 are waiting.
	 */
	private BlockingQueue<StreamOperation> outputQueue = new ArrayBlockingQueue<StreamOperation>(OUTPUT_QUEUE_SIZE);
	private Thread streamThread;

	/**
	 * Registrations by MBean, used to deliver session notifications; guarded by this map's
	 * monitor, as is sessionListenerAdded when listeners are added.
	 */
	private HashMap<ObjectName, List<Registration>> listeners = new HashMap<ObjectName, List<Registration>>();
	/**
	 * True once the session notification listener is on the current connection; connect resets it,
	 * so the next listener registration adds it to the new connection.
	 */
	private boolean sessionListenerAdded = false;

	/**
	 * @param operationTimeout how long a call waits for its reply, in milliseconds
	 * @param reconnect whether a call on a lost connection connects again first
	 * @param connect whether to connect now, or on the first call
	 */
	public RpcSessionObjectImpl(String clientName, String host, int port, int operationTimeout, boolean reconnect, boolean connect)
		throws ConnectionDownException
	{
		this(clientName, host, port, operationTimeout, reconnect, connect, null, null, DEFAULT_CONNECT_TIMEOUT_SECONDS);
	}

	/**
	 * @param connectTimeout how long connecting may take, in seconds
	 */
	public RpcSessionObjectImpl(String clientName, String host, int port, int operationTimeout, boolean reconnect, boolean connect,
		String user, String password, int connectTimeout) throws ConnectionDownException
	{
		this.clientName = clientName;
		this.host = host;
		this.port = port;
		this.operationTimeout = operationTimeout;
		this.reconnect = reconnect;
		this.user = user;
		this.password = password;
		this.connectTimeout = connectTimeout;
		if (connect)
			connect();
	}

	public synchronized void connect() throws ConnectionDownException
	{
		// connect and getConnection share this object's monitor, so concurrent callers reconnect
		// one at a time and a later caller finds the state connected and returns.
		if (state == STATE_CONNECTED)
			return;
		Future<JMXConnector> f = null;
		try
		{
			ipAddress = InetAddress.getByName(host).getHostAddress();
			// The connector of a lost connection is closed before a new one is made; a failing
			// close is only logged.
			if (connector != null)
			{
				try
				{
					connector.close();
				}
				catch (IOException e)
				{
					logcat.debug("closing the connection to " + host + ':' + port, e);
				}
			}
			final JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ':' + port + '/' + SERVICE_NAME);
			final HashMap<String, Object> env = new HashMap<String, Object>();
			// The order matches what the agent's authenticator reads: client name, user, password.
			env.put(JMXConnector.CREDENTIALS, new String[] { clientName, user, password });
			f = callers.submit(new Callable<JMXConnector>()
			{
				public JMXConnector call() throws IOException
				{
					return JMXConnectorFactory.connect(url, env);
				}
			});
			// Connecting runs on the pool so the wait can be cut off after connectTimeout seconds.
			connector = f.get(connectTimeout, TimeUnit.SECONDS);
			connection = connector.getMBeanServerConnection();
			// The connection id is "protocol:address principals number"; the principal is the
			// session name the agent gave this client.
			String[] id = connector.getConnectionId().split(" ");
			sessionName = id.length > 1 ? id[1] : null;
			// The listener compares against the connector it was added to, so a CLOSED or FAILED
			// of an older connector, closed during a reconnect, does not mark the new connection
			// down.
			final JMXConnector current = connector;
			connector.addConnectionNotificationListener(new NotificationListener()
			{
				public void handleNotification(Notification n, Object handback)
				{
					String type = n.getType();
					if (connector == current && (type.equals(JMXConnectionNotification.CLOSED) || type.equals(JMXConnectionNotification.FAILED)))
						state = STATE_DISCONNECTED;
				}
			}, null, null);
			state = STATE_CONNECTED;
			sessionListenerAdded = false;
			logcat.info(clientName + " connected to " + host + ':' + port + " as " + sessionName);
		}
		catch (ExecutionException e)
		{
			throw new ConnectionDownException(e.getCause());
		}
		catch (TimeoutException e)
		{
			// The connect may still succeed later; a pool task waits for it and closes that
			// connector so it does not stay open on the agent.
			final Future<JMXConnector> late = f;
			callers.submit(new Runnable()
			{
				public void run()
				{
					try
					{
						late.get().close();
					}
					catch (Exception x)
					{
						logcat.debug("closing a late connection to " + host + ':' + port, x);
					}
				}
			});
			throw new ConnectionDownException("could not connect to " + host + ':' + port + " within " + connectTimeout + " s");
		}
		catch (Exception e)
		{
			throw new ConnectionDownException(e);
		}
		// The stream thread is started once, after the first successful connect, and keeps running
		// across reconnects, since each of its calls fetches the connection anew.
		if (streamThread == null)
		{
			streamThread = new Thread(new StreamSender(), "RpcStream-" + clientName);
			streamThread.setDaemon(true);
			streamThread.start();
		}
	}

	public int getState()
	{
		return state;
	}

	public void logout()
	{
		state = STATE_DISCONNECTED;
		// Interrupting the stream thread ends it at its next wait, in take or in a call;
		// operations still queued are not run.
		if (streamThread != null)
			streamThread.interrupt();
		try
		{
			if (connector != null)
				connector.close();
		}
		catch (IOException e)
		{
			logcat.debug("closing the connection to " + host + ':' + port, e);
		}
		// shutdown lets tasks already submitted finish but accepts no new ones.
		callers.shutdown();
	}

	public String getHost()
	{
		return host;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public long getOperationTimeout()
	{
		return operationTimeout;
	}

	public void setOperationTimeout(long operationTimeout)
	{
		this.operationTimeout = operationTimeout;
	}

	public int getMachineClientOutputQueueLength()
	{
		return outputQueue.size();
	}

	public int getMachineClientOutputQueueSize()
	{
		// The stream queue's fixed capacity, not its current length.
		return OUTPUT_QUEUE_SIZE;
	}

	private interface Call
	{
		Object run(MBeanServerConnection c) throws Exception;
	}

	private synchronized MBeanServerConnection getConnection() throws ConnectionDownException
	{
		if (state != STATE_CONNECTED)
		{
			// With reconnect off, a caller on a lost connection gets ConnectionDownException at
			// once.
			if (!reconnect)
				throw new ConnectionDownException("not connected to " + host + ':' + port);
			connect();
		}
		return connection;
	}

	/**
	 * Does the call, waiting at most timeout milliseconds. A failure of the connection, or no
	 * reply in time, is a ConnectionDownException; what the MBean throws comes back as is.
	 */
	private Object call(final Call call, long timeout) throws Exception
	{
		// The connection is fetched, and reconnected if needed, on the calling thread before the
		// call is submitted, so the connect timeout is not counted against the operation timeout.
		final MBeanServerConnection c = getConnection();
		Future<Object> f = callers.submit(new Callable<Object>()
		{
			public Object call() throws Exception
			{
				return call.run(c);
			}
		});
		try
		{
			return f.get(timeout, TimeUnit.MILLISECONDS);
		}
		catch (TimeoutException e)
		{
			// cancel(true) interrupts the pool thread, but the state stays connected: a late reply
			// counts as a missed reply rather than a lost connection, which StreamSender uses to
			// tell the two apart.
			f.cancel(true);
			throw new ConnectionDownException("no reply from " + host + ':' + port + " within " + timeout + " ms");
		}
		catch (ExecutionException e)
		{
			Throwable t = e.getCause();
			if (t instanceof IOException)
			{
				// An IOException from the connector means the connection itself failed; the
				// disconnected state makes the next call reconnect when reconnect is set.
				state = STATE_DISCONNECTED;
				throw new ConnectionDownException(t);
			}
			if (t instanceof Error)
				throw (Error) t;
			// Any other cause, such as an MBeanException or InstanceNotFoundException from the
			// agent, is rethrown unchanged.
			throw (Exception) t;
		}
	}

	public Object getAttribute(final ObjectName name, final String attribute)
		throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, ConnectionDownException
	{
		try
		{
			return call(new Call()
			{
				public Object run(MBeanServerConnection c) throws Exception
				{
					return c.getAttribute(name, attribute);
				}
			}, operationTimeout);
		}
		catch (AttributeNotFoundException | InstanceNotFoundException | MBeanException | ReflectionException | ConnectionDownException | RuntimeException e)
		{
			// The exceptions the interface declares, and runtime ones, pass through unchanged; any
			// other checked exception, such as an interruption while waiting for the reply,
			// becomes a ConnectionDownException below.
			throw e;
		}
		catch (Exception e)
		{
			throw new ConnectionDownException(e);
		}
	}

	public AttributeList getAttributes(final ObjectName name, final String[] attributes)
		throws InstanceNotFoundException, ReflectionException, ConnectionDownException
	{
		try
		{
			return (AttributeList) call(new Call()
			{
				public Object run(MBeanServerConnection c) throws Exception
				{
					return c.getAttributes(name, attributes);
				}
			}, operationTimeout);
		}
		catch (InstanceNotFoundException | ReflectionException | ConnectionDownException | RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ConnectionDownException(e);
		}
	}

	public Object invoke(final ObjectName name, final String operation, final Object[] params, final String[] signature)
		throws InstanceNotFoundException, MBeanException, ReflectionException, ConnectionDownException
	{
		try
		{
			return call(new Call()
			{
				public Object run(MBeanServerConnection c) throws Exception
				{
					return c.invoke(name, operation, params, signature);
				}
			}, operationTimeout);
		}
		catch (InstanceNotFoundException | MBeanException | ReflectionException | ConnectionDownException | RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ConnectionDownException(e);
		}
	}

	/**
	 * Queues the invoke; waits while the output queue is full.
	 */
	public void streamInvoke(ObjectName name, String operation, Object[] params, String[] signature,
		StreamReplyHandler handler, Object handback, int timeout) throws InterruptedException
	{
		// The operation runs later on the stream thread, with the timeout in milliseconds for it
		// alone; its result or exception goes to the handler.
		outputQueue.put(new StreamOperation(new InvocationDescriptor(name, operation, params, signature), handler, handback, timeout));
	}

	public void streamGetAttribute(ObjectName name, String attribute, StreamReplyHandler handler, Object handback, int timeout)
		throws InterruptedException
	{
		outputQueue.put(new StreamOperation(new InvocationDescriptor(name, attribute), handler, handback, timeout));
	}

	public void streamSetAttribute(ObjectName name, Attribute attribute, StreamReplyHandler handler, Object handback, int timeout)
		throws InterruptedException
	{
		outputQueue.put(new StreamOperation(new InvocationDescriptor(name, attribute), handler, handback, timeout));
	}

	private static class StreamOperation
	{
		InvocationDescriptor operation;
		StreamReplyHandler handler;
		Object handback;
		int timeout;

		StreamOperation(InvocationDescriptor operation, StreamReplyHandler handler, Object handback, int timeout)
		{
			this.operation = operation;
			this.handler = handler;
			this.handback = handback;
			this.timeout = timeout;
		}
	}

	/**
	 * Does the queued operations one after the other and hands each reply on.
	 */
	private class StreamSender implements Runnable
	{
		public void run()
		{
			while (true)
			{
				StreamOperation op;
				try
				{
					// take blocks until an operation is queued; the interrupt from logout ends the
					// thread here.
					op = outputQueue.take();
				}
				catch (InterruptedException e)
				{
					return;
				}
				final InvocationDescriptor operation = op.operation;
				Object reply;
				try
				{
					// Operations run one after the other, so a slow one delays the whole queue by
					// up to its own timeout.
					reply = call(new Call()
					{
						public Object run(MBeanServerConnection c) throws Exception
						{
							return perform(c, operation);
						}
					}, op.timeout);
				}
				catch (ConnectionDownException e)
				{
					// call leaves the state connected on a timeout and sets it disconnected on an
					// IOException, so a connected state here means a late reply and the handler
					// gets MissedReplyException; otherwise it gets the connection failure itself.
					reply = state == STATE_CONNECTED
						? new MissedReplyException("no reply to " + op.operation + " within " + op.timeout + " ms") : e;
				}
				catch (InterruptedException e)
				{
					return;
				}
				catch (Exception e)
				{
					// Exceptions from the agent reach the handler as the reply object instead of
					// being thrown.
					reply = e;
				}
				if (op.handler != null)
				{
					// A failing handler is logged so the thread goes on with the next operation;
					// with no handler the reply is discarded.
					try
					{
						op.handler.handleReply(op.operation, reply, op.handback);
					}
					catch (Exception e)
					{
						logcat.error("reply handler of " + op.operation + " failed", e);
					}
				}
			}
		}
	}

	private static Object perform(MBeanServerConnection c, InvocationDescriptor op) throws Exception
	{
		switch (op.getType())
		{
		case InvocationDescriptor.GET_ATTRIBUTE:
			return c.getAttribute(op.getObjectName(), op.getAttributeName());
		case InvocationDescriptor.SET_ATTRIBUTE:
			c.setAttribute(op.getObjectName(), op.getAttribute());
			return null;
		// Any type other than get or set attribute is treated as an invoke.
		default:
			return c.invoke(op.getObjectName(), op.getOperationName(), op.getParams(), op.getSignature());
		}
	}

	private static class Registration
	{
		RpcNotificationListener listener;
		NotificationFilter filter;
		Object handback;

		Registration(RpcNotificationListener listener, NotificationFilter filter, Object handback)
		{
			this.listener = listener;
			this.filter = filter;
			this.handback = handback;
		}
	}

	/**
	 * Listens to the notifications of the agent MBean, both those it sends to all its listeners
	 * and those the agent sends to this session alone in its name.
	 */
	public void streamAddNotificationListener(ObjectName name, final RpcNotificationListener listener, NotificationFilter filter, Object handback)
		throws InstanceNotFoundException, ConnectionDownException
	{
		MBeanServerConnection c = getConnection();
		// With getAllNotifications true the type list is null, so the filter applies only the
		// listener's own filter.
		RpcNotificationFilter typesFilter = new RpcNotificationFilter(listener.getAllNotifications() ? null : listener.getNotificationTypes(), filter);
		try
		{
			synchronized (listeners)
			{
				// Added once per connection: the PRPC MBean's session notifications, filtered in
				// the agent to this session's name, carry the notifications the agent addresses to
				// this client alone.
				if (!sessionListenerAdded)
				{
					c.addNotificationListener(MBeanNames.PRPC, new NotificationListener()
					{
						public void handleNotification(Notification n, Object hb)
						{
							// The user data is {session name, notification} as
							// RpcServerMBean.sendSessionNotification builds it; index 1 is the
							// notification to deliver.
							handleSessionNotification((Notification) ((Object[]) n.getUserData())[1]);
						}
					}, new RpcServerMBean.SessionNotificationFilter(sessionName), null);
					sessionListenerAdded = true;
				}
				List<Registration> list = listeners.get(name);
				if (list == null)
				{
					list = new ArrayList<Registration>();
					listeners.put(name, list);
				}
				// Kept so that session notifications sent in this MBean's name reach the same
				// listener, filter and handback.
				list.add(new Registration(listener, typesFilter, handback));
			}
			// Direct notifications of the MBean pass typesFilter in the agent and come back with
			// the handback given here.
			c.addNotificationListener(name, new NotificationListener()
			{
				public void handleNotification(Notification n, Object hb)
				{
					listener.handleNotification(plain(n), hb);
				}
			}, typesFilter, handback);
		}
		catch (IOException e)
		{
			state = STATE_DISCONNECTED;
			throw new ConnectionDownException(e);
		}
	}

	private void handleSessionNotification(Notification n)
	{
		List<Registration> list;
		synchronized (listeners)
		{
			// The source is the sending MBean's name as a string, as RpcServerSession set it, so
			// it maps back to a key of this map.
			list = listeners.get(MBeanNames.getObjectName((String) n.getSource()));
			if (list == null)
				return;
			// The copy lets listeners run outside the lock, so other threads can register
			// meanwhile and the loop works on a fixed list.
			list = new ArrayList<Registration>(list);
		}
		for (Registration r : list)
		{
			// Session notifications never passed the agent-side typesFilter, so the same filter is
			// applied here.
			if (r.filter.isNotificationEnabled(n))
				r.listener.handleNotification(n, r.handback);
		}
	}

	/**
	 * The notification as a plain Notification whose source is the sender's object name.
	 */
	static Notification plain(Notification n)
	{
		// A plain notification with a string source is returned as is; otherwise the copy keeps
		// type, sequence number, time stamp, message and user data, drops any subclass fields, and
		// turns the source, such as an ObjectName, into its string form.
		if (n.getClass() == Notification.class && n.getSource() instanceof String)
			return n;
		Notification p = new Notification(n.getType(), String.valueOf(n.getSource()), n.getSequenceNumber(), n.getTimeStamp(), n.getMessage());
		p.setUserData(n.getUserData());
		return p;
	}

	private static class DaemonThreads implements java.util.concurrent.ThreadFactory
	{
		private String prefix;
		private int count = 0;

		DaemonThreads(String prefix)
		{
			this.prefix = prefix;
		}

		public synchronized Thread newThread(Runnable r)
		{
			// Threads are named prefix-1, prefix-2 and so on, the count guarded by the
			// synchronized method; as daemons they do not keep the JVM alive.
			Thread t = new Thread(r, prefix + '-' + (++count));
			t.setDaemon(true);
			return t;
		}
	}
}
