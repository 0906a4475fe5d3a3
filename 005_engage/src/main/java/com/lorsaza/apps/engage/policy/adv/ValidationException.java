/*
 * A checked exception whose message says why a value was refused.
 */
package com.lorsaza.apps.engage.policy.adv;

public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
