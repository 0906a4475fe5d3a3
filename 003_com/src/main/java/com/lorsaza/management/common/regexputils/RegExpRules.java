package com.lorsaza.management.common.regexputils;

import java.util.regex.Pattern;

/**
 * The rules of one configuration section, as RegExpUtility.getRules reads them.
 */
public class RegExpRules
{
	String[] fields;
	String separator;
	/** the reduction rule of each field, null for none */
	Pattern[] reductionRules;
	Pattern[] matchingRules;
	String[] matchingResults;
}
