/*
 * Parses an INI-style UTF-8 file into named sections of name/value properties and serves their
 * values typed, with defaults. readConfFile fills the shared sections map in file order and
 * collects problems into errors and warnings instead of throwing; only I/O failures throw. The
 * getters look a section up by name, then a property in it. The setProperty overloads create the
 * section on demand. List values are split by splitList for both the outer and the Section
 * getters.
 */
package com.lorsaza.management.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A configuration file made of [sections] holding "name = value" properties. Lines starting with
 * '#' or ';' are comments. A list value is written as comma separated items.
 */
public class CompleteConfFile
{
	private static Logger logcat = Logger.getLogger(CompleteConfFile.class);

	/**
	 * StringTokenizer treats each character of this string as a delimiter.
	 */
	protected static final String LIST_SEPARATOR = ",";

	/**
	 * Chooses the sections and properties that getSections and getProperties return.
	 */
	public interface Filter
	{
		/**
		 * Returning false leaves the section, or the property, out of the result.
		 */
		boolean acceptSection(Section s);
		boolean acceptProperty(Section s, Property p);
	}

	public static class Property
	{
		private String name;
		private String value;

		public Property(String name, String value)
		{
			this.name = name;
			this.value = value;
		}

		public String getName()
		{
			return name;
		}

		public String getValue()
		{
			return value;
		}

		public String toString()
		{
			return name + " = " + value;
		}
	}

	public static class Section
	{
		private String name;
		/**
		 * LinkedHashMap keeps properties in the order first set. Re-setting a name replaces the
		 * value but keeps the original position.
		 */
		private LinkedHashMap<String, Property> properties = new LinkedHashMap<String, Property>();

		public Section(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		public Property getProperty(String propertyName)
		{
			return properties.get(propertyName);
		}

		public Property[] getProperties(Filter filter)
		{
			ArrayList<Property> list = new ArrayList<Property>();
			for (Property p : properties.values())
			{
				// A null filter accepts every property.
				if (filter == null || filter.acceptProperty(this, p))
					list.add(p);
			}
			return list.toArray(new Property[list.size()]);
		}

		/**
		 * The items of a comma separated value, or null when the property is missing.
		 */
		public Vector getPropertyList(String propertyName)
		{
			Property p = getProperty(propertyName);
			if (p == null)
				return null;
			// An empty value gives an empty Vector, not null.
			return splitList(p.getValue());
		}

		void setProperty(String propertyName, String value)
		{
			// Replaces any earlier property of the same name.
			properties.put(propertyName, new Property(propertyName, value));
		}
	}

	/**
	 * Keyed by section name, in the order sections were first seen or added.
	 */
	protected LinkedHashMap<String, Section> sections = new LinkedHashMap<String, Section>();
	/**
	 * Each entry carries the line number. These lists are appended to by every readConfFile call
	 * and are never cleared.
	 */
	protected Vector<String> errors = new Vector<String>();
	protected Vector<String> warnings = new Vector<String>();

	public CompleteConfFile()
	{
	}

	/**
	 * Reads the file into this object. Lines that are not understood are kept as errors, and a
	 * property given twice in a section as a warning (the last value counts).
	 */
	public void readConfFile(String fileName) throws IOException
	{
		// Decoded as UTF-8 whatever the platform default charset is.
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
		try
		{
			Section current = null;
			String line;
			int lineNumber = 0;
			while ((line = in.readLine()) != null)
			{
				lineNumber++;
				// Trimmed first, so indented comments and section headers are still recognised.
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#") || line.startsWith(";"))
					continue;
				if (line.startsWith("["))
				{
					// After a malformed header, current is null, so the properties that follow are
					// reported as outside a section instead of landing in the previous section.
					if (!line.endsWith("]"))
					{
						errors.add("line " + lineNumber + ": bad section line '" + line + '\'');
						current = null;
						continue;
					}
					// The name is trimmed inside the brackets: "[ net ]" becomes "net".
					String name = line.substring(1, line.length() - 1).trim();
					// A header that repeats an earlier one reopens that section, and its new
					// properties merge into it.
					current = sections.get(name);
					if (current == null)
					{
						current = new Section(name);
						sections.put(name, current);
					}
					continue;
				}
				int eq = line.indexOf('=');
				// Covers both no '=' at all (-1) and an empty name such as "=x" (0).
				if (eq <= 0)
				{
					errors.add("line " + lineNumber + ": bad property line '" + line + '\'');
					continue;
				}
				// This check comes after the '=' test, so a malformed line before any section
				// reports as a bad property line.
				if (current == null)
				{
					errors.add("line " + lineNumber + ": property outside of a section '" + line + '\'');
					continue;
				}
				String key = line.substring(0, eq).trim();
				// The split is at the first '=', so "a = b=c" gives name "a" and value "b=c". A
				// value may be empty.
				String value = line.substring(eq + 1).trim();
				// The warning is raised before the overwrite, and then the later value replaces
				// the earlier one.
				if (current.getProperty(key) != null)
					warnings.add("line " + lineNumber + ": property '" + key + "' of section [" + current.getName() + "] given twice");
				current.setProperty(key, value);
			}
		}
		finally
		{
			// Runs on parse and I/O errors too, so the file is always closed.
			in.close();
		}
	}

	public String[] getErrors()
	{
		// Returns a snapshot; later reads do not change an array already handed out.
		return errors.toArray(new String[errors.size()]);
	}

	public String[] getWarnings()
	{
		return warnings.toArray(new String[warnings.size()]);
	}

	public Section getSection1(String sectionName)
	{
		return sections.get(sectionName);
	}

	/**
	 * The properties of the section as Properties, or null when there is no such section.
	 */
	public Properties getSection(String sectionName)
	{
		Section s = getSection1(sectionName);
		if (s == null)
			return null;
		Properties props = new Properties();
		// Reads the section's map directly. The result is a fresh Properties, so changing it does
		// not touch this file's data.
		for (Property p : s.properties.values())
			props.setProperty(p.getName(), p.getValue());
		return props;
	}

	public Section[] getSections(Filter filter)
	{
		ArrayList<Section> list = new ArrayList<Section>();
		for (Section s : sections.values())
		{
			if (filter == null || filter.acceptSection(s))
				list.add(s);
		}
		return list.toArray(new Section[list.size()]);
	}

	public Property[] getProperties(Section section, Filter filter)
	{
		// A null section gives an empty array, never null.
		if (section == null)
			return new Property[0];
		return section.getProperties(filter);
	}

	public void addSection(String sectionName)
	{
		// Leaves an existing section and its properties untouched.
		if (!sections.containsKey(sectionName))
			sections.put(sectionName, new Section(sectionName));
	}

	public void setProperty(String sectionName, String propertyName, String value)
	{
		// Creating the section first guarantees that the following get is not null.
		addSection(sectionName);
		sections.get(sectionName).setProperty(propertyName, value);
	}

	public void setProperty(String sectionName, String propertyName, boolean value)
	{
		setProperty(sectionName, propertyName, String.valueOf(value));
	}

	public void setProperty(String sectionName, String propertyName, int value)
	{
		setProperty(sectionName, propertyName, String.valueOf(value));
	}

	public void setProperty(String sectionName, String propertyName, long value)
	{
		setProperty(sectionName, propertyName, String.valueOf(value));
	}

	public boolean isPropertyExist(String sectionName, String propertyName)
	{
		return getProperty(sectionName, propertyName) != null;
	}

	public String getProperty(String sectionName, String propertyName)
	{
		Section s = getSection1(sectionName);
		if (s == null)
			return null;
		Property p = s.getProperty(propertyName);
		return p == null ? null : p.getValue();
	}

	public String getProperty(String sectionName, String propertyName, String defaultValue)
	{
		String value = getProperty(sectionName, propertyName);
		return value == null ? defaultValue : value;
	}

	public String getStringParam(String sectionName, String propertyName, String defaultValue)
	{
		return getProperty(sectionName, propertyName, defaultValue);
	}

	/**
	 * A missing or malformed value gives the default; a malformed one is logged.
	 */
	public int getIntParam(String sectionName, String propertyName, int defaultValue)
	{
		String value = getProperty(sectionName, propertyName);
		if (value == null)
			return defaultValue;
		try
		{
			// Values read from the file are already trimmed, but values stored through setProperty
			// are not, so " 5" set in code falls to the default here.
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			logcat.warn("[" + sectionName + "] " + propertyName + " is not an integer (" + value + "), using " + defaultValue);
			return defaultValue;
		}
	}

	public long getLongParam(String sectionName, String propertyName, long defaultValue)
	{
		String value = getProperty(sectionName, propertyName);
		if (value == null)
			return defaultValue;
		try
		{
			return Long.parseLong(value);
		}
		catch (NumberFormatException e)
		{
			logcat.warn("[" + sectionName + "] " + propertyName + " is not a number (" + value + "), using " + defaultValue);
			return defaultValue;
		}
	}

	public boolean getBooleanParam(String sectionName, String propertyName, boolean defaultValue)
	{
		String value = getProperty(sectionName, propertyName);
		if (value == null)
			return defaultValue;
		// Matching ignores case, so "TRUE" and "False" count. Anything else, such as "yes", gives
		// the default.
		if (value.equalsIgnoreCase("true"))
			return true;
		if (value.equalsIgnoreCase("false"))
			return false;
		logcat.warn("[" + sectionName + "] " + propertyName + " is not true/false (" + value + "), using " + defaultValue);
		return defaultValue;
	}

	public Vector getPropertyList(String sectionName, String propertyName)
	{
		String value = getProperty(sectionName, propertyName);
		if (value == null)
			return null;
		return splitList(value);
	}

	public String[] getPropertyArray(String sectionName, String propertyName, String[] defaultValue)
	{
		Vector list = getPropertyList(sectionName, propertyName);
		if (list == null)
			return defaultValue;
		// A missing property gives the caller's default, which may be null. An empty value gives
		// an empty array.
		return (String[]) list.toArray(new String[list.size()]);
	}

	protected static Vector splitList(String value)
	{
		Vector<String> list = new Vector<String>();
		// Runs of commas give no empty tokens, and blank items are dropped after trimming: "a, b
		// ,,c, " gives [a, b, c].
		StringTokenizer tokens = new StringTokenizer(value, LIST_SEPARATOR);
		while (tokens.hasMoreTokens())
		{
			String item = tokens.nextToken().trim();
			if (item.length() > 0)
				list.add(item);
		}
		return list;
	}
}
