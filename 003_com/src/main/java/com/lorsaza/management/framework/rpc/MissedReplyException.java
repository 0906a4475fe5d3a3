package com.lorsaza.management.framework.rpc;

/**
 * Given to a StreamReplyHandler in place of a reply that did not come within the timeout.
 */
public class MissedReplyException extends Exception
{
	public MissedReplyException(String message)
	{
		super(message);
	}
}
