package com.lorsaza.management.common.configuration;

/**
 * A configuration file of the subscriber-management server.
 */
public class SMCompleteConf extends CompleteConfiguration
{
	/**
	 * Accepts the sections whose names start with the prefix, with all their properties.
	 */
	public static Filter getSectionsFilter(final String prefix)
	{
		return new Filter()
		{
			public boolean acceptSection(Section s)
			{
				return s.getName().startsWith(prefix);
			}

			public boolean acceptProperty(Section s, Property p)
			{
				return true;
			}
		};
	}

	/**
	 * Accepts every section, and the properties whose names start with the prefix.
	 */
	public static Filter getPropertiesFilter(final String prefix)
	{
		return new Filter()
		{
			public boolean acceptSection(Section s)
			{
				return true;
			}

			public boolean acceptProperty(Section s, Property p)
			{
				return p.getName().startsWith(prefix);
			}
		};
	}
}
