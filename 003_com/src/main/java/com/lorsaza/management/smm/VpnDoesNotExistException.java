/*
 * Checked exception holding just a message, with no extra state.
 */
package com.lorsaza.management.smm;

public class VpnDoesNotExistException extends Exception {

    public VpnDoesNotExistException(String message) {
        super(message);
    }
}
