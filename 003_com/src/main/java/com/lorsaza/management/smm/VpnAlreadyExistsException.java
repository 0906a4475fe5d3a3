/*
 * Checked exception that carries only a message and adds no fields.
 */
package com.lorsaza.management.smm;

public class VpnAlreadyExistsException extends Exception {

    public VpnAlreadyExistsException(String message) {
        super(message);
    }
}
