/*
 * Checked exception that carries only a message and adds no fields.
 */
package com.lorsaza.management.smm;

public class VpnMappingException extends Exception {

    public VpnMappingException(String message) {
        super(message);
    }
}
