/*
 * Keeps an Element per [Element.name] section and, from postAllRegister on, a daemon thread that
 * passes over a snapshot of them every second. A pass connects each element that has no session
 * and probes each connected one by reading its agent type. A failed connection state clears the
 * session, so the next pass connects again. The elements map is replaced under the MBean's lock,
 * while the checks run outside it on snapshots, so network calls do not hold up configuration or
 * lookups. stopMBean ends the thread before it logs out the remaining sessions.
 */
package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEvent;

import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

/**
 * The network model of the server: the network elements (devices) of the configuration, one
 * [Element.name] section each with the host (default localhost) and port of its agent's RPC
 * server. Once every MBean is registered, it connects to each element as the SM ("mcn.SM"),
 * checks the connections every second and connects again to the elements it lost. Each
 * connection (elementConnected, code 4) and loss (elementStateChanged, code 3) is an event of this
 * MBean for the event manager's listeners.
 */
public class NetworkModelMBean extends ExtendedMBean implements ConfigurationParticipant
{
	private static Logger logcat = Logger.getLogger(NetworkModelMBean.class);

	public static final String SM_CLIENT_NAME = "mcn.SM";
	private static final String SECTION_PREFIX = "Element.";
	/**
	 * The pause after each pass, so passes start at least a second apart plus the time their
	 * checks take.
	 */
	private static final long CHECK_INTERVAL = 1000;
	private static final int OPERATION_TIMEOUT = 30000;

	/**
	 * session is null while the element is not connected; type is set only on a connection and is
	 * kept after a loss.
	 */
	private static class Element
	{
		String name;
		String host;
		int port;
		RpcSessionObjectImpl session;
		String type;
	}

	private LinkedHashMap<String, Element> elements = new LinkedHashMap<String, Element>();
	private Thread monitor;
	/**
	 * Volatile, since the monitor thread reads it without the lock.
	 */
	private volatile boolean stopped = false;

	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		ValidationResult res = new ValidationResult();
		CompleteConfFile.Section[] sections = cfg.getSections(SMCompleteConf.getSectionsFilter(SECTION_PREFIX));
		for (int i = 0; i < sections.length; i++)
		{
			if (cfg.getIntParam(sections[i].getName(), "port", -1) <= 0)
			{
				res.addError("[" + sections[i].getName() + "] needs the port of the element's agent");
				res.setResult(ValidationResult.FAILURE);
			}
		}
		return res;
	}

	public synchronized void applyConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		CompleteConfFile.Section[] sections = cfg.getSections(SMCompleteConf.getSectionsFilter(SECTION_PREFIX));
		LinkedHashMap<String, Element> old = elements;
		elements = new LinkedHashMap<String, Element>();
		for (int i = 0; i < sections.length; i++)
		{
			Element e = new Element();
			e.name = sections[i].getName().substring(SECTION_PREFIX.length());
			e.host = cfg.getStringParam(sections[i].getName(), "host", "localhost");
			e.port = cfg.getIntParam(sections[i].getName(), "port", -1);
			// An element whose host and port did not change keeps its Element, session and type.
			// One with a new host or port is disconnected and starts afresh, to be connected on
			// the next pass. Whatever is left in old was removed from the configuration.
			Element prev = old.remove(e.name);
			if (prev != null && prev.host.equals(e.host) && prev.port == e.port)
				e = prev;
			else if (prev != null)
				disconnected(prev, "its configuration changed");
			elements.put(e.name, e);
		}
		for (Element e : old.values())
			disconnected(e, "it was removed from the configuration");
	}

	public void postAllApply(CompleteConfiguration cfg)
	{
	}

	public void postAllRegister()
	{
		super.postAllRegister();
		monitor = new Thread("NetworkModel")
		{
			public void run()
			{
				while (!stopped)
				{
					for (Element e : getElements())
						check(e);
					try
					{
						Thread.sleep(CHECK_INTERVAL);
					}
					catch (InterruptedException ie)
					{
						// The interrupt from stopMBean ends the thread here.
						return;
					}
				}
			}
		};
		monitor.setDaemon(true);
		monitor.start();
	}

	public void stopMBean()
	{
		// The flag ends the loop at its next test, and the interrupt cuts a sleep short. join
		// waits at most five seconds before the sessions are logged out.
		stopped = true;
		if (monitor != null)
		{
			monitor.interrupt();
			try
			{
				monitor.join(5000);
			}
			catch (InterruptedException e)
			{
				logcat.debug("stop of the network model interrupted", e);
			}
		}
		for (Element e : getElements())
		{
			if (e.session != null)
				e.session.logout();
		}
		super.stopMBean();
	}

	private synchronized Element[] getElements()
	{
		return elements.values().toArray(new Element[elements.size()]);
	}

	/**
	 * Connects to the element, or sees whether it is still connected (its agent still answers).
	 */
	private void check(Element e)
	{
		// Read once, because disconnected may clear e.session from another thread during the
		// probe.
		RpcSessionObjectImpl session = e.session;
		if (session != null)
		{
			try
			{
				// Only the session's state afterwards decides the outcome, so a failed probe is
				// just logged at debug level.
				session.getAttribute(MBeanNames.AGENT_DELEGATE, "agentType");
			}
			catch (Exception ex)
			{
				logcat.debug("check of " + e.name, ex);
			}
			if (session.getState() != SessionObject.STATE_CONNECTED)
				disconnected(e, "the connection was lost");
			return;
		}
		try
		{
			// The session is published in e.session only after agentType could be read. If that
			// fails, the session is logged out and the next pass tries again.
			session = new RpcSessionObjectImpl(SM_CLIENT_NAME, e.host, e.port, OPERATION_TIMEOUT, false, true);
			e.type = (String) session.getAttribute(MBeanNames.AGENT_DELEGATE, "agentType");
			e.session = session;
		}
		catch (Exception ex)
		{
			logcat.debug("could not connect to " + e.name + " at " + e.host + ':' + e.port, ex);
			if (session != null)
				session.logout();
			return;
		}
		logcat.info("connected to " + e.name + " (" + e.type + ") at " + e.host + ':' + e.port);
		fireEvent("elementConnected", new NetworkElementEvent(NetworkElementEvent.ELEMENT_CONNECTED, e.name, NetworkElementEvent.CONNECTED));
	}

	private synchronized void disconnected(Element e, String reason)
	{
		// A call for an element that already has no session does nothing, so each loss fires a
		// single elementStateChanged.
		RpcSessionObjectImpl session = e.session;
		if (session == null)
			return;
		e.session = null;
		session.logout();
		logcat.warn("disconnected from " + e.name + ": " + reason);
		fireEvent("elementStateChanged", new NetworkElementEvent(NetworkElementEvent.ELEMENT_STATE_CHANGED, e.name,
			NetworkElementEvent.DISCONNECTED));
	}

	private void fireEvent(String callback, NetworkElementEvent event)
	{
		try
		{
			// A failure of the event manager is only logged, so it does not stop a check or a
			// disconnection.
			getEventManagerApi().fireEvent(getObjectName(), callback, event);
		}
		catch (Exception ex)
		{
			logcat.error("could not fire " + callback + " of " + event.elementName, ex);
		}
	}

	/**
	 * The session to the connected element, or null.
	 */
	public SessionObject getSessionObject(String elementName)
	{
		Element e = getElement(elementName);
		return e == null ? null : e.session;
	}

	/**
	 * The agent type of each element (null for an element not known or never connected).
	 */
	public String[] getElementTypes(String[] elementNames)
	{
		String[] types = new String[elementNames.length];
		for (int i = 0; i < elementNames.length; i++)
		{
			Element e = getElement(elementNames[i]);
			types[i] = e == null ? null : e.type;
		}
		return types;
	}

	public NetworkElementMediator getNetworkElementMediator(String elementName)
	{
		// The mediator holds the Element found now. It follows later connections and losses of
		// that element, but reports no connection once applyConfiguration replaces or removes it.
		final Element e = getElement(elementName);
		return new NetworkElementMediator()
		{
			public boolean isConnected()
			{
				return e != null && e.session != null;
			}

			public String getType()
			{
				return e == null || e.type == null ? "" : e.type;
			}

			public void disposeMediator()
			{
			}
		};
	}

	/**
	 * Drops the connection to the element, which is made again on the next check.
	 */
	public void quarantine(String elementName, String reason)
	{
		// Unknown names are ignored. A known element that was connected fires elementStateChanged
		// and is connected again on the next pass.
		Element e = getElement(elementName);
		if (e != null)
			disconnected(e, "quarantined: " + reason);
	}

	private synchronized Element getElement(String elementName)
	{
		return elements.get(elementName);
	}
}
