package com.lanravo.qm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.database.DBFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Vector;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * The Quota Manager of the subscriber-management server (SMM:name=QuotaManager). It holds the
 * quota profiles and the SCEs of its configuration (QuotaManagerConfiguration), keeps the quota
 * state of each subscriber in the subscriber database, and has an API to each SCE with the
 * statistics counters of its quota messages. p3qm shows and changes the quota through its
 * operations.
 * <p>
 * The SCEs' quota messages do not reach this server: it has no SCE quota interface, so the
 * counters stay at zero and no quota status comes from an SCE.
 */
public class QuotaManagerMBean extends ExtendedMBean implements ConfigurationParticipant
{
	/** user log category */
	public static final String USER_LOG_CATEGORY = "Quota Manager";

	/** changeQuota operations */
	public static final int CHANGE_QUOTA_ADD = 0;
	public static final int CHANGE_QUOTA_SET = 1;
	public static final int CHANGE_QUOTA_REPLENISH = 2;

	private static final String[] CHANGE_QUOTA_DONE = { "added to", "set for", "replenished for" };

	/** logging facility */
	private static Logger logcat = Logger.getLogger(QuotaManagerMBean.class);

	/** the quota manager of the server */
	private static QuotaManagerMBean instance = null;

	private QuotaManagerConfiguration configuration = new QuotaManagerConfiguration(this);

	private QuotaManagerApiConnections apiConnections = new QuotaManagerApiConnections();

	/** subscribers whose quota events are logged */
	private HashSet loggedSubscribers = new HashSet();

	public QuotaManagerMBean()
	{
		instance = this;
	}

	public static QuotaManagerMBean getInstance()
	{
		return instance;
	}

	public QuotaManagerApiConnections getApiConnections()
	{
		return apiConnections;
	}

	/**
	 * Whether the server is active, the agent delegate's operational state.
	 */
	public boolean IsOperationalStateActive()
	{
		try
		{
			Integer state = (Integer) mbeanServer.invoke(MBeanNames.AGENT_DELEGATE, "getOperationalState", null, null);
			return state.intValue() == AgentDelegate.OPERATIONAL_STATE_ACTIVE;
		}
		catch (Exception ex)
		{
			logcat.error("Cannot get the operational state", ex);
			return false;
		}
	}

	protected void buildDynamicMBeanInfo()
	{
		mBeanAttributes = new MBeanAttributeInfo[] {
			new MBeanAttributeInfo("isStarted", "java.lang.Boolean", "whether the quota manager is started", true, false, false)
		};
		super.buildDynamicMBeanInfo();
	}

	public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		super.preGetAttribute(attributeName);
		if (attributeName.equals("isStarted"))
			return Boolean.valueOf(configuration.isStarted());
		return super.getAttribute(attributeName);
	}

	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		return configuration.validateConfiguration(cfg);
	}

	/**
	 * The profiles are stored in the subscriber database after each apply; at boot, once the
	 * database is set up (postAllApply).
	 */
	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		configuration.applyConfiguration(cfg);
		if (!isBoot)
			configuration.writeConfigurationToDb();
	}

	/**
	 * The configuration is applied again over the profiles stored at the last apply, so that an
	 * unchanged profile keeps its modification time across restarts.
	 */
	public void postAllApply(CompleteConfiguration cfg)
	{
		configuration.readConfigurationFromDb();
		configuration.applyConfiguration(cfg);
		configuration.writeConfigurationToDb();
	}

	public void stopMBean()
	{
		String[] sceIps = apiConnections.getAllSceIps();
		for (int i = 0; i < sceIps.length; i++)
			apiConnections.destroyApi(sceIps[i]);
		super.stopMBean();
	}

	public String[] getQuotaProfilesAsString()
	{
		return configuration.getQuotaProfilesAsString(null);
	}

	public String[] getQuotaProfilesAsString(Integer packageId)
	{
		return configuration.getQuotaProfilesAsString(packageId);
	}

	public String[] getQuotaProfileNames()
	{
		return configuration.getQuotaProfileNames();
	}

	public int[] getPackagesRelatedToQuotaProfile(String quotaProfileName)
	{
		return configuration.getPackagesRelatedToQuotaProfile(quotaProfileName);
	}

	public String[] getSubscribersInBreach(int numOfSubs, String lastBulkEnd)
	{
		return configuration.getSubscribersInBreach(numOfSubs, lastBulkEnd);
	}

	public String[] getSubscribersInBreachPerProfile(int packageId, int numOfSubs, String lastBulkEnd)
	{
		return configuration.getSubscribersInBreachPerProfile(packageId, numOfSubs, lastBulkEnd);
	}

	public String[] getSubscribersInPenalty(int packageId, long currentDate, int numOfSubs, String lastBulkEnd)
	{
		return configuration.getSubscribersInPenalty(packageId, currentDate, numOfSubs, lastBulkEnd);
	}

	/**
	 * The IPs of the SCE section of that name, or null when there is none.
	 */
	public String[] getSceIps(String sceName)
	{
		Vector sceIps = configuration.getSceIpsByName(sceName);
		if (sceIps == null)
			return null;
		return (String[]) sceIps.toArray(new String[sceIps.size()]);
	}

	/**
	 * One line for the API of each SCE IP: "name (ip) - state".
	 */
	public ArrayList getApisDescription()
	{
		String[] sceNames = configuration.getAllSceNames();
		Arrays.sort(sceNames);
		return describeApis(sceNames);
	}

	public ArrayList getApisDescription(String sceName)
	{
		return describeApis(new String[] { sceName });
	}

	private ArrayList describeApis(String[] sceNames)
	{
		ArrayList descriptions = new ArrayList();
		for (int i = 0; i < sceNames.length; i++)
		{
			String[] sceIps = getSceIps(sceNames[i]);
			for (int j = 0; sceIps != null && j < sceIps.length; j++)
			{
				descriptions.add(sceNames[i] + " (" + sceIps[j] + ") - "
						+ (apiConnections.isConnected(sceIps[j]) ? "connected" : "not connected"));
			}
		}
		return descriptions;
	}

	public synchronized void enableSubscriberLogging(String subscriberName)
	{
		loggedSubscribers.add(subscriberName);
	}

	public synchronized void disableSubscriberLogging(String subscriberName)
	{
		loggedSubscribers.remove(subscriberName);
	}

	/**
	 * Writes the event to the user log when its kind is logged, when all events are logged, or
	 * when the subscriber's events are.
	 */
	private synchronized void logEvent(String subscriberName, boolean isLogged, String event)
	{
		if (isLogged || configuration.isLogAll() || loggedSubscribers.contains(subscriberName))
			UserLog.info(USER_LOG_CATEGORY, "Subscriber " + subscriberName + ": " + event);
	}

	/**
	 * The quota state of the subscriber, or null when the subscriber or its state does not exist.
	 */
	private QuotaState getQuotaState(String subscriberName)
	{
		try
		{
			return DBFactory.getDataRepository().getSubscriberQuota(subscriberName, 0);
		}
		catch (SubscriberDoesNotExistException ex)
		{
			return null;
		}
	}

	private boolean setQuotaState(String subscriberName, QuotaState state)
	{
		try
		{
			return DBFactory.getDataRepository().setSubscriberQuota(subscriberName, state);
		}
		catch (SubscriberDoesNotExistException ex)
		{
			logcat.warn(ex.getMessage());
			return false;
		}
	}

	/**
	 * The quota left in the slices of the bucket.
	 */
	private static long getRemainingQuota(QuotaState state, int bucketId)
	{
		long remaining = 0;
		for (int slice = 1; slice <= state.getNumOfQmBucketSlices(bucketId); slice++)
			remaining += state.getQmRemainingQuotaBucket(bucketId, slice);
		return remaining;
	}

	/**
	 * Each slice of the bucket gets quota / slices; what the division leaves is dropped, as the
	 * configuration warns.
	 */
	private static void setRemainingQuota(QuotaState state, int bucketId, long quota, int numOfSlices)
	{
		long[] slices = new long[numOfSlices];
		Arrays.fill(slices, quota / numOfSlices);
		state.setQmRemainingQuotaBuckets(bucketId, slices);
	}

	private static String formatTime(long time)
	{
		return time <= 0 ? "none" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * The subscriber's quota as p3qm shows it; with details, also the slices of each bucket and
	 * the quota each SCE holds. Null when there is no quota state for the subscriber.
	 */
	public String getFormattedQuotaState(String subscriberName, boolean detail)
	{
		QuotaState state = getQuotaState(subscriberName);
		if (state == null)
			return null;

		String lineSeparator = QuotaManagerConfiguration.LINE_SEPARATOR;
		String profileName = configuration.getQuotaProfileNameByPackage(state.getQuotaProfileID());
		if (profileName == null)
			profileName = "none";
		StringBuffer buf = new StringBuffer();
		buf.append("Subscriber: ").append(subscriberName).append(lineSeparator);
		buf.append("Quota Profile: ").append(profileName).append(" (package ").append(state.getQuotaProfileID()).append(')').append(lineSeparator);
		buf.append("Last Replenish Time: ").append(formatTime(state.getLastReplenishTime())).append(lineSeparator);
		buf.append("Penalty: ");
		if (state.getPenaltyMonitorTime() > System.currentTimeMillis())
			buf.append("from ").append(formatTime(state.getPenaltyStartTime())).append(" to ").append(formatTime(state.getPenaltyMonitorTime()));
		else
			buf.append("none");
		for (int bucket = 1; bucket <= state.getNumOfQmBuckets(); bucket++)
		{
			buf.append(lineSeparator).append("Bucket ").append(bucket).append(": ").append(getRemainingQuota(state, bucket)).append(" remaining");
			if (state.getQmBucketsBreachTime(bucket) > 0)
				buf.append(", breached at ").append(formatTime(state.getQmBucketsBreachTime(bucket)));
			for (int slice = 1; detail && slice <= state.getNumOfQmBucketSlices(bucket); slice++)
			{
				buf.append(lineSeparator).append("  Slice ").append(slice).append(" from ").append(formatTime(state.getQmBucketsSliceStart(bucket, slice)));
				buf.append(": ").append(state.getQmRemainingQuotaBucket(bucket, slice));
			}
		}
		for (int sceBucket = 1; detail && sceBucket <= state.getSceBucketLength(); sceBucket++)
		{
			buf.append(lineSeparator).append("SCE ").append(IPUtilities.ipLongToString(state.getSceIP(sceBucket)));
			buf.append(" bucket ").append(sceBucket).append(": ").append(state.getSceBucketRemainingQuota(sceBucket));
			buf.append(" provisioned, last at ").append(formatTime(state.getLastQuotaProvisionTime(sceBucket)));
		}
		return buf.toString();
	}

	/**
	 * Adds quota to buckets, sets their quota, or replenishes every bucket to the size of the
	 * subscriber's quota profile. A bucket left with no quota is breached, and a breach of a
	 * profile with a penalty profile starts the penalty.
	 * 
	 * @param bucketIds the buckets to add to or set, numbered from 1
	 * @param operation CHANGE_QUOTA_ADD, CHANGE_QUOTA_SET or CHANGE_QUOTA_REPLENISH
	 * @return the result and the new quota
	 */
	public String changeQuota(String subscriberName, int[] bucketIds, long[] bucketValues, Integer operation)
	{
		QuotaState state = getQuotaState(subscriberName);
		if (state == null)
			return "No quota information exist for the subscriber";

		int numOfBuckets = state.getNumOfQmBuckets();
		QuotaProfile profile = configuration.getQuotaProfileByPackage(state.getQuotaProfileID());
		long now = System.currentTimeMillis();
		long[] quota = new long[numOfBuckets];
		for (int bucket = 1; bucket <= numOfBuckets; bucket++)
			quota[bucket - 1] = getRemainingQuota(state, bucket);

		int op = operation.intValue();
		if (op == CHANGE_QUOTA_REPLENISH)
		{
			if (profile == null)
				return "No quota profile is configured for package " + state.getQuotaProfileID();
			long[] bucketSizes = profile.getQuotaBuckets();
			for (int i = 0; i < numOfBuckets && i < bucketSizes.length; i++)
				quota[i] = bucketSizes[i];
			state.setLastReplenishTime(now);
		}
		else
		{
			for (int i = 0; i < bucketIds.length; i++)
			{
				if (bucketIds[i] < 1 || bucketIds[i] > numOfBuckets)
					return "Bucket " + bucketIds[i] + " does not exist, the subscriber has " + numOfBuckets + " buckets";
				quota[bucketIds[i] - 1] = (op == CHANGE_QUOTA_SET ? 0 : quota[bucketIds[i] - 1]) + bucketValues[i];
			}
		}

		for (int bucket = 1; bucket <= numOfBuckets; bucket++)
		{
			setRemainingQuota(state, bucket, quota[bucket - 1], state.getNumOfQmBucketSlices(bucket));
			if (quota[bucket - 1] > 0)
				state.setBreachTime(bucket, -1);
			else if (state.getQmBucketsBreachTime(bucket) <= 0)
			{
				state.setBreachTime(bucket, now);
				logEvent(subscriberName, configuration.isLogBreaches(), "bucket " + bucket + " breached");
				startPenalty(subscriberName, state, profile, bucket, now);
			}
		}
		if (!setQuotaState(subscriberName, state))
			return "Failed to store the quota of " + subscriberName;

		String done = "Quota " + CHANGE_QUOTA_DONE[op] + " subscriber " + subscriberName;
		logEvent(subscriberName, false, done);
		return done + QuotaManagerConfiguration.LINE_SEPARATOR + getFormattedQuotaState(subscriberName, false);
	}

	/**
	 * A subscriber that breaches a bucket of a profile with a penalty profile and a penalty period
	 * moves to the package of the penalty profile of that bucket (penalty_profile lists one per
	 * bucket) for the period, in minutes.
	 */
	private void startPenalty(String subscriberName, QuotaState state, QuotaProfile profile, int bucketId, long now)
	{
		if (profile == null || profile.getPenaltyPeriod() <= 0 || state.getPenaltyMonitorTime() > now)
			return;
		String[] penaltyProfiles = profile.getPenaltyProfile().split(",");
		QuotaProfile penaltyProfile = configuration.getQuotaProfileByName(penaltyProfiles[Math.min(bucketId, penaltyProfiles.length) - 1].trim());
		if (penaltyProfile == null)
			return;
		state.setQuotaProfileID(penaltyProfile.getPackages()[0]);
		state.setPenaltyStartTime(now);
		state.setPenaltyMonitorTime(now + profile.getPenaltyPeriod() * 60000L);
		logEvent(subscriberName, configuration.isLogPenalty(), "penalty profile " + penaltyProfile.getName() + " until " + formatTime(state.getPenaltyMonitorTime()));
	}

	/**
	 * Asks the SCE of the subscriber for its quota status.
	 */
	public String getQuotaStatus(String subscriberName)
	{
		QuotaState state = getQuotaState(subscriberName);
		if (state == null)
			return "No quota information exist for the subscriber";
		return "No quota status was received from SCE " + IPUtilities.ipLongToString(state.getSceIP());
	}

	/**
	 * Login with quota: gives a subscriber that logs in to the SCE of that name the quota of the
	 * package. A subscriber without quota state gets full buckets. A subscriber of another package
	 * starts anew when the quota is reset on a profile switch, and keeps its buckets otherwise.
	 */
	public void provisionQuota(String subscriberName, int packageId, String sceName)
	{
		QuotaProfile profile = configuration.getQuotaProfileByPackage(packageId);
		String[] sceIps = getSceIps(sceName);
		if (!configuration.isStarted() || profile == null || sceIps == null)
		{
			logcat.debug("no quota for " + subscriberName + " of package " + packageId + " on SCE " + sceName);
			return;
		}
		QuotaState state = getQuotaState(subscriberName);
		if (state != null && state.getQuotaProfileID() == packageId)
			return;

		if (state != null && !configuration.isResetNeededOnProfileSwitch())
		{
			state.setQuotaProfileID(packageId);
		}
		else
		{
			long now = System.currentTimeMillis();
			long[] bucketSizes = profile.getQuotaBuckets();
			int numOfSlices = profile.getNumberOfSlices();
			state = new QuotaState(state == null ? QuotaState.CREATE_OPERATION : QuotaState.REPLACE_OPERATION, bucketSizes.length);
			state.setQuotaProfileID(packageId);
			state.setLastReplenishTime(now);
			long[] sliceStarts = new long[numOfSlices];
			for (int slice = 0; slice < numOfSlices; slice++)
				sliceStarts[slice] = now + slice * profile.getSlicePeriod() * 60000L;
			long[] sceIp = new long[bucketSizes.length];
			long[] noTimes = new long[bucketSizes.length];
			for (int bucket = 1; bucket <= bucketSizes.length; bucket++)
			{
				setRemainingQuota(state, bucket, bucketSizes[bucket - 1], numOfSlices);
				state.setQmBucketsSliceStarts(bucket, sliceStarts);
				sceIp[bucket - 1] = IPUtilities.parseDottedIpToLong(sceIps[0]);
				noTimes[bucket - 1] = -1;
			}
			state.setSceIP(sceIp);
			state.setRemainingSceQuota(new long[bucketSizes.length]);
			state.setLastQuotaProvisionTime(noTimes);
		}
		if (setQuotaState(subscriberName, state))
			logEvent(subscriberName, false, "quota of package " + packageId + " provisioned on SCE " + sceName);
	}
}
