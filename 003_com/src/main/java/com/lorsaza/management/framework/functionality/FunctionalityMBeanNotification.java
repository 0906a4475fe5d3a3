package com.lorsaza.management.framework.functionality;

import javax.management.Notification;

/**
 * A notification of the box's functionality. Its values travel as Arguments in the user data, so
 * a plain copy of it, as an RPC client gets it, can be turned back into one.
 */
public class FunctionalityMBeanNotification extends Notification
{
	public FunctionalityMBeanNotification(String type, Object source, long sequenceNumber, Arguments arguments)
	{
		super(type, source, sequenceNumber);
		setUserData(arguments);
	}

	public FunctionalityMBeanNotification(Notification n)
	{
		super(n.getType(), n.getSource(), n.getSequenceNumber(), n.getTimeStamp(), n.getMessage());
		setUserData(n.getUserData());
	}

	public Arguments getArguments()
	{
		return (Arguments) getUserData();
	}

	public Object getArgument(String name)
	{
		Arguments args = getArguments();
		return args == null ? null : args.get(name);
	}
}
