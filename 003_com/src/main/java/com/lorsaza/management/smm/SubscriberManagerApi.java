package com.lorsaza.management.smm;

import com.lorsaza.management.common.WrapperException;

/**
 * The subscribers of the subscriber-management server as a whole.
 */
public interface SubscriberManagerApi
{
	long getNumOfSubscribers() throws WrapperException;
	void removeAllSubscribers() throws WrapperException;
	/**
	 * Removes the mappings of the type (SubscriberMappings types: 0 IPv4, 3 IPv6) from all
	 * subscribers.
	 */
	void removeAllMappings(short mappingType) throws WrapperException;
}
