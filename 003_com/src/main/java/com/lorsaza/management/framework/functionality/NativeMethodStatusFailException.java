package com.lorsaza.management.framework.functionality;

/**
 * A native method of the box reported failure; the message names the method and holds the box's
 * error text.
 */
public class NativeMethodStatusFailException extends Exception
{
	public NativeMethodStatusFailException(String errorData, Object errorCodes, Object pidsAffected, Object valueIndexAffected,
		String nativeMethod)
	{
		super(nativeMethod + " failed: " + errorData);
	}
}
