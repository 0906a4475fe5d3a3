package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;
import com.lorsaza.management.smm.ExternalPull.ExternalPullApi;
import com.lorsaza.management.smm.SubscriberMappings;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * The DHCPv6 lease query LEG: it takes the IPv6 external pull requests, of the subscriber manager
 * (SMM) on the server and of the SmmAgent on the device, asks the DHCPv6 servers for the lease of
 * each address (RFC 5007) through the Dhcpv6LeaseQuerySessionHandler, and logs the subscriber of
 * the lease in. Its section of the DHCPv6 LEGs' configuration file:
 * <pre>
 * [DHCPv6 Lease Query LEG]
 * start                   whether the LEG takes the pull requests (false)
 * servers                 the DHCPv6 servers' addresses; in active/standby mode the first is the
 *                         active one and the next its redundant server
 * server_port             the servers' UDP port (547)
 * active_standby          a query goes to the active server only, else to all of them (true)
 * max_failures            timed out queries of the active server before the next one takes over (3)
 * query_timeout           seconds to wait for a reply (5)
 * max_sessions            queries waiting for a reply at once (256)
 * delay_between_batches   seconds between two looks for timed out queries (1)
 * log_timed_out_queries   the user log of each timed out query (true)
 * ia_na_prefix_length     the prefix length of a leased address (64)
 * client_duid             the DUID (hex) that the queries are sent with (one made at start)
 * </pre>
 */
public class DhcpV6LeaseQueryLEGMBean extends ExtendedMBean implements ConfigurationParticipant, ExternalPullApi
{
	private static Logger logcat = Logger.getLogger(DhcpV6LeaseQueryLEGMBean.class);

	private static final String SECTION = "DHCPv6 Lease Query LEG";
	private static final String START_LABEL = "start";
	private static final String SERVERS_LABEL = "servers";
	private static final String SERVER_PORT_LABEL = "server_port";
	private static final String ACTIVE_STANDBY_LABEL = "active_standby";
	private static final String MAX_FAILURES_LABEL = "max_failures";
	private static final String QUERY_TIMEOUT_LABEL = "query_timeout";
	private static final String MAX_SESSIONS_LABEL = "max_sessions";
	private static final String DELAY_LABEL = "delay_between_batches";
	private static final String LOG_TIMED_OUT_LABEL = "log_timed_out_queries";
	private static final String IA_NA_PREFIX_LENGTH_LABEL = "ia_na_prefix_length";
	private static final String CLIENT_DUID_LABEL = "client_duid";

	private static final int SERVER_PORT_DEFAULT = 547;
	private static final int MAX_FAILURES_DEFAULT = 3;
	private static final int QUERY_TIMEOUT_DEFAULT = 5;
	private static final int MAX_SESSIONS_DEFAULT = 256;
	private static final int QUEUE_SIZE = 1000;
	private static final String USER_LOG_PROPERTY_FILE = "com.lorsaza.management.leg.userlog.rdrdhcpv6";

	private boolean start = false;
	private InetAddress[] servers = new InetAddress[0];
	private int serverPort = SERVER_PORT_DEFAULT;
	private boolean activeStandby = true;
	private int maxFailures = MAX_FAILURES_DEFAULT;
	private int queryTimeout = QUERY_TIMEOUT_DEFAULT;
	private int maxSessions = MAX_SESSIONS_DEFAULT;
	private int delayBetweenBatches = Dhcpv6LeaseQuerySessionWatcherThread.DELAY_BETWEEN_BATCHES;
	private boolean logTimedOutQueries = Dhcpv6LeaseQuerySessionWatcherThread.DEFAULT_LOG_TIMED_OUT_QUERIES;
	private short iaNaPrefixLength = RdrDhcpV6Listener.DEFAULT_IA_NA_PREFIX_LENGTH;
	private byte[] duid;

	private Dhcpv6LeaseQuerySessionHandler handler = Dhcpv6LeaseQuerySessionHandler.getInstance();
	private Dhcpv6LeaseQuerySessionWatcherThread watcher;
	private ObjectFIFO queue = new ObjectFIFO(QUEUE_SIZE, true);
	private Thread worker;
	private boolean isSM;

	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		ValidationResult res = new ValidationResult();
		CompleteConfiguration legCfg;
		try
		{
			legCfg = LegUtils.loadConfigFile(RdrDhcpV6LegMBean.CONF_FILE, true);
		}
		catch (IllegalArgumentException ex)
		{
			res.addError(ex.getMessage());
			res.setResult(ValidationResult.FAILURE);
			return res;
		}
		res.addErrors(ConfigurationUtil.validate(SECTION,
			new String[] { START_LABEL, ACTIVE_STANDBY_LABEL, LOG_TIMED_OUT_LABEL, MAX_FAILURES_LABEL, QUERY_TIMEOUT_LABEL, MAX_SESSIONS_LABEL,
				DELAY_LABEL },
			new String[] { legCfg.getProperty(SECTION, START_LABEL), legCfg.getProperty(SECTION, ACTIVE_STANDBY_LABEL),
				legCfg.getProperty(SECTION, LOG_TIMED_OUT_LABEL), legCfg.getProperty(SECTION, MAX_FAILURES_LABEL),
				legCfg.getProperty(SECTION, QUERY_TIMEOUT_LABEL), legCfg.getProperty(SECTION, MAX_SESSIONS_LABEL),
				legCfg.getProperty(SECTION, DELAY_LABEL) },
			new int[] { ConfigurationUtil.TYPE_BOOLEAN, ConfigurationUtil.TYPE_BOOLEAN, ConfigurationUtil.TYPE_BOOLEAN,
				ConfigurationUtil.TYPE_INTEGER, ConfigurationUtil.TYPE_INTEGER, ConfigurationUtil.TYPE_INTEGER,
				ConfigurationUtil.TYPE_INTEGER }), RdrDhcpV6LegMBean.CONF_FILE);
		String port = ConfigurationUtil.validate(SECTION, SERVER_PORT_LABEL, legCfg.getProperty(SECTION, SERVER_PORT_LABEL), 1, 65535);
		if (!port.equals(ConfigurationUtil.SUCCESS))
			res.addError(port, RdrDhcpV6LegMBean.CONF_FILE);
		try
		{
			if (legCfg.getBooleanParam(SECTION, START_LABEL, false) && readServers(legCfg).length == 0)
				res.addError("[" + SECTION + "] " + SERVERS_LABEL + " is missing", RdrDhcpV6LegMBean.CONF_FILE);
			readDuid(legCfg);
		}
		catch (Exception ex)
		{
			res.addError("[" + SECTION + "] " + ex.getMessage(), RdrDhcpV6LegMBean.CONF_FILE);
		}
		if (res.getErrors().length > 0)
			res.setResult(ValidationResult.FAILURE);
		return res;
	}

	private static InetAddress[] readServers(CompleteConfiguration legCfg) throws Exception
	{
		String[] names = legCfg.getPropertyArray(SECTION, SERVERS_LABEL, new String[0]);
		InetAddress[] addresses = new InetAddress[names.length];
		for (int i = 0; i < names.length; i++)
			addresses[i] = InetAddress.getByName(names[i].trim());
		return addresses;
	}

	/**
	 * The configured DUID, or a DUID-UUID (RFC 6355) made now.
	 */
	private static byte[] readDuid(CompleteConfiguration legCfg)
	{
		String hex = legCfg.getProperty(SECTION, CLIENT_DUID_LABEL);
		if (hex == null)
		{
			UUID uuid = UUID.randomUUID();
			return ByteBuffer.allocate(18).putShort((short) 4).putLong(uuid.getMostSignificantBits())
				.putLong(uuid.getLeastSignificantBits()).array();
		}
		if (!hex.matches("([0-9a-fA-F]{2})+"))
			throw new IllegalArgumentException(CLIENT_DUID_LABEL + " = " + hex + " is not hex");
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		CompleteConfiguration legCfg = LegUtils.loadConfigFile(RdrDhcpV6LegMBean.CONF_FILE, true);
		start = legCfg.getBooleanParam(SECTION, START_LABEL, false);
		try
		{
			servers = readServers(legCfg);
		}
		catch (Exception ex)
		{
			logcat.error("invalid DHCPv6 servers", ex);
		}
		serverPort = legCfg.getIntParam(SECTION, SERVER_PORT_LABEL, SERVER_PORT_DEFAULT);
		activeStandby = legCfg.getBooleanParam(SECTION, ACTIVE_STANDBY_LABEL, true);
		maxFailures = legCfg.getIntParam(SECTION, MAX_FAILURES_LABEL, MAX_FAILURES_DEFAULT);
		queryTimeout = legCfg.getIntParam(SECTION, QUERY_TIMEOUT_LABEL, QUERY_TIMEOUT_DEFAULT);
		maxSessions = legCfg.getIntParam(SECTION, MAX_SESSIONS_LABEL, MAX_SESSIONS_DEFAULT);
		delayBetweenBatches = legCfg.getIntParam(SECTION, DELAY_LABEL, Dhcpv6LeaseQuerySessionWatcherThread.DELAY_BETWEEN_BATCHES);
		logTimedOutQueries = legCfg.getBooleanParam(SECTION, LOG_TIMED_OUT_LABEL, Dhcpv6LeaseQuerySessionWatcherThread.DEFAULT_LOG_TIMED_OUT_QUERIES);
		iaNaPrefixLength = (short) legCfg.getIntParam(SECTION, IA_NA_PREFIX_LENGTH_LABEL, RdrDhcpV6Listener.DEFAULT_IA_NA_PREFIX_LENGTH);
		duid = readDuid(legCfg);
		if (watcher != null)
		{
			watcher.setDelayBetweenBatches(delayBetweenBatches);
			watcher.setLogTimedOutQueries(logTimedOutQueries);
		}
	}

	/**
	 * Starts the queries and registers the queue of pull requests with the subscriber manager, or
	 * on the device with the SmmAgent.
	 */
	public void postAllApply(CompleteConfiguration cfg)
	{
		if (!start)
			return;
		try
		{
			handler.configure(servers, serverPort, activeStandby, maxFailures, queryTimeout, maxSessions, iaNaPrefixLength, duid);
			handler.start();
		}
		catch (Exception ex)
		{
			logcat.error("could not start the DHCPv6 lease queries", ex);
			return;
		}
		if (worker != null)
		{
			worker.interrupt();
			watcher.terminate();
		}
		watcher = new Dhcpv6LeaseQuerySessionWatcherThread(delayBetweenBatches, logTimedOutQueries,
			new CustomUserLogMessages(USER_LOG_PROPERTY_FILE));
		watcher.start();
		worker = new Thread("DHCPv6 Lease Query LEG")
		{
			public void run()
			{
				takeRequests();
			}
		};
		worker.setDaemon(true);
		worker.start();
		isSM = getMBeanServer().isRegistered(MBeanNames.SMM);
		try
		{
			if (isSM)
				getMBeanServer().invoke(MBeanNames.SMM, "registerExternalPull", new Object[] { null, queue },
					new String[] { ObjectFIFO.class.getName(), ObjectFIFO.class.getName() });
			else
				getMBeanServer().invoke(MBeanNames.SMM_AGENT, "registerExternalPull", new Object[] { queue, this },
					new String[] { ObjectFIFO.class.getName(), ExternalPullApi.class.getName() });
			logcat.info("DHCPv6 lease query LEG takes the IPv6 pull requests of the " + (isSM ? "SMM" : "SmmAgent"));
		}
		catch (Exception ex)
		{
			logcat.error("could not register the DHCPv6 lease query LEG for external pull", ex);
		}
	}

	public void stopMBean()
	{
		if (worker != null)
		{
			try
			{
				getMBeanServer().invoke(isSM ? MBeanNames.SMM : MBeanNames.SMM_AGENT, "unregisterExternalPull", null, null);
			}
			catch (Exception ex)
			{
				logcat.debug("could not unregister the external pull", ex);
			}
			worker.interrupt();
			worker = null;
			watcher.terminate();
			handler.stop();
		}
		super.stopMBean();
	}

	/**
	 * Expired leases are not asked about: the lease query answers pull requests only.
	 */
	public boolean isAutoLogoutEnabled()
	{
		return false;
	}

	private void takeRequests()
	{
		while (true)
		{
			ExternalOperation operation;
			try
			{
				operation = (ExternalOperation) queue.remove();
			}
			catch (InterruptedException ex)
			{
				return;
			}
			if (operation.getQueriedSubData().mappingTypes[0] != SubscriberMappings.ALL_IPV6_MAPPINGS[0])
			{
				logcat.debug("not an IPv6 pull request - " + operation.getQueriedSubData().mappings[0] + " is not asked about");
				continue;
			}
			if (!handler.query(operation))
				logcat.warn("could not send the lease query of " + operation.getQueriedSubData().mappings[0]);
		}
	}

	public String getActiveServer()
	{
		if (worker == null)
			return null;
		return handler.getActiveServer().getHostAddress();
	}
}
