package com.lorsaza.management.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;

/**
 * <p>Class to represent a range of ip addresses (such as 1.2.3.x/30 or 3.4.5.x/24).
 * <p>The range is represented by baseip + mask.
 * <p>***** Ip ranges are tested to make sure they are indeed base address
 * plus mask (no bits are on outside the mask in the base ip). <br>This is done to prevent
 * errors in reconstruction of the ip from transmission. <br>***** <br>
 * Facilities to create an ip address from string, to convert to and from string similar in format to
 * the string constructor.
 *
 *
 */
public class IpRange extends GenericIpRange implements Cloneable, Serializable
{
    private static final long serialVersionUID = 8964912500444004810L;

    /**
     * IPv4 ranges use ipAddress and ipMask. IPv6 ranges use ipAddress, ipAddrp2 and prefix, and
     * leave ipMask at 0.
     */
    protected long ipAddress;
    protected long ipAddrp2;
    protected long ipMask;
    /** -1 is ipv4 ip, otherwise it's ipv6 */
    protected short prefix = -1; 
    
    /**
     * Play it at least semi-safe: create an empty IpRange.
     */
    public IpRange()
    {
    	super(0,0);
        ipAddress = 0L;
        ipMask = 0L;
    }

    /**
     * Create an ip range.
     *
     * @param baseIpAddress The ip address.
     * @param ipRange The number of significant bits (1-32).
     */
    public IpRange(long baseIpAddress, byte ipRange)
    {
       // rangeToMask maps a bit count outside 0-32 to the full mask instead of throwing.
       this(baseIpAddress, rangeToMask(ipRange));
    }
    
    /**
     * Create an ipv6 ip range from prefix
     *
     * @param baseIpAddress The ip address.
     * @param prefix The prefix bits (32-64)
     * @throws IllegalArgumentException If the prefix
     * is out of range.
     */
    public IpRange(long baseIpAddress, short prefix)
    {
    	// No mask is set here, so ipMask stays 0.
    	if (prefix > 64 || prefix < 32) {
    		throw new IllegalArgumentException(prefix +   " is not a valid value for prefix ip bits");    		
    	}
    	
    	this.prefix = prefix;
    	this.ipAddress = baseIpAddress;
    }
    
    /**
     * Create an ipv6 ip range from prefix
     *
     * @param baseIpAddress The ip address.
     * @param baseIpAddrp2 The 2nd part of ipv6 address
     * @param prefix The prefix bits (32-64)
     * @throws IllegalArgumentException If the prefix
     * is out of range.
     */
    public IpRange(long baseIpAddress, long baseIpAddrp2, short prefix)
    {
    	if (prefix > 64 || prefix < 32) {
    		throw new IllegalArgumentException(prefix +   " is not a valid value for prefix ip bits");    		
    	}
    	
    	this.prefix = prefix;
    	this.ipAddress = baseIpAddress;
    	this.ipAddrp2 = baseIpAddrp2; 
    }
    
    /**
     * Create an ip range from mask
     *
     * @param baseIpAddress The ip address.
     * @param ipMask The ip mask
     * @throws IllegalArgumentException If the mask
     * is not valid.
     */
    public IpRange(long baseIpAddress, long ipMask)
                    throws IllegalArgumentException
    {
    	// Java requires the super call first, so the bounds are computed before the mask is
    	// checked. An invalid mask still throws before the object can be used.
    	super(getMinIpAddr(baseIpAddress, ipMask), getMaxIpAddr(baseIpAddress, ipMask));
        checkMask(ipMask);
        this.ipAddress = baseIpAddress & ipMask;
        this.ipMask = ipMask;
    }

    /**
     * Checks that the ip mask is a power of 2,
     * 0 or 0xFFFFFFFF. throws an exception otherwise.
     *
     * @param ipMask The ip mask to be checked.
     * @throws IllegalArgumentException If this is not a power
     * of 2 (or 0 / ffffffff).
     */
    private static void checkMask(long ipMask)
                    throws IllegalArgumentException
    {
        // A valid mask, inverted, is 2^k-1, and only such values give 0 when ANDed with their
        // successor. 0xFFFFFF00 gives 0xFF & 0x100 = 0, while 0xFF00FF00 gives 0x00FF00FF, which
        // fails.
        long temp = ipMask ^ 0xFFFFFFFFL;
        if ((temp & (temp + 1)) != 0)
        {
            throw new IllegalArgumentException(ipMask + " (0x" + 
            		Long.toHexString(ipMask) + ") is not a valid value for ip mask");
        }
    }

    /**
     * If used for validation of data from the client, this should be
     * called always like custom validation, since the exception
     * thrown can be used to provide feedback for the user.
     *
     * @param baseIpAddress The ip address
     * @param ipMask The ip mask
     * @throws IllegalArgumentException thrown if the
     * mask is not a power of 2 (or 0 / FFFFFFFF).
     */
    public static IpRange createFromMask(long baseIpAddress, long ipMask)
                    throws IllegalArgumentException
    {
        return new IpRange(baseIpAddress,ipMask);
    }

    /**
     * If used for creation range by user data, this should be
     * checked always like custom validation, since the exception
     * thrown can be used to provide feedback for the user.
     *
     * @param baseIpAddress The ip address
     * @param numOfSignificantBits The number of significant bits in
     * the range (0-32)
     * @throws IllegalArgumentException thrown if the
     * number of significant bits is out of range.
     */
    public static IpRange createFromSignificantBits(long baseIpAddress, byte numOfSignificantBits)
    {
    	if (numOfSignificantBits <= 32 && numOfSignificantBits >= 0) {
    		return new IpRange(baseIpAddress,rangeToMask(numOfSignificantBits));
    	}
        throw new IllegalArgumentException(numOfSignificantBits +
        		" is not a valid value for significant ip bits");
    }

    /**
     * Create the ip range from the lowest ip in the range to
     * the highest one.
     * The main benefit is to use the fact that after all
     * the IP range format is in effect a trie tree with
     * a bit mask and an IP, and therefor works better
     * if it will begin at a legal point (as if it was constructed by the mask)
     * in regard to the number of bits.
     * @param lowIP
     * @param highIP
     * @return IpRange
     */
    public static IpRange createFromLowHigh(long lowIP, long highIP)
        throws IllegalArgumentException
    {
        long mask = (lowIP ^ highIP);
        mask = (~mask ) & IPUtilities.IP_INT_TO_LONG_CONST;
        return createFromMask(lowIP, mask);
    }
    
    /**
     * Implement the cloneable interface.
     * <b>The clone is made deep, means the ip parameters are cloned too.</b>
     *
     * @return Object A deep clone of this object.
     */
    public Object clone()
    {
        // IPv6 ranges keep their prefix form; IPv4 ranges are rebuilt from the address and bit
        // count, giving the mask-based form.
        if (prefix != -1) {
            return new IpRange(ipAddress, ipAddrp2, prefix);
        }
        return new IpRange(ipAddress, getIpRange());
    }

    /**
     * Implement the cloneable interface.
     * <b>The clone is made deep, means the ip parameters are cloned too.</b>
     *
     * @return Object A deep clone of this object.
     */
    public Object clone(boolean ipv6)
    {
       if(ipv6) {
    	   return new IpRange(ipAddress, ipAddrp2, prefix);
       } else {
    	   return clone();
       }
    }
    
    /**
     * Returns the ip address of this IpRange.
     *
     * @return long The ip address of this IpRange
     */
    public long getIpAddr()
    {
        return ipAddress;
    }

    /**
     * Returns the number of 1 bits in the IPV6's prefix
     * Only applicable for ipv6 ranges (not -1).
     *
     * @return byte The number of 1 bits the range.
     */
    public byte getIPV6Prefix()
    {
      // Returns -1 for IPv4; prefixes up to 64 fit in the byte.
      return (byte) prefix;
    }
    
    public static long getMinIpAddr(long ipAddress, long ipMask) {
    	return ipAddress & ipMask;
    }
    
    public static long getMaxIpAddr(long ipAddress, long ipMask) {
    	return (ipAddress | ~ipMask) & IPUtilities.IP_INT_TO_LONG_CONST; 
    }
    /**
     * Returns the number of "significant bits", which is
     * the number of 1 bits in the mask.
     *
     * @return byte The number of "significant bits".
     */
    public byte getIpRange()
    {
       return getNumOfSignificantBits();
    }

    /**
     * Returns the number of "significant bits", which is
     * the number of 1 bits in the mask.
     *
     * @return byte The number of "significant bits".
     */
    public byte getNumOfSignificantBits()
    {
        return maskToRange(ipMask);
    }

    /**
     * Returns the total number of addresses in this IpRange
     * @return long
     */
    public long getRangeSize()
    {
        //Tois the number of addresses in the range
        //The mask is all 1's in the the significant bit location
        // and all 0's in the other bit locations
        //Then there should be an incrementing sequential (from 0 up)
        // in the non significant bits,
        //so taking the mask and inverting the bits will give
        //create a long with 1's in the insignificant locations
        //and 0's in the significant ones
        //So we can get number of addresses by constructing a long with all ones
        //and a one at the lowest bit (addresses start from 0),
        //the longs decimal value will be x+1 where x is the number we are looking for.
         return ((~ipMask) & IPUtilities.IP_INT_TO_LONG_CONST)+ 1;
    }

    /**
     * Converts a mask to the number of significant bits.
     *
     * @param mask The mask
     * @return The number of "significant bits".
     */
    public static byte maskToRange(long mask)
    {
        long tmpMask = IPUtilities.IP_INT_TO_LONG_CONST;
        int i = 0;
        // Finds the shift at which an all-ones mask equals the given one. 0xFFFFFF00 matches at 8,
        // giving 24. Mask 0, and masks not of this form, end the loop at 32 and give 0.
        for (i = 0; i < 32; i++)
        {
            if (((( tmpMask << i)& IPUtilities.IP_INT_TO_LONG_CONST) ==
                 (mask& IPUtilities.IP_INT_TO_LONG_CONST)))
            {
                break;
            }
        }
        return (byte)(32 - i);
    }

    /**
     * Returns the ip mask of this IpRange.
     *
     * @return long The ip mask of this IpRange
     */
    public long getIpMask()
    {
        return ipMask;
    }

    /**
     * IP ranges are equal if they have the same
     * ip address and mask
     * @param obj
     * @return boolean
     */
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof IpRange))
            return false;
        // ipAddrp2 is not compared.
        return (((IpRange)obj).getIpMask() == this.ipMask &&
                ((IpRange)obj).prefix == this.prefix &&
                ((IpRange)obj).getIpAddr() == this.ipAddress);
    }

    /**
     * Checks if this IpRange contains (wholly)
     * the other IpRange (as per parameter)
     * @param other The other range to be checked.
     * @return boolean Does this IpRange contain the other one.
     */
    public boolean contains(IpRange other)
    {
        long ipAddrOther = other.getIpAddr();
        if (other.getIPV6Prefix() == -1) {
            return (((ipAddrOther&IPUtilities.IP_INT_TO_LONG_CONST)&ipMask)== this.getIpAddr() &&
            		ipMask<=other.ipMask);    
        } 
        else {
        	// For IPv6, the same ipAddress bits within this prefix and a prefix no longer than the
        	// other's are needed. The branch is chosen by the other range's kind.
        	if (this.prefix == -1) {
        		return false;
        	}
        	long prefixMask = -1L << (64 - this.prefix);
        	return ((ipAddrOther & prefixMask) == (this.getIpAddr() & prefixMask) &&
            		this.getIPV6Prefix()<=other.getIPV6Prefix());
        }
    }

    /**
     * Formats this ip range as a string of the form "ipaddress/numofsignificant bits".
     * @return String
     */
    public String toString()
    {
    	String slash = "/";
    	if (prefix < 0) {
    		return IPUtilities.ipLongToString(ipAddress) +
            slash + getIpRange();
    	}
    	
    	// ipAddress is shifted into the upper 64 of 128 bits before formatting; ipAddrp2 is not
    	// included.
    	return IPV6Utilities.getIPv6As64BitsString(BigInteger.valueOf(ipAddress).shiftLeft(64)) +
    	   slash + prefix ;
    }

    /**
     * Create a mask from number of significant bits.
     *
     * @param ipRange The number of significant bits (1-32).
     * @return long The build mask.
     */
    public static long rangeToMask(byte ipRange)
    {
        long tmpMask;
        // 24 gives (1<<24)-1 = 0xFFFFFF, shifted to 0xFFFFFF00. For 31 the int shift overflows,
        // but the subtraction wraps to 0x7FFFFFFF, which still shifts to 0xFFFFFFFE.
        if ((ipRange > 0) && (ipRange < 32))
        {
            tmpMask = (1 << ipRange) - 1;
            tmpMask = tmpMask << (32 - ipRange);
        } else if (ipRange == 0)
        {
            tmpMask = 0;
        } else
        {
            // 32, and also negative or larger counts, give all ones.
            tmpMask = IPUtilities.IP_INT_TO_LONG_CONST;
        }
        return tmpMask;
    }

    public String getMinAsString()
    {
        return IPUtilities.ipLongToString(getIpAddr());
    }

    public String getMaskAsString()
    {
        return IPUtilities.ipLongToString(ipMask);
    }

    public long getSize()
    {
        return getRangeSize();
    }
    
    protected void writeObject(ObjectOutputStream s) throws IOException
    {
        // Only the address and mask are written; prefix and ipAddrp2 are not.
        s.writeLong(ipAddress);
        s.writeLong(ipMask);
    }
    
    protected void readObject(ObjectInputStream s) 
    throws IOException, ClassNotFoundException
    {
        ipAddress = s.readLong();
        ipMask = s.readLong();
        // The bounds are not stored, so they are rebuilt from the address and mask.
        lowIP = getMinIpAddr(ipAddress, ipMask);
        highIP = getMaxIpAddr(ipAddress, ipMask);
    }
}
