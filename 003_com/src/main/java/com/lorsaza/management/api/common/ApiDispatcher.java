package com.lorsaza.management.api.common;

import com.lorsaza.management.common.WrapperException;

import javax.management.ObjectName;

/**
 * Carries an API call to the agent's MBeans: in the agent itself, over an RPC session, or into a
 * description of the call.
 */
public interface ApiDispatcher
{
	Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws WrapperException;
}
