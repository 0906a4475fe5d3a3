package com.lorsaza.management.framework.agent;

import com.lorsaza.management.UMVersion;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

/**
 * The agent's own MBean: what kind of network element the agent manages and which version it
 * runs.
 */
public class AgentDelegate extends ExtendedMBean
{
	public static final int OPERATIONAL_STATE_ACTIVE = 1;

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
}
