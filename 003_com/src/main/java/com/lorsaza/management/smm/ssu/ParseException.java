package com.lorsaza.management.smm.ssu;

/**
 * A line of a subscribers CSV file could not be read.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
