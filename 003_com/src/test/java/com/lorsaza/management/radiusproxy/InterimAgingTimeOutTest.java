/*
 * Checks InterimAgingTimeOut's conversion between the configured text form of the aging timeout
 * and seconds, in both directions, and its validation of that form.
 */
package com.lorsaza.management.radiusproxy;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The aging timeout's configuration form, as the LEGs read it and the tools show it.
 */
class InterimAgingTimeOutTest
{
	@Test
	void theFormReadsAsSecondsAndSecondsShowInTheLargestWholeUnit()
	{
		// A bare number is seconds, m is minutes and d is days in either case, with surrounding
		// spaces dropped; 90m is 90 × 60 = 5400.
		assertEquals(45, InterimAgingTimeOut.convertCfgToSecs("45", true));
		assertEquals(5400, InterimAgingTimeOut.convertCfgToSecs("90m", true));
		assertEquals(2 * 24 * 3600, InterimAgingTimeOut.convertCfgToSecs(" 2D ", false));
		// The largest unit that divides the seconds evenly is used: 5400 is not a whole number of
		// hours (1.5 h), so it shows as 90m, and 61 is not a whole number of minutes.
		assertEquals("90m", InterimAgingTimeOut.convertSecsToCfg(5400));
		assertEquals("2d", InterimAgingTimeOut.convertSecsToCfg(2 * 24 * 3600));
		assertEquals("61s", InterimAgingTimeOut.convertSecsToCfg(61));
	}

	@Test
	void aValueOutOfTheFormIsRefused()
	{
		// A null result means the value is valid; a non-null result means it is refused.
		assertNull(InterimAgingTimeOut.validateInterimAgingTimeout("3h"));
		assertNotNull(InterimAgingTimeOut.validateInterimAgingTimeout("3 hours"));
		assertNotNull(InterimAgingTimeOut.validateInterimAgingTimeout("-5"));
		assertNotNull(InterimAgingTimeOut.validateInterimAgingTimeout("999999999d"));
		// The second argument picks how a bad form fails: -1 when false, IllegalArgumentException
		// when true.
		assertEquals(-1, InterimAgingTimeOut.convertCfgToSecs("1.5h", false));
		assertThrows(IllegalArgumentException.class, () -> InterimAgingTimeOut.convertCfgToSecs("1.5h", true));
	}
}
