package com.lorsaza.management.common;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * IPv6 helpers. An IPv6 address is held as two longs: part 1 is the upper 64 bits (the part a
 * prefix of up to 64 bits covers) and part 2 the lower 64 bits.
 */
public class IPV6Utilities {

    private static final BigInteger MASK_64 = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

    /**
     * Parses "address[/prefix]". Row 0 holds {part 1, part 2, prefix}; the prefix defaults to 64.
     * @throws NumberFormatException if the text is not an IPv6 address
     */
    public static long[][] getIPv6StringAsLong(String ip) throws NumberFormatException {
        int pos = ip.indexOf('/');
        long prefix = 64;
        String address = ip;
        if (pos >= 0) {
            address = ip.substring(0, pos);
            prefix = Long.parseLong(ip.substring(pos + 1));
        }
        if (address.indexOf(':') < 0) {
            throw new NumberFormatException(ip + " is not an IPv6 address");
        }
        byte[] bytes;
        try {
            // a literal address is parsed without any name lookup
            bytes = InetAddress.getByName(address).getAddress();
        } catch (UnknownHostException e) {
            throw new NumberFormatException(ip + " is not an IPv6 address");
        }
        if (bytes.length != 16) {
            throw new NumberFormatException(ip + " is not an IPv6 address");
        }
        BigInteger value = new BigInteger(1, bytes);
        return new long[][] {{value.shiftRight(64).longValue(), value.longValue(), prefix}};
    }

    /**
     * Parses an address without a prefix into {part 1, part 2}.
     * @throws NumberFormatException if the text is not an IPv6 address
     */
    public static long[] getIPv6StringNonPrefixAsLong(String ip) throws NumberFormatException {
        if (ip.indexOf('/') >= 0) {
            throw new NumberFormatException(ip + " is not an IPv6 address without a prefix");
        }
        long[] parts = getIPv6StringAsLong(ip)[0];
        return new long[] {parts[0], parts[1]};
    }

    public static BigInteger getBigIntIPV6(long part1, long part2) {
        return BigInteger.valueOf(part1).and(MASK_64).shiftLeft(64).or(BigInteger.valueOf(part2).and(MASK_64));
    }

    /**
     * Formats a 128-bit address as eight groups, e.g. "2001:db8:0:0:0:0:0:1".
     */
    public static String getIPv6AsString(BigInteger ip) {
        StringBuilder text = new StringBuilder();
        for (int i = 7; i >= 0; i--) {
            text.append(Integer.toHexString(ip.shiftRight(16 * i).intValue() & 0xFFFF));
            if (i > 0) text.append(':');
        }
        return text.toString();
    }

    /**
     * Formats {part 1, part 2} as eight groups.
     */
    public static String getIPv6As128BitsString(long[] ip) {
        return getIPv6AsString(getBigIntIPV6(ip[0], ip[1]));
    }

    /**
     * Formats the upper 64 bits of a 128-bit address, e.g. "2001:db8:0:1::".
     */
    public static String getIPv6As64BitsString(BigInteger ip) {
        StringBuilder text = new StringBuilder();
        for (int i = 7; i >= 4; i--) {
            text.append(Integer.toHexString(ip.shiftRight(16 * i).intValue() & 0xFFFF)).append(':');
        }
        return text.append(':').toString();
    }

    /**
     * The addresses as four 32-bit words each, from the upper 64 bits (part 1) of each; the lower
     * words are 0. Null gives null.
     */
    public static int[] getIPv6LongArrayAsIntArray(long[] ips) {
        if (ips == null) return null;
        int[] words = new int[4 * ips.length];
        for (int i = 0; i < ips.length; i++) {
            words[4 * i] = (int) (ips[i] >>> 32);
            words[4 * i + 1] = (int) ips[i];
        }
        return words;
    }

    /**
     * The prefix lengths as bytes. Null gives null.
     */
    public static byte[] getIPv6PrefixAsByteArray(short[] prefixes) {
        if (prefixes == null) return null;
        byte[] bytes = new byte[prefixes.length];
        for (int i = 0; i < prefixes.length; i++) {
            bytes[i] = (byte) prefixes[i];
        }
        return bytes;
    }

    /**
     * Parses "address[/prefix]" texts into four 32-bit words each (words, 4 per text) and
     * their prefix lengths (prefixes, 1 per text).
     * @throws NumberFormatException if a text is not an IPv6 address
     */
    public static void getIPv6StringsAsIntArray(String[] ips, int[] words, byte[] prefixes) throws NumberFormatException {
        for (int i = 0; i < ips.length; i++) {
            long[] ip = getIPv6StringAsLong(ips[i])[0];
            words[4 * i] = (int) (ip[0] >>> 32);
            words[4 * i + 1] = (int) ip[0];
            words[4 * i + 2] = (int) (ip[1] >>> 32);
            words[4 * i + 3] = (int) ip[1];
            prefixes[i] = (byte) ip[2];
        }
    }
}
