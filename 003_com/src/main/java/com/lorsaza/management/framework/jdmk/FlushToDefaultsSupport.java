package com.lorsaza.management.framework.jdmk;

/**
 * An MBean whose settings can be put back to their defaults.
 */
public interface FlushToDefaultsSupport
{
	void flushToDefaults() throws Exception;
}
