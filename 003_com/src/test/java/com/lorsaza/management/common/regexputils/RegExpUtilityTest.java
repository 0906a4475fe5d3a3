/*
 * Builds rule sets in a configuration section and runs them on arrays of field values. A reduction
 * rule reduces each field to its joined regex groups. The fields are then joined by the separator,
 * and the first matching rule's result, with $n replaced by groups, becomes the output.
 */
package com.lorsaza.management.common.regexputils;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.common.CompleteConfFile;

import java.util.regex.PatternSyntaxException;

import org.junit.jupiter.api.Test;

/**
 * The rules of a section as the LEGs run them: reduction of each field, the join, and the first
 * matching rule's result.
 */
class RegExpUtilityTest
{
	RegExpUtility utility = new RegExpUtility("test");

	/**
	 * Arguments come as name, value pairs, so their count must be even.
	 */
	RegExpRules rules(String... properties)
	{
		CompleteConfFile cfg = new CompleteConfFile();
		cfg.addSection("Rules");
		for (int i = 0; i < properties.length; i += 2)
			cfg.setProperty("Rules", properties[i], properties[i + 1]);
		return utility.getRules(cfg.getSection1("Rules"), null);
	}

	@Test
	void fieldsAreReducedToTheirGroupsAndJoinedWithoutTheMissingOnes()
	{
		// jo.smith@isp is reduced to its two groups, "jo" and "smith", joined without a separator.
		// "port-7" matches a rule with no groups and stays whole. The null realm is left out of
		// the join, so no doubled separator appears.
		RegExpRules rules = rules("fields", "user,port,realm", "field_seperator", "/", "reduction_rule.user", "^(\\w+)\\.(\\w+)@.*$",
			"reduction_rule.port", "^port-\\d+$", "reduction_rule.realm", "^@(.*)$");

		RegExpUtility.RegExpResult result = utility.manipulateString(new String[] { "jo.smith@isp", "port-7", null }, rules);
		// Return code 1 comes with a result here. Return code 0 comes with null when no rule fits.
		assertEquals(1, result.returnCode);
		assertEquals("josmith/port-7", result.result);

		// "bob" does not match the user rule, so it is kept unchanged.
		result = utility.manipulateString(new String[] { "bob", null, "@isp.com" }, rules);
		assertEquals("bob/isp.com", result.result);
	}

	@Test
	void theFirstMatchingRuleGivesTheResultWithItsGroups()
	{
		// No field_seperator is set, so the fields are joined with '_'. "x","42" becomes "x_42",
		// which rule 1 turns into "1" followed by 42. "yz_42" fits rule 2 and gives "42-y". "yz_-"
		// fits only the catch-all.
		RegExpRules rules = rules("fields", "a,b", "matching_rule.1", "^x_(\\d+)$", "matching_result.1", "1$1", "matching_rule.2",
			"^(\\w)\\w*_(\\d+)$", "matching_result.2", "$2-$1", "matching_rule.3", "^.*$", "matching_result.3", "other");

		assertEquals("142", utility.manipulateString(new String[] { "x", "42" }, rules).result);
		assertEquals("42-y", utility.manipulateString(new String[] { "yz", "42" }, rules).result);
		assertEquals("other", utility.manipulateString(new String[] { "yz", "-" }, rules).result);
	}

	@Test
	void noMatchingRuleThatFitsGivesNoResult()
	{
		RegExpUtility.RegExpResult result = utility.manipulateString(new String[] { "abc" },
			rules("fields", "a", "matching_rule.1", "^\\d+$", "matching_result.1", "5"));
		assertEquals(0, result.returnCode);
		assertNull(result.result);
	}

	@Test
	void anInvalidRuleIsRefused()
	{
		// A bad pattern is refused while the rules are built, not when they are used.
		assertThrows(PatternSyntaxException.class, () -> rules("fields", "a", "reduction_rule.a", "(x"));
		assertThrows(PatternSyntaxException.class, () -> rules("fields", "a", "matching_rule.1", "[x"));
	}
}
