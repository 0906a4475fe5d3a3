package com.lorsaza.management.smm;

/**
 * An operation on a device (SE) failed.
 */
public class SeException extends Exception {

    public SeException(String message, String seName) {
        super(message);
    }
}
