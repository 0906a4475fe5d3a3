package com.lorsaza.management.smm;

/**
 * An operation on a device (SE) failed.
 */
public class SeException extends Exception {

    private String seName;

    public SeException(String message, String seName) {
        super(message);
        this.seName = seName;
    }

    public String getSeName() {
        return seName;
    }
}
