/*
 * Holds two flags, sorted and services, both false by default; isTreeDefined reports whether
 * either is set, and toString prints both through reflection.
 */
package com.cisco.p3.apps.reporter.look.presentation;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class HierarchyLook
{
    private boolean isSorted = false; 
    private boolean isServices = false; 

    public final boolean isServices()
    {
        return isServices;
    }
    public final void setServices(boolean isServices)
    {
        this.isServices = isServices;
    }
	public final boolean isSorted()
	{
		return isSorted;
	}
	public final void setSorted(boolean isSorted)
	{
		this.isSorted = isSorted;
	}
	
	/**
	 * For example, sorted false and services true gives true; only both false gives false.
	 */
	public boolean isTreeDefined() {
	    if (isSorted || isServices) {
	        return true;
	    }
	    return false;
	}
	
	public String toString() {
	    return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}
}
