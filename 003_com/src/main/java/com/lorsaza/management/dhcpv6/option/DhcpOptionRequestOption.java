/*
 * Builds the option request option's data from the list of codes in its bean; getData computes it
 * again each time the option is encoded or printed, so it reflects the list at that moment.
 */
package com.lorsaza.management.dhcpv6.option;

import com.jagornet.dhcpv6.xml.UnsignedShortListOptionType;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * The option request option (RFC 3315 section 22.7): the codes of the options asked for, 16 bits
 * each.
 */
public class DhcpOptionRequestOption extends DhcpOption
{
	private UnsignedShortListOptionType unsignedShortListOption = new UnsignedShortListOptionType();

	public DhcpOptionRequestOption()
	{
		// The null data handed to the base class is never read, because getData below replaces it.
		super(OPTION_ORO, null);
	}

	public UnsignedShortListOptionType getUnsignedShortListOption()
	{
		return unsignedShortListOption;
	}

	public void setUnsignedShortListOption(UnsignedShortListOptionType unsignedShortListOption)
	{
		this.unsignedShortListOption = unsignedShortListOption;
	}

	public byte[] getData()
	{
		List<Integer> codes = unsignedShortListOption.getUnsignedShortList();
		// Two bytes per code, in list order: codes 5 and 26 give 00 05 00 1a, and shortValue keeps
		// only each code's low 16 bits.
		ByteBuffer buf = ByteBuffer.allocate(2 * codes.size());
		for (Integer code : codes)
			buf.putShort(code.shortValue());
		return buf.array();
	}
}
