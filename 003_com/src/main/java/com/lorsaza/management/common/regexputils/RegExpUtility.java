package com.lorsaza.management.common.regexputils;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

/**
 * Regular-expression rules that turn the values of a few fields, such as the attributes of a
 * message, into one value, such as a subscriber ID or a policy. A configuration section holds the
 * rules:
 * <pre>
 * fields = name1,name2           the fields, in the order their values come
 * field_seperator = _            what joins the field values (default _)
 * reduction_rule.name1 = regexp  a value of the field that the expression matches is reduced
 *                                to its groups, joined
 * matching_rule.1 = regexp       the first of matching_rule.1, .2 ... that matches the joined
 * matching_result.1 = value      values gives its result, in which $1, $2 ... are its groups
 * </pre>
 * Fields without a value are left out of the join. With no matching rule the joined values are
 * the result. An expression matches a value when it matches all of it. Both engines, jdk and gnu,
 * run on java.util.regex.
 */
public class RegExpUtility
{
	private static Logger logcat = Logger.getLogger(RegExpUtility.class);

	public static final String FIELDS_LABEL = "fields";
	public static final String FIELD_SEPARATOR_LABEL = "field_seperator";
	public static final String REDUCTION_RULE_PREFIX = "reduction_rule.";
	public static final String MATCHING_RULE_PREFIX = "matching_rule.";
	public static final String MATCHING_RESULT_PREFIX = "matching_result.";
	public static final String DEFAULT_SEPARATOR = "_";

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * returnCode 1 when the rules gave a result (or the pattern is valid), 0 when not.
	 */
	public static class RegExpResult
	{
		public int returnCode;
		public String result;

		public RegExpResult(int returnCode, String result)
		{
			this.returnCode = returnCode;
			this.result = result;
		}
	}

	private String owner;
	private String engine = "jdk";

	public RegExpUtility(String owner)
	{
		this.owner = owner;
	}

	public void setEngine(String engine)
	{
		if (engine != null)
			this.engine = engine;
	}

	public RegExpResult checkPatternValidity(String pattern)
	{
		try
		{
			Pattern.compile(pattern);
			return new RegExpResult(1, null);
		}
		catch (PatternSyntaxException e)
		{
			return new RegExpResult(0, e.getMessage());
		}
	}

	/**
	 * The rules of the section; an invalid expression throws PatternSyntaxException.
	 */
	public RegExpRules getRules(CompleteConfFile.Section section, StringBuffer out)
	{
		RegExpRules rules = new RegExpRules();
		Vector fields = section.getPropertyList(FIELDS_LABEL);
		rules.fields = (fields == null ? new String[0] : (String[]) fields.toArray(new String[fields.size()]));
		CompleteConfFile.Property separator = section.getProperty(FIELD_SEPARATOR_LABEL);
		rules.separator = (separator == null ? DEFAULT_SEPARATOR : separator.getValue());
		rules.reductionRules = new Pattern[rules.fields.length];
		for (int i = 0; i < rules.fields.length; i++)
		{
			CompleteConfFile.Property rule = section.getProperty(REDUCTION_RULE_PREFIX + rules.fields[i]);
			if (rule != null)
				rules.reductionRules[i] = Pattern.compile(rule.getValue());
		}
		Vector matching = new Vector();
		Vector results = new Vector();
		CompleteConfFile.Property rule;
		for (int n = 1; (rule = section.getProperty(MATCHING_RULE_PREFIX + n)) != null; n++)
		{
			matching.add(Pattern.compile(rule.getValue()));
			CompleteConfFile.Property result = section.getProperty(MATCHING_RESULT_PREFIX + n);
			results.add(result == null ? "$0" : result.getValue());
		}
		rules.matchingRules = (Pattern[]) matching.toArray(new Pattern[matching.size()]);
		rules.matchingResults = (String[]) results.toArray(new String[results.size()]);
		if (out != null)
			out.append("[" + section.getName() + "]: " + rules.fields.length + " field(s), " + rules.matchingRules.length
				+ " matching rule(s)" + LINE_SEPARATOR);
		return rules;
	}

	/**
	 * Checks that each reduction and matching rule of the section is a valid expression. An
	 * invalid one is an error of the result (which then fails) when isError is set, else a
	 * warning; out, when not null, is told each rule checked.
	 */
	public void validateConfigurationRules(CompleteConfFile.Section section, ValidationResult result, boolean isError,
		StringBuffer out)
	{
		CompleteConfFile.Property[] properties = section.getProperties(null);
		for (int i = 0; i < properties.length; i++)
		{
			String name = properties[i].getName();
			if (!name.startsWith(REDUCTION_RULE_PREFIX) && !name.startsWith(MATCHING_RULE_PREFIX))
				continue;
			RegExpResult valid = checkPatternValidity(properties[i].getValue());
			if (out != null)
				out.append("[" + section.getName() + "] " + name + (valid.returnCode == 1 ? " is valid" : " is invalid")
					+ LINE_SEPARATOR);
			if (valid.returnCode == 1)
				continue;
			String error = "[" + section.getName() + "] " + name + " = " + properties[i].getValue()
				+ " is an invalid regular expression: " + valid.result;
			if (isError)
			{
				result.addError(error);
				result.setResult(ValidationResult.FAILURE);
			}
			else
				result.addWarning(error);
		}
	}

	/**
	 * The value the rules give for the field values; a null value is a field that is missing.
	 */
	public RegExpResult manipulateString(String[] values, RegExpRules rules)
	{
		return manipulateString(values, rules, null);
	}

	private RegExpResult manipulateString(String[] values, RegExpRules rules, StringBuffer out)
	{
		StringBuffer joined = new StringBuffer();
		boolean first = true;
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] == null)
				continue;
			String value = values[i];
			if (i < rules.reductionRules.length && rules.reductionRules[i] != null)
			{
				String reduced = reduce(rules.reductionRules[i], value);
				if (reduced != null)
					value = reduced;
			}
			if (out != null)
				out.append((i < rules.fields.length ? rules.fields[i] : "field " + (i + 1)) + "='" + values[i] + "' reduced to '"
					+ value + '\'' + LINE_SEPARATOR);
			if (!first)
				joined.append(rules.separator);
			joined.append(value);
			first = false;
		}
		if (rules.matchingRules.length == 0)
			return new RegExpResult(1, joined.toString());
		for (int n = 0; n < rules.matchingRules.length; n++)
		{
			Matcher m = rules.matchingRules[n].matcher(joined);
			if (m.matches())
			{
				StringBuffer result = new StringBuffer();
				m.appendReplacement(result, rules.matchingResults[n]);
				if (out != null)
					out.append("'" + joined + "' matches " + MATCHING_RULE_PREFIX + (n + 1) + LINE_SEPARATOR);
				return new RegExpResult(1, result.toString());
			}
		}
		if (out != null)
			out.append("'" + joined + "' matches no matching rule" + LINE_SEPARATOR);
		return new RegExpResult(0, null);
	}

	/**
	 * Runs the rules of the configuration's section on the fields given by name, telling the steps
	 * in out when it is not null.
	 */
	public RegExpResult performManipulationTest(String[] names, String[] values, String section, SMCompleteConf conf,
		StringBuffer out)
	{
		CompleteConfFile.Section rulesSection = conf.getSection1(section);
		if (rulesSection == null)
			throw new IllegalArgumentException("no section [" + section + "] in the configuration");
		RegExpRules rules = getRules(rulesSection, out);
		String[] fieldValues = values;
		if (rules.fields.length > 0)
		{
			fieldValues = new String[rules.fields.length];
			for (int i = 0; i < names.length; i++)
			{
				int index = ArrayUtilities.findInArray(names[i], rules.fields);
				if (index < 0)
					throw new IllegalArgumentException("'" + names[i] + "' is not a field of section [" + section + ']');
				fieldValues[index] = values[i];
			}
		}
		return manipulateString(fieldValues, rules, out);
	}

	/**
	 * Reduces the input by the rule, telling the result in out.
	 */
	public boolean testReductionRule(String regExp, String input, Boolean performance, int iterations, StringBuffer out)
	{
		return testRule(regExp, input, performance, iterations, out, true);
	}

	/**
	 * Matches the input against the rule, telling the result in out.
	 */
	public boolean testMatchingRule(String regExp, String input, Boolean performance, int iterations, StringBuffer out)
	{
		return testRule(regExp, input, performance, iterations, out, false);
	}

	private boolean testRule(String regExp, String input, Boolean performance, int iterations, StringBuffer out, boolean reduction)
	{
		String kind = (reduction ? "Reduction" : "Matching");
		Pattern pattern;
		try
		{
			pattern = Pattern.compile(regExp);
		}
		catch (PatternSyntaxException e)
		{
			out.append('\'' + regExp + "' is an invalid regular expression pattern: " + e.getMessage());
			return false;
		}
		String reduced = reduce(pattern, input);
		if (reduced == null)
		{
			out.append('\'' + input + "' does not match the " + kind.toLowerCase() + " rule '" + regExp + '\'');
			return false;
		}
		out.append(reduction ? "Reduction result='" + reduced + '\'' : '\'' + input + "' matches the matching rule '" + regExp + '\'');
		if (performance != null && performance.booleanValue())
		{
			long start = System.currentTimeMillis();
			for (int i = 0; i < iterations; i++)
				reduce(pattern, input);
			out.append(LINE_SEPARATOR + kind + " operation average time is " + ((double) (System.currentTimeMillis() - start) / iterations)
				+ " ms");
		}
		logcat.debug(owner + " (" + engine + ") tested " + regExp);
		return true;
	}

	/**
	 * The groups of the match joined, the input itself for a rule without groups, or null when
	 * the rule does not match all of the input.
	 */
	private static String reduce(Pattern rule, String input)
	{
		Matcher m = rule.matcher(input);
		if (!m.matches())
			return null;
		if (m.groupCount() == 0)
			return input;
		StringBuffer reduced = new StringBuffer();
		for (int i = 1; i <= m.groupCount(); i++)
		{
			if (m.group(i) != null)
				reduced.append(m.group(i));
		}
		return reduced.toString();
	}
}
