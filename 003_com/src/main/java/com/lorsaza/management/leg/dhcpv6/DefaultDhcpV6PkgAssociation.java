package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberManagementInterface;

import java.util.HashMap;
import java.util.List;

/**
 * The DHCPv6 LEG's policy association when its configuration names no other: it has no
 * policies, so the subscriber is logged in as the RDR gives it, with no package of its own.
 */
public class DefaultDhcpV6PkgAssociation implements SubscriberLogonCustomizer
{
	public void init(String configFileName, boolean validateOnly, boolean cfgFileUnderConfigDir)
	{
		// nothing to read
	}

	public SubscriberLoginData convert(Object params, SubscriberLoginData subscriberData, String logPrefix)
	{
		return subscriberData;
	}

	public HashMap<String, Integer[]> convert(String[] cmMacs, String deviceIp, boolean multiQueueMode)
	{
		return new HashMap<String, Integer[]>();
	}

	public void setSubscriberManagementInterface(SubscriberManagementInterface smmInterface)
	{
	}

	public void setRectypeForDocsis30(List<Integer> rectypeList)
	{
	}

	public void addMappingData(String policyName, Object[] ipAddr, Object[] optionVal, int[] value)
	{
	}

	public void removeMappingData(String policyName, Object[] ipAddr, Object[] optionVal, int[] value)
	{
	}

	public void removeMappings(String policyName)
	{
	}

	public String[] getPolicyNames()
	{
		return new String[0];
	}

	public String getFormattedInfo(String policyName)
	{
		return null;
	}

	public boolean clearMappingTable(String policyName)
	{
		return false;
	}

	public void takePolicyManagement(String policyName)
	{
	}

	public void releasePolicyManagement(String policyName)
	{
	}

	public String getMappingTable(String policyName)
	{
		return null;
	}
}
