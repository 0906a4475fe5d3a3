/*
 * Holds an address range in one of two forms, chosen by the ipv6 flag: an IPv4 base and mask in
 * the low 32 bits of longs, or an IPv6 base as an unsigned BigInteger with its prefix length. The
 * constructor picks the form by looking for a colon and clears the host bits of the base. valueOf
 * parses the text that toString writes. equals, hashCode, compare and toString read only the
 * fields of the current form.
 */
package com.lorsaza.apps.framework.commons;

import java.io.Serializable;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.StringTokenizer;

/**
 * A range of ip addresses given as base address and mask, written "1.2.3.0/24". An IPv6 range
 * holds its 128 bit address and prefix length, written "2001:db8:0:0:0:0:0:0/32".
 */
public class IPRange implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Masks results back to 32 bits, since shifts and complements of a long also set the upper 32
     * bits.
     */
    private static final long IP_INT_TO_LONG_CONST = 0xFFFFFFFFL;

    private long ipAddr;
    private long ipMask;
    private boolean ipv6;
    private BigInteger ipv6Addr = BigInteger.ZERO;
    private int ipv6Mask;

    private IPRange()
    {
    }

    /**
     * Create an ip range from an address ("1.2.3.4" or an IPv6 address) and the number of
     * significant bits.
     */
    public IPRange(String addr, int prefix) throws Exception
    {
        if (addr.indexOf(':') >= 0)
        {
            if (prefix < 0 || prefix > 128)
            {
                throw new IllegalArgumentException(prefix + " is not a valid value for prefix ip bits");
            }
            byte[] bytes = InetAddress.getByName(addr).getAddress();
            if (bytes.length != 16)
            {
                throw new IllegalArgumentException(addr + " is not an IPv6 address");
            }
            // The mask is 2^128 minus 2^(128-prefix), which sets the top prefix bits: prefix 0
            // gives 0 and matches everything, and prefix 128 sets all 128 bits.
            BigInteger mask = BigInteger.ONE.shiftLeft(128).subtract(BigInteger.ONE.shiftLeft(128 - prefix));
            ipv6 = true;
            // Signum 1 reads the 16 bytes as an unsigned number, so addresses with the top bit set
            // stay positive.
            ipv6Addr = new BigInteger(1, bytes).and(mask);
            ipv6Mask = prefix;
        }
        else
        {
            if (prefix < 0 || prefix > 32)
            {
                throw new IllegalArgumentException(prefix + " is not a valid value for significant ip bits");
            }
            // For prefix 24, 0xFFFFFFFF shifted left by 8 is 0xFFFFFFFF00, and the & leaves
            // 0xFFFFFF00. For prefix 0 the shift by 32 moves every bit out of the low half, giving
            // mask 0.
            ipMask = (IP_INT_TO_LONG_CONST << (32 - prefix)) & IP_INT_TO_LONG_CONST;
            ipAddr = ipStringToLong(addr) & ipMask;
        }
    }

    public static IPRange createFromMask(long ipAddr, long ipMask)
    {
        IPRange range = new IPRange();
        // Callers may pass a negative mask, as PortRange does with ~(size - 1); the & keeps only
        // its low 32 bits.
        range.ipMask = ipMask & IP_INT_TO_LONG_CONST;
        range.ipAddr = ipAddr & range.ipMask;
        return range;
    }

    /**
     * Parses the form written by toString. An address without "/bits" is a single address.
     */
    public static IPRange valueOf(String s)
    {
        int slash = s.indexOf('/');
        String addr = slash < 0 ? s.trim() : s.substring(0, slash).trim();
        try
        {
            int prefix = slash >= 0 ? Integer.parseInt(s.substring(slash + 1).trim())
                    : addr.indexOf(':') >= 0 ? 128 : 32;
            return new IPRange(addr, prefix);
        }
        catch (RuntimeException e)
        {
            // Runtime errors, including a NumberFormatException from the bits, pass through
            // unchanged; only checked exceptions from the address lookup are wrapped.
            throw e;
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Invalid ip range " + s, e);
        }
    }

    private static long ipStringToLong(String s)
    {
        StringTokenizer token = new StringTokenizer(s, ".");
        // StringTokenizer skips empty tokens, so "1..2.3.4" still counts four tokens; the extra
        // dot checks catch such strings.
        if (token.countTokens() != 4 || s.startsWith(".") || s.endsWith(".") || s.indexOf("..") >= 0)
        {
            throw new IllegalArgumentException("Invalid IP address " + s);
        }
        long address = 0;
        while (token.hasMoreTokens())
        {
            int val = Integer.parseInt(token.nextToken());
            if (val < 0 || val > 255)
            {
                throw new IllegalArgumentException("Invalid IP address " + s);
            }
            address = (address << 8) | val;
        }
        return address;
    }

    public long getIpAddr()
    {
        return ipAddr;
    }

    public long getIpMask()
    {
        return ipMask;
    }

    public long getMinIpAddr()
    {
        return ipAddr & ipMask;
    }

    public long getMaxIpAddr()
    {
        return (ipAddr | ~ipMask) & IP_INT_TO_LONG_CONST;
    }

    public boolean isIPv6()
    {
        return ipv6;
    }

    public void setIPv6(boolean ipv6)
    {
        this.ipv6 = ipv6;
    }

    /**
     * The number of significant bits of an IPv6 range.
     */
    public int getIpv6Mask()
    {
        return ipv6Mask;
    }

    /**
     * Compares the base addresses.
     */
    public int compare(IPRange other)
    {
        return getAddress().compareTo(other.getAddress());
    }

    private BigInteger getAddress()
    {
        return ipv6 ? ipv6Addr : BigInteger.valueOf(ipAddr);
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof IPRange))
            return false;
        IPRange other = (IPRange)obj;
        if (ipv6 != other.ipv6)
            return false;
        return ipv6 ? ipv6Addr.equals(other.ipv6Addr) && ipv6Mask == other.ipv6Mask
                : ipAddr == other.ipAddr && ipMask == other.ipMask;
    }

    public int hashCode()
    {
        return ipv6 ? ipv6Addr.hashCode() ^ ipv6Mask : (int)(ipAddr ^ (ipMask << 7));
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        if (ipv6)
        {
            // Prints eight groups from high to low without collapsing zeros, so 2001:db8::/32
            // comes out as 2001:db8:0:0:0:0:0:0/32.
            for (int i = 7; i >= 0; i--)
            {
                sb.append(Integer.toHexString(ipv6Addr.shiftRight(i * 16).intValue() & 0xFFFF));
                if (i > 0)
                    sb.append(':');
            }
            return sb.append('/').append(ipv6Mask).toString();
        }
        for (int i = 3; i >= 0; i--)
        {
            sb.append((ipAddr >> (i * 8)) & 0xFF);
            if (i > 0)
                sb.append('.');
        }
        return sb.append('/').append(Long.bitCount(ipMask)).toString();
    }
}
