package com.lorsaza.management.common;

/**
 * Unchecked exception for a failed invocation; callers need not declare it.
 */
public class InvocationException extends RuntimeException
{
	public InvocationException(String message)
	{
		super(message);
	}

	public InvocationException(Throwable t, String message)
	{
		super(message, t);
	}
}
