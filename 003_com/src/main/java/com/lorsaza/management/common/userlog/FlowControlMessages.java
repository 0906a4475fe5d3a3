package com.lorsaza.management.common.userlog;

import org.apache.log4j.Logger;

/**
 * Keeps the messages of a part of the agent, on its logger and user log category, under a rate
 * of messages per second.
 */
public class FlowControlMessages extends FlowControlMessagesBase
{
	private Logger logger;
	private String category;
	private long rate;

	public FlowControlMessages(Logger logger, String category, long rate)
	{
		this.logger = logger;
		this.category = category;
		this.rate = rate;
	}
}
