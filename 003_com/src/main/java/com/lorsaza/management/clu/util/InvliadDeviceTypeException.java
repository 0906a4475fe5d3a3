package com.lorsaza.management.clu.util;

/**
 * The agent reached is not of the kind of device the command is for.
 */
public class InvliadDeviceTypeException extends Exception
{
	public InvliadDeviceTypeException(String message)
	{
		super(message);
	}
}
