package com.lorsaza.management.common;

/**
 * Checked exception that carries the failure of a remote or MBean call. The message is the one of
 * the wrapped throwable when none is given.
 */
public class WrapperException extends Exception
{
	private Throwable wrapped;

	public WrapperException(String message)
	{
		super(message);
	}

	public WrapperException(Throwable t)
	{
		super(t == null ? null : t.getMessage(), t);
		wrapped = t;
	}

	public Throwable getWrappedThrowable()
	{
		return wrapped;
	}
}
