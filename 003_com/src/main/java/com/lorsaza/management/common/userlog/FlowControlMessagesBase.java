package com.lorsaza.management.common.userlog;

/**
 * Base of the objects that keep the messages of a part of the agent under a rate.
 */
public abstract class FlowControlMessagesBase
{
}
