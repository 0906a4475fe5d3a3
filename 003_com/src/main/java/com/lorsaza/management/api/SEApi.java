package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;

/**
 * Operations of a service engine device.
 */
public interface SEApi
{
	/**
	 * The free space of the device's disk, as {names, values}: availableSpace, in units of
	 * diskUnits bytes.
	 */
	Object getFreeDiskSpace() throws WrapperException;
}
