package com.lorsaza.management.framework.agent;

import com.lorsaza.management.UMVersion;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.util.ArrayList;

/**
 * The agent's own MBean: what kind of network element the agent manages and which version it
 * runs.
 */
public class AgentDelegate extends ExtendedMBean
{
	public static final int OPERATIONAL_STATE_ACTIVE = 1;

	/**
	 * Whether the server runs alone, not as one of a redundant pair.
	 */
	public static boolean isStandAloneServer = true;

	private static ArrayList<String> supportFiles = new ArrayList<String>();

	/**
	 * Adds a file, by its absolute path, to the files that support information is gathered from.
	 */
	public static void addSupportAbsoluteFile(String path)
	{
		synchronized (supportFiles)
		{
			if (!supportFiles.contains(path))
				supportFiles.add(path);
		}
	}

	public String getAgentType()
	{
		return NetworkEntityAgent.getNetworkElementType();
	}

	public String getEntityType()
	{
		return NetworkEntityAgent.getNetworkElementType();
	}

	public String getAgentDescription()
	{
		return NetworkEntityAgent.getNetworkElementDescription();
	}

	public String getAgentVersion()
	{
		return NetworkEntityAgent.getVersionString();
	}

	public Integer getSmAgentMajorVersion()
	{
		return new Integer(UMVersion.getMajorVersion());
	}

	public Double getSmAgentMinorVersion()
	{
		return new Double(UMVersion.getMinorVersion());
	}

	/**
	 * An agent that runs alone is always active.
	 */
	public Integer getOperationalState()
	{
		return new Integer(OPERATIONAL_STATE_ACTIVE);
	}

	/**
	 * Whether the server is taking over from its pair; one that runs alone never is.
	 */
	public static boolean isSmBeingRestarted()
	{
		return false;
	}
}
