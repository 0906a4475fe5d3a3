package com.lorsaza.management.smm.database;

/**
 * The repository could not be set up (connections, tables or translation tables).
 */
public class DBSetupFailedException extends RuntimeException {

    public DBSetupFailedException(String message) {
        super(message);
    }
}
