package com.lorsaza.management.smm;

import com.lanravo.qm.QuotaManagerMBean;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.smm.common.SmmConfig;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Login with quota: when the server logs a subscriber in to an SCE, the quota manager provisions
 * the quota of the subscriber's package on that SCE. The server queues {subscriber name, package
 * id (Integer), SCE name}; threads hand each to the quota manager. The queue size, the number of
 * threads and their keep-alive time (seconds) are those of the [Quota Manager] section.
 */
public class LogonOperationWithQuota {

    /** the tunable that holds a subscriber's package */
    public static final String PACKAGE_ID_TUNABLE = "packageId";

    private static Logger logcat = Logger.getLogger(LogonOperationWithQuota.class);

    private static ThreadPoolExecutor executor = null;

    /**
     * Starts the threads that hand the queued logins to the quota manager and its SCE APIs.
     */
    public static synchronized void setApiConnection() {
        if (executor != null) {
            return;
        }
        int threads = SmmConfig.getLoginWithQuotaThreadSize();
        long keepAliveTime = SmmConfig.getLoginWithQuotaThreadKeepAliveTime();
        executor = new ThreadPoolExecutor(threads, threads, keepAliveTime, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(SmmConfig.getLoginWithQuotaQueueSize()));
        executor.allowCoreThreadTimeOut(keepAliveTime > 0);
    }

    /**
     * The index of the package id among the tunables, -1 when there is none.
     */
    public static int getpackageIdIndex(String[] tunableNames) {
        return ArrayUtilities.findInArray(PACKAGE_ID_TUNABLE, tunableNames);
    }

    public static void insertDataToQueue(final Object[] data) {
        if (executor == null) {
            logcat.warn("login with quota is not initiated, no quota for " + data[0]);
            return;
        }
        try {
            executor.execute(new Runnable() {
                public void run() {
                    QuotaManagerMBean.getInstance().provisionQuota((String) data[0], ((Integer) data[1]).intValue(), (String) data[2]);
                }
            });
        } catch (RejectedExecutionException e) {
            logcat.warn("the login with quota queue is full, no quota for " + data[0]);
        }
    }
}
