package com.lorsaza.management.smm;

import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.api.common.InvocationDescriptorApiDispatcher;
import com.lorsaza.management.api.subscribers.SmmSEAgentApiImpl;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.StreamReplyHandler;
import com.lorsaza.management.se.smm.ErrorCode;
import com.lorsaza.management.smm.database.DataRepository;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * Base of the tasks that bring a device (SE) in line with the subscriber database, each in a thread
 * of its own. The operations go to the device as descriptions (smmAgentStreamApi) through its
 * handler; each failed one is counted in errorCount. A task can be stopped; its outcome is in the
 * SyncResult, null when it ended well.
 */
public abstract class SeSynchronizationTask implements Runnable {

    private static Logger logcat = Logger.getLogger(SeSynchronizationTask.class);

    protected DataRepository db;
    protected SmmDomainHandler.SEHandler seHandler;
    protected SmmMbean smmMBean;
    protected String domainName;
    protected String seLogicalName;
    protected String seIpAddress;
    protected String opName;
    protected String abortSubscriberMessage;
    protected int taskRate;
    protected int errorCount = 0;
    protected boolean redundancyStatusActive;
    protected SmmSEAgentApi smmAgentStreamApi = new SmmSEAgentApiImpl(new InvocationDescriptorApiDispatcher());
    protected InvocationDescriptor resetFailureCountdownDescriptor;
    protected StreamReplyHandler errorReportReplyHandler = new StreamReplyHandler() {
        public void handleReply(InvocationDescriptor operation, Object reply, Object handback) {
            if (reply == null) return;
            try {
                Object[] errors = (Object[]) ((Arguments) InvocationHelper.createArgumentsFromResult(reply)).get("errorCodes");
                reply = null;
                // a mapping the subscriber has already (18) is no failure of the synchronization
                for (int i = 0; errors != null && i < errors.length && reply == null; i++) {
                    if (((ErrorCode) errors[i]).getIndex() != 18) reply = errors[i];
                }
                if (reply == null) return;
            } catch (IllegalArgumentException e) {
                // not a result: the failure itself
            }
            synchronized (SeSynchronizationTask.this) {
                errorCount++;
            }
            logcat.warn(opName + ": " + operation.getOperationName() + " of " + handback + " failed: " + reply);
        }
    };

    private SyncResult result;
    private volatile boolean stopped = false;
    private boolean finished = false;

    SeSynchronizationTask(DataRepository database, SmmDomainHandler.SEHandler _seHandler, MBeanServer mbs, SmmMbean theSmmMBean,
            String domain, String seName, String seIp, String threadName, String syncReason, int rate, boolean isRedundancyStatusActive,
            SyncResult syncResult) {
        db = database;
        seHandler = _seHandler;
        smmMBean = theSmmMBean;
        domainName = domain;
        seLogicalName = seName;
        seIpAddress = seIp;
        taskRate = rate;
        redundancyStatusActive = isRedundancyStatusActive;
        result = syncResult;
        opName = "synchronization of " + seName + " in domain " + domain + " (" + syncReason + ")";
        abortSubscriberMessage = "The " + opName + " was aborted";
        try {
            resetFailureCountdownDescriptor = (InvocationDescriptor) smmAgentStreamApi.resetFailureCountdown();
        } catch (WrapperException e) {
            throw new IllegalStateException(e);
        }
    }

    public final boolean stopped() {
        return stopped;
    }

    public final void stop() {
        stopped = true;
    }

    /**
     * Ends the task, however it ended; a second call does nothing.
     */
    protected synchronized void finishup() {
        if (!finished) {
            finished = true;
            logcat.info(opName + " ended with " + errorCount + " errors");
        }
    }

    /**
     * The device is then out of line with the database altogether.
     */
    protected void setSyncFailed() {
        seHandler.setSmSynchronizationFailuresPercentage(100);
    }

    protected void setSyncResult(String message) {
        result.result = message;
    }

    /**
     * Makes sure the database knows the device, whose subscribers the task records.
     */
    protected void synchParticipants() {
        db.addSE(seLogicalName);
    }

    protected abstract void emitSyncDoneEvents();

    public void emitSyncAbortedEvents() {
        logcat.warn(abortSubscriberMessage);
    }

    /**
     * The outcome of a synchronization: null when it ended well, else what went wrong.
     */
    public static class SyncResult {
        private volatile String result;

        public String getResult() {
            return result;
        }
    }
}
