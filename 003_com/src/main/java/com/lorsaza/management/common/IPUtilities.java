package com.lorsaza.management.common;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * General several parsing and representation methods needed.
 * 
 */
public class IPUtilities
{

    /**
     * Separates the address from the VPN name in "ip@vpn" strings; parseToTunneledIpRange splits
     * at its first occurrence.
     */
    private static String VPN_SEPARATOR = "@";    
    /**
     * ANDing with this keeps the low 32 bits, which turns a sign-extended int address into its
     * unsigned value. For example, (int)0xC0A80101 becomes 3232235777.
     */
    public final static long IP_INT_TO_LONG_CONST = 0x00000000FFFFFFFFl;

    /**
     * Returns the IP address of the specified host name.
     * 
     * <B> Used getHostAddress() instead of toString()
     * toString() method of InetAddress returns
     * string in this format <hostName/ipAddress>. </B>
     * @param hostName <code>String</code>
     * @return <code>String</code>
     * @throws UnknownHostException
     */
    public static String converstHostNameToIp(String hostName) throws
            UnknownHostException
    {
        InetAddress result = InetAddress.getByName(hostName);
        return result.getHostAddress();
    }

    /**
     * Returns the name of the host that has the specified IP address.
     * Returns the fully qualified host name associated with
     * the specified IP address.
     * @param ipAddress <code>String</code>
     * @return <code>String</code>
     * @throws UnknownHostException
     */
    public static String converstIPToHostName(String ipAddress) throws
            UnknownHostException
    {
        // When no name is found for the address, the address text itself comes back.
        InetAddress result = InetAddress.getByName(ipAddress);
        return result.getHostName();

    }

    /**
     * Compares the IP Address specified by String format
     * @param ipAddress1 <code>String</code>
     * @param ipAddress2 <code>String</code>
     * @return <code>boolean</code>
     * @throws UnknownHostException
     */
    public static boolean compareAddress(String ipAddress1, String ipAddress2)
            throws UnknownHostException
    {
        // Both arguments are resolved first, so a host name and its numeric address compare equal.
        // An unresolvable name throws UnknownHostException.
        InetAddress result1 = InetAddress.getByName(ipAddress1);
        InetAddress result2 = InetAddress.getByName(ipAddress2);
        return result1.equals(result2);

    }

    /**
     * Create an IPv4 address as a long.
     * Uses parseDottedIpToLong() internally, but also allows the
     * ip address to start with 0x (hex mode) or be a plain number. If
     * an error occurs, it throws NumberFormatException.
     *
     * @param ipv4 The IP to parse
     * @return The numeric IP.
     */
    public static long createIpAddress(String ipv4) throws NumberFormatException
    {
        // Hex form: "0x0A000001" gives 167772161. A minus sign after the prefix is refused, so
        // Long.parseLong cannot return a negative value. Any parse failure falls through to the
        // later forms.
        if (((ipv4.startsWith("0x")) || (ipv4.startsWith("0X")))
                && (!ipv4.substring(2).startsWith("-")))
        {
            try
            {
                return Long.parseLong(ipv4.substring(2), 16);
            } catch (NumberFormatException nfe)
            {
            }
        }
        // Plain decimal form with no dot, for example "167772161". Negative input skips this step
        // and ends in the dotted parser, which rejects it.
        if (!ipv4.startsWith("-") && ipv4.indexOf('.') == -1)
        {
            try
            {
                return Long.parseLong(ipv4);
            } catch (NumberFormatException nfe)
            {
            }

        }
        return parseDottedIpToLong(ipv4);
    }

    /**
     * Parses a dotted ip string into a long IP.
     *
     * @param s The dotted IP string to parse
     * @return The numeric IP.
     */
    public static long parseDottedIpToLong(String s)
            throws NumberFormatException
    {
        long address = 0;
        int dotPos = -1;
        int nextDotPos = -1;
        for (int i = 0; i < 4; i++)
        {
            // Fewer than four fields throws here; the fourth field runs to the end of the string.
            nextDotPos = s.indexOf('.', dotPos + 1);
            if (nextDotPos < 0)
            {
                if (i == 3)
                {
                    nextDotPos = s.length();
                } else
                {
                    throw new NumberFormatException("can't parse " + s
                            + " into an IP");
                }
            }
            int val = 0;
            try
            {
                // An empty field, as in "1..2.3", fails parseInt and is reported as an unparseable
                // IP.
                val = Integer.parseInt(s.substring(dotPos + 1, nextDotPos));
            } catch (NumberFormatException nfe)
            {
                throw new NumberFormatException("can't parse " + s
                        + " into an IP");
            }
            if ((val < 0) || (val > 255))
            {
                throw new NumberFormatException("can't parse " + s
                        + " into an IP");
            }
            // Field i lands in byte 3-i, so the first field is the top byte.
            address |= (((long) val << (8 * (3 - i))) & (0xFF << (8 * (3 - i))));
            dotPos = nextDotPos;
        }
        // A fifth field leaves nextDotPos at the fourth dot, so "1.2.3.4.5" is rejected here.
        if (nextDotPos != s.length())
        {
            throw new NumberFormatException("can't parse " + s + " into an IP");
        }
        return address;
    }

    /**
     * Parse a String representing a list of ip addresses to
     * an array of IpRanges
     *
     * @param ips The String to parse
     * @return IpRange[]
     */
    public static IpRange[] parseToRanges(String[] ips)
            throws NumberFormatException
    {
        // A null array gives null, not an empty array. One bad entry aborts the whole parse.
        IpRange[] ipRanges = null;
        if (ips != null)
        {
            ipRanges = new IpRange[ips.length];
            for (int i = 0; i < ips.length; i++)
            {
                ipRanges[i] = parseToRange(ips[i]);
            }
        }
        return ipRanges;
    }

    /**
     * Parse an array of Strings representing tunneled ip addresses to
     * an array of TunneledIpRanges
     *
     * @param tunneledIps The Strings to parse
     * @return TunneledIpRange[]
     */
    public static TunneledIpRange[] parseToTunneledIpRanges(String[] tunneledIps)
            throws NumberFormatException
    {
        TunneledIpRange[] ipRanges = null;
        if (tunneledIps != null)
        {
            ipRanges = new TunneledIpRange[tunneledIps.length];
            for (int i = 0; i < tunneledIps.length; i++)
            {
                ipRanges[i] = parseToTunneledIpRange(tunneledIps[i]);
            }
        }
        return ipRanges;
    }

    /**
     * Parse a String representing a tunneled IP address (ip@vpn)
     * to a TunneledIpRange
     *
     * @param tunneledIp The String to parse
     * @return TunneledIpRange
     */
    public static TunneledIpRange parseToTunneledIpRange(String tunneledIp)
            throws NumberFormatException
    {
        if (tunneledIp != null)
        {
            // Without "@", the whole string goes to the single-argument TunneledIpRange
            // constructor. With "@", the text after the first "@" is the VPN name and may be
            // empty.
            int vpnPos = tunneledIp.indexOf(VPN_SEPARATOR);
            if (vpnPos == -1)
                return new TunneledIpRange(tunneledIp);

            String ipString = tunneledIp.substring(0, vpnPos);
            IpRange range = parseToRange(ipString);
            String vpnString = tunneledIp.substring(vpnPos + 1);
            return new TunneledIpRange(range, vpnString);
        }
        return null;
    }

    

    /**
     * Parse a String representing an IP address to an IpRange
     *
     * @param ip The String to parse
     * @return IpRange
     */
    public static IpRange parseToRange(String ip) throws NumberFormatException
    {
        IpRange ipRange = null;
        if (ip != null)
        {
            int pos = ip.indexOf('/');
            long ipl = 0;
            byte range = 32;
            if (pos > 0)
            {
                ipl = parseDottedIpToLong(ip.substring(0, pos));
                // Byte.parseByte rejects values over 127; values outside 0-32 are then rejected by
                // createFromSignificantBits.
                range = Byte.parseByte(ip.substring(pos + 1));
            } else
            {
                ipl = parseDottedIpToLong(ip);
            }
            ipRange = IpRange.createFromSignificantBits(ipl, range);
        }
        return ipRange;
    }

    /**
     * Parse a String representing an IPv6 address to an IpRange
     *
     * @param ip The String to parse
     * @return IpRange
     */
    public static IpRange parseIPV6ToRange(String ip) throws 
    	NumberFormatException, ArrayIndexOutOfBoundsException 
    {
    	IpRange ipRange = null;
        if (ip != null)
        {
        	
            // Only row 0 is used, passed as base address, second part and prefix. The constructor
            // rejects a prefix outside 32-64.
            long[][] ipv6AddressAsLong = IPV6Utilities.getIPv6StringAsLong(ip);
            ipRange = new IpRange(ipv6AddressAsLong[0][0], 
            		ipv6AddressAsLong[0][1], 
            		(short) ipv6AddressAsLong[0][2]);            
        }
        return ipRange;
    }
    
    /**
     * Parse a String representing an IP range to an generic ip range.
     * No check is made that the range represents a power of 2, and therefore
     * this is not necessary the same range as represented by the string
     * 
     * Range format is xx.xx.xx.xx-xx.xx.xx.xx
     *
     * @param ipRange The String to parse
     * @return GenericIpRange
     */
    public static GenericIpRange parseToGenericRange(String ipRange)
            throws NumberFormatException
    {
        if (ipRange != null)
        {
            // The first "-" splits the two addresses, so the string must contain one. The order of
            // the two addresses is not checked here.
            int pos = ipRange.indexOf('-');

            long ip1 = parseDottedIpToLong(ipRange.substring(0, pos));
            long ip2 = parseDottedIpToLong(ipRange.substring(pos + 1));

            return new GenericIpRange(ip1, ip2);
        }
        return null;
    }

    /**
     * Create an IP address from string arguments.
     *
     * @param ip1-4 ip1-4 represent the 4 parts of a dotted ip address.
     * Each may have value 0 - 255. They can also be in hex strings,
     * beginning with "0x".
     */
    public static long createIPAddress(String ip1, String ip2,
                                         String ip3, String ip4)
            throws NumberFormatException
    {

        // createByte returns a signed byte, so & 0xFF restores 0-255 before shifting. "192",
        // "168", "1", "1" gives 0xC0A80101 = 3232235777 after the final mask.
        int b1 = createByte(ip1)&0x000000FF;
        int b2 = createByte(ip2)&0x000000FF;
        int b3 = createByte(ip3)&0x000000FF;
        int b4 = createByte(ip4)&0x000000FF;
        int addr = 0;
        addr = b1 << 24 | b2 << 16 | b3 << 8 | b4;
        return addr & IP_INT_TO_LONG_CONST;
    }

    /**
     * Create a byte base on a string.
     *
     * @param b The value of the byte in decimal (0-255) or hex (0x0-0xFF).
     */
    private static byte createByte(String b)
            throws NumberFormatException
    {
        int k;
        // Only lowercase "0x" is taken as hex here, unlike createIpAddress(String).
        if (b.startsWith("0x"))
        {
            k = Integer.parseInt(b.substring(2), 16);
        } else
        {
            k = Integer.parseInt(b);
        }
        if ((k < 0) || (k > 255))
        {
            throw new NumberFormatException(b + " Allowed range is 0-255");
        }
        return (byte) k;
    }

    /**
     * Extract the 4 bytes of a long IP address, and provide
     * them as String values in an array.
     *
     * @param ip The IP address to dissect
     * @return String[] Contains 4 Strings, each representing a byte.
     */
    private static String[] extractIpBytes(long ip)
    {
        String[] bytes = new String[4];
        for (int i = 0; i < 4; i++)
        {
            // The lowest byte is read first and stored last; bits above the low 32 are ignored.
            int b = (int) (ip & 0xFF);
            bytes[3 - i] = b + "";
            ip >>= 8;
        }
        return bytes;
    }

    /**
     * Convert a long IP address to a dotted string.
     *
     * @param ip The long IP address
     * @return String The dotted IP string.
     */
    public static String ipLongToString(long ip)
    {
        String[] bytes = extractIpBytes(ip);
        return bytes[0] + '.' + bytes[1] + '.' + bytes[2] + '.' + bytes[3];
    }

    /**
     * This is test main.
     *
     */
    public static void main(String[] arges)
    {
        // Manual check. Any failure prints the stack trace and exits with status 1.
        try
        {
            String ip = "255.255.255.255";
            System.out.println("Parse " + ip + " long = "
                               + parseDottedIpToLong(ip) + " = 0x"
                               + Long.toHexString(parseDottedIpToLong(ip)));
            String ip1 = "196.1.2.3";
            System.out.println("Parse " + ip1 + " long = "
                               + parseDottedIpToLong(ip1) + " = 0x"
                               + Long.toHexString(parseDottedIpToLong(ip1)));
            String ip2 = "1.2.3.4";
            System.out.println("Parse " + ip2 + " long = "
                               + parseDottedIpToLong(ip2) + " = 0x"
                               + Long.toHexString(parseDottedIpToLong(ip2)));
            System.out.println(converstHostNameToIp("host-a.example"));
            System.out.println(converstHostNameToIp("host-b.example"));
            System.out.println(converstHostNameToIp("10.1.1.253"));
            System.out.println(converstHostNameToIp("10.1.1.140"));
            System.out.println(converstIPToHostName("host-a.example"));
            System.out.println(converstIPToHostName("host-b.example"));
            System.out.println(converstIPToHostName("10.1.1.253"));
            System.out.println(converstIPToHostName("10.1.1.140"));
            System.out.println(compareAddress("10.1.1.140", "host-b.example"));
            System.out.println(compareAddress("10.1.1.140", "10.1.1.140"));
            System.out.println(compareAddress("10.1.1.140", "10.1.1.253"));
            System.out.println(compareAddress("10.1.1.140", "host-a.example"));
        } catch (Throwable e)
        {
            e.printStackTrace();
            System.exit(1);
        }
    }

    public static IpRange[] convertIpAndExpTimeArrayToIpArray(
            IpRangeAndExpirationTime[] ipExp)
    {
        IpRange[] ips = null;
        if (ipExp != null)
        {
            ips = new IpRange[ipExp.length];
            for (int i = 0; i < ipExp.length; i++)
            {
                IpRangeAndExpirationTime ipRange = ipExp[i];
                // A negative prefix marks IPv4, which is cloned by mask; otherwise the
                // prefix-based clone is used. A null array gives null.
                if(ipRange.getIpRange().prefix < 0) {
                    ips[i] = (IpRange) ipExp[i].getIpRange().clone(false);
                }
                else {
                    ips[i] = (IpRange) ipExp[i].getIpRange().clone(true);
                }
            }
        }
        return ips;
    }

    public static IpRangeAndExpirationTime[] convertIpArrayToIpAndExpTimeArray(
            IpRange[] ips)
    {
        IpRangeAndExpirationTime[] ipExp = null;
        if (ips != null)
        {
            ipExp = new IpRangeAndExpirationTime[ips.length];
            for (int i = 0; i < ips.length; i++)
            {
                IpRange ipRange = ips[i];
                // Same IPv4/IPv6 choice as in convertIpAndExpTimeArrayToIpArray.
                if(ipRange.prefix < 0) {
                    ipExp[i] = new IpRangeAndExpirationTime((IpRange) ips[i].clone(false));
                }
                else {
                    ipExp[i] = new IpRangeAndExpirationTime((IpRange) ips[i].clone(true));
                }
            }
        }
        return ipExp;
    }

    public static String[] convertIpArrayToStringArray(IpRange[] ips)
    {
        String[] ipStr = null;
        if (ips != null)
        {
            ipStr = new String[ips.length];
            for (int i = 0; i < ips.length; i++)
                ipStr[i] = ips[i].toString();
        }
        return ipStr;
    }

    public static String[] convertIpArrayAndVpnToStringArray(IpRange[] ips,
            String vpn)
    {
        String[] tunneledIpStr = null;
        // A null range array or null VPN gives null. For IPv4 ranges each entry has the
        // "ip/bits@vpn" form that parseToTunneledIpRange reads back.
        if (ips != null && vpn != null)
        {
            tunneledIpStr = new String[ips.length];
            for (int i = 0; i < ips.length; i++)
                tunneledIpStr[i] = ips[i].toString() + '@' + vpn;
        }
        return tunneledIpStr;
    }

    /**
     * Create a list of IpRanges from the data returned by the smnp
     * @param ips
     * @param significantBits
     * @return
     */
    public final static IpRange[] createIpRanges(long[] ips, int[] significantBits)
    {
        // Null or empty input gives an empty array, not null. significantBits must be at least as
        // long as ips.
        if (ips == null || ips.length == 0)
            return new IpRange[0];
        IpRange[] ranges = new IpRange[ips.length];
        for (int i = 0; i < ranges.length; i++)
        {
            ranges[i] = IpRange.createFromSignificantBits(ips[i],(byte)significantBits[i]);
        }
        return ranges;
    }

    /**
     * Create a list of IpRanges from the data returned by the smnp
     * @param ips
     * @param significantBits
     * @param prefixes
     * @return
     */
    public final static IpRange[] createIpRanges(long[] ips, int[] significantBits, short[] prefixes)
    {
        if (ips == null || ips.length == 0)
            return new IpRange[0];
        IpRange[] ranges = new IpRange[ips.length];
        for (int i = 0; i < ranges.length; i++)
        {
            // A prefix of -1 marks IPv4, built from the bit count. Any other value must be 32-64,
            // or the IPv6 constructor throws.
            ranges[i] = 
             prefixes[i] == -1 ?        	 
            	IpRange.createFromSignificantBits(ips[i],(byte)significantBits[i]) : 
            		new IpRange(ips[i], prefixes[i]);
        }
        return ranges;
    }
    /**
     * Create of list of IpRanges with expiration times from the data returned by the smnp
     * @param ips
     * @param significantBits
     * @param prefixes
     * @param leases
     * @return
     */
    public final static IpRangeAndExpirationTime[] createIpRangesAndExpTime(
            long[] ips, int[] significantBits, short[] prefixes, long[] leases)
    {
        // leases is read by the same index as ips, so it must be at least as long.
        IpRange[] ranges = createIpRanges(ips, significantBits, prefixes);
        if (ranges.length == 0)
            return new IpRangeAndExpirationTime[0];
        IpRangeAndExpirationTime[] ipexps = new IpRangeAndExpirationTime[ranges.length];
        for (int i = 0; i < ipexps.length; i++)
        {
            ipexps[i] = new IpRangeAndExpirationTime(ranges[i], leases[i]);
        }
        return ipexps;
    }
    /**
     * Create of list of TunneledIpRanges from the data returned by the smnp
     * @param ips
     * @param significantBits
     * @param vpns
     * @return
     */
    public final static TunneledIpRange[] createTunneledIpRanges(
            long[] ips, int[] significantBits, String[] vpns)
    {
        IpRange[] ranges = createIpRanges(ips, significantBits);
        if (ranges.length == 0)
            return new TunneledIpRange[0];
        TunneledIpRange[] tirs = new TunneledIpRange[ranges.length];
        for (int i = 0; i < tirs.length; i++)
        {
            tirs[i] = new TunneledIpRange(ranges[i], vpns[i]);
        }
        return tirs;
    }
    /**
     * Create of list of TunneledIpRanges with Communities
     * from the data returned by the snmp. Where no community is
     * returned (-1), the TunneledIpRange is created with the vpn only.
     * @param ips
     * @param significantBits
     * @param vpns
     * @param communities
     * @return
     */
    public final static TunneledIpRange[] createTunneledIpRanges(
        long[] ips, int[] significantBits, String[] vpns, long[] communities)
    {
        IpRange[] ranges = createIpRanges(ips, significantBits);
        if (ranges.length == 0)
            return new TunneledIpRange[0];
        TunneledIpRange[] tirs = new TunneledIpRange[ranges.length];
        for (int i = 0; i < tirs.length; i++)
        {
            // A community value of -1 means none was returned.
            if (communities[i] == -1)
                tirs[i] = new TunneledIpRange(ranges[i], vpns[i]);
            else
                tirs[i] = new TunneledIpRange(ranges[i], new Community(communities[i], vpns[i]));
        }
        return tirs;
    }
    /**
     * Creates a list Community based on the communities and tunnel IDs.
     * If the communities are null, returns an empty list
     */
    public final static Community[] createCommunities(long[] comm, String[] vpns)
    {
        // vpns is read by index and must be at least as long as comm.
        if (comm == null)
            return new Community[0];
        Community[] c = new Community[comm.length];
        for (int i = 0; i < c.length; i++)
        {
            c[i] = new Community(comm[i], vpns[i]);
        }
        return c;
    }
    /**
     * Creates a list Vlan[] based on the tunnelIDs
     */
    public final static Vlan[] createTunnelIDs(int[] tunnelIDs)
    {
        if (tunnelIDs == null)
            return new Vlan[0];
        Vlan[] vlans = new Vlan[tunnelIDs.length];
        for (int i = 0; i < tunnelIDs.length; i++)
        {
            vlans[i] = new Vlan(tunnelIDs[i]);
        }
        return vlans;
    }
}
