package com.lorsaza.management.smm.common;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ValidationResult;

import java.util.Arrays;
import java.util.List;

/**
 * Settings of the subscriber management server that its components share.
 */
public class SmmConfig {

    private static boolean isMultipleSceSupport = false;
    private static boolean extendedVSASupport = false;
    // the prefix lengths tried, longest first, when a subscriber is pulled by an IPv6 address
    private static List<Short> ipv6PrefixList = Arrays.asList(new Short[] {Short.valueOf((short) 64)});

    public static boolean getisMultipleSceSupport() {
        return isMultipleSceSupport;
    }

    public static boolean getExtendedVSASupport() {
        return extendedVSASupport;
    }

    public static List<Short> getIPv6PrefixList() {
        return ipv6PrefixList;
    }

    /**
     * The repository needs at least one connection in each of its pools.
     */
    public static void validateDbParameters(CompleteConfiguration cfg, ValidationResult res) {
        if (cfg.getIntParam("Data Repository", "connection_pool_size", 1) < 1) {
            res.addError("Parameter connection_pool_size must be at least 1");
        }
        if (cfg.getIntParam("Data Repository", "timely_op_connection_pool_size", 1) < 1) {
            res.addError("Parameter timely_op_connection_pool_size must be at least 1");
        }
    }

    /**
     * Accepts the sections of the subscriber domains, "Domain.name".
     */
    public static class DomainSectionFilter implements CompleteConfFile.Filter {
        public boolean acceptSection(CompleteConfFile.Section section) {
            return section.getName().startsWith("Domain.");
        }

        public boolean acceptProperty(CompleteConfFile.Section section, CompleteConfFile.Property property) {
            return true;
        }
    }
}
