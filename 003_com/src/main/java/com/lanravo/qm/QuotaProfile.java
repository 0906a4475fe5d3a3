/*
 * Holds one quota profile's configuration: packages, bucket and dosage sizes, the aggregation
 * period, slicing and the penalty settings. The byte[] constructor and getAsBuffer share one
 * binary layout, and each reads or writes the fields in the same order with DataInput/DataOutput
 * streams, so a buffer from getAsBuffer rebuilds an equal profile. equals compares every setting
 * except the modification timestamp. toString renders the settings as labelled lines, turning the
 * numeric period type and weekday into names through the two static tables.
 */
package com.lanravo.qm;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.MultiHashMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * A quota profile of the quota manager: the packages it serves, its quota buckets and the dosages
 * given out of them, the aggregation period after which the buckets are replenished (split into
 * slices) and the penalty chain it belongs to.
 */
public class QuotaProfile
{
	/**
	 * The position of each string in AGGREGATION_PERIODS_TYPES is the number stored in
	 * aggregationPeriodType, so 0 is "hourly" and 4 is "minutes"; reordering these entries changes
	 * what stored numbers mean.
	 */
	public static final String AGGREGATION_PERIOD_TYPE_STR_HOURLY = "hourly";
	public static final String AGGREGATION_PERIOD_TYPE_STR_DAILY = "daily";
	public static final String AGGREGATION_PERIOD_TYPE_STR_WEEKLY = "weekly";
	public static final String AGGREGATION_PERIOD_TYPE_STR_MONTHLY = "monthly";
	public static final String AGGREGATION_PERIOD_TYPE_STR_MINUTES = "minutes";
	public static final String AGGREGATION_PERIOD_TYPE_STR_NONE = "none";

	/** the aggregation period types by their number */
	public static final String[] AGGREGATION_PERIODS_TYPES = {
		AGGREGATION_PERIOD_TYPE_STR_HOURLY, AGGREGATION_PERIOD_TYPE_STR_DAILY, AGGREGATION_PERIOD_TYPE_STR_WEEKLY,
		AGGREGATION_PERIOD_TYPE_STR_MONTHLY, AGGREGATION_PERIOD_TYPE_STR_MINUTES, AGGREGATION_PERIOD_TYPE_STR_NONE
	};

	/**
	 * Indexed by dayOfWeek from 0, so 0 prints as Sunday and 6 as Saturday.
	 */
	public static final String[] DAYS_OF_WEEK = {
		"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"
	};

	/**
	 * getAsBuffer writes this unconditionally with writeUTF, and equals and hashCode call methods
	 * on it, so it must be set before any of them is used.
	 */
	private String name;
	/**
	 * These three arrays start empty rather than null so that getAsBuffer and equals work on a new
	 * profile; an empty array is written as a count of 0.
	 */
	private int[] packages = new int[0];
	private long[] quotaBuckets = new long[0];
	private long[] dosageSizes = new long[0];
	/**
	 * Index into AGGREGATION_PERIODS_TYPES; toString looks it up directly.
	 */
	private int aggregationPeriodType;
	/** the length of a "minutes" aggregation period */
	private int aggregationPeriod;
	/**
	 * Used only when the period type is monthly.
	 */
	private int dayOfMonth = 1;
	private int dayOfWeek;
	/**
	 * Only the hours and minutes of this date are shown by toString; the default is the epoch.
	 */
	private Date timeOfDay = new Date(0);
	/**
	 * Shown by toString as a percentage.
	 */
	private int aggregationPeriodGap;
	private String penaltyProfile;
	/**
	 * Written as is; toString adds the penalty period only when it is above 0.
	 */
	private long penaltyPeriod = -1;
	private String[] postPenaltyProfiles;
	/** for each post penalty profile, by its number from 1, the threshold of each bucket (Long) */
	private MultiHashMap thresholdToPenaltyParameter;
	private int numberOfSlices = 1;
	private int slicePeriod = -1;
	/**
	 * Serialized and printed but left out of equals.
	 */
	private long modificationTimestamp;

	public QuotaProfile()
	{
	}

	/**
	 * The profile that getAsBuffer wrote.
	 */
	public QuotaProfile(byte[] buf) throws IOException
	{
		// Reads fields in exactly the order getAsBuffer writes them; any field added or moved must
		// change both places, or later fields are read from the wrong bytes.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));
		name = in.readUTF();
		packages = new int[in.readInt()];
		for (int i = 0; i < packages.length; i++)
			packages[i] = in.readInt();
		quotaBuckets = readLongs(in);
		dosageSizes = readLongs(in);
		aggregationPeriodType = in.readInt();
		aggregationPeriod = in.readInt();
		dayOfMonth = in.readInt();
		dayOfWeek = in.readInt();
		timeOfDay = new Date(in.readLong());
		aggregationPeriodGap = in.readInt();
		// A boolean flag comes before the optional string, so a null penalty profile round-trips
		// as null.
		penaltyProfile = in.readBoolean() ? in.readUTF() : null;
		penaltyPeriod = in.readLong();
		if (in.readBoolean())
		{
			// postPenaltyProfiles stays null when the flag was false.
			postPenaltyProfiles = new String[in.readInt()];
			for (int i = 0; i < postPenaltyProfiles.length; i++)
				postPenaltyProfiles[i] = in.readUTF();
		}
		// A count of -1 restores a null map, while 0 gives an empty map, so the two round-trip
		// differently.
		int numOfThresholds = in.readInt();
		if (numOfThresholds >= 0)
		{
			thresholdToPenaltyParameter = new MultiHashMap();
			for (int i = 0; i < numOfThresholds; i++)
			{
				// Each entry is a key followed by a count-prefixed list of longs, the same layout
				// readLongs reads; every threshold is added back one by one under its key.
				Integer key = new Integer(in.readInt());
				long[] thresholds = readLongs(in);
				for (int j = 0; j < thresholds.length; j++)
					thresholdToPenaltyParameter.add(key, new Long(thresholds[j]));
			}
		}
		// These three fields come last, after the thresholds.
		numberOfSlices = in.readInt();
		slicePeriod = in.readInt();
		modificationTimestamp = in.readLong();
	}

	/**
	 * Produces the buffer the byte[] constructor reads; writeUTF throws UTFDataFormatException for
	 * a string over 65535 encoded bytes.
	 */
	public byte[] getAsBuffer() throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		out.writeUTF(name);
		out.writeInt(packages.length);
		for (int i = 0; i < packages.length; i++)
			out.writeInt(packages[i]);
		writeLongs(out, quotaBuckets);
		writeLongs(out, dosageSizes);
		out.writeInt(aggregationPeriodType);
		out.writeInt(aggregationPeriod);
		out.writeInt(dayOfMonth);
		out.writeInt(dayOfWeek);
		out.writeLong(timeOfDay.getTime());
		out.writeInt(aggregationPeriodGap);
		out.writeBoolean(penaltyProfile != null);
		if (penaltyProfile != null)
			out.writeUTF(penaltyProfile);
		out.writeLong(penaltyPeriod);
		out.writeBoolean(postPenaltyProfiles != null);
		if (postPenaltyProfiles != null)
		{
			out.writeInt(postPenaltyProfiles.length);
			for (int i = 0; i < postPenaltyProfiles.length; i++)
				out.writeUTF(postPenaltyProfiles[i]);
		}
		// -1 stands for no thresholds
		out.writeInt(thresholdToPenaltyParameter == null ? -1 : thresholdToPenaltyParameter.size());
		if (thresholdToPenaltyParameter != null)
		{
			// Entries are written in the map's iteration order; the reader does not depend on that
			// order because every key is stored with its list.
			Iterator iter = thresholdToPenaltyParameter.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry) iter.next();
				out.writeInt(((Integer) entry.getKey()).intValue());
				// Each value is cast to an ArrayList of Long, and its size is written before the
				// longs, matching readLongs.
				ArrayList thresholds = (ArrayList) entry.getValue();
				out.writeInt(thresholds.size());
				for (int i = 0; i < thresholds.size(); i++)
					out.writeLong(((Long) thresholds.get(i)).longValue());
			}
		}
		out.writeInt(numberOfSlices);
		out.writeInt(slicePeriod);
		out.writeLong(modificationTimestamp);
		// Flushing before toByteArray ensures every written byte is in the returned array.
		out.flush();
		return buf.toByteArray();
	}

	/**
	 * Reads an int count and then that many longs; a count of 2 reads 8 further bytes per value,
	 * 16 in all.
	 */
	private static long[] readLongs(DataInputStream in) throws IOException
	{
		long[] values = new long[in.readInt()];
		for (int i = 0; i < values.length; i++)
			values[i] = in.readLong();
		return values;
	}

	/**
	 * Writes the length then the values, so {5, 7} takes 4 + 16 = 20 bytes.
	 */
	private static void writeLongs(DataOutputStream out, long[] values) throws IOException
	{
		out.writeInt(values.length);
		for (int i = 0; i < values.length; i++)
			out.writeLong(values[i]);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the stored array itself, so a caller changing its elements changes this profile.
	 */
	public int[] getPackages()
	{
		return packages;
	}

	public void setPackages(int[] packages)
	{
		this.packages = packages;
	}

	public long[] getQuotaBuckets()
	{
		return quotaBuckets;
	}

	public void setQuotaBuckets(long[] quotaBuckets)
	{
		this.quotaBuckets = quotaBuckets;
	}

	public void setDosageSizes(long[] dosageSizes)
	{
		this.dosageSizes = dosageSizes;
	}

	public void setAggregationPeriodType(int aggregationPeriodType)
	{
		this.aggregationPeriodType = aggregationPeriodType;
	}

	public void setAggregationPeriod(int aggregationPeriod)
	{
		this.aggregationPeriod = aggregationPeriod;
	}

	public void setDayOfMonth(int dayOfMonth)
	{
		this.dayOfMonth = dayOfMonth;
	}

	public void setDayOfWeek(int dayOfWeek)
	{
		this.dayOfWeek = dayOfWeek;
	}

	public void setTimeofDay(Date timeOfDay)
	{
		this.timeOfDay = timeOfDay;
	}

	public void setAggregationPeriodGap(int aggregationPeriodGap)
	{
		this.aggregationPeriodGap = aggregationPeriodGap;
	}

	/**
	 * The penalty profile of each bucket, comma separated, or NONE.
	 */
	public String getPenaltyProfile()
	{
		return penaltyProfile;
	}

	public void setPenaltyProfile(String penaltyProfile)
	{
		this.penaltyProfile = penaltyProfile;
	}

	/**
	 * The penalty period in minutes, -1 when there is none.
	 */
	public long getPenaltyPeriod()
	{
		return penaltyPeriod;
	}

	public void setPenaltyPeriod(long penaltyPeriod)
	{
		this.penaltyPeriod = penaltyPeriod;
	}

	public void setPostPenaltyProfiles(String[] postPenaltyProfiles)
	{
		this.postPenaltyProfiles = postPenaltyProfiles;
	}

	public void setThresholdToPenaltyParameter(MultiHashMap thresholdToPenaltyParameter)
	{
		this.thresholdToPenaltyParameter = thresholdToPenaltyParameter;
	}

	public int getNumberOfSlices()
	{
		return numberOfSlices;
	}

	public void setNumberOfSlices(int numberOfSlices)
	{
		this.numberOfSlices = numberOfSlices;
	}

	/**
	 * The length of a slice in minutes; -1 when the aggregation period has no length in minutes.
	 */
	public int getSlicePeriod()
	{
		return slicePeriod;
	}

	public void setSlicePeriod(int slicePeriod)
	{
		this.slicePeriod = slicePeriod;
	}

	public long getModificationTimestamp()
	{
		return modificationTimestamp;
	}

	public void setModificationTimestamp(long modificationTimestamp)
	{
		this.modificationTimestamp = modificationTimestamp;
	}

	/**
	 * Equal profiles have the same configuration; the modification time is left out.
	 */
	public boolean equals(Object obj)
	{
		// Arrays.equals treats two null arrays as equal, and the static equals helper does the
		// same for the nullable penalty profile and threshold map.
		if (!(obj instanceof QuotaProfile))
			return false;
		QuotaProfile other = (QuotaProfile) obj;
		return name.equals(other.name) && Arrays.equals(packages, other.packages)
			&& Arrays.equals(quotaBuckets, other.quotaBuckets) && Arrays.equals(dosageSizes, other.dosageSizes)
			&& aggregationPeriodType == other.aggregationPeriodType && aggregationPeriod == other.aggregationPeriod
			&& dayOfMonth == other.dayOfMonth && dayOfWeek == other.dayOfWeek && timeOfDay.equals(other.timeOfDay)
			&& aggregationPeriodGap == other.aggregationPeriodGap && equals(penaltyProfile, other.penaltyProfile)
			&& penaltyPeriod == other.penaltyPeriod && Arrays.equals(postPenaltyProfiles, other.postPenaltyProfiles)
			&& equals(thresholdToPenaltyParameter, other.thresholdToPenaltyParameter)
			&& numberOfSlices == other.numberOfSlices && slicePeriod == other.slicePeriod;
	}

	/**
	 * Hashing on name alone is consistent with equals, because equal profiles always have equal
	 * names.
	 */
	public int hashCode()
	{
		return name.hashCode();
	}

	/**
	 * Null-safe comparison: two nulls are equal and a null never equals a non-null.
	 */
	private static boolean equals(Object obj1, Object obj2)
	{
		return obj1 == null ? obj2 == null : obj1.equals(obj2);
	}

	/**
	 * The profile as p3qm shows it, one setting a line.
	 */
	public String toString()
	{
		String lineSeparator = QuotaManagerConfiguration.LINE_SEPARATOR;
		StringBuffer buf = new StringBuffer();
		buf.append("Quota Profile: ").append(name).append(lineSeparator);
		buf.append("  Packages: ").append(ArrayUtilities.stringArrayToString(ArrayUtilities.intArrayToStringArray(packages), ",")).append(lineSeparator);
		buf.append("  Bucket Sizes: ").append(ArrayUtilities.longArrayToString(quotaBuckets, ",")).append(lineSeparator);
		buf.append("  Dosage Sizes: ").append(ArrayUtilities.longArrayToString(dosageSizes, ",")).append(lineSeparator);
		buf.append("  Aggregation Period: ");
		// Formats only hour and minute in the default time zone, so a timeOfDay of 08:30 prints
		// "08:30".
		String time = new SimpleDateFormat("HH:mm").format(timeOfDay);
		String type = AGGREGATION_PERIODS_TYPES[aggregationPeriodType];
		// The text depends on the type: aggregationPeriod 30 of type minutes gives "30 minutes",
		// weekly with dayOfWeek 1 gives "weekly, Monday at 08:30", and hourly or daily fall to the
		// last branch, as in "daily at 08:30".
		if (type.equals(AGGREGATION_PERIOD_TYPE_STR_MINUTES))
			buf.append(aggregationPeriod).append(' ').append(type);
		else if (type.equals(AGGREGATION_PERIOD_TYPE_STR_MONTHLY))
			buf.append(type).append(", day ").append(dayOfMonth).append(" at ").append(time);
		else if (type.equals(AGGREGATION_PERIOD_TYPE_STR_WEEKLY))
			buf.append(type).append(", ").append(DAYS_OF_WEEK[dayOfWeek]).append(" at ").append(time);
		else if (type.equals(AGGREGATION_PERIOD_TYPE_STR_NONE))
			buf.append(type);
		else
			buf.append(type).append(" at ").append(time);
		buf.append(lineSeparator);
		buf.append("  Gap: ").append(aggregationPeriodGap).append('%').append(lineSeparator);
		buf.append("  Slices: ").append(numberOfSlices);
		// With 4 slices of 15 minutes this prints "Slices: 4 of 15 minutes"; a slicePeriod of -1
		// prints only the count.
		if (slicePeriod > 0)
			buf.append(" of ").append(slicePeriod).append(" minutes");
		buf.append(lineSeparator);
		buf.append("  Penalty Profile: ").append(penaltyProfile);
		if (penaltyPeriod > 0)
			buf.append(", for ").append(penaltyPeriod).append(" minutes");
		// Post penalty profiles are numbered from 1 in the threshold map, so the profile at index
		// i takes its thresholds from key i + 1.
		for (int i = 0; postPenaltyProfiles != null && i < postPenaltyProfiles.length; i++)
		{
			buf.append(lineSeparator).append("  Post Penalty Profile: ").append(postPenaltyProfiles[i]);
			buf.append(" at thresholds ").append(thresholdToPenaltyParameter.get(new Integer(i + 1)));
		}
		// Printed with Date's default toString in the local time zone.
		buf.append(lineSeparator).append("  Modified: ").append(new Date(modificationTimestamp));
		return buf.toString();
	}
}
