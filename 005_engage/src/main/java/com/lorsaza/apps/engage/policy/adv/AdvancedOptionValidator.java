package com.lorsaza.apps.engage.policy.adv;

/**
 * Checks a value of an advanced option before it is set.
 */
public interface AdvancedOptionValidator {

    void validate(Object value) throws ValidationException;
}
