package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.smm.database.DataRepository;

import java.util.ArrayList;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * Runs synchronization of SE against the SMM (pull version)
 */
public class SePullSynchronizationTask extends SeSynchronizationTask
{
	private final static long DEFAULT_BULK_SIZE = 100;
	/**
	 * Sent as the high iterator on the first bulk request. When the SE returns this same value,
	 * the loop stops after the bulk that came with it has been processed.
	 */
	private final static long ITERATOR_FLAG = 0xFFFFFFFFL;
	private final static int NEW_SYNC_MAJOR_VERSION = 2;
	private final static double NEW_SYNC_MINOR_VERSION = 5.0;

	private final static String BULK_SIZE_PROPERTY = SePullSynchronizationTask.class.getPackage().getName()+".sync.bulk_size";

	private final static int PARTY_NO_VLAN = 0xffff;
	/**
	 * The all-ones 32-bit value, 0xFFFFFFFF.
	 */
	private final static long PARTY_NO_IP = (1L << 32) - 1L;
	private final static long MASK_64BIT = 0xFFFFFFFFFFFFFFFFL;

	private static Logger logcat = Logger.getLogger(SePullSynchronizationTask.class);

	private long startTime;
	long loginCount = 0;
	long logoutCount = 0;
	int operationCount = 0;
	long bulkSize = DEFAULT_BULK_SIZE; // default value in case no value is configured

	/**
	 * creates new sync task object
	 */
	SePullSynchronizationTask(DataRepository database, SmmDomainHandler.SEHandler _seHandler,
			MBeanServer mbs, SmmMbean theSmmMBean, String domain, String seName,
			String seIp, String _threadName, String syncReason, int rate, boolean isRedundancyStatusActive, SyncResult result)
	{
		super(database, _seHandler, mbs, theSmmMBean, domain, seName, seIp, _threadName, syncReason, rate, isRedundancyStatusActive, result);

		try
		{
			// Parsed as an int, so a non-numeric value or one beyond int range falls back to
			// DEFAULT_BULK_SIZE.
			bulkSize = Integer.parseInt(System.getProperty(BULK_SIZE_PROPERTY, String.valueOf(DEFAULT_BULK_SIZE)));
		}
		catch (NumberFormatException e)
		{
			// default value in case the configured value is invalid
			bulkSize = DEFAULT_BULK_SIZE;
		}

		// Throttling in both subscriber loops reads taskRate, so it is set from the rate argument
		// here.
		this.taskRate = rate;
	}

	/**
	 * this is where all the business is done
	 */
	public void run()
	{
		try
		{
			UserLog.info("SM",
					UserLogMessages.get("SeSynchronizationTask.startPullUpdate",
					new String[]{domainName, seLogicalName + "(" + seIpAddress + ")"})); 

			// Signals the sync start before the pull notifications are enabled and sent.
			seHandler.signalSyncStart(false);
			// emitSyncDoneEvents measures its rate from this moment.
			startTime = System.currentTimeMillis();
			seHandler.setShouldHandlePullNotifications(true);
			seHandler.sendAllPullNotifications();

			// the subscriber pull flow is used only for SE versions 2.5 and above
			if ((seHandler.getMajorVersion() > NEW_SYNC_MAJOR_VERSION)
					|| (seHandler.getMajorVersion() == NEW_SYNC_MAJOR_VERSION
						&& seHandler.getMinorVersion() >= NEW_SYNC_MINOR_VERSION))
			{
				// Checked before the participant sync and index allocation, so an early stop
				// changes nothing in the database.
				if (stopped())
				{
					seHandler.signalSyncEnd(false, false);
					emitSyncAbortedEvents();
					finishup();
					setSyncResult(abortSubscriberMessage);
					return;
				}
	
				synchParticipants();
	
				// Entries seen in this sync are recorded under a new SE index. The old index
				// entries are deleted only at the end, after both passes finish without a stop.
				if (!db.allocateNewSEIndex(seLogicalName))
				{
					logcat.fatal("Could not allocate new index for the SE " + seLogicalName);
					seHandler.signalSyncEnd(false, false);
					setSyncFailed();
	
					setSyncResult("Internal database problem");
					return;
				}
	
				logcat.info("Started  - IPv4 Subscriber sync up");
				syncSubscribers();
				logcat.info("Finished - IPv4 Subscriber sync up");
	
				if (seHandler.isSCE8k())
				{
					logcat.info("Started  - IPv6 Subscriber sync up");
					syncIPv6Subscribers();
					logcat.info("Finished - IPv6 Subscriber sync up");
				}
				
				// A stop during the subscriber loops ends them normally. It is caught here, before
				// deletePreviousSEIndexEntries, so the previous entries survive an aborted sync.
				if (stopped())
				{
					seHandler.signalSyncEnd(false, false);
					emitSyncAbortedEvents();
					finishup();
					setSyncResult(abortSubscriberMessage);
					return;
				}
	
				db.deletePreviousSEIndexEntries(seLogicalName);
			}

			seHandler.signalSyncEnd(true, false);
			emitSyncDoneEvents();
			seHandler.setSmSynchronizationFailuresPercentage(0);
		}
		catch (Throwable t)
		{
			// Catches any throwable, including rethrows from the subscriber loops, and reports the
			// sync as failed with the message.
			logcat.fatal("Failure of " + opName, t);

			seHandler.signalSyncEnd(false, false);

			setSyncFailed();
			setSyncResult("Failure of " + opName +  ": " + t.getMessage());
		}
		finally
		{
			finishup();
			// Always runs, on success, abort or failure, so the handler is told the task is over.
			seHandler.syncDone(this);
		}
	}

	/**
	 * iterates IPv4 subscribers in the SE in bulks and syncs each of them
	 * against the SMM db
	 */
	private void syncSubscribers() throws Throwable
	{
		try
		{
		long highIter = ITERATOR_FLAG;
		long lowIter = 0;

		boolean noMoreMappings = false;

		ArrayList res = null;

		while ((!noMoreMappings) && !stopped())
		{
			Object o = seHandler.getIntroducedBulk(bulkSize, highIter, lowIter);
			res = seHandler.extractGetIntroducedBulkResults(o);

			highIter = ((Long)res.get(0));
			lowIter = ((Long)res.get(1));
			// The bulk that arrives with the end marker is still handled below. Only the next
			// request is skipped.
			if (highIter == ITERATOR_FLAG)
			{
				noMoreMappings = true;
			}

			String[] names = (String[])res.get(2);
			logcat.debug("getIntroducedBulk() returned " + names.length);

			long[] ips = (long[])res.get(3);
			long[] masks = (long[])res.get(4);
			int[] vlans = (int[])res.get(5);

			String error = sanityCheck(names, ips, masks, vlans);
			if (error != null)
			{
				throw new Exception("Sanity check failed: " + error + " : please re-synchronize the box!");
			}

			int rateCnt = 0;
			long _startTime = System.currentTimeMillis();

			String subName = "";

			for (int i = 0; i < names.length; i++)
			{
				// Checked before every entry. The InterruptedException leaves the loop, releases
				// the new SE index in the catch below, and reaches run() as a failure.
				if (!seHandler.isConnectionActive())
				{
					String msg = "Identified connection failure with " + seHandler.getLogicalName() + " aborting sync";
					logcat.warn(msg);
					throw new InterruptedException(msg);
				}

				// An empty name is the subscriber of the entry before.
				if (names[i].length() > 0)
				{
					subName = names[i];
				}

				// A rate of zero or less turns throttling off.
				if (taskRate <= 0)
				{
					singleIteration(subName, ips[i], masks[i]);
				}
				else
				{
					// Throttles to at most taskRate subscribers per second. For example, with
					// taskRate 50, if 50 are done in 300 ms, the thread sleeps 700 ms before the
					// next window starts. An interrupt during the sleep is only logged.
					if (rateCnt >= taskRate)
					{
						long endTime = System.currentTimeMillis();
						long sleepTime = 1000L - (endTime - _startTime);
						if (sleepTime > 0)
						{
							try
							{
								logcat.debug("sleeping for " + sleepTime + " millis.");
								Thread.sleep(sleepTime);
							}
							catch (InterruptedException ie)
							{
								logcat.debug("Interrupted while sleeping");
							}
						}

						_startTime = System.currentTimeMillis();

						rateCnt = 0;
					}

					singleIteration(subName, ips[i], masks[i]);
				}
				rateCnt++;
			}
		}
		}
		catch (Throwable t)
		{
			// Drops the partly filled new SE index so it cannot replace the previous one, then
			// rethrows so run() marks the sync failed.
			db.releaseInconsistentSEIndex(seLogicalName);
			// rethrowing the same exception
			throw t;
		}
	}


	/**
	 * iterates IPv6 subscribers in the SE in bulks and syncs each of them
	 * against the SMM db
	 */
	private void syncIPv6Subscribers() throws Throwable
	{
		try
		{
		long highIter = ITERATOR_FLAG;
		long lowIter = 0;

		boolean noMoreMappings = false;

		ArrayList res = null;

		while (!noMoreMappings && !stopped())
		{
			Object o = seHandler.getIntroducedBulkIPv6(bulkSize, highIter, lowIter);
			res = seHandler.extractGetIntroducedBulkIPv6Results(o);

			highIter = ((Long)res.get(0));
			lowIter = ((Long)res.get(1));
			if (highIter == ITERATOR_FLAG)
			{
				noMoreMappings = true;
			}

			String[] names = (String[])res.get(2);
			long[] ips = (long[])res.get(3);
			int[] prefixes = (int[])res.get(4);

			String error = sanityCheckIPv6(names, ips, prefixes);
			if (error != null)
			{
				throw new Exception("Sanity check for IPv6 subscribers " +
						"failed: " + error + " : please re-synchronize the box!");
			}

			int rateCnt = 0;
			long _startTime = System.currentTimeMillis();

			String subName = "";

			int ipv6AddrCnt = 0;
			for (int i = 0; i < names.length; i++)
			{
				if (!seHandler.isConnectionActive())
				{
					StringBuilder msg = new StringBuilder("Identified connection failure with ");
					msg.append(seHandler.getLogicalName()).append(" aborting sync ");
					logcat.warn(msg);
					throw new InterruptedException(msg.toString());
				}

				byte[] ipv6Prefix = IPV6Utilities.getIPv6PrefixAsByteArray(
						new short[]{(short)prefixes[i]});

				// each IPv6 address occupies four consecutive entries of the ips array
				int[] ipv6Addr =
				{
						(int)ips[(ipv6AddrCnt++)],
						(int)ips[(ipv6AddrCnt++)],
						(int)ips[(ipv6AddrCnt++)],
						(int)ips[(ipv6AddrCnt++)]
				};

				if (names[i].length() > 0)
				{
					subName = names[i];
				}

				if (taskRate <= 0)
				{
					singleIPv6Iteration(subName, ipv6Addr, ipv6Prefix);
				}
				else
				{
					if (rateCnt >= taskRate)
					{
						long endTime = System.currentTimeMillis();
						long sleepTime = 1000L - (endTime - _startTime);
						if (sleepTime > 0)
						{
							try
							{
								logcat.debug("sleeping for " + sleepTime + " millis.");
								Thread.sleep(sleepTime);
							}
							catch (InterruptedException ie)
							{
								logcat.debug("Interrupted while sleeping");
							}
						}

						_startTime = System.currentTimeMillis();

						rateCnt = 0;
					}

					singleIPv6Iteration(subName, ipv6Addr, ipv6Prefix);
				}
				rateCnt++;
			}
		}
		}
		catch (Throwable t)
		{
			db.releaseInconsistentSEIndex(seLogicalName);
			// rethrowing the same exception
			throw t;
		}
	}

	/**
	 * checks that the arrays returned by getIntroducedBulk are consistent
	 * @param names
	 * @param ips
	 * @param masks
	 * @param vlans
	 * @return an error description, or null if the arrays are consistent
	 */
	private String sanityCheck(String[] names, long[] ips, long[] masks, int[] vlans)
	{
		if ( (names == null) || (ips == null) || (vlans == null) || (masks == null))
		{
			return "getIntroducedBulk sanity check failed: some array is null.";
		}

		int namesLength = names.length;
		int ipsLength = ips.length;
		int vlansLength = vlans.length;
		int masksLength = masks.length;
		// All four arrays must have the same length, since entry i of each describes the same
		// mapping.
		if ( (namesLength != ipsLength) || (namesLength != vlansLength) || (namesLength != masksLength) ||
			 (ipsLength != vlansLength) || (ipsLength != masksLength) ||
			 (vlansLength != ipsLength) || (vlansLength != masksLength) ||
			 (masksLength != ipsLength) || (masksLength != vlansLength) )
		{
			return "getIntroducedBulk sanity check failed: some arrays have different size.";
		}

		// An empty name means "same subscriber as the previous entry". subName is reset to "" for
		// every bulk, so each bulk must open with a real name.
		if ((names.length > 0) && (names[0].length() == 0))
		{
			
			return "getIntroducedBulk sanity check failed: first element of the names array is empty.";
		}
		return null;
	}


	/**
	 * checks that the arrays returned by getIntroducedBulkIPv6 are consistent
	 * @param names
	 * @param ipv6s
	 * @param prefixes
	 * @return an error description, or null if the arrays are consistent
	 */
	private String sanityCheckIPv6(String[] names, long[] ipv6s, int[] prefixes)
	{
		if ( (names == null) || (ipv6s == null) || (prefixes == null))
		{
			return "getIntroducedBulkIPv6 sanity check failed: some array is null.";
		}

		int namesLength = names.length;
		// Each IPv6 address takes four entries of ipv6s, so the entry count is compared after
		// integer division by 4. For example, 8 longs count as 2 addresses.
		int ipv6sLength = ipv6s.length / 4;
		int prefixLength = prefixes.length;
		if ( (namesLength != ipv6sLength) || (namesLength != prefixLength) ||
			 (ipv6sLength != prefixLength) ||
			 (prefixLength != ipv6sLength))
		{
			return "getIntroducedBulkIPv6 sanity check failed: some arrays have different size.";
		}

		if ((names.length > 0) && (names[0].length() == 0))
		{
			return "getIntroducedBulkIPv6 sanity check failed: first element of the names array is empty.";
		}
		return null;
	}


	/**
	 * handles a single mapping reported by the SE -
	 * if the subscriber is unknown to the SMM or its lease has expired,
	 * it is logged out of the SE; otherwise its tunables are sent to the SE.
	 *
	 * @param name subscriber name
	 * @param _ip subscriber IP
	 * @param _mask subscriber mask
	 * @throws InterruptedException
	 */
	private void singleIteration(String name, long _ip, long _mask) throws InterruptedException
	{
		long ip = -1;
		long[] ips = null;
		int[] masks = null;
		
		// PARTY_NO_IP marks an entry with no IP. ips and masks then stay null and ip stays -1, so
		// no lookup is done and the logout goes by name only.
		if (_ip != PARTY_NO_IP)
		{
			ip = _ip;
			ips = new long[]{_ip};
			masks = new int[]{IpRange.createFromMask(ip, _mask).getNumOfSignificantBits()};
		}

		DataRepository.SubscriberData subMatch = null;
		boolean isSubsLock = false;
		try
		{
			// unlock runs in finally only when this call actually took the lock.
			isSubsLock = smmMBean.lockIfNeeded(name);

			if (ip > 0)
			{
				subMatch = db.conditionalGetSubscriberAndUpdateSEList(ip, name, seLogicalName);	
			}

			if (subMatch == null)
			{
				logout(name, ips, masks);
			}
			else if (smmMBean.getExpirationTaskTimeInterval() > 0 && subMatch.getLeases() != null &&
					subMatch.getLeases().length == 1 && smmMBean.checkExpirationTime(subMatch.getLeases()[0]))
			{
				logcat.debug("found subscriber with expired lease for IP " +
						IPUtilities.ipLongToString(ip) + "- during pull sync");
				logout(name, ips, masks);
			}
			else
			{
				logcat.debug("syncSubscribers: calling updateTunables() for subscriber " + name);
				updateTunables(subMatch);
				// Every 100th update after the first sends the reset-failure-countdown request.
				// operationCount is shared by the IPv4 and IPv6 passes.
				if ((operationCount != 0) && ((operationCount % 100) == 0))
				{
					seHandler.invoke(resetFailureCountdownDescriptor,
							errorReportReplyHandler, null, 30000L, true);
				}
				operationCount++;
			}
		}
		catch (InterruptedException e) {
			logcat.debug("Dropped login operation on subs " + name +
					" since it does not have mappings anymore");
			return;
		}
		finally
		{
			if (isSubsLock)
			{
				smmMBean.unlock(name);
			}
		}

		
	}

	/**
	 * IPv6 counterpart of singleIteration
	 * @param name
	 * @param ipv6Addresses
	 * @param prefix
	 */
	private void singleIPv6Iteration(String name, int[] ipv6Addresses, byte[] prefix) throws InterruptedException
	{
		long ip = -1;
		if (ipv6Addresses.length == 4)
		{
			// take the first two integers as one 64-bit value
			long tmp = (long)ipv6Addresses[0];
			// Builds the upper 64 bits of the address from the first two words. For example,
			// 0x20010DB8 and 0x80000001 give 0x20010DB880000001. The lower 64 bits are not used
			// for the lookup.
			long v1 = (tmp & MASK_64BIT) << 32;
			long v2 = ((long)ipv6Addresses[1]) & 0xFFFFFFFFL;
			ip = v1 | v2;
		}

		DataRepository.SubscriberData subMatch = null;
		boolean isSubsLock = false;
		try
		{
			isSubsLock = smmMBean.lockIfNeeded(name);

			// Zero or negative values (top bit set) skip the lookup. subMatch then stays null, and
			// the subscriber is logged out.
			if (ip > 0)
			{
				byte ipv6Prefix = prefix[0]; // the prefix array holds a single element
				subMatch = db.conditionalGetIPv6SubscriberAndUpdateSEList(ip, ipv6Prefix, name, seLogicalName);
			}

			if (subMatch == null)
			{
				logcat.debug("Subscriber not matched");
				ipv6Logout(name, ipv6Addresses, prefix);
			}
			else if (smmMBean.getExpirationTaskTimeInterval() > 0 && subMatch.getLeases() != null &&
					subMatch.getLeases().length == 1 && smmMBean.checkExpirationTime(subMatch.getLeases()[0]))
			{
				if (logcat.isDebugEnabled())
				{
					String ipv6AsString = IPV6Utilities.getIPv6As64BitsString(
							IPV6Utilities.getBigIntIPV6(ip, 0L));
					StringBuilder msg = new StringBuilder(
							"found subscriber with expired lease for IPv6 ");
					msg.append(ipv6AsString).append("- during ipv6 pull sync");
					logcat.debug(msg);
				}
				ipv6Logout(name, ipv6Addresses, prefix);
			}
			else
			{
				logcat.debug("syncIPv6Subscribers: calling updateIPv6Tunables() for subscriber " + name);
				updateIPv6Tunables(subMatch, ipv6Addresses, prefix);
				if ((operationCount != 0) && ((operationCount % 100) == 0))
				{
					seHandler.invoke(resetFailureCountdownDescriptor,
							errorReportReplyHandler, null, 30000L, true);
				}
				operationCount++;
			}
		}
		catch (InterruptedException e) {
			logcat.debug("Dropped login operation on subs " + name +
					" since it does not have mappings anymore");
			return;
		}
		finally
		{
			if (isSubsLock)
			{
				smmMBean.unlock(name);
			}
		}
	}

	/**
	 * used when we find subscriber in SE, but does not exist in database
	 * send logout op so that he won't have tunables and such
	 * @param name subscriber name on the SE
	 * @param ips SE internal IPs
	 * @param sigBits mask sig bits
	 */
	private void logout(String name, long[] ips, int[] sigBits)
	{
		InvocationDescriptor desc = null;

		try
		{
			if (logcat.isDebugEnabled())
			{
				// ips and sigBits are null for an entry without an IP, so "N/A" is logged instead.
				logcat.debug("Calling logout() for subscriber " + name + ": IP - " + (ips != null ? ips[0] + "" : "N/A") + " mask -  " + (sigBits != null ? sigBits[0] + "" : "N/A"));
			}

			desc = (InvocationDescriptor) seHandler.logonOperationsCreator.createLogoutOperation(smmAgentStreamApi, seLogicalName,
					name, ips, sigBits, null, null, null, true);
			// A failure is logged and swallowed, so one bad subscriber does not stop the sync.
			// logoutCount counts only logouts that were sent.
			seHandler.invoke(desc, errorReportReplyHandler, name, 30000L, true);

			logoutCount++;
		}
		catch (Exception e)
		{
			logcat.warn("Failure in sync of " + name + " into " + seLogicalName, e);
		}
	}

	/**
	 * IPv6 counterpart of logout
	 * @param name
	 * @param ips
	 * @param sigBits
	 */
	private void ipv6Logout(String name, int[] ips, byte[] sigBits)
	{
		InvocationDescriptor desc = null;

		try
		{
			if (logcat.isDebugEnabled())
			{
				logcat.debug("Calling logout() for subscriber " + name + ": IP - " + (ips != null ? ips[0] + "" : "N/A") + " mask -  " + (sigBits != null ? sigBits[0] + "" : "N/A"));
			}

			desc = (InvocationDescriptor) seHandler.logonOperationsCreator.createIPv6LogoutOperation(smmAgentStreamApi, name, ips, sigBits, true);
			seHandler.invoke(desc, errorReportReplyHandler, name, 30000L, true);

			logoutCount++;
		}
		catch (Exception e)
		{
			logcat.warn("Failure in sync of " + name + " into " + seLogicalName, e);
		}
	}

	/**
	 * sends a login with the subscriber's tunables from the SMM db to the SE
	 *
	 * @param sub subscriber to send
	 */
	private void updateTunables(DataRepository.SubscriberData sub)
	{
		InvocationDescriptor desc = null;

		try
		{
			if (logcat.isDebugEnabled()) logcat.debug("handling " + sub.getName());

			desc = (InvocationDescriptor) seHandler.logonOperationsCreator.createLoginOperation(smmAgentStreamApi, seLogicalName,
					sub.getName(), sub.getIPs(), sub.getSignificantBits(), 
					null, null, null, sub.getTunableNames(), sub.getTunableValues(),
					null, true, true);

			seHandler.invoke(desc, errorReportReplyHandler, sub.getName(), 30000L, true);

			loginCount++;
		}
		catch (Exception e)
		{
			logcat.warn("Failure in sync of " + sub.getName() + " into " + seLogicalName, e);
		}
	}


	/**
	 * IPv6 counterpart of updateTunables
	 * @param sub
	 * @param ipv6Addresses
	 * @param ipv6Prefixes
	 */
	private void updateIPv6Tunables(DataRepository.SubscriberData sub, int[] ipv6Addresses, byte[] ipv6Prefixes)
	{
		InvocationDescriptor desc = null;

		try
		{
			if (logcat.isDebugEnabled())
			{
				logcat.debug("handling " + sub.getName());
			}

			desc = (InvocationDescriptor) seHandler.logonOperationsCreator.createIPv6LoginOperation(smmAgentStreamApi, sub.getName(), ipv6Addresses,
					ipv6Prefixes, sub.getTunableNames(),sub.getTunableValues(),
					null, true, true, null, null, null, null, null);

			seHandler.invoke(desc, errorReportReplyHandler, sub.getName(), 30000L, true);

			loginCount++;
		}
		catch (Exception e)
		{
			logcat.warn("Failure in sync of " + sub.getName() + " into " + seLogicalName, e);
		}
	}


	/**
	 * reports the end of the sync with its statistics
	 */
	protected void emitSyncDoneEvents()
	{
		// The result is logins plus logouts per second. For example, 500 operations in 2000 ms
		// give 250. With zero elapsed time, the double division yields Infinity, or NaN when there
		// were no operations.
		double rate = ((loginCount + logoutCount) * 1000.0) / (System.currentTimeMillis() - startTime);

		UserLog.info("SM",
				UserLogMessages.get("SeSynchronizationTask.finishPullUpdate", new String[]{domainName,
				seLogicalName})); 
		logcat.info(this.opName + " in pull-mode finished with " + errorCount + " errors, (logins - " + loginCount + ", logouts -  " + logoutCount + " rate - " + rate + ')');
		
	}

	@Override
	public void emitSyncAbortedEvents()
	{
		super.emitSyncAbortedEvents();
		logcat.info(opName + " - aborted. Logins:" + loginCount + " logouts:" + logoutCount);
	}
}
