/*
 * Gives the validator the empty text, exactly 21 numbers, 22 numbers and a list with a word in it.
 * It checks which of them pass and what messages the two refused ones carry.
 */
package com.lorsaza.apps.engage.policy.adv;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The value of the UDP ports option: up to 21 comma separated numbers.
 */
class CsvNumberListValidatorTest {

    @Test
    void acceptsUpTo21NumbersAndRefusesMoreOrOtherText() throws Exception {
        CsvNumberListValidator validator = new CsvNumberListValidator();
        validator.validate("");
        // Twenty-one numbers pass, one of them in double quotes; the quotes are not taken as part
        // of the number.
        validator.validate("53,\"123\",161,162,500,514,1701,1812,1813,2049,3478,4500,5060,5061,5353,6000,6001,6002,6003,6004,6005");

        ValidationException e = assertThrows(ValidationException.class,
                () -> validator.validate("1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22"));
        assertEquals("Maximum 21 ports are only allowed", e.getMessage());
        e = assertThrows(ValidationException.class, () -> validator.validate("53,dns"));
        // The message wraps that of the NumberFormatException thrown when parsing "dns".
        assertEquals("expected a number, found 'For input string: \"dns\"'", e.getMessage());
    }
}
