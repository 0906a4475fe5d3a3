/*
 * Builds a JMX notification of type smm.seError whose message gives the error's description, the
 * subscriber, the SE and the domain.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.se.smm.ErrorCode;

import javax.management.Notification;

/**
 * A device (SE) reported an error for an operation on a subscriber.
 */
public class SmmSeErrorNotification extends Notification {

    public static final String TYPE = "smm.seError";

    private static long sequence = 0;

    public SmmSeErrorNotification(Object source, String subscriber, ErrorCode error, String se, String domain) {
        super(TYPE, source, nextSequence(), "Error '" + error.getDescription() + "' for subscriber " + subscriber + " on " + se
                + " (domain " + domain + ")");
    }

    /**
     * Synchronized so that concurrent constructors get distinct sequence numbers; the first
     * notification gets 1.
     */
    private static synchronized long nextSequence() {
        return ++sequence;
    }
}
