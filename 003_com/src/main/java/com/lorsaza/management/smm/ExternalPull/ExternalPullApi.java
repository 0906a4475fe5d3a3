package com.lorsaza.management.smm.ExternalPull;

import com.lorsaza.management.common.WrapperException;

/**
 * The source that answers the external operations it takes from the queue it registered.
 */
public interface ExternalPullApi {
    /**
     * Whether an expired lease is asked about (an auto logout operation) rather than ignored.
     */
    boolean isAutoLogoutEnabled() throws WrapperException;
}
