package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.leg.LegUtils;

/**
 * What a DHCPv6 RDR tells of a message: the client's DUID (hex), the relay agent's address, the
 * delegated prefixes (IA_PD, "prefix/length" comma separated) and the IA_NA addresses with their
 * lease times in seconds, the SE that sent the RDR, and the options that the LEG looks for.
 */
public class DHCPv6Data
{
	public String duId;
	public String relayAgentIp;
	public String ipv6Prefix;
	public long[] leaseTime;
	public String iaNAPrefix;
	public long[] iaNaLeaseTime;
	public String seBoxIPAsString;
	public DHCPv6Option[] dhcpv6Options;

	/**
	 * The option of the message with the type (and vendor sub-option type) of the given one, or
	 * null.
	 */
	public DHCPv6Option isDHCPv6OptionExists(DHCPv6Option option)
	{
		for (int i = 0; dhcpv6Options != null && i < dhcpv6Options.length; i++)
		{
			if (dhcpv6Options[i].type == option.type && dhcpv6Options[i].vendorSpecificSubType == option.vendorSpecificSubType)
				return dhcpv6Options[i];
		}
		return null;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("DUID=").append(duId);
		sb.append(", relay agent=").append(relayAgentIp);
		sb.append(", IA_PD=").append(ipv6Prefix);
		sb.append(", lease times=").append(ArrayUtilities.longArrayToString(leaseTime, ","));
		if (iaNAPrefix != null)
		{
			sb.append(", IA_NA=").append(iaNAPrefix);
			sb.append(", IA_NA lease times=").append(ArrayUtilities.longArrayToString(iaNaLeaseTime, ","));
		}
		sb.append(", SE=").append(seBoxIPAsString);
		for (int i = 0; dhcpv6Options != null && i < dhcpv6Options.length; i++)
			sb.append(", option ").append(dhcpv6Options[i]);
		return sb.toString();
	}

	/**
	 * A DHCPv6 option: its type and data, or a sub-option (vendorSpecificSubType) of a vendor
	 * option with the vendor's own type and enterprise number, when the RDR gives them (0 when
	 * not); vendorSpecificSubType is -1 for a plain option.
	 */
	public static class DHCPv6Option
	{
		public short type;
		public short vendorSpecificType;
		public long enterpriseNumber;
		public short vendorSpecificSubType = -1;
		public byte[] data;

		public DHCPv6Option(short type)
		{
			this.type = type;
		}

		public DHCPv6Option(short type, byte[] data)
		{
			this(type);
			this.data = data;
		}

		public DHCPv6Option(short vendorSpecificType, long enterpriseNumber, short type, short subType, byte[] data)
		{
			this(type, data);
			this.vendorSpecificType = vendorSpecificType;
			this.enterpriseNumber = enterpriseNumber;
			this.vendorSpecificSubType = subType;
		}

		public String toString()
		{
			return type + (vendorSpecificSubType == -1 ? "" : ":" + vendorSpecificSubType) + "="
				+ (data == null ? "" : LegUtils.byteArrayToHexString(data));
		}
	}
}
