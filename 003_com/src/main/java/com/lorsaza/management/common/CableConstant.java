/*
 * Shared separator and literal string constants, such as dot, colon, underscore, MAC address
 * separator and the wideband cable name, for classes that implement or reference this interface.
 */
package com.lorsaza.management.common;

public interface CableConstant
{
    public static final char DOT = '.';
    public static final String STR_COLON = ":";
    public static final String STR_UNDER_SCORE = "_";
    public static final String MAC_ADDR_SEPERATOR = "-";
    public static final String SPACE = " ";
    public static final String SEMI_COLON = ";";
    public static final String EMPTY_STRING = "";
    public static final String WIDEBAND_CABLE = "Wideband-Cable";
    public static final String STR_DOT = ".";
}
