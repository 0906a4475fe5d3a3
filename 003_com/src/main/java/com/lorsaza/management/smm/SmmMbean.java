package com.lorsaza.management.smm;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The subscriber management MBean. Holds the critical errors reported by its components.
 */
public class SmmMbean {

    private static Logger logcat = Logger.getLogger(SmmMbean.class);

    private static ArrayList criticalErrors = new ArrayList();

    public static void addCriticalError(String error) {
        logcat.fatal(error);
        synchronized (criticalErrors) {
            criticalErrors.add(error);
        }
    }
}
