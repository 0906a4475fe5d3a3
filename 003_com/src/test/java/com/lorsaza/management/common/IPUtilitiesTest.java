/*
 * Checks IPUtilities in two ways. First it runs the class's main method in a child JVM and
 * compares the printed lines at fixed positions. Then it checks IPv4 range parsing, IPv6 range
 * parsing and an array conversion directly.
 */
package com.lorsaza.management.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class IPUtilitiesTest {

    /**
     * The hand test, in a JVM of its own that resolves names from conf/hosts only.
     */
    @Test
    void mainParsesAndResolvesTheAddresses() throws Exception {
        // The child uses the running JVM's own java launcher and class path. jdk.net.hosts.file
        // makes the JDK resolve names from conf/hosts alone, so lookups do not depend on the
        // machine's DNS.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-Djdk.net.hosts.file=conf/hosts", "-cp", System.getProperty("java.class.path"),
                IPUtilities.class.getName()).redirectErrorStream(true).start();
        // stderr is merged into stdout and read to the end before waiting for exit. Lines are
        // checked by index, so any change to what main prints shifts every expectation after it.
        List<String> lines = Arrays.asList(new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\\R"));
        assertEquals(0, process.waitFor(), String.join("\n", lines));
        assertEquals("Parse 196.1.2.3 long = 3288400387 = 0xc4010203", lines.get(1));
        assertEquals(Arrays.asList("10.1.1.253", "10.1.1.140", "10.1.1.253", "10.1.1.140"), lines.subList(3, 7));
        assertEquals(Arrays.asList("host-a.example", "host-b.example"), lines.subList(9, 11));
        assertEquals(Arrays.asList("true", "true", "false", "false"), lines.subList(11, 15));
    }

    @Test
    void rangesAreParsedToTheirBaseAndMask() {
        IpRange range = IPUtilities.parseToRange("10.1.2.3/24");
        assertEquals("10.1.2.0/24", range.toString());
        assertEquals(IPUtilities.parseDottedIpToLong("10.1.2.255"), range.getMaxIpAddr());
        assertTrue(range.contains(IPUtilities.parseToRange("10.1.2.128/25")));
        assertFalse(range.contains(IPUtilities.parseToRange("10.1.0.0/16")));
        assertThrows(IllegalArgumentException.class, () -> IPUtilities.parseToRange("10.1.2.3/33"));

        IpRange ipv6 = IPUtilities.parseIPV6ToRange("2001:db8:0:1::/64");
        assertEquals(64, ipv6.getIPV6Prefix());
        assertEquals("2001:db8:0:1::/64", ipv6.toString());
    }

    @Test
    void ipv6RangesKeepTheirSecondPartWhenConverted() {
        // The second argument, 5, is the range's second part. The conversion must carry it through
        // unchanged.
        IpRange ipv6 = new IpRange(0x20010db800000001L, 5L, (short) 64);
        assertEquals(5L, IPUtilities.convertIpArrayToIpAndExpTimeArray(new IpRange[] { ipv6 })[0].getIpRange().ipAddrp2);
    }
}
