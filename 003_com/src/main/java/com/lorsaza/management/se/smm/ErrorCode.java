/*
 * Describes box errors by an index into a fixed table of 51 rows, each holding a database entry
 * name, a description and two flags. One instance per row is built once with box code -1; other
 * instances pair an index with the box code and error text that were reported. Identity rests on
 * the index alone, so equals and hashCode ignore the box code and the text.
 */
package com.lorsaza.management.se.smm;

import java.io.Serializable;

/**
 * An error of a subscriber operation on the box. The default errors 0 to 50 are the ones the box
 * knows; the value the box reports for each is the entry of its configuration database named by
 * getInterface. Index 51 is an error the box reported with an unknown value. An error of an
 * operation carries the value the box reported and, where the error has some, the box's error
 * text.
 */
public class ErrorCode implements Serializable
{
	private static final String INTERFACE_PREFIX = "CcConstDb.party.err";

	// name (of the database entry), description, notified, contains error data
	private static final Object[][] DEFAULTS = {
		{ "GeneralError", "general error", Boolean.TRUE, Boolean.TRUE },
		{ "PartyNotExist", "the subscriber does not exist", Boolean.TRUE, Boolean.FALSE },
		{ "PartyExists", "the subscriber already exists", Boolean.FALSE, Boolean.FALSE },
		{ "IllegalPartyName", "illegal subscriber name", Boolean.TRUE, Boolean.TRUE },
		{ "PartyTableFull", "the subscriber table is full", Boolean.TRUE, Boolean.FALSE },
		{ "IllegalIp", "illegal IP address", Boolean.TRUE, Boolean.TRUE },
		{ "IllegalIpMask", "illegal IP mask", Boolean.TRUE, Boolean.TRUE },
		{ "IpOwnedByOtherParty", "the IP mapping belongs to another subscriber", Boolean.TRUE, Boolean.TRUE },
		{ "MappingTableFull", "the mapping table is full", Boolean.TRUE, Boolean.FALSE },
		{ "TooManyMappings", "too many mappings for one subscriber", Boolean.TRUE, Boolean.FALSE },
		{ "MappingNotExist", "the mapping does not exist", Boolean.TRUE, Boolean.TRUE },
		{ "IllegalVlan", "illegal VLAN id", Boolean.TRUE, Boolean.TRUE },
		{ "VlanOwnedByOtherParty", "the VLAN mapping belongs to another subscriber", Boolean.TRUE, Boolean.TRUE },
		{ "IllegalVpnName", "illegal VPN name", Boolean.TRUE, Boolean.TRUE },
		{ "VpnNotExist", "the VPN does not exist", Boolean.TRUE, Boolean.TRUE },
		{ "VpnTableFull", "the VPN table is full", Boolean.TRUE, Boolean.FALSE },
		{ "IllegalPeIp", "illegal PE address", Boolean.TRUE, Boolean.TRUE },
		{ "IllegalLabel", "illegal MPLS label", Boolean.TRUE, Boolean.TRUE },
		{ "MappingExists", "the mapping already belongs to the subscriber", Boolean.TRUE, Boolean.FALSE },
		{ "LabelOwnedByOtherVpn", "the MPLS label belongs to another VPN", Boolean.TRUE, Boolean.TRUE },
		{ "UnknownTunable", "unknown subscriber property", Boolean.TRUE, Boolean.TRUE },
		{ "IllegalTunableValue", "illegal subscriber property value", Boolean.TRUE, Boolean.TRUE },
		{ "TooManyTunables", "too many subscriber properties", Boolean.TRUE, Boolean.FALSE },
		{ "UnknownMeter", "unknown meter", Boolean.TRUE, Boolean.TRUE },
		{ "IllegalMeterValue", "illegal meter value", Boolean.TRUE, Boolean.TRUE },
		{ "IllegalApplicativeState", "illegal applicative state", Boolean.TRUE, Boolean.FALSE },
		{ "ApplicativeStateTooLong", "the applicative state is too long", Boolean.TRUE, Boolean.FALSE },
		{ "IllegalCpu", "illegal CPU", Boolean.TRUE, Boolean.TRUE },
		{ "IllegalAutoLogoutTime", "illegal auto logout time", Boolean.TRUE, Boolean.TRUE },
		{ "IllegalAgingTime", "illegal aging time", Boolean.TRUE, Boolean.TRUE },
		{ "IllegalManager", "the subscriber belongs to another manager", Boolean.TRUE, Boolean.TRUE },
		{ "StaticParty", "a static subscriber cannot be changed", Boolean.TRUE, Boolean.FALSE },
		{ "AnonymousParty", "the operation is not allowed on an anonymous subscriber", Boolean.TRUE, Boolean.FALSE },
		{ "IllegalIpv6Address", "illegal IPv6 address", Boolean.TRUE, Boolean.TRUE },
		{ "IllegalIpv6Prefix", "illegal IPv6 prefix", Boolean.TRUE, Boolean.TRUE },
		{ "Ipv6OwnedByOtherParty", "the IPv6 mapping belongs to another subscriber", Boolean.TRUE, Boolean.TRUE },
		{ "Ipv6NotSupported", "IPv6 mappings are not supported", Boolean.TRUE, Boolean.FALSE },
		{ "IllegalVsa", "illegal extended attribute", Boolean.TRUE, Boolean.TRUE },
		{ "VsaTableFull", "the extended attribute table is full", Boolean.TRUE, Boolean.FALSE },
		{ "SaveFailed", "saving the subscriber database failed", Boolean.TRUE, Boolean.FALSE },
		{ "SyncInProgress", "a subscriber synchronization is in progress", Boolean.TRUE, Boolean.FALSE },
		{ "NotActive", "the box is not active", Boolean.TRUE, Boolean.FALSE },
		{ "NotReady", "the box is not ready", Boolean.TRUE, Boolean.FALSE },
		{ "OutOfMemory", "out of memory", Boolean.TRUE, Boolean.FALSE },
		{ "QueueFull", "the internal queue is full", Boolean.TRUE, Boolean.FALSE },
		{ "Timeout", "the operation timed out", Boolean.TRUE, Boolean.FALSE },
		{ "NoApplication", "no application is loaded", Boolean.TRUE, Boolean.FALSE },
		{ "IllegalParameters", "illegal parameters", Boolean.TRUE, Boolean.TRUE },
		{ "NotSupported", "the operation is not supported", Boolean.TRUE, Boolean.FALSE },
		{ "CommunityOwnedByOtherParty", "the community mapping belongs to another subscriber", Boolean.TRUE, Boolean.TRUE },
		{ "IllegalCommunity", "illegal community", Boolean.TRUE, Boolean.TRUE } };

	/**
	 * One instance per table row, with -1 meaning no box code; getDefaultErrorCode returns these.
	 */
	private static final ErrorCode[] DEFAULT_ERROR_CODES = new ErrorCode[DEFAULTS.length];
	static
	{
		// Static initialisers run in textual order, so this block fills the array before
		// PARTY_NOT_EXIST, declared below it, reads from it.
		for (int i = 0; i < DEFAULTS.length; i++)
			DEFAULT_ERROR_CODES[i] = new ErrorCode(i, -1);
	}

	/**
	 * Same object as getDefaultErrorCode(1), so == comparisons with the default hold.
	 */
	public static final ErrorCode PARTY_NOT_EXIST = DEFAULT_ERROR_CODES[1];

	/**
	 * Row in DEFAULTS for 0 to 50; 51 and above take the fallback branches of isNotified,
	 * shouldContainErrorData and getDescription.
	 */
	private int index;
	/**
	 * The value the box reported, or -1 when there is none, in which case toString omits it.
	 */
	private long boxCode;
	/**
	 * Text the box gave with the error; null for the default instances.
	 */
	private String errorData;

	public ErrorCode(int index, long boxCode)
	{
		this(index, boxCode, null);
	}

	public ErrorCode(int index, long boxCode, String errorData)
	{
		this.index = index;
		this.boxCode = boxCode;
		this.errorData = errorData;
	}

	/**
	 * @param index 0 to 50
	 */
	public static ErrorCode getDefaultErrorCode(int index)
	{
		// Returns the stored instance itself; an index outside 0 to 50 throws
		// ArrayIndexOutOfBoundsException.
		return DEFAULT_ERROR_CODES[index];
	}

	/**
	 * The entry of the box's configuration database that holds the value the box reports for this
	 * error.
	 */
	public String getInterface()
	{
		// Prefix plus the row's name column, so index 1 gives "CcConstDb.party.errPartyNotExist";
		// only indexes within the table have a row to read.
		return INTERFACE_PREFIX + DEFAULTS[index][0];
	}

	public int getIndex()
	{
		return index;
	}

	/**
	 * Whether the error is reported to the caller of the operation.
	 */
	public boolean isNotified()
	{
		// Indexes beyond the table count as notified; among the defaults only PartyExists, index
		// 2, is not.
		return index >= DEFAULTS.length || ((Boolean) DEFAULTS[index][2]).booleanValue();
	}

	/**
	 * Whether the box's error text says which value the error is about.
	 */
	public boolean shouldContainErrorData()
	{
		// Indexes beyond the table are assumed to carry error text.
		return index >= DEFAULTS.length || ((Boolean) DEFAULTS[index][3]).booleanValue();
	}

	public String getDescription()
	{
		// Beyond the table there is no stored description, so the box's text is all there is, and
		// it may be null.
		if (index >= DEFAULTS.length)
			return errorData;
		// Index 5 with errorData "x" gives "illegal IP address: x"; without errorData the result
		// is just "illegal IP address".
		return errorData == null ? (String) DEFAULTS[index][1] : DEFAULTS[index][1] + ": " + errorData;
	}

	public boolean equals(Object o)
	{
		// Only the index counts: new ErrorCode(1, 7, "x") equals PARTY_NOT_EXIST.
		return o instanceof ErrorCode && ((ErrorCode) o).index == index;
	}

	public int hashCode()
	{
		// Matches equals, which also looks only at the index.
		return index;
	}

	public String toString()
	{
		// PARTY_NOT_EXIST prints "[1] the subscriber does not exist"; an index 5 error with box
		// code 12 gets " (box code 12)" appended.
		return "[" + index + "] " + getDescription() + (boxCode == -1 ? "" : " (box code " + boxCode + ")");
	}
}
