package com.lorsaza.management.smm.ExternalPull;

import com.lorsaza.management.smm.SubscriberDomainException;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappingException;

/**
 * Base for operations on an externally queried subscriber. It holds the queried data and validates
 * it at construction.
 */
public abstract class ExternalOperation {
    /**
     * Capability bits use one byte per field: the type in the low byte, the platform in the next
     * byte and the pull type in the third. For example, 0x10101 & PLATFORM_MASK gives 0x100, which
     * is PLATFORM_SM.
     */
    public static final long TYPE_MASK = 0x000000FF;
    public static final long TYPE_PULL = 0x00000001;
    public static final long TYPE_AUTO_LOGOUT = 0x00000002;

    public static final long PLATFORM_MASK = 0x0000FF00;
    public static final long PLATFORM_SM = 0x00000100;
    public static final long PLATFORM_SCE = 0x00000200;

    public static final long PULL_TYPE_MASK = 0x00FF0000;
    public static final long PULL_TYPE_ANONUMOUS = 0x00010000;
    public static final long PULL_TYPE_INTRODUCED = 0x00020000;

    /**
     * Returns the capabilities of the implementation.
     * The capabilities are constant expressions, and may be bitwise OR'ed to create a combination
     * that represents the full capability set.
     */
    public abstract long getCapabilities();

    protected SubscriberLoginData queriedData = null;

    public ExternalOperation(SubscriberLoginData queriedData) throws SubscriberMappingException, SubscriberDomainException {
        // Mappings are required by default.
        this(queriedData, true);
    }

    /**
     * With requireMappings false the mapping checks are skipped, but the SM domain check still
     * applies. getCapabilities() runs here before subclass fields are assigned.
     */
    public ExternalOperation(SubscriberLoginData queriedData, boolean requireMappings) throws SubscriberMappingException, SubscriberDomainException {
        this.queriedData = queriedData;

        if (requireMappings) {
            // accept only a single mapping of an IP type (0 or 3)
            if (!queriedData.hasMappings()) throw new SubscriberMappingException("External operation without mappings");
            if (queriedData.mappings.length != 1) throw new SubscriberMappingException("External operation does not support multiple mappings");
            if (queriedData.mappingTypes[0] != 0 && queriedData.mappingTypes[0] != 3)
                throw new SubscriberMappingException("External operation supports only IP types");
        }

        // in the case of an external SM operation, verify domain parameter
        if ((getCapabilities() & PLATFORM_MASK) == PLATFORM_SM && (queriedData.domain == null))
            throw new SubscriberDomainException("External SM operation without domain", null);
    }

    public abstract void login(SubscriberLoginData subData) throws Exception;
    public abstract void logout() throws Exception;

    public SubscriberLoginData getQueriedSubData() { return queriedData; }
}
