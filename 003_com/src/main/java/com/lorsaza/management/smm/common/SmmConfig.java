/*
 * Keeps server-wide settings in static fields: setters store a value and getters return it, with
 * no synchronization. Multiple-SCE, extended VSA and login-with-quota support start false. The
 * IPv6 prefix list starts as the single length 64. The quota queue, thread and timing values start
 * at 0 until set. The class also checks the data-repository pool sizes of a configuration and
 * supplies a filter that picks the domain sections of a configuration file.
 */
package com.lorsaza.management.smm.common;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ValidationResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Settings of the subscriber management server that its components share.
 */
public class SmmConfig {

    private static boolean isMultipleSceSupport = false;
    private static boolean extendedVSASupport = false;
    private static boolean loginWithQuotaSupport = false;
    private static int loginWithQuotaQueueSize;
    private static int loginWithQuotaThreadSize;
    private static long loginWithQuotaThreadKeepAliveTime;
    private static long loginWithQuotaUpdateInterval;
    // package id (Integer) to the name of its quota profile
    private static HashMap configuredPackageToQuota = new HashMap();
    // the prefix lengths tried, longest first, when a subscriber is pulled by an IPv6 address
    private static List<Short> ipv6PrefixList = Arrays.asList(new Short[] {Short.valueOf((short) 64)});

    public static boolean getisMultipleSceSupport() {
        return isMultipleSceSupport;
    }

    public static void setisMultipleSceSupport(boolean isSupported) {
        isMultipleSceSupport = isSupported;
    }

    public static boolean getLoginWithQuotaSupport() {
        return loginWithQuotaSupport;
    }

    public static void setLoginWithQuotaSupport(boolean isSupported) {
        loginWithQuotaSupport = isSupported;
    }

    public static int getLoginWithQuotaQueueSize() {
        return loginWithQuotaQueueSize;
    }

    public static void setLoginWithQuotaQueueSize(int size) {
        loginWithQuotaQueueSize = size;
    }

    public static int getLoginWithQuotaThreadSize() {
        return loginWithQuotaThreadSize;
    }

    public static void setLoginWithQuotaThreadSize(int size) {
        loginWithQuotaThreadSize = size;
    }

    public static long getLoginWithQuotaThreadKeepAliveTime() {
        return loginWithQuotaThreadKeepAliveTime;
    }

    public static void setLoginWithQuotaThreadKeepAliveTime(long time) {
        loginWithQuotaThreadKeepAliveTime = time;
    }

    public static void setLoginWithQuotaUpdateInterval(long interval) {
        loginWithQuotaUpdateInterval = interval;
    }

    /**
     * Replaces the whole map with the caller's own, so later changes the caller makes to it show
     * here too.
     */
    public static void setConfiguredPackageToQuota(HashMap packageToQuota) {
        configuredPackageToQuota = packageToQuota;
    }

    public static boolean getExtendedVSASupport() {
        return extendedVSASupport;
    }

    public static List<Short> getIPv6PrefixList() {
        return ipv6PrefixList;
    }

    /**
     * Stores the caller's list itself rather than a copy, replacing the default of 64.
     */
    public static void setIPv6PrefixList(List<Short> prefixList) {
        ipv6PrefixList = prefixList;
    }

    /**
     * The repository needs at least one connection in each of its pools.
     */
    public static void validateDbParameters(CompleteConfiguration cfg, ValidationResult res) {
        // A value of 0 or less adds an error; the second check runs regardless, so one call can
        // report both errors.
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
            // "Domain.subscribers" is accepted while "Domain" alone or "domain.x" is not, since
            // the prefix includes the dot and the match is case-sensitive.
            return section.getName().startsWith("Domain.");
        }

        /**
         * Every property of an accepted section is kept.
         */
        public boolean acceptProperty(CompleteConfFile.Section section, CompleteConfFile.Property property) {
            return true;
        }
    }
}
