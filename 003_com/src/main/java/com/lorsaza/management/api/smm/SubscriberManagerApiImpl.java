package com.lorsaza.management.api.smm;

import com.lorsaza.management.api.common.ApiDispatcher;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.smm.SubscriberManagerApi;

/**
 * SubscriberManagerApi over a dispatcher: each call is the operation of the same name on the SMM
 * MBean.
 */
public class SubscriberManagerApiImpl extends BaseApi implements SubscriberManagerApi
{
	public SubscriberManagerApiImpl(ApiDispatcher dispatcher)
	{
		super(dispatcher);
	}

	public long getNumOfSubscribers() throws WrapperException
	{
		return ((Number) invoke(MBeanNames.SMM, "getNumOfSubscribers", new Object[0], new String[0])).longValue();
	}

	public void removeAllSubscribers() throws WrapperException
	{
		invoke(MBeanNames.SMM, "removeAllSubscribers", new Object[0], new String[0]);
	}

	public void removeAllMappings(short mappingType) throws WrapperException
	{
		invoke(MBeanNames.SMM, "removeAllMappings", new Object[] { new Short(mappingType) }, new String[] { "short" });
	}
}
