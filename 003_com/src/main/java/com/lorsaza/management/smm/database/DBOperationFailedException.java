package com.lorsaza.management.smm.database;

/**
 * A repository operation could not be completed.
 */
public class DBOperationFailedException extends RuntimeException {

    public DBOperationFailedException(String message) {
        super(message);
    }
}
