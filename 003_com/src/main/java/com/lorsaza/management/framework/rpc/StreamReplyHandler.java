package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.InvocationDescriptor;

/**
 * Gets the reply of a streamed operation: its result, the exception it ended with, or a
 * MissedReplyException when no reply came in time.
 */
public interface StreamReplyHandler
{
	void handleReply(InvocationDescriptor operation, Object reply, Object handback);
}
