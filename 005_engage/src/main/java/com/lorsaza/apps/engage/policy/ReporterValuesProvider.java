/*
 * Builds service configuration values for an SE and pushes them to a CM. A text copy of the values
 * is first written to values.ini in the user's lorsaza folder. setDCWithValuesIni picks the
 * updater and runs performDcUpdate on a daemon thread through execCodeWithTimeout, waiting up to
 * ten minutes. Failures and timeouts fire warning notifications and set the failed flag, which
 * callers read through isFailed once the call returns. The flag is cleared at the start of each
 * update, and a timed-out update may keep running after the call returns.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.management.common.WrapperException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;

import org.apache.log4j.Category;

public class ReporterValuesProvider {

    /**
     * Holds the same values in two forms: the table goes to the updater, and the text is written
     * to values.ini. toString returns the text.
     */
    public static class ReporterValues {
        private Object[][] table;
        private String text;

        ReporterValues(Object[][] table, String text) {
            this.table = table;
            this.text = text;
        }

        protected Object[][] getAsTable() {
            return this.table;
        }

        protected String getAsText() {
            return this.text;
        }

        @Override
        public String toString() {
            return getAsText();
        }
    }

    private static final Category logcat = Category.getInstance(ReporterValuesProvider.class);
    /**
     * 1000 * 60 * 10 = 600,000 ms, which is ten minutes.
     */
    private static final int TIME_OUT_MILLIS = 1000 * 60 * 10;
    /**
     * Written both by the calling thread and by the update thread when that thread fails.
     */
    private boolean failed;

    public boolean isFailed() {
        return this.failed;
    }

    private String createDcFailureMsg(String dc) {
        return new StringBuilder("Failed to update CM at ").append(dc).append(" with service configuration values").toString();
    }

    private String createDcTimeoutMsg(String dc) {
        return new StringBuilder("Updating CM at ").append(dc).append(" with service configuration timed out. ").append(
            " Operation proceeds in the background.").toString();
    }

    private Runnable createDcUpdateRunnable(final String dc, final String seAddress, final ReporterValues reporterValues,
                                            final ValIniDbAdapter updater) {
        return new Runnable() {

            public void run() {
                performDcUpdate(dc, seAddress, reporterValues, updater);
            }
        };
    }

    private void notifyOfDcUpdateFailure(String msg, String seip) {
        setFailed(true);
        Engage.fireWarningNotification(msg, seip);
    }

    private void notifyOnFailure(String dc, String seip) {
        notifyOfDcUpdateFailure(createDcFailureMsg(dc), seip);

    }

    private void setFailed(boolean b) {
        this.failed = b;
    }

    /**
     * Returns 0 if r finished within msecTimeout and -1 otherwise. An interrupt during join ends
     * the wait early, so a thread that is still alive at that point also counts as a timeout.
     * interrupt only asks the thread to stop. Because the thread is a daemon, it will not keep the
     * JVM alive.
     */
    protected int execCodeWithTimeout(Runnable r, int msecTimeout) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.setName(new StringBuilder("execCodeWithTimeout").append(r.toString()).toString());
        t.start();

        try {
            t.join(msecTimeout);
        } catch (InterruptedException ie) {
            logcat.warn("execCodeWithTimeout: got interrupt", ie);
        }

        if (!t.isAlive()) // Thread completed normally
            return 0;

        // Thread is still running...we have timed out
        logcat.warn("execCodeWithTimeout: timeout elapsed - interrupting");
        t.interrupt();
        return -1;
    }

    /**
     * Creates a fresh ValuesIniMapsManager on each call and returns whatever it builds for this
     * SE.
     */
    ReporterValues getValuesIniString(String seAddress, Policy policy, String seName, SePlatformData sePlatformData) {
        ValuesIniMapsManager mapsManager = new ValuesIniMapsManager();
        return mapsManager.createReporterValues(policy, seAddress, seName, sePlatformData);

    }

    /**
     * Any dcUpdateMethod other than 20 fails before a thread is started. For example, 10 throws an
     * IllegalArgumentException, which is caught below, sends a failure notification and returns.
     */
    void setDCWithValuesIni(final String dc, final String seAddress, final ReporterValues reporterValues, final int dcUpdateMethod, int rpcPort) {
        setFailed(false);
        Engage.fireNotification(new StringBuilder("Updating CM at ").append(dc).append(" with service configuration values ...").toString(),
            seAddress);
        final ValIniDbAdapter updater;
        try {
            // 20 selects the RPC update method, the only one supported
            if (dcUpdateMethod == 20) {
                updater = new RpcValIniDbUpdater(dc, rpcPort);
            } else {
                setFailed(true);
                throw new IllegalArgumentException(
                                                   new StringBuilder().append("dcUpdateMethod ").append(dcUpdateMethod).toString());
            }
        } catch (RuntimeException e1) {
            logcat.error(e1.getMessage(), e1);
            notifyOnFailure(dc, seAddress);
            return;
        } catch (Exception e) {
            logcat.error(e.getMessage(), e);
            notifyOnFailure(dc, seAddress);
            return;
        }
        Runnable dcUpdateRunnable = createDcUpdateRunnable(dc, seAddress, reporterValues, updater);
        int execResult = execCodeWithTimeout(dcUpdateRunnable, TIME_OUT_MILLIS);
        if (execResult != 0) {
            // Timed out - reported as a failure, though the update keeps running in the background
            String msg = createDcTimeoutMsg(dc);
            notifyOfDcUpdateFailure(msg, seAddress);
            logcat.warn(msg);
        }
    }

    /**
     * Runs on the worker thread. values.ini is saved before the database update, so the file holds
     * the new values even when the update fails. A WrapperException adds its message to the
     * warning, while an SQLException gets only the generic failure text.
     */
    private void performDcUpdate(String dc, String seAddress, ReporterValues reporterValues, ValIniDbAdapter updater) {
        try {
            String asText = reporterValues.getAsText();
            saveValIniTmpFile(asText);
            updater.valIniDBUpdate(reporterValues.getAsTable());
            Engage.fireNotification(new StringBuilder("Updating the CM at ").append(dc).append(" completed.").toString(), seAddress);
        } catch (SQLException e) {
            notifyOnFailure(dc, seAddress);
            logcat.error(e.getMessage(), e);
        } catch (WrapperException e) {
            notifyOfDcUpdateFailure(new StringBuilder(createDcFailureMsg(dc)).append(": ").append(e.getMessage()).toString(), seAddress);
            logcat.error(e.getMessage(), e);
        }
    }

    /**
     * Overwrites values.ini in the user's lorsaza folder on every update.
     */
    private void saveValIniTmpFile(String asText) {
        try {

            File valIniPath = new File(Engage.getUserHomeLorsazaFolderName());
            // A failed mkdirs is only logged. The FileOutputStream below then throws
            // FileNotFoundException, which is caught and logged, and the update still goes ahead.
            if (!valIniPath.exists() && !valIniPath.mkdirs()) {
                logcat.warn(new StringBuilder("FAILED: mkdir ").append(valIniPath).toString());
            }
            File valIniFile = new File(valIniPath, "values.ini");
            // FileOutputStream truncates any existing file. println adds a line separator after
            // the text.
            PrintStream printStream = new PrintStream(new FileOutputStream(valIniFile));
            printStream.println(asText);
            printStream.close();
        } catch (FileNotFoundException e) {
            logcat.error(e.getMessage(), e);
        }
    }

}
