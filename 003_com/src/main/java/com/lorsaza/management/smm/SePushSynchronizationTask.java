/*
 * run signals the start to the device handler and records the device in the database. When the
 * device is the active one, it also removes the subscribers introduced before and scans the domain
 * at taskRate, and the scan calls handle with each subscriber name. handle reads the IPv4 and IPv6
 * data for the name and sends a login description for each one that exists through the handler;
 * errorReportReplyHandler counts the failed replies. The end is signalled as a success only when
 * the task was not stopped and nothing threw, and the handler gets syncDone in every case.
 */
package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.smm.database.ScannedElementHandler;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * Runs synchronization of SE against the SMM (push version): the subscribers the SM introduced
 * to the device are removed, and every subscriber of the domain that has mappings is logged in
 * again with its mappings and tunables. A standby device is left as it is; it is synchronized when
 * it becomes active.
 */
public class SePushSynchronizationTask extends SeSynchronizationTask implements ScannedElementHandler {

    private static Logger logcat = Logger.getLogger(SePushSynchronizationTask.class);

    /**
     * Counts the subscribers handled without an exception, whether or not they had data; only
     * handle changes it.
     */
    private long loginCount = 0;

    SePushSynchronizationTask(DataRepository database, SmmDomainHandler.SEHandler _seHandler, MBeanServer mbs, SmmMbean theSmmMBean,
            String domain, String seName, String seIp, String _threadName, String syncReason, int rate, boolean isRedundancyStatusActive,
            SyncResult result) {
        super(database, _seHandler, mbs, theSmmMBean, domain, seName, seIp, _threadName, syncReason, rate, isRedundancyStatusActive, result);
    }

    public void run() {
        try {
            UserLog.info("SM", UserLogMessages.get("SeSynchronizationTask.startPushUpdate",
                    new String[] {domainName, seLogicalName + "(" + seIpAddress + ")"}));
            seHandler.signalSyncStart(false);
            synchParticipants();
            // A standby device still gets the start and end signals and the database entry. It
            // ends counted as a success, with no logins.
            if (redundancyStatusActive) {
                seHandler.removeAllIntroducedParties();
                db.performDomainSyncScanTask(domainName, this, taskRate);
            }
            // A stop, whether from handle on a lost connection or from outside, turns the run into
            // an abort: the end is signalled as failed and the result holds the abort message.
            if (stopped()) {
                seHandler.signalSyncEnd(false, false);
                emitSyncAbortedEvents();
                setSyncResult(abortSubscriberMessage);
                return;
            }
            seHandler.signalSyncEnd(true, false);
            emitSyncDoneEvents();
            // Reached only on a complete run, which resets the failure percentage to 0; a thrown
            // failure sets it to 100 instead.
            seHandler.setSmSynchronizationFailuresPercentage(0);
        } catch (Throwable t) {
            logcat.fatal("Failure of " + opName, t);
            seHandler.signalSyncEnd(false, false);
            setSyncFailed();
            setSyncResult("Failure of " + opName + ": " + t.getMessage());
        } finally {
            // Runs on every path, so the end is logged once and the handler always learns that the
            // task is over.
            finishup();
            seHandler.syncDone(this);
        }
    }

    /**
     * Logs the subscriber of the name in, with its IPv4 and its IPv6 mappings.
     */
    public boolean handle(Object element) {
        // Once the task is stopped, each later call returns false at once. A dropped connection
        // also stops the task, so run reports it as aborted.
        if (stopped() || !seHandler.isConnectionActive()) {
            stop();
            return false;
        }
        String name = (String) element;
        try {
            // Element 0 holds the IPv4 data and element 1 the IPv6 data; either may be null.
            DataRepository.SubscriberData[] subs = db.getDualSubscriber(name);
            if (subs[0] != null) {
                DataRepository.SubscriberData sub = subs[0];
                InvocationDescriptor desc = (InvocationDescriptor) seHandler.logonOperationsCreator.createLoginOperation(smmAgentStreamApi,
                        seLogicalName, name, sub.getIPs(), sub.getSignificantBits(), sub.getTunneledIPs(), sub.getTunneledSignificantBits(),
                        sub.getTunneledVpnNames(), sub.getTunableNames(), sub.getTunableValues(), sub.getState(), false, false);
                // The name is the handback, so a failed reply is logged under it.
                seHandler.invoke(desc, errorReportReplyHandler, name, 30000L, true);
            }
            if (subs[1] != null) {
                DataRepository.SubscriberData sub = subs[1];
                // additive is true here but false for the IPv4 login, so when both kinds of data
                // exist the second login is the additive one; no extended attributes are sent.
                InvocationDescriptor desc = (InvocationDescriptor) seHandler.logonOperationsCreator.createIPv6LoginOperation(smmAgentStreamApi,
                        name, IPV6Utilities.getIPv6LongArrayAsIntArray(sub.getIPs()), IPV6Utilities.getIPv6PrefixAsByteArray(sub.getIPV6Prefix()),
                        sub.getTunableNames(), sub.getTunableValues(), sub.getState(), true, false, null, null, null, null, null);
                seHandler.invoke(desc, errorReportReplyHandler, name, 30000L, true);
            }
            loginCount++;
            return true;
        } catch (Exception e) {
            logcat.warn("Failure in sync of " + name + " into " + seLogicalName, e);
            // The lock is the task itself, the same one the reply handler takes for its count.
            synchronized (this) {
                errorCount++;
            }
            return false;
        }
    }

    protected void emitSyncDoneEvents() {
        UserLog.info("SM", UserLogMessages.get("SeSynchronizationTask.finishPushUpdate", new String[] {domainName, seLogicalName}));
        logcat.info(opName + " in push-mode finished with " + errorCount + " errors, (logins - " + loginCount + ')');
    }
}
