package com.lorsaza.management.smm;

import com.lorsaza.management.common.WrapperException;

/**
 * Maintenance operations on the subscriber database of the subscriber-management server.
 */
public interface SmmTechnicianApi
{
	/**
	 * Removes all the subscribers of the domain.
	 */
	void clearDomain(String domain) throws WrapperException;
}
