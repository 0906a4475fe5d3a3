/*
 * Counts, lists and clears subscribers through the SMM MBean, serving three interfaces from one
 * object. Overloads such as getNumOfSubscribers share one operation name and differ only in their
 * signature arrays. The listing methods take an afterName and either a maxCount or a property
 * filter, and return a String[] of names.
 */
package com.lorsaza.management.api.smm;

import com.lorsaza.management.api.common.ApiDispatcher;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SmmTechnicianApi;
import com.lorsaza.management.smm.SubscriberManagerApi;

/**
 * SmmApi, SmmTechnicianApi and SubscriberManagerApi over a dispatcher: each call is the operation
 * of the same name on the SMM MBean.
 */
public class SmmApiImpl extends BaseApi implements SmmApi, SmmTechnicianApi, SubscriberManagerApi
{
	public SmmApiImpl(ApiDispatcher dispatcher)
	{
		super(dispatcher);
	}

	/**
	 * Counts without a filter and reads the reply as a long. The domain overloads below narrow
	 * their reply to int.
	 */
	public long getNumOfSubscribers() throws WrapperException
	{
		return ((Number) invoke(MBeanNames.SMM, "getNumOfSubscribers", new Object[0], new String[0])).longValue();
	}

	/**
	 * Same operation name with a one-string signature, so the JMX lookup selects the variant that
	 * takes a domain.
	 */
	public int getNumOfSubscribers(String domain) throws WrapperException
	{
		return ((Number) invoke(MBeanNames.SMM, "getNumOfSubscribers", new Object[] { domain }, new String[] { STRING_CLASS_NAME })).intValue();
	}

	public int getNumOfSubscribers(String domain, String mappingType) throws WrapperException
	{
		// The two-string signature selects the variant that filters by both domain and mapping
		// type.
		return ((Number) invoke(MBeanNames.SMM, "getNumOfSubscribers", new Object[] { domain, mappingType },
			new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME })).intValue();
	}

	public void clearAllSubscribersStates() throws WrapperException
	{
		invoke(MBeanNames.SMM, "clearAllSubscribersStates", new Object[0], new String[0]);
	}

	public void clearTunableFromAllSubscribers(String tunableName) throws WrapperException
	{
		invoke(MBeanNames.SMM, "clearTunableFromAllSubscribers", new Object[] { tunableName }, new String[] { STRING_CLASS_NAME });
	}

	public String[] getSubscriberNamesInRange(String afterName, int maxCount) throws WrapperException
	{
		// maxCount is boxed as Integer but declared as the primitive "int", which is how a JMX
		// signature matches an int parameter.
		return (String[]) invoke(MBeanNames.SMM, "getSubscriberNamesInRange", new Object[] { afterName, new Integer(maxCount) },
			new String[] { STRING_CLASS_NAME, "int" });
	}

	public String[] getSubscriberNames(String afterName, String propertyName, String propertyValue) throws WrapperException
	{
		// Unlike the other listing methods, this one takes no maxCount; all three arguments are
		// strings filtering by a property name and value.
		return (String[]) invoke(MBeanNames.SMM, "getSubscriberNames", new Object[] { afterName, propertyName, propertyValue },
			new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME });
	}

	public String[] getSubscriberNamesByMapping(String afterName, int maxCount, String mappingType) throws WrapperException
	{
		// Same pattern as the range listing, with a mapping type string added as the third
		// parameter.
		return (String[]) invoke(MBeanNames.SMM, "getSubscriberNamesByMapping", new Object[] { afterName, new Integer(maxCount), mappingType },
			new String[] { STRING_CLASS_NAME, "int", STRING_CLASS_NAME });
	}

	public String[] getSubscriberNamesWithPrefix(String afterName, int maxCount, String prefix) throws WrapperException
	{
		return (String[]) invoke(MBeanNames.SMM, "getSubscriberNamesWithPrefix", new Object[] { afterName, new Integer(maxCount), prefix },
			new String[] { STRING_CLASS_NAME, "int", STRING_CLASS_NAME });
	}

	public String[] getSubscriberNamesInDomain(String afterName, int maxCount, String domain) throws WrapperException
	{
		return (String[]) invoke(MBeanNames.SMM, "getSubscriberNamesInDomain", new Object[] { afterName, new Integer(maxCount), domain },
			new String[] { STRING_CLASS_NAME, "int", STRING_CLASS_NAME });
	}

	public String[] getSubscriberNamesInDomainByMapping(String afterName, int maxCount, String domain, String mappingType)
		throws WrapperException
	{
		// Combines the domain and mapping filters of the two methods above, so its signature adds
		// one more string to the domain variant's.
		return (String[]) invoke(MBeanNames.SMM, "getSubscriberNamesInDomainByMapping",
			new Object[] { afterName, new Integer(maxCount), domain, mappingType },
			new String[] { STRING_CLASS_NAME, "int", STRING_CLASS_NAME, STRING_CLASS_NAME });
	}

	public void clearDomain(String domain) throws WrapperException
	{
		invoke(MBeanNames.SMM, "clearDomain", new Object[] { domain }, new String[] { STRING_CLASS_NAME });
	}

	public void removeAllSubscribers() throws WrapperException
	{
		invoke(MBeanNames.SMM, "removeAllSubscribers", new Object[0], new String[0]);
	}

	public void removeAllMappings(short mappingType) throws WrapperException
	{
		// The mapping type here is boxed as Short and declared as "short". The counting and
		// listing methods instead take it as a String.
		invoke(MBeanNames.SMM, "removeAllMappings", new Object[] { new Short(mappingType) }, new String[] { "short" });
	}
}
