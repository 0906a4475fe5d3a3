/*
 * Describes where a property's value is found: a location code taken from six int constants, an
 * index and an optional string value. setStringLocation turns a case-insensitive name into the
 * code and keeps the name, while enabled() reports whether the code is anything but DISABLED.
 * Unknown names are logged and fall back to DISABLED. The class is abstract, so it is used through
 * subclasses.
 */
package com.cisco.p3.apps.reporter.look.data;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Not associated with a particular axis
 */

public abstract class LocatableProperty {
    public static final int ROW = 0;
    public static final int COLUMN = 1;
    public static final int HEADER = 2;
    public static final int DATUM = 3;
    public static final int DISABLED = 4;   // do not read from the table
    public static final int CONST = 5;      // constant value

    /**
     * Defaults to 0, which equals ROW, so a fresh instance counts as enabled and row-located until
     * a location is set.
     */
    private int location;
    private int index = 0;
    /**
     * Stays null until setStringLocation runs; setLocation does not touch it, so the two can
     * disagree after a direct setLocation call.
     */
    private String stringLocation;
    private String value;

    /**
     * Any code but DISABLED counts, including CONST and ints outside the six constants.
     */
    public boolean enabled() {
        if (location!=DISABLED) {
            return true;
        } else {
            return false;
        }
    }

    public int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public int getLocation()
	{
		return location;
	}
    
    public String getStringLocation()
   	{
   		return stringLocation;
   	}

    /**
     * Accepts any int with no range check.
     */
    public final void setLocation(int value)
	{
		location = value;
	}
	
	/**
	 * A null argument throws NullPointerException at the first comparison. The caller's spelling
	 * is kept: "Column" stores "Column" and COLUMN (1), while "cell" is logged and becomes
	 * "disabled" with DISABLED (4).
	 */
	public final void setStringLocation(String location)
	{
		if (location.equalsIgnoreCase("row")) {
		    stringLocation = location;
		    setLocation(ROW);
		} else if (location.equalsIgnoreCase("column")) {
		    stringLocation = location;
		    setLocation(COLUMN);
		} else if (location.equalsIgnoreCase("header")) {
            stringLocation = location;
            setLocation(HEADER);
        } else if (location.equalsIgnoreCase("datum")) {
            stringLocation = location;
            setLocation(DATUM);
        } else if (location.equalsIgnoreCase("disabled")) {
            stringLocation = location;
            setLocation(DISABLED);
        } else if (location.equalsIgnoreCase("const")) {
            stringLocation = location;
            setLocation(CONST);
        } else {
		    ReporterPlugin.logError("LocatableProperty::setStringLocation - ignoring unknown location " + location, null);
		    stringLocation = "disabled";
		    setLocation(DISABLED);
		}
	}
	
	public String toString() {
	    return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}
}
