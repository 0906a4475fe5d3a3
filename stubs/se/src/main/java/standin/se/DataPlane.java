/*
 * Simulates the subscriber and VPN tables in memory behind the native-method interfaces, serving
 * both the named functions passed to invoke and the direct link login, logout and pull-response
 * methods. Table work runs under the object's lock, and any notifications it raises are queued in
 * pending. Invoke, the login and pull-response methods and the lease timer hand that queue to the
 * listener only after the lock is released. The owners map links each mapping key to the
 * subscriber holding it, and addMapping and removeMappings keep it in step with each subscriber's
 * mappings, which is how a mapping moves from one subscriber to another. The constructor loads
 * constdb.properties and starts a daemon timer that checks leases every half second, and error
 * names become codes through their CcConstDb.party.err entries.
 */
package standin.se;

import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.functionality.jni.DirectLinkNativeMethodsInterface;
import com.lorsaza.management.framework.functionality.jni.NativeMethodsInterface;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

/**
 * Stand-in for the box's native library (its data plane and the functions of its control
 * processor), which can't be had. It keeps the subscriber table in memory: a login adds the
 * subscriber with its properties and mappings (an IPv4 range, optionally inside a VPN, a whole
 * VPN, or an IPv6 prefix), taking a mapping from the subscriber that had it (and removing that one
 * when it is left with none); a logout removes mappings or the subscriber (given without a name,
 * the one that holds the first mapping); a pull response turns
 * the anonymous subscriber made for an address into the named one; the bulk reads give the
 * mappings of a manager's subscribers. An IPv4 mapping given with an auto logout time (seconds) has
 * a lease; when it ends, ASYNC_partyAddrLeaseTimeExpired is sent. VPN logins keep the VPNs with
 * their PE addresses, labels and VLANs. Errors are reported with the values of the configuration database (constdb.properties),
 * as the box reports them. Traffic is not seen: sendMultiple(IPv6)SubscriberPullNotification stands
 * for traffic from new addresses, for each of which an anonymous subscriber "address@anonymous" is
 * made and, when pull notifications are on, a pull request is sent. The box is active (its
 * redundancy status, from getConnectionMode); the function setConnectionMode, with the new "status",
 * changes it and sends ASYNC_redundancyStatusChanged when that notification is on. Its platform
 * is "standin", or the system property standin.se.platform. Each login and logout of a subscriber
 * and each VPN login is logged. The other functions keep their settings or only log; nothing is
 * saved.
 */
public class DataPlane implements NativeMethodsInterface, DirectLinkNativeMethodsInterface
{
	private static Logger logcat = Logger.getLogger(DataPlane.class);

	public static final String ANONYMOUS_SUFFIX = "@anonymous";
	public static final String PLATFORM = "standin";
	/**
	 * The system property that names another platform, such as SCE8000 (the one with IPv6
	 * subscribers).
	 */
	public static final String PLATFORM_PROPERTY = "standin.se.platform";

	private static final int MAX_NAME_LENGTH = 64;
	private static final long ITERATOR_END = 0xFFFFFFFFL;
	private static final long ALL_ONES = 0xFFFFFFFFL;
	private static final long LEASE_CHECK_PERIOD = 500;
	private static final Integer REDUNDANCY_NOTIFICATION_CODE = new Integer(10043);

	private Properties constDb = new Properties();
	private TreeMap<String, Party> parties = new TreeMap<String, Party>();
	private HashMap<String, Party> owners = new HashMap<String, Party>();
	private TreeMap<String, Vpn> vpns = new TreeMap<String, Vpn>();
	private HashMap<String, Arguments> settings = new HashMap<String, Arguments>();
	private HashSet<Integer> enabledNotifications = new HashSet<Integer>();
	private int redundancyStatus;
	private int nextPid = 1;

	private NotificationListener listener;
	private List<Notification> pending = new ArrayList<Notification>();
	private long sequence = 0;

	static class Mapping
	{
		long ip;
		long mask;
		String vpn;
		int[] ipv6;
		int prefix;
		long expires;

		Mapping(long ip, long mask, String vpn)
		{
			this.ip = ip;
			this.mask = mask;
			this.vpn = vpn;
		}

		Mapping(int[] ipv6, int prefix)
		{
			this.ipv6 = ipv6;
			this.prefix = prefix;
		}

		BigInteger ipv6Address()
		{
			BigInteger a = BigInteger.ZERO;
			for (int i = 0; i < 4; i++)
				a = a.shiftLeft(32).or(BigInteger.valueOf(ipv6[i] & ALL_ONES));
			return a;
		}

		boolean covers(long address)
		{
			return ipv6 == null && vpn == null && (address & mask) == ip;
		}

		boolean covers(BigInteger address)
		{
			return ipv6 != null && address.shiftRight(128 - prefix).equals(ipv6Address().shiftRight(128 - prefix));
		}

		String key()
		{
			if (ipv6 != null)
				return IPV6Utilities.getIPv6AsString(ipv6Address()) + '/' + prefix;
			return IPUtilities.ipLongToString(ip) + '/' + IPUtilities.ipLongToString(mask) + (vpn == null ? "" : '@' + vpn);
		}
	}

	static class Party
	{
		int pid;
		String name;
		boolean anonymous;
		boolean isStatic;
		int manager = -1;
		byte[] state;
		LinkedHashMap<String, String> tunables = new LinkedHashMap<String, String>();
		LinkedHashMap<String, Mapping> mappings = new LinkedHashMap<String, Mapping>();

		Party(int pid, String name, boolean anonymous)
		{
			this.pid = pid;
			this.name = name;
			this.anonymous = anonymous;
		}
	}

	static class Vpn
	{
		TreeSet<Long> peIps = new TreeSet<Long>();
		TreeSet<Integer> labels = new TreeSet<Integer>();
		TreeSet<Integer> vlans = new TreeSet<Integer>();

		boolean isEmpty()
		{
			return peIps.isEmpty() && labels.isEmpty() && vlans.isEmpty();
		}
	}

	/**
	 * The errors of one call, in the caller's arrays; pids and indexes may be missing.
	 */
	class Errors
	{
		long[] codes;
		long[] pids;
		long[] indexes;
		long[] sizes;

		Errors(long[] codes, long[] pids, long[] indexes, long[] sizes)
		{
			this.codes = codes;
			this.pids = pids;
			this.indexes = indexes;
			this.sizes = sizes;
			sizes[0] = 0;
		}

		void add(String error, long pid, int index)
		{
			int n = (int) sizes[0];
			if (n >= codes.length)
				return;
			codes[n] = errorCode(error);
			if (pids != null)
				pids[n] = pid;
			if (indexes != null)
				indexes[n] = index;
			sizes[0] = n + 1;
		}
	}

	public DataPlane()
	{
		InputStream in = DataPlane.class.getResourceAsStream("constdb.properties");
		try
		{
			constDb.load(in);
			in.close();
		}
		catch (IOException e)
		{
			throw new IllegalStateException("cannot read the configuration database", e);
		}
		redundancyStatus = Integer.parseInt(constDb.getProperty("CcConstDb.topology.redundancyStatusActive"));
		Timer leases = new Timer("DataPlaneLeases", true);
		leases.schedule(new TimerTask()
		{
			public void run()
			{
				expireLeases();
			}
		}, LEASE_CHECK_PERIOD, LEASE_CHECK_PERIOD);
	}

	public void setNotificationListener(NotificationListener listener)
	{
		this.listener = listener;
	}

	// ---------------------------------------------------------------------------------------
	// The functions
	// ---------------------------------------------------------------------------------------

	public Arguments invoke(String function, Arguments args) throws NativeMethodStatusFailException
	{
		Arguments result;
		synchronized (this)
		{
			result = call(function, args);
		}
		flush();
		return result;
	}

	private Arguments call(String function, Arguments args) throws NativeMethodStatusFailException
	{
		if (function.equals("dbGetInterface"))
		{
			String value = constDb.getProperty(args.getAsString("name"));
			if (value == null)
				throw new NativeMethodStatusFailException("no entry " + args.getAsString("name"), null, null, null, function);
			return result("value", value);
		}
		if (function.equals("getPlatform"))
			return result("platform", System.getProperty(PLATFORM_PROPERTY, PLATFORM));
		if (function.equals("getConnectionMode"))
			return result("status", new Integer(redundancyStatus));
		if (function.equals("setConnectionMode"))
		{
			int old = redundancyStatus;
			redundancyStatus = args.getAsLong("status").intValue();
			if (enabledNotifications.contains(REDUNDANCY_NOTIFICATION_CODE))
				notify("ASYNC_redundancyStatusChanged", new String[] { "oldStatus", "newStatus" }, new Object[] { new Long(old),
					new Long(redundancyStatus) });
			return null;
		}
		if (function.equals("setNotificationStatus"))
		{
			int[] codes = args.getAsIntArray("codes");
			for (int i = 0; i < codes.length; i++)
			{
				if (args.getAsBoolean("enable").booleanValue())
					enabledNotifications.add(new Integer(codes[i]));
				else
					enabledNotifications.remove(new Integer(codes[i]));
			}
			return null;
		}
		if (function.equals("getSmConnectionFailAction"))
			return result("action", new Integer(0));
		if (function.equals("getIntroducedBulk"))
			return getIntroducedBulk(args, false);
		if (function.equals("getIntroducedBulkIPv6"))
			return getIntroducedBulk(args, true);
		if (function.equals("sendMultipleSubscriberPullNotification"))
		{
			sendPullRequests(args.getAsLong("number").intValue(), args.getAsLong("ipAddress").longValue());
			return null;
		}
		if (function.equals("sendMultipleIPv6SubscriberPullNotification"))
		{
			sendIPv6PullRequests(args.getAsLong("number").intValue(), args.getAsLongArray("ipAddress"));
			return null;
		}
		if (function.equals("sendAllPullNotifications"))
		{
			for (Party party : parties.values())
			{
				if (party.anonymous)
					pullRequest(party, party.mappings.values().iterator().next());
			}
			return null;
		}
		if (function.equals("removeAllIntroducedParties") || function.equals("removeAllIntroducedPartiesMappings"))
		{
			Long manager = args.getAsLong("manager");
			for (Party party : new ArrayList<Party>(parties.values()))
			{
				if (!isIntroduced(party, manager))
					continue;
				if (function.equals("removeAllIntroducedParties"))
					removeParty(party);
				else
					removeMappings(party, new ArrayList<Mapping>(party.mappings.values()));
			}
			return null;
		}
		if (function.startsWith("set") || function.startsWith("LC_set"))
		{
			settings.put(function, args);
			logcat.info(function + ' ' + args);
			return null;
		}
		if (function.equals("savePartyDB") || function.endsWith("SyncStart") || function.endsWith("SyncEnd"))
		{
			logcat.info(function + ' ' + args);
			return null;
		}
		throw new NativeMethodStatusFailException("no function " + function, null, null, null, function);
	}

	private static Arguments result(String name, Object value)
	{
		return new Arguments(new String[] { name }, new Object[] { value });
	}

	private boolean isOn(String function, String name, boolean byDefault)
	{
		Arguments args = settings.get(function);
		return args == null ? byDefault : Boolean.TRUE.equals(args.getAsBoolean(name));
	}

	/**
	 * Whether the subscriber was logged in by the manager (by any, when none is given).
	 */
	private static boolean isIntroduced(Party party, Long manager)
	{
		return !party.anonymous && (manager == null || party.manager == manager.intValue());
	}

	/**
	 * The mappings (plain IPv4 ones, or IPv6 ones) of the manager's subscribers, from the
	 * iterator on.
	 */
	private Arguments getIntroducedBulk(Arguments args, boolean ipv6)
	{
		Long manager = args.getAsLong("manager");
		int bulkSize = args.getAsLong("bulkSize").intValue();
		int start = args.getAsLong("iterHigh").longValue() == ITERATOR_END ? 0 : args.getAsLong("iterLow").intValue();
		ArrayList<Party> owner = new ArrayList<Party>();
		ArrayList<Mapping> list = new ArrayList<Mapping>();
		for (Party party : parties.values())
		{
			if (!isIntroduced(party, manager))
				continue;
			for (Mapping m : party.mappings.values())
			{
				if (ipv6 ? m.ipv6 != null : m.ipv6 == null && m.vpn == null)
				{
					owner.add(party);
					list.add(m);
				}
			}
		}
		int end = Math.min(list.size(), start + bulkSize);
		int n = Math.max(0, end - start);
		String[] names = new String[n];
		long[] ips = new long[ipv6 ? 4 * n : n];
		long[] masks = new long[n];
		int[] vlans = new int[n];
		int[] prefixes = new int[n];
		for (int i = 0; i < n; i++)
		{
			Mapping m = list.get(start + i);
			names[i] = i > 0 && owner.get(start + i) == owner.get(start + i - 1) ? "" : owner.get(start + i).name;
			if (ipv6)
			{
				for (int w = 0; w < 4; w++)
					ips[4 * i + w] = m.ipv6[w] & ALL_ONES;
				prefixes[i] = m.prefix;
			}
			else
			{
				ips[i] = m.ip;
				masks[i] = m.mask;
			}
		}
		boolean last = end >= list.size();
		Arguments bulk = new Arguments();
		bulk.putArgument("iterHigh", new Long(last ? ITERATOR_END : 0));
		bulk.putArgument("iterLow", new Long(last ? 0 : end));
		bulk.putArgument("names", names);
		bulk.putArgument("ips", ips);
		if (ipv6)
			bulk.putArgument("prefixes", prefixes);
		else
		{
			bulk.putArgument("masks", masks);
			bulk.putArgument("vlans", vlans);
		}
		return bulk;
	}

	private void sendPullRequests(int number, long firstIp)
	{
		for (int i = 0; i < number; i++)
		{
			long ip = (firstIp + i) & ALL_ONES;
			if (findOwner(m -> m.covers(ip)) == null)
				pullRequest(anonymous(IPUtilities.ipLongToString(ip), new Mapping(ip, ALL_ONES, null)), null);
		}
	}

	private void sendIPv6PullRequests(int number, long[] firstIp)
	{
		BigInteger first = IPV6Utilities.getBigIntIPV6(firstIp[0], firstIp[1]);
		for (int i = 0; i < number; i++)
		{
			BigInteger address = first.add(BigInteger.valueOf(i));
			if (findOwner(m -> m.covers(address)) != null)
				continue;
			int[] words = new int[4];
			for (int w = 0; w < 4; w++)
				words[w] = address.shiftRight(96 - 32 * w).intValue();
			pullRequest(anonymous(IPV6Utilities.getIPv6AsString(address), new Mapping(words, 128)), null);
		}
	}

	/**
	 * The subscriber with a mapping that covers the address.
	 */
	private Party findOwner(Predicate<Mapping> covers)
	{
		for (Party party : parties.values())
		{
			for (Mapping m : party.mappings.values())
			{
				if (covers.test(m))
					return party;
			}
		}
		return null;
	}

	private Party anonymous(String address, Mapping m)
	{
		String name = address + ANONYMOUS_SUFFIX;
		Party party = parties.get(name);
		if (party == null)
		{
			party = new Party(nextPid++, name, true);
			parties.put(name, party);
			addMapping(party, m);
		}
		return party;
	}

	/**
	 * Sends the pull request for the anonymous subscriber when pull notifications are on.
	 */
	private void pullRequest(Party party, Mapping m)
	{
		if (m == null)
			m = party.mappings.values().iterator().next();
		if (!isOn("setPartyNotifications", "pull", false))
			return;
		if (m.ipv6 == null)
			notify("ASYNC_partySpanwed", new String[] { "ipAddress", "partyName" }, new Object[] { new Long(m.ip), party.name });
		else
		{
			long[] words = new long[4];
			for (int w = 0; w < 4; w++)
				words[w] = m.ipv6[w] & ALL_ONES;
			notify("ASYNC_partySpanwedIpv6", new String[] { "ipAddress", "partyName" }, new Object[] { words, party.name });
		}
	}

	/**
	 * Reports each IPv4 mapping whose lease (the auto logout time of its login) ended.
	 */
	private void expireLeases()
	{
		synchronized (this)
		{
			long now = System.currentTimeMillis();
			for (Party party : parties.values())
			{
				for (Mapping m : party.mappings.values())
				{
					if (m.expires != 0 && m.expires <= now && m.ipv6 == null)
					{
						m.expires = 0;
						notify("ASYNC_partyAddrLeaseTimeExpired", new String[] { "ipAddress", "ipMask", "partyName" },
								new Object[] { new Long(m.ip), new Long(m.mask), party.name });
					}
				}
			}
		}
		flush();
	}

	private void notify(String type, String[] names, Object[] values)
	{
		Notification n = new Notification(type, getClass().getName(), ++sequence);
		n.setUserData(new Arguments(names, values));
		pending.add(n);
	}

	/**
	 * Hands the notifications of the last call to the listener, outside the table's lock.
	 */
	private void flush()
	{
		List<Notification> out;
		synchronized (this)
		{
			out = pending;
			pending = new ArrayList<Notification>();
		}
		for (Notification n : out)
		{
			if (listener != null)
				listener.handleNotification(n, null);
		}
	}

	// ---------------------------------------------------------------------------------------
	// The subscriber table
	// ---------------------------------------------------------------------------------------

	private long errorCode(String error)
	{
		return Long.parseLong(constDb.getProperty("CcConstDb.party.err" + error));
	}

	private static boolean fail(Errors errors, String error, Object[] errorData, String text)
	{
		errors.add(error, 0, 0);
		errorData[0] = text;
		return false;
	}

	/**
	 * The error of a mapping that can't be had, or null.
	 */
	private String check(Mapping m)
	{
		if (m.ipv6 != null)
			return m.prefix < 1 || m.prefix > 128 ? "IllegalIpv6Prefix" : null;
		if (m.vpn != null && !vpns.containsKey(m.vpn))
			return "VpnNotExist";
		if (m.vpn != null && m.ip == 0 && m.mask == 0)
			return null;
		long hosts = ~m.mask & ALL_ONES;
		if (m.mask == 0 || (m.mask & ~ALL_ONES) != 0 || (hosts & (hosts + 1)) != 0)
			return "IllegalIpMask";
		if ((m.ip & ~ALL_ONES) != 0 || (m.ip & hosts) != 0)
			return "IllegalIp";
		return null;
	}

	private static List<Mapping> mappings(long[] ips, long[] masks, String[] vpnNames)
	{
		int count = Math.max(ips == null ? 0 : ips.length, vpnNames == null ? 0 : vpnNames.length);
		ArrayList<Mapping> list = new ArrayList<Mapping>();
		for (int i = 0; i < count; i++)
		{
			long ip = ips != null && i < ips.length ? ips[i] : 0;
			long mask = masks != null && i < masks.length ? masks[i] : 0;
			String vpn = vpnNames != null && i < vpnNames.length && vpnNames[i].length() > 0 ? vpnNames[i] : null;
			list.add(new Mapping(ip, mask, vpn));
		}
		return list;
	}

	private static List<Mapping> ipv6Mappings(int[] ips, byte[] prefix, int count)
	{
		ArrayList<Mapping> list = new ArrayList<Mapping>();
		for (int i = 0; i < count && ips != null && 4 * i + 3 < ips.length; i++)
			list.add(new Mapping(new int[] { ips[4 * i], ips[4 * i + 1], ips[4 * i + 2], ips[4 * i + 3] }, prefix[i] & 0xFF));
		return list;
	}

	private static String string(byte[] bytes)
	{
		return bytes == null ? null : new String(bytes);
	}

	private static String[] strings(byte[][] bytes, int count)
	{
		if (bytes == null)
			return null;
		String[] s = new String[count];
		for (int i = 0; i < count; i++)
			s[i] = new String(bytes[i]);
		return s;
	}

	private void addMapping(Party party, Mapping m)
	{
		String key = m.key();
		Party owner = owners.get(key);
		if (owner != null && owner != party)
		{
			owner.mappings.remove(key);
			if (owner.mappings.isEmpty() && (owner.anonymous || isOn("setRemovePartyOnImplicitLogout", "enable", true)))
			{
				removeParty(owner);
				if (!owner.anonymous && isOn("setPartyNotifications", "logout", false))
					notify("ASYNC_partyLoggedOut", new String[] { "partyName" }, new Object[] { owner.name });
			}
		}
		party.mappings.put(key, m);
		owners.put(key, party);
	}

	private void removeMappings(Party party, List<Mapping> list)
	{
		for (Mapping m : list)
		{
			if (party.mappings.remove(m.key()) != null)
				owners.remove(m.key());
		}
	}

	private void removeParty(Party party)
	{
		removeMappings(party, new ArrayList<Mapping>(party.mappings.values()));
		parties.remove(party.name);
	}

	/**
	 * Logs the subscriber in: a mapping that can't be had is reported and left out, the others are
	 * set (in place of the subscriber's mappings, unless additive).
	 */
	private boolean login(String name, String[] tunableNames, String[] tunableValues, List<Mapping> list, byte[] state,
		boolean create, boolean isStatic, boolean additive, long autoLogoutTime, int manager, Errors errors, Object[] errorData,
		boolean[] created)
	{
		if (name == null || name.length() == 0 || name.length() > MAX_NAME_LENGTH)
			return fail(errors, "IllegalPartyName", errorData, "illegal subscriber name '" + name + "'");
		Party party = parties.get(name);
		if (party == null)
		{
			if (!create)
				return fail(errors, "PartyNotExist", errorData, "subscriber " + name + " does not exist");
			party = new Party(nextPid++, name, false);
			parties.put(name, party);
			created[0] = true;
		}
		if (!additive)
			removeMappings(party, new ArrayList<Mapping>(party.mappings.values()));
		for (int i = 0; i < list.size(); i++)
		{
			Mapping m = list.get(i);
			String error = check(m);
			if (error == null && party.mappings.containsKey(m.key()))
				error = "MappingExists";
			if (error != null)
				errors.add(error, party.pid, i);
			else
			{
				addMapping(party, m);
				m.expires = autoLogoutTime > 0 ? System.currentTimeMillis() + 1000 * autoLogoutTime : 0;
			}
		}
		if (tunableNames != null && (tunableValues == null || tunableValues.length != tunableNames.length))
			errors.add("IllegalParameters", party.pid, 0);
		else
		{
			for (int i = 0; tunableNames != null && i < tunableNames.length; i++)
				party.tunables.put(tunableNames[i], tunableValues[i]);
		}
		if (state != null && state.length > 0)
			party.state = state;
		party.isStatic = isStatic;
		party.manager = manager;
		logcat.info("subscriber " + name + " logged in: " + party.mappings.keySet() + ' ' + party.tunables);
		return true;
	}

	private boolean pullResponse(String oldName, String newName, String[] tunableNames, String[] tunableValues, List<Mapping> list,
		byte[] state, boolean additive, long autoLogoutTime, int manager, Errors errors, Object[] errorData)
	{
		Party old = parties.get(oldName);
		if (old == null)
			return fail(errors, "PartyNotExist", errorData, "subscriber " + oldName + " does not exist");
		removeParty(old);
		return login(newName, tunableNames, tunableValues, list, state, true, false, additive, autoLogoutTime, manager, errors, errorData,
				new boolean[1]);
	}

	private boolean logout(String name, boolean removeParty, List<Mapping> list, boolean removeOnNoMoreMappings, Object[] errorData,
		boolean[] partyWasRemoved)
	{
		// without a name, the subscriber is the one that holds the mappings
		Party party = name == null || name.length() == 0 ? (list.isEmpty() ? null : owners.get(list.get(0).key())) : parties.get(name);
		if (party == null)
		{
			errorData[0] = "subscriber " + name + " does not exist";
			return false;
		}
		if (!removeParty)
		{
			removeMappings(party, list);
			logcat.info("subscriber " + name + " logged out of " + list.size() + " mappings");
			if (!removeOnNoMoreMappings || !party.mappings.isEmpty())
				return true;
		}
		removeParty(party);
		logcat.info("subscriber " + name + " removed");
		partyWasRemoved[0] = true;
		return true;
	}

	// ---------------------------------------------------------------------------------------
	// The direct link methods
	// ---------------------------------------------------------------------------------------

	public boolean loginWithVpn(String partyName, String[] tunableNames, String[] tunableValues, String[] meterNames,
		String[] meterValues, long[] ips, long[] masks, String[] vpns, byte[] applicativeState, int cpu, boolean anonymous,
		boolean create, boolean staticParty, boolean saveDB, boolean isMappingAdditive, long autoLogoutTime, long agingTime,
		int manager, long[] errorCodes, long[] pidsAffected, long[] valueIndexAffected, long[] actualSizes, Object[] errorData,
		boolean[] partyWasCreated)
	{
		boolean success;
		synchronized (this)
		{
			success = login(partyName, tunableNames, tunableValues, mappings(ips, masks, vpns), applicativeState, create, staticParty,
					isMappingAdditive, autoLogoutTime, manager, new Errors(errorCodes, pidsAffected, valueIndexAffected, actualSizes),
					errorData, partyWasCreated);
		}
		flush();
		return success;
	}

	public boolean loginWithVpnEsa(String partyName, String[] tunableNames, String[] tunableValues, String[] meterNames,
		String[] meterValues, long[] ips, long[] masks, String[] vpns, byte[] applicativeState, int cpu, boolean anonymous,
		boolean create, boolean staticParty, boolean saveDB, boolean isMappingAdditive, long autoLogoutTime, long agingTime,
		int manager, long[] vsaCodes, long[] vsaVendorIds, byte[] vsaFlags, byte[] vsaDataTypes, String[] vsaData, long[] errorCodes,
		long[] pidsAffected, long[] valueIndexAffected, long[] actualSizes, Object[] errorData, boolean[] partyWasCreated)
	{
		return loginWithVpn(partyName, tunableNames, tunableValues, meterNames, meterValues, ips, masks, vpns, applicativeState, cpu,
				anonymous, create, staticParty, saveDB, isMappingAdditive, autoLogoutTime, agingTime, manager, errorCodes, pidsAffected,
				valueIndexAffected, actualSizes, errorData, partyWasCreated);
	}

	public boolean loginWithVpnEsaIPV6(byte[] partyName, int partyNameLength, byte[][] tunableNames, int[] tunableNamesLengths,
		int tunableNamesCount, byte[][] tunableValues, int[] tunableValuesLengths, int tunableValuesCount, int cpu, int[] ips,
		byte[] prefix, int prefixCount, byte[][] vpnNames, int[] vpnNamesLengths, int vpnNamesCount, byte[] applicativeState,
		int applicativeStateLength, boolean anonymous, boolean create, boolean staticParty, boolean saveDB,
		boolean isMappingAdditive, long autoLogoutTime, long agingTime, int manager, int vsaCount, long[] vsaCodes,
		long[] vsaVendorIds, byte[] vsaDataTypes, byte[][] vsaData, int[] vsaDataLengths, long[] errorCodes, int errorCodesLength,
		long[] pidsAffected, int pidsAffectedLength, long[] valueIndexAffected, int valueIndexAffectedLength, long[] actualSizes,
		int actualSizesLength, Object[] errorData, int errorDataLength, boolean[] partyWasCreated)
	{
		boolean success;
		synchronized (this)
		{
			success = login(string(partyName), strings(tunableNames, tunableNamesCount), strings(tunableValues, tunableValuesCount),
					ipv6Mappings(ips, prefix, prefixCount), applicativeState, create, staticParty, isMappingAdditive, autoLogoutTime, manager,
					new Errors(errorCodes, pidsAffected, valueIndexAffected, actualSizes), errorData, partyWasCreated);
		}
		flush();
		return success;
	}

	public boolean fastPullResponseEsa(byte[] oldPartyName, int oldPartyNameLength, byte[] newPartyName, int newPartyNameLength,
		byte[][] tunableNames, int[] tunableNamesLengths, int tunableNamesCount, byte[][] tunableValues, int[] tunableValuesLengths,
		int tunableValuesCount, byte[][] meterNames, int[] meterNamesLengths, int meterNamesCount, byte[][] meterValues,
		int[] meterValuesLengths, int meterValuesCount, int cpu, long[] ips, int ipsCount, long[] masks, int masksCount, int[] vlans,
		int vlansCount, byte[] applicativeState, int applicativeStateLength, boolean isMappingAdditive, long autoLogoutTime,
		long agingTime, int manager, long[] vsaCodes, int vsaCodesCount, long[] vsaVendorIds, int vsaVendorIdsCount, byte[] vsaFlags,
		int vsaFlagsCount, byte[] vsaDataTypes, int vsaDataTypesCount, byte[][] vsaData, int[] vsaDataLengths, int vsaDataCount,
		long[] errorCodes, int errorCodesLength, long[] pidsAffected, int pidsAffectedLength, long[] valueIndexAffected,
		int valueIndexAffectedLength, long[] actualSizes, int actualSizesLength, Object[] errorData, int errorDataLength)
	{
		boolean success;
		synchronized (this)
		{
			success = pullResponse(string(oldPartyName), string(newPartyName), strings(tunableNames, tunableNamesCount),
					strings(tunableValues, tunableValuesCount), mappings(ips, masks, null), applicativeState, isMappingAdditive, autoLogoutTime,
					manager,
					new Errors(errorCodes, pidsAffected, valueIndexAffected, actualSizes), errorData);
		}
		flush();
		return success;
	}

	public boolean fastPullResponseEsaIPV6(byte[] oldPartyName, int oldPartyNameLength, byte[] newPartyName, int newPartyNameLength,
		byte[][] tunableNames, int[] tunableNamesLengths, int tunableNamesCount, byte[][] tunableValues, int[] tunableValuesLengths,
		int tunableValuesCount, int cpu, int[] ips, byte[] prefix, int prefixCount, int[] vlans, int vlansCount,
		byte[] applicativeState, int applicativeStateLength, boolean isMappingAdditive, long autoLogoutTime, long agingTime,
		int manager, long[] vsaCodes, int vsaCodesCount, long[] vsaVendorIds, int vsaVendorIdsCount, byte[] vsaFlags,
		int vsaFlagsCount, byte[] vsaDataTypes, int vsaDataTypesCount, byte[][] vsaData, int[] vsaDataLengths, int vsaDataCount,
		long[] errorCodes, int errorCodesLength, long[] pidsAffected, int pidsAffectedLength, long[] valueIndexAffected,
		int valueIndexAffectedLength, long[] actualSizes, int actualSizesLength, Object[] errorData, int errorDataLength)
	{
		boolean success;
		synchronized (this)
		{
			success = pullResponse(string(oldPartyName), string(newPartyName), strings(tunableNames, tunableNamesCount),
					strings(tunableValues, tunableValuesCount), ipv6Mappings(ips, prefix, prefixCount), applicativeState,
					isMappingAdditive, autoLogoutTime, manager, new Errors(errorCodes, pidsAffected, valueIndexAffected, actualSizes), errorData);
		}
		flush();
		return success;
	}

	public synchronized boolean logoutWithVpn(String partyName, boolean removeParty, long[] ips, long[] masks, String[] vpns,
		boolean saveDB, boolean removeOnNoMoreMappings, int manager, Object[] errorData, boolean[] partyWasRemoved)
	{
		return logout(partyName, removeParty, mappings(ips, masks, vpns), removeOnNoMoreMappings, errorData, partyWasRemoved);
	}

	public synchronized boolean fastLogoutIpv6(byte[] partyName, int partyNameLength, boolean removeParty, int[] ips, byte[] prefix,
		int prefixCount, int[] vlans, int vlansCount, boolean saveDB, boolean removeOnNoMoreMappings, int manager,
		Object[] errorData, int errorDataLength, boolean[] partyWasRemoved)
	{
		return logout(string(partyName), removeParty, ipv6Mappings(ips, prefix, prefixCount), removeOnNoMoreMappings, errorData,
				partyWasRemoved);
	}

	public synchronized boolean vpnLogin(byte[] vpnName, int vpnNameLength, int cpu, long[] peIps, int[] labels, int labelsCount,
		int[] vlans, int vlansCount, int manager, boolean isMappingAdditive, long[] errorCodes, int errorCodesLength,
		long[] actualSizes, int actualSizesLength, Object[] errorData, int errorDataLength, boolean[] vpnWasCreated)
	{
		Errors errors = new Errors(errorCodes, null, null, actualSizes);
		String name = string(vpnName);
		if (name == null || name.length() == 0 || name.length() > MAX_NAME_LENGTH)
			return fail(errors, "IllegalVpnName", errorData, "illegal VPN name '" + name + "'");
		Vpn vpn = vpns.get(name);
		if (vpn == null)
		{
			vpn = new Vpn();
			vpns.put(name, vpn);
			vpnWasCreated[0] = true;
		}
		else if (!isMappingAdditive)
		{
			vpn.peIps.clear();
			vpn.labels.clear();
			vpn.vlans.clear();
		}
		for (int i = 0; peIps != null && i < peIps.length; i++)
		{
			if (peIps[i] <= 0 || peIps[i] > ALL_ONES)
				errors.add("IllegalPeIp", 0, i);
			else
				vpn.peIps.add(new Long(peIps[i]));
		}
		for (int i = 0; i < labelsCount; i++)
		{
			String owner = labelOwner(labels[i]);
			if (labels[i] < 0 || labels[i] > 0xFFFFF)
				errors.add("IllegalLabel", 0, i);
			else if (owner != null && !owner.equals(name))
				errors.add("LabelOwnedByOtherVpn", 0, i);
			else
				vpn.labels.add(new Integer(labels[i]));
		}
		for (int i = 0; i < vlansCount; i++)
		{
			if (vlans[i] < 0 || vlans[i] > 4095)
				errors.add("IllegalVlan", 0, i);
			else
				vpn.vlans.add(new Integer(vlans[i]));
		}
		logcat.info("VPN " + name + " logged in: VLANs " + vpn.vlans + ", labels " + vpn.labels);
		return true;
	}

	private String labelOwner(int label)
	{
		for (Iterator<Map.Entry<String, Vpn>> i = vpns.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry<String, Vpn> e = i.next();
			if (e.getValue().labels.contains(new Integer(label)))
				return e.getKey();
		}
		return null;
	}

	public synchronized boolean vpnLogout(byte[] vpnName, int vpnNameLength, long[] peIps, int[] labels, int labelsCount, int[] vlans,
		int vlansCount, boolean removeVpn, boolean removeOnNoMoreMappings, int manager, Object[] errorData, int errorDataLength,
		boolean[] vpnWasRemoved)
	{
		String name = string(vpnName);
		Vpn vpn = vpns.get(name);
		if (vpn == null)
		{
			errorData[0] = "VPN " + name + " does not exist";
			return false;
		}
		if (!removeVpn)
		{
			for (int i = 0; peIps != null && i < peIps.length; i++)
				vpn.peIps.remove(new Long(peIps[i]));
			for (int i = 0; i < labelsCount; i++)
				vpn.labels.remove(new Integer(labels[i]));
			for (int i = 0; i < vlansCount; i++)
				vpn.vlans.remove(new Integer(vlans[i]));
			if (!removeOnNoMoreMappings || !vpn.isEmpty())
				return true;
		}
		vpns.remove(name);
		vpnWasRemoved[0] = true;
		return true;
	}
}
