package com.lorsaza.apps.engage.common;

/**
 * A file could not be written or read in the form it should have.
 */
public class ImportExportException extends Exception {

    public ImportExportException(String message) {
        super(message);
    }

    public ImportExportException(Throwable t) {
        super(t);
    }
}
