/*
 * Callbacks for the changes of an RPC connection, one per change, each given the RpcEvent that
 * describes it.
 */
package com.lorsaza.management.framework.rpc.events;

public interface RpcConnectionEventListener
{
	void connectionEstablishmentFailed(RpcEvent event);
	void connectionEstablishedSuccessfully(RpcEvent event);
	void connectionClosedNormally(RpcEvent event);
	void connectionClosedError(RpcEvent event);
}
