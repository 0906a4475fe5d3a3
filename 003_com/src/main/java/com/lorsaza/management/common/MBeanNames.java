/*
 * Holds fixed ObjectName constants, grouped by domain, that the parts of an agent use to find one
 * another's MBeans. Each constant is built when the class loads, through getObjectName. If any
 * literal were malformed, the IllegalArgumentException would be thrown during class
 * initialization, and the class could not be used at all.
 */
package com.lorsaza.management.common;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * The object names of the MBeans that the agents' parts reach one another by.
 */
public class MBeanNames
{
	/**
	 * The agent's own service MBeans live in the Agent domain.
	 */
	public static final ObjectName AGENT_DELEGATE = getObjectName("Agent:name=AgentDelegate");
	public static final ObjectName PRPC = getObjectName("Agent:name=PRPC");
	public static final ObjectName SCHEDULER = getObjectName("Agent:name=Scheduler");
	public static final ObjectName USER_MANAGER = getObjectName("Agent:name=UserManager");
	public static final ObjectName EVENT_MANAGER = getObjectName("Agent:name=EventManager");
	public static final ObjectName STATISTICS = getObjectName("Agent:name=Statistics");
	public static final ObjectName FILE_MANAGER = getObjectName("Agent:name=FileManager");
	public static final ObjectName RDR_SERVER = getObjectName("Agent:name=RdrServer");

	/**
	 * These are the MBeans of the SE domain.
	 */
	public static final ObjectName FUNCTIONALITY = getObjectName("SE:name=NativeFunctionality");
	public static final ObjectName SMM_AGENT = getObjectName("SE:name=SmmAgent");

	/**
	 * These are the MBeans of the SMM domain.
	 */
	public static final ObjectName SMM = getObjectName("SMM:name=Smm");
	public static final ObjectName NETWORK_MODEL = getObjectName("SMM:name=NetworkModel");
	public static final ObjectName DOMAIN_MANAGER = getObjectName("SMM:name=DomainManager");
	public static final ObjectName QUOTA_MANAGER = getObjectName("SMM:name=QuotaManager");

	/**
	 * These are the MBeans of the LEG domain.
	 */
	public static final ObjectName IPDR_LEG = getObjectName("LEG:name=IPDRLeg");
	public static final ObjectName RDR_RADIUS_LEG = getObjectName("LEG:name=RdrRadiusLeg");
	public static final ObjectName RADIUS_PROXY = getObjectName("LEG:name=RadiusProxy");

	/**
	 * The ObjectName of the string; a malformed name is a programming error.
	 */
	public static ObjectName getObjectName(String name)
	{
		// MalformedObjectNameException is checked, so it could not be thrown from a static field
		// initializer. It is rethrown unchecked, with the name as the message and the original
		// exception kept as the cause.
		try
		{
			return new ObjectName(name);
		}
		catch (MalformedObjectNameException e)
		{
			throw new IllegalArgumentException(name, e);
		}
	}
}
