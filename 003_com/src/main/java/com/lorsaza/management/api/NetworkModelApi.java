package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.umserver.networkmodel.NetworkElementMediator;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

/**
 * The network elements (devices) the server manages, as its network model holds them.
 */
public interface NetworkModelApi
{
	NetworkElementMediator getNetworkElementMediator(String elementName) throws WrapperException;
	NetworkModelProxy getNetworkModelProxy();
}
