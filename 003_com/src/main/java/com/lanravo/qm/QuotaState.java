package com.lanravo.qm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * The quota state of one subscriber: the subscriber's quota profile and times, its quota buckets
 * (each a list of time slices with the quota remaining in them) and the quota each SCE holds of
 * each bucket. Buckets, slices and SCE buckets are numbered from 1.
 * <p>While change tracking is on, the setters record what they change, so that only the changes
 * are written back. A slice holds one of the change types NONE, UPDATE, DELETE (the slice stays
 * listed so it can be found and removed) or INSERT.
 */
public class QuotaState implements Serializable {

    public static final short CREATE_OPERATION = 0;
    public static final short UPDATE_OPERATION = 1;
    /** the stored state is deleted and written anew */
    public static final short REPLACE_OPERATION = 2;

    public static final int CHANGE_NONE = 0;
    public static final int CHANGE_UPDATE = 1;
    public static final int CHANGE_DELETE = 2;
    public static final int CHANGE_INSERT = 3;

    private short operation;
    private boolean changeTrack = true;

    private int quotaProfileID;
    private long nextAggregationPeriodTime = -1;
    private short aggregationGapFactor;
    private long lastReplenishTime = -1;
    private long penaltyStartTime = -1;
    private long penaltyMonitorTime = -1;
    private boolean qmSubsChanged;

    private long[][] remainingQuotaBuckets;
    private long[][] bucketsSliceStarts;
    private int[][] changeTypes;
    private long[] breachTimes;
    private boolean[] bucketsChanged;

    private long[] remainingSceQuota = new long[0];
    private long[] sceIP = new long[0];
    private long[] lastQuotaProvisionTime = new long[0];
    private boolean[] sceBucketsChanged = new boolean[0];
    private boolean[] sceBucketsKeyChanged = new boolean[0];

    private long sceRemainingQuota;
    private ArrayList quotaValues;
    private ArrayList breachedSceIpList;
    private Set sceListPerBucket;
    private HashMap sceListWithRemainingQuotas;

    public QuotaState(short operation, int numOfBuckets) {
        this.operation = operation;
        remainingQuotaBuckets = new long[numOfBuckets][0];
        bucketsSliceStarts = new long[numOfBuckets][0];
        changeTypes = new int[numOfBuckets][0];
        breachTimes = new long[numOfBuckets];
        bucketsChanged = new boolean[numOfBuckets];
    }

    public boolean isCreateOperation() {
        return operation == CREATE_OPERATION;
    }

    public boolean isUpdateOperation() {
        return operation == UPDATE_OPERATION;
    }

    public void disableChangeTrack() {
        changeTrack = false;
    }

    public void enableChangeTrack() {
        changeTrack = true;
    }

    public int getQuotaProfileID() {
        return quotaProfileID;
    }

    public void setQuotaProfileID(int quotaProfileID) {
        qmSubsChanged |= changeTrack && this.quotaProfileID != quotaProfileID;
        this.quotaProfileID = quotaProfileID;
    }

    public long getNextAggregationPeriodTime() {
        return nextAggregationPeriodTime;
    }

    public void setNextAggregationPeriodTime(long time) {
        qmSubsChanged |= changeTrack && nextAggregationPeriodTime != time;
        nextAggregationPeriodTime = time;
    }

    public short getAggregationGapFactor() {
        return aggregationGapFactor;
    }

    public long getLastReplenishTime() {
        return lastReplenishTime;
    }

    public void setLastReplenishTime(long time) {
        qmSubsChanged |= changeTrack && lastReplenishTime != time;
        lastReplenishTime = time;
    }

    public long getPenaltyStartTime() {
        return penaltyStartTime;
    }

    public void setPenaltyStartTime(long time) {
        qmSubsChanged |= changeTrack && penaltyStartTime != time;
        penaltyStartTime = time;
    }

    public long getPenaltyMonitorTime() {
        return penaltyMonitorTime;
    }

    public void setPenaltyMonitorTime(long time) {
        qmSubsChanged |= changeTrack && penaltyMonitorTime != time;
        penaltyMonitorTime = time;
    }

    public boolean isQmSubsChanged() {
        return qmSubsChanged;
    }

    public int getNumOfQmBuckets() {
        return remainingQuotaBuckets.length;
    }

    public int getNumOfQmBucketSlices(int bucketId) {
        return remainingQuotaBuckets[bucketId - 1].length;
    }

    public long getQmRemainingQuotaBucket(int bucketId, int sliceId) {
        return remainingQuotaBuckets[bucketId - 1][sliceId - 1];
    }

    public long getQmBucketsSliceStart(int bucketId, int sliceId) {
        return bucketsSliceStarts[bucketId - 1][sliceId - 1];
    }

    public int getQmChangeType(int bucketId, int sliceId) {
        return changeTypes[bucketId - 1][sliceId - 1];
    }

    public long getQmBucketsBreachTime(int bucketId) {
        return breachTimes[bucketId - 1];
    }

    public boolean isQmBucketsChanged(int bucketId) {
        return bucketsChanged[bucketId - 1];
    }

    public void setBreachTime(int bucketId, long breachTime) {
        int b = bucketId - 1;
        if (changeTrack && breachTimes[b] != breachTime) {
            // the breach time is written with every slice of the bucket
            for (int i = 0; i < changeTypes[b].length; i++) {
                if (changeTypes[b][i] == CHANGE_NONE) changeTypes[b][i] = CHANGE_UPDATE;
            }
            bucketsChanged[b] = true;
        }
        breachTimes[b] = breachTime;
    }

    /**
     * Slices past the end of the current ones are inserted; current slices past the end of
     * remainingQuota are deleted.
     */
    public void setQmRemainingQuotaBuckets(int bucketId, long[] remainingQuota) {
        int b = bucketId - 1;
        int current = remainingQuotaBuckets[b].length;
        if (!changeTrack) {
            remainingQuotaBuckets[b] = remainingQuota.clone();
            changeTypes[b] = new int[remainingQuota.length];
            bucketsSliceStarts[b] = resize(bucketsSliceStarts[b], remainingQuota.length);
            return;
        }
        int size = Math.max(current, remainingQuota.length);
        long[] values = resize(remainingQuotaBuckets[b], size);
        int[] types = new int[size];
        System.arraycopy(changeTypes[b], 0, types, 0, current);
        for (int i = 0; i < size; i++) {
            if (i >= remainingQuota.length) {
                types[i] = CHANGE_DELETE;
            } else if (i >= current) {
                types[i] = CHANGE_INSERT;
                values[i] = remainingQuota[i];
            } else if (types[i] == CHANGE_DELETE) {
                types[i] = CHANGE_UPDATE;
                values[i] = remainingQuota[i];
            } else if (values[i] != remainingQuota[i]) {
                if (types[i] == CHANGE_NONE) types[i] = CHANGE_UPDATE;
                values[i] = remainingQuota[i];
            }
            bucketsChanged[b] |= types[i] != CHANGE_NONE;
        }
        remainingQuotaBuckets[b] = values;
        changeTypes[b] = types;
        bucketsSliceStarts[b] = resize(bucketsSliceStarts[b], size);
    }

    /**
     * The slice start is part of a slice's key, so only the starts of new slices are taken while
     * change tracking is on.
     */
    public void setQmBucketsSliceStarts(int bucketId, long[] sliceStarts) {
        int b = bucketId - 1;
        long[] starts = resize(bucketsSliceStarts[b], remainingQuotaBuckets[b].length);
        for (int i = 0; i < sliceStarts.length && i < starts.length; i++) {
            if (!changeTrack || changeTypes[b][i] == CHANGE_INSERT) starts[i] = sliceStarts[i];
        }
        bucketsSliceStarts[b] = starts;
    }

    public int getSceBucketLength() {
        return remainingSceQuota.length;
    }

    public long[] getRemainingSceQuota() {
        return remainingSceQuota;
    }

    public long getSceBucketRemainingQuota(int sceBucketId) {
        return remainingSceQuota[sceBucketId - 1];
    }

    /**
     * The SCE of the state is the SCE of its first SCE bucket, 0 when there is none.
     */
    public long getSceIP() {
        return sceIP.length > 0 ? sceIP[0] : 0;
    }

    public long getSceIP(int sceBucketId) {
        return sceIP[sceBucketId - 1];
    }

    public long getLastQuotaProvisionTime(int sceBucketId) {
        return lastQuotaProvisionTime[sceBucketId - 1];
    }

    public boolean isQmSceBucketsChanged(int sceBucketId) {
        return sceBucketsChanged[sceBucketId - 1];
    }

    /**
     * The SCE of the bucket changed, so its stored row is replaced rather than updated.
     */
    public boolean isQmSceBucketsKeyChanged(int sceBucketId) {
        return sceBucketsKeyChanged[sceBucketId - 1];
    }

    public void setRemainingSceQuota(long[] remainingQuota) {
        resizeSceBuckets(remainingQuota.length);
        for (int i = 0; i < remainingQuota.length; i++) {
            sceBucketsChanged[i] |= changeTrack && remainingSceQuota[i] != remainingQuota[i];
            remainingSceQuota[i] = remainingQuota[i];
        }
    }

    public void setSceIP(long[] ips) {
        resizeSceBuckets(ips.length);
        for (int i = 0; i < ips.length; i++) {
            if (changeTrack && sceIP[i] != ips[i]) {
                sceBucketsChanged[i] = true;
                sceBucketsKeyChanged[i] = true;
            }
            sceIP[i] = ips[i];
        }
    }

    public void setLastQuotaProvisionTime(long[] times) {
        resizeSceBuckets(times.length);
        for (int i = 0; i < times.length; i++) {
            sceBucketsChanged[i] |= changeTrack && lastQuotaProvisionTime[i] != times[i];
            lastQuotaProvisionTime[i] = times[i];
        }
    }

    /**
     * The quota remaining in all SCEs together.
     */
    public void setSceRemainingQuota(long quota) {
        sceRemainingQuota = quota;
    }

    /**
     * The stored SCE bucket rows, each {bucket id, SCE IP, remaining quota, provision time}.
     */
    public void setQuotaValues(ArrayList values) {
        quotaValues = values;
    }

    /**
     * Entries "sceIp,breachTime" of the SCEs in which a bucket was breached.
     */
    public void setBreachedSceIpList(ArrayList list) {
        breachedSceIpList = list;
    }

    public void setSceListPerBucket(Set sceList) {
        sceListPerBucket = sceList;
    }

    /**
     * SCE IP (Long) to the quota remaining in it (Long).
     */
    public void setsceListWithRemainingQuotas(HashMap sceList) {
        sceListWithRemainingQuotas = sceList;
    }

    private void resizeSceBuckets(int size) {
        if (size <= remainingSceQuota.length) return;
        remainingSceQuota = resize(remainingSceQuota, size);
        sceIP = resize(sceIP, size);
        lastQuotaProvisionTime = resize(lastQuotaProvisionTime, size);
        boolean[] changed = new boolean[size];
        boolean[] keyChanged = new boolean[size];
        for (int i = sceBucketsChanged.length; i < size; i++) {
            changed[i] = changeTrack;
            keyChanged[i] = changeTrack;
        }
        System.arraycopy(sceBucketsChanged, 0, changed, 0, sceBucketsChanged.length);
        System.arraycopy(sceBucketsKeyChanged, 0, keyChanged, 0, sceBucketsKeyChanged.length);
        sceBucketsChanged = changed;
        sceBucketsKeyChanged = keyChanged;
    }

    private static long[] resize(long[] arr, int size) {
        long[] result = new long[size];
        System.arraycopy(arr, 0, result, 0, Math.min(arr.length, size));
        return result;
    }
}
