package com.lorsaza.management.smm.ssu;

/**
 * The configuration lacks what the CSV encoder needs.
 */
public class MissConfigurationException extends Exception {

    public MissConfigurationException(String message) {
        super(message);
    }
}
