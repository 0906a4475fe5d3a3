package com.lorsaza.management.framework.rdr.mbean;

import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;

/**
 * Takes the RDRs of the tag it is registered for with the RDR server.
 */
public interface RdrListener
{
	/**
	 * Called on the thread of the connection that the RDR came in on.
	 */
	void handle(EncodedRDR rdr);
}
