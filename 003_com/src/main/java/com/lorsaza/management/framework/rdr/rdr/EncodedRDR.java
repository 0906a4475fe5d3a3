package com.lorsaza.management.framework.rdr.rdr;

import com.lorsaza.management.common.IPUtilities;

/**
 * A raw data record (RDR) as an SE sends it: a header of 20 bytes, then its fields. The numbers
 * are big-endian.
 * <pre>
 *  0  uint32  length of the record in bytes, header included
 *  4  uint32  tag: the kind of record, which picks its listener
 *  8  uint32  the IPv4 address of the SE that made it
 * 12  uint32  the time the SE made it, seconds since 1970
 * 16  uint32  number of fields
 * 20  fields: type (8 bits: 14 uint8, 15 uint16, 16 uint32, 41 string), length (32 bits), value
 * </pre>
 */
public class EncodedRDR
{
	public static final int HEADER_LENGTH = 20;

	private byte[] encode;

	/**
	 * @throws IllegalArgumentException when the bytes are shorter than the header or than the
	 *         length it gives
	 */
	public EncodedRDR(byte[] encode)
	{
		if (encode.length < HEADER_LENGTH || unsignedIntToLong(encode, 0) != encode.length)
			throw new IllegalArgumentException("RDR of " + encode.length + " bytes");
		this.encode = encode;
	}

	public byte[] getEncode()
	{
		return encode;
	}

	public long getTag()
	{
		return unsignedIntToLong(encode, 4);
	}

	public String getSeBoxIPAsString()
	{
		return IPUtilities.ipLongToString(unsignedIntToLong(encode, 8));
	}

	public int getNumParams()
	{
		return signedIntToInt(encode, 16);
	}

	public static int unsignedByteToInt(byte[] data, int offset)
	{
		return data[offset] & 0xFF;
	}

	public static int unsignedShortToInt(byte[] data, int offset)
	{
		return (unsignedByteToInt(data, offset) << 8) | unsignedByteToInt(data, offset + 1);
	}

	public static long unsignedIntToLong(byte[] data, int offset)
	{
		return signedIntToInt(data, offset) & 0xFFFFFFFFL;
	}

	public static int signedIntToInt(byte[] data, int offset)
	{
		return (unsignedShortToInt(data, offset) << 16) | unsignedShortToInt(data, offset + 2);
	}

	public String toString()
	{
		return "RDR tag=" + getTag() + " from " + getSeBoxIPAsString() + " fields=" + getNumParams();
	}
}
