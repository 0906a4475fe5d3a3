package com.lorsaza.management.smm;

import com.lorsaza.management.common.WrapperException;

/**
 * The subscriber database of the subscriber-management server, as its clients see it. The name
 * listings give at most maxCount names that come after afterName (from the start when it is
 * null), in name order, so that a client reads them page by page.
 */
public interface SmmApi
{
	long getNumOfSubscribers() throws WrapperException;
	int getNumOfSubscribers(String domain) throws WrapperException;
	/**
	 * The number of subscribers with mappings of the type (dual, ipv4-only or ipv6-only), in the
	 * domain or in all domains when it is null.
	 */
	int getNumOfSubscribers(String domain, String mappingType) throws WrapperException;
	void clearAllSubscribersStates() throws WrapperException;
	void clearTunableFromAllSubscribers(String tunableName) throws WrapperException;
	String[] getSubscriberNamesInRange(String afterName, int maxCount) throws WrapperException;
	/**
	 * A page of 100 names of the subscribers whose property has the value.
	 */
	String[] getSubscriberNames(String afterName, String propertyName, String propertyValue) throws WrapperException;
	String[] getSubscriberNamesByMapping(String afterName, int maxCount, String mappingType) throws WrapperException;
	String[] getSubscriberNamesWithPrefix(String afterName, int maxCount, String prefix) throws WrapperException;
	String[] getSubscriberNamesInDomain(String afterName, int maxCount, String domain) throws WrapperException;
	String[] getSubscriberNamesInDomainByMapping(String afterName, int maxCount, String domain, String mappingType) throws WrapperException;
}
