/*
 * Converts IPv4 text to a number and back, refuses malformed text, and splits the first 64 bits of
 * an IPv6 address into two 32-bit values.
 */
package com.lorsaza.apps.engage.management;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The converters between addresses and numbers.
 */
class UtilitiesTest {

    @Test
    void addressesConvertToNumbersAndBack() {
        // Each octet is one byte of the value: 192, 168, 10 and 1 are C0, A8, 0A and 01.
        assertEquals(0xC0A80A01L, Utilities.convertIPStringToLong("192.168.10.1"));
        assertEquals("192.168.10.1", Utilities.convertLongToIPString(0xC0A80A01L));
        assertThrows(NumberFormatException.class, () -> Utilities.convertIPStringToLong("1.2.3.4.5"));
        assertThrows(NumberFormatException.class, () -> Utilities.convertIPStringToLong("1.2.300.4"));

        // The second value holds groups three and four, here 0 and 1; the last four groups take no
        // part in the result.
        assertArrayEquals(new long[] { 0x20010db8L, 0x1L }, Utilities.convertIPv6ToLong("2001:db8:0:1:0:0:0:1"));
        assertArrayEquals(new long[] { 0xfe800001L, 0xffff0002L }, Utilities.convertIPv6ToLong("fe80:1:ffff:2:0:0:0:0"));
    }
}
