package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.smm.common.SmmConfig;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The domain manager: the domains of the configuration, one [Domain.name] section each, with their
 * properties (such as Type, which is Subscriber for a subscriber domain) and their elements, the
 * network elements (SEs) listed in the elements property.
 */
public class DomainManagerMBean extends ExtendedMBean implements ConfigurationParticipant
{
	private static final String SECTION_PREFIX = "Domain.";

	private CompleteConfiguration cfg = new CompleteConfiguration();
	private String[] domainNames = new String[0];

	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		return new ValidationResult();
	}

	public synchronized void applyConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		CompleteConfFile.Section[] sections = cfg.getSections(new SmmConfig.DomainSectionFilter());
		domainNames = new String[sections.length];
		for (int i = 0; i < sections.length; i++)
			domainNames[i] = sections[i].getName().substring(SECTION_PREFIX.length());
		this.cfg = cfg;
	}

	public void postAllApply(CompleteConfiguration cfg)
	{
	}

	public synchronized String[] getDomainNames()
	{
		return domainNames;
	}

	/**
	 * The element names of each domain, or null for a domain that is not known.
	 */
	public synchronized Object[] getDomainsElements(String[] domains)
	{
		Object[] elements = new Object[domains.length];
		for (int i = 0; i < domains.length; i++)
		{
			if (cfg.getSection1(SECTION_PREFIX + domains[i]) != null)
				elements[i] = cfg.getPropertyArray(SECTION_PREFIX + domains[i], "elements", new String[0]);
		}
		return elements;
	}

	/**
	 * The domains whose elements include the element.
	 */
	public synchronized String[] getDomainsThatContainElement(String element)
	{
		ArrayList<String> domains = new ArrayList<String>();
		for (int i = 0; i < domainNames.length; i++)
		{
			if (Arrays.asList(cfg.getPropertyArray(SECTION_PREFIX + domainNames[i], "elements", new String[0])).contains(element))
				domains.add(domainNames[i]);
		}
		return domains.toArray(new String[domains.size()]);
	}

	/**
	 * The property of the domain, or null when either is not known.
	 */
	public synchronized String getDomainProperty(String domain, String propertyName)
	{
		return cfg.getProperty(SECTION_PREFIX + domain, propertyName);
	}
}
